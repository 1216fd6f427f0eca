/*
 * Wraps one remote file-transfer connection, either plain FTP through ftp4j or SFTP through JSch,
 * chosen by the type code passed to the constructor. Every operation branches on that code; with
 * any other code the clients stay null and the methods do nothing or return "", null or -1. The
 * constructor connects, logs in and optionally changes into a start directory, so an instance is
 * usable once built and should be released with close(). Downloads either fill a local file or
 * return a stream. Uploads go through a ".tmp" name and a rename. dealFile downloads to a
 * temporary file and passes its lines to a callback.
 */
package com.tordevo.sys.entities;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;
import com.tordevo.sys.util.ListUtil;
import com.tordevo.sys.util.StringUtil;

import it.sauronsoftware.ftp4j.FTPClient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

public class FtpConnection implements Serializable{

	private static final long serialVersionUID = 5117488893213730203L;
	
	private static final Logger logger = Logger.getLogger(FtpConnection.class);
	
	public static final int TYPE_FTP  = 1;
	public static final int TYPE_SFTP = 2;
	
	/**
	 * 0 until the constructor sets it; it must be TYPE_FTP or TYPE_SFTP for any operation to act.
	 */
	private int ftpType = 0;
	private FTPClient ftpClient = null;
	private Session session = null;
	private ChannelSftp sftp = null;
	
	public FtpConnection(int ftpType,String server,int portNum,String user,String password,String path)throws Exception{
		FtpConnection.logger.info("开始进行ftp连接:"+ftpType+"|"+server+"|"+portNum+"|"+user);
		this.ftpType = ftpType;
		if(TYPE_FTP==this.ftpType){
			ftpClient = new FTPClient();  
			ftpClient.connect(server, portNum);
			// An empty user name switches to an anonymous login with an empty password.
			if(StringUtil.isNull(user)){
				user = "Anonymous";
				password = "";
			}
			ftpClient.login(user, password);
			logger.info("连接成功");
			// Binary mode keeps transferred bytes unchanged instead of converting line endings.
			ftpClient.setType(it.sauronsoftware.ftp4j.FTPClient.TYPE_BINARY);
		}else if(TYPE_SFTP==this.ftpType){
			try { 
				JSch jsch = new JSch(); 
				// Host keys are checked against the current user's ~/.ssh/known_hosts file.
				jsch.setKnownHosts(System.getProperty("user.home") + File.separator + ".ssh" + File.separator + "known_hosts");
				session = jsch.getSession(user, server, portNum); 		     
				session.setPassword(password); 	    
	            // With strict checking, connect fails for a server whose key is not already listed
	            // in known_hosts.
	            session.setConfig("StrictHostKeyChecking", "yes");
				// Waits up to 50000 ms for the session and 3000 ms for the sftp channel; a
				// JSchException from either is wrapped in a plain Exception.
				session.connect(50000);
	            FtpConnection.logger.info("连接成功");
				Channel channel = session.openChannel("sftp");  
				channel.connect(3000);  
				sftp = (ChannelSftp) channel;  
			} catch (JSchException e) {  
				throw new Exception("can't connect sftp server.",e);
			} 
		}
		if(StringUtil.isNotNull(path)){
			cd(path);
		}
	}
	
	public String pwd() throws Exception{
		if(TYPE_FTP==ftpType){
			return ftpClient.currentDirectory();
		}else if(TYPE_SFTP==ftpType){
			return sftp.pwd();
		}
		return "";
	}
	
	public void cd(String path) throws Exception{
		FtpConnection.logger.info("进入目录："+path);
		if(TYPE_FTP==ftpType){
			ftpClient.changeDirectory(path);
		}else if(TYPE_SFTP==ftpType){
			try {
				sftp.cd(path);
			} catch (SftpException e) { 
				throw new Exception("can't cd in sftp server.",e);
			}
		}
	}
	
	public void mkdir(String folderName) throws Exception{
		if(TYPE_FTP==ftpType){
			ftpClient.createDirectory(folderName);
		}else if(TYPE_SFTP==ftpType){
			try {
				sftp.mkdir(folderName);
			} catch (SftpException e) { 
				throw new Exception("can't cd in sftp server.",e);
			}
		}
	}

	/**
	 * For FTP it remembers the current directory, enters path, lists the names and changes back,
	 * so the caller's directory is unchanged. Errors are only printed, and an empty list is
	 * returned. The FTP result comes from Arrays.asList, so it is fixed-size.
	 */
	public List<String> list(String path){
		if(TYPE_FTP==ftpType){
			String[] names = new String[0];
			try {
				String current = ftpClient.currentDirectory();
				if(StringUtil.isNotNull(path)){
					ftpClient.changeDirectory(path);
				}
				names = ftpClient.listNames();
				ftpClient.changeDirectory(current);
			} catch (Exception e) { 
				e.printStackTrace();
			}
			return Arrays.asList(names);
		}else if(TYPE_SFTP==ftpType){
			List<String> list = new ArrayList<String>();
			try { 
				path = StringUtil.isNull(path) ? "*":path+"/*"; 
				@SuppressWarnings("rawtypes")
				Vector vector = sftp.ls(path);  
				if(vector!=null && !vector.isEmpty()){
					for(int i=0; i<vector.size(); i++){  
						list.add(((ChannelSftp.LsEntry)vector.get(i)).getFilename());  
					}
					return list;
				}
			} catch (SftpException e) {  
				e.printStackTrace();  
			} 
			return list;
		}
		return null;
	}
	
	/**
	 * Looks only in the current directory and needs an exact name match.
	 */
	public boolean isExist(String fileName){
		List<String> list = this.list("");
		if(ListUtil.isNotNull(list) && list.contains(fileName)){
			return true;
		}
		return false;
	}
	
	/**
	 * The target file must not be null; an existing file is first truncated to empty, and a
	 * missing one is created.
	 */
	public void get(File file,String downpath)throws Exception{
		if(TYPE_FTP==ftpType){
			if(file != null && file.exists()){
				FileWriter fWriter = new FileWriter(file);
				fWriter.write("");
				fWriter.close();
				
			} else {
				file.createNewFile();
			}
			ftpClient.download(downpath, file);
		}else if(TYPE_SFTP==ftpType){
			InputStream in = null;
			
			FileInputStream is = null;
			if( file != null && file.exists() ){
				FileWriter fWriter = new FileWriter(file);
				fWriter.write("");
				fWriter.close();
			} else {
				file.createNewFile();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			
			// Copies the remote stream in 1024-byte chunks until read returns -1.
			byte[] bytes= new byte[1024];
			try {
				in = sftp.get(downpath);
				int c;
				while ((c = in.read(bytes)) != -1) {
					fileOutputStream.write(bytes, 0, c);
				}
				fileOutputStream.flush();
			} catch (Exception e) {
				throw new Exception("can't download file",e);
			}finally{
				if(fileOutputStream!=null){
					fileOutputStream.close();
				}
				if(is!=null){
					is.close();
				}
				if(in!=null){
					in.close();
				}
			}
		}
	}
	
	/**
	 * FTP downloads into a new temporary file and returns a stream over it; SFTP returns the
	 * channel's stream directly. The caller closes the stream either way.
	 */
	public InputStream get(String downpath)throws Exception{
		if(TYPE_FTP==ftpType){
			
			File tmpFile = File.createTempFile("ftp_", "ftp");
			ftpClient.download(downpath, tmpFile);
			return new FileInputStream(tmpFile);
			
		}else if(TYPE_SFTP==ftpType){
			
			try{
				return sftp.get(downpath);
			}catch (Exception e) { 
				throw new Exception("can't download file",e);
			}
		}
		return null;
	}

	/**
	 * A null name keeps the local file's name on the server.
	 */
	public long put(File putFile) throws Exception{
		return this.put(putFile, null);
	}
	
	// uploads under a ".tmp" name first, then renames to the final name
	public long put(File putFile,String putFileName) throws Exception{
		// Returns -1 if the local file is missing, otherwise the local length measured before
		// upload. For example, report.csv is sent as report.csv.tmp and then renamed to
		// putFileName, or to report.csv.
		if(TYPE_FTP==ftpType){
			
			if(!putFile.exists()){
				return -1L;
			}
			long fileSize = putFile.length();
			try (FileInputStream is = new FileInputStream(putFile)) {
				ftpClient.upload(putFile.getName()+".tmp", is, 0, 0, null);
			}
			putFileName = StringUtil.isNull(putFileName)?putFile.getName():putFileName;
			ftpClient.rename(putFile.getName()+".tmp", putFileName);
			return fileSize;
			
		}else if(TYPE_SFTP==ftpType){
			
			long result = 0;
			OutputStream os = null;
			FileInputStream is = null;
			try {
				if(!putFile.exists()){
					return -1L;
				}
				os = sftp.put(putFile.getName()+".tmp");
				result = putFile.length();
				is = new FileInputStream(putFile);
				byte[] bytes= new byte[1024];
				int c;
				while ((c = is.read(bytes)) != -1) {
					os.write(bytes, 0, c);
				}
				// The output stream is closed before the rename so the upload is complete when the
				// final name appears; the finally block closes it again.
				os.close();
				putFileName = StringUtil.isNull(putFileName)?putFile.getName():putFileName;
				sftp.rename(putFile.getName()+".tmp",putFileName);
			} catch (SftpException e) { 
				throw new Exception("can't upload file",e);
			} catch (FileNotFoundException e) { 
				throw new Exception("can't upload file",e);
			} finally{
				if(is!=null){
					is.close();
				}
				if(os!=null){
					os.close();
				}
			}
			return result;
			
		}
		return -1L;
	}
	
	/**
	 * FTP first tries logout and a normal disconnect; if either throws, it falls back to
	 * disconnect(false) and ignores further errors. SFTP drops the channel, then the session.
	 */
	public void close(){
		if(TYPE_FTP==ftpType){
			try{
				if(ftpClient!=null){
					ftpClient.logout(); 
					ftpClient.disconnect(true);
				}
			}catch(Exception _e){
				_e.printStackTrace();
				try{
					ftpClient.disconnect(false);
				}catch(Exception _ee){}
			}
		}else if(TYPE_SFTP==ftpType){
			if(sftp!=null){
				sftp.disconnect();
			}
			if(session!=null){
				session.disconnect();
			}
		}
	}
	
	/**
	 * For FTP this only moves to "~/" and does not reconnect. For SFTP it opens a new channel on
	 * the existing session, which must still be connected, so the directory set by an earlier cd
	 * no longer applies.
	 */
	public void reconnect() throws Exception{
		if(TYPE_FTP==ftpType){
			ftpClient.changeDirectory("~/");
		}else if(TYPE_SFTP==ftpType){
			if(sftp!=null){
				sftp.disconnect();
			}
			if(session!=null){
				try { 
					Channel channel = session.openChannel("sftp");  
					channel.connect(3000);  
					sftp = (ChannelSftp) channel;  
				} catch (JSchException e) {  
					throw new Exception("can't connect sftp server.",e);
				}
			}
		}
	}
	
	/**
	 * Receives each line without its terminator, together with a line number that starts at 1.
	 */
	public static interface IFtpFileDealCall{
		public abstract void dealLine(String line,long number);
	}
	
	public void dealFile(String downpath,IFtpFileDealCall call)throws Exception{
		dealFile(downpath,"UTF-8",call);
	}
	
	/**
	 * Downloads the whole file to a temporary file first, then reads it in the given charset. Any
	 * failure while reading, including one thrown by the callback, surfaces as "can't download
	 * file".
	 */
	public void dealFile(String downpath,String charset,IFtpFileDealCall call)throws Exception{
		BufferedReader in = null;
		File tmpFile = File.createTempFile("ftp_", "ftp");
		get(tmpFile, downpath);
		try{
			in = new BufferedReader(new InputStreamReader(new FileInputStream(tmpFile),charset));
			String line = null;
			long count = 0L;
			while((line=in.readLine())!=null){
				count++;
				call.dealLine(line, count);
			}
		}catch (Exception e) { 
			throw new Exception("can't download file",e);
		} finally{
			if(in!=null){
				in.close();
			}
		}
	}
	
	
}
