/*
 * Sends one length-prefixed request over a fresh TCP connection and returns the parsed reply as a
 * map. A new instance of the given ISocketMake class fills itself from requestParamMap, serializes
 * the body and later parses the response body. Each frame is the decimal body length, left-padded
 * with '0' to packHeadLength, followed by the body, and the reply is read in the same framing.
 * IOException maps to code 72, SocketException to 71, and a protocol class that cannot be built or
 * does not implement ISocketMake to UN.
 */
package com.tordevo.plugin.webmvc.execute;

import com.tordevo.plugin.webmvc.exception.RequestException;
import com.tordevo.plugin.webmvc.exception.SocketException;
import com.tordevo.plugin.webmvc.execute.socket.ISocketMake;
import com.tordevo.sys.util.PrintUtil;
import com.tordevo.sys.util.ReflectUtil;
import com.tordevo.sys.util.StringUtil;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;

import org.apache.log4j.Logger;

public class SocketExecutorImpl
{
    private static final Logger logger = Logger.getLogger(SocketExecutorImpl.class);
    
    public static Map<String, Object> execute(String ipAddr, int port, Class<? extends ISocketMake> protocolClz, int packHeadLength, String encoding, int timeout, Map<String, String> requestParamMap) throws RequestException
    {
        Object makeObj = ReflectUtil.newInstance(protocolClz);
        
        // When instantiation yields null or a class without ISocketMake, control falls through to
        // the UN error at the end.
        if (makeObj != null && makeObj instanceof ISocketMake)
        {
            Socket client = null;
            
            DataInputStream dis = null;
            DataOutputStream dos = null;
            
            ISocketMake make = (ISocketMake) makeObj;
            
            try
            {
                // 根据请求参数进行封装
                make.loadData(requestParamMap);
                
                byte[] packOfBody = make.combine(encoding);
                
                logger.info("发送报文体Hex："+PrintUtil.byte2HexString(packOfBody));
                logger.info("发送报文信息:" + make.toString());
                
                // 报文头为左补零的报文体长度
                byte[] packOfAll = new byte[packHeadLength + packOfBody.length];
                // Example: a 123-byte body with packHeadLength 6 gets the header "000123", giving
                // a 129-byte frame.
                byte[] packOfHead = StringUtil.lpad(packOfBody.length+"", '0', packHeadLength).getBytes();
                
                System.arraycopy(packOfHead, 0, packOfAll, 0, packHeadLength);
                System.arraycopy(packOfBody, 0, packOfAll, packHeadLength, packOfBody.length);

                // 发起请求
                client = new Socket();
                // timeout is in seconds and bounds both the connect and each blocking read. A read
                // timeout is an IOException, so it ends up as code 72.
                client.setSoTimeout(timeout * 1000);
                client.connect(new InetSocketAddress(ipAddr, port), timeout * 1000);
                
                dis = new DataInputStream(client.getInputStream());
                dos = new DataOutputStream(client.getOutputStream());
                
                dos.write(packOfAll);
                dos.flush();
                
                // 获取响应信息
                byte[] respPackLengthBytes = new byte[packHeadLength];
                
                // readFully blocks until exactly packHeadLength bytes arrive. A peer that closes
                // early raises EOFException, which is reported as code 72.
                dis.readFully(respPackLengthBytes, 0, packHeadLength);
                
                // The header text is parsed as a decimal integer, and exactly that many body bytes
                // are then read.
                int respPackLength = StringUtil.getInteger(new String(respPackLengthBytes));
                
                byte[] respPackOfBody = new byte[respPackLength];
                
                dis.readFully(respPackOfBody, 0, respPackLength);
                
                logger.info("响应报文体Hex"+PrintUtil.byte2HexString(respPackOfBody));
                
                // 解析响应报文体
                make = make.unpack(respPackOfBody, encoding);
                
                logger.info("响应报文信息:" + make.toString());
                
                return make.getData();
            }
            catch (IOException e1)
            {
                logger.error(e1);
                e1.printStackTrace();
                
                throw new RequestException("72", "资源读取异常");
            }
            catch (SocketException e2)
            {
                logger.error(e2);
                e2.printStackTrace();
                
                throw new RequestException("71", "接口调用异常");
            }
            finally
            {
                // The cleanup runs on both return and throw. Each close error is only printed, so
                // it cannot replace the returned map or the RequestException already thrown.
                if(dis != null)
                {
                    try
                    {
                        dis.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    
                    dis = null;
                }
                
                if(client != null)
                {
                    try
                    {
                        client.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    
                    client = null;
                }
                
                if(dos != null)
                {
                    try
                    {
                        dos.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    
                    dos = null;
                }
            }
        }
        
        throw new RequestException("UN", "socket执行器：处理类路径错误或未实现特定接口");
    }
}
