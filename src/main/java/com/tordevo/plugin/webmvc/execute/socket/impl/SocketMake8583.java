/*
 * Encodes and decodes ISO 8583-style packets: a 4-byte message type, an 8- or 16-byte bitmap, then
 * each present field in ascending number order, laid out by the static field table. Values are
 * held as strings in domainValueMap, filled by setField or loadData. combine writes them, setting
 * bitmap bits as each field is written, then copies bit128map over a placeholder reserved after
 * the message type. unpack reads the type and bitmap into a fresh instance, then reads each
 * flagged field through getField and decodes it with fieldEncoding. getData and toString expose
 * the held values, with the type under key "0".
 */
package com.tordevo.plugin.webmvc.execute.socket.impl;

import com.tordevo.plugin.webmvc.exception.SocketException;
import com.tordevo.plugin.webmvc.execute.socket.ISocketMake;
import com.tordevo.sys.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 8583协议包
 */
public class SocketMake8583 implements ISocketMake
{
	private static final long serialVersionUID = 1L;

	/**
	 * Length-type codes stored in FieldAttribute8583.fieldLenType; the variable types carry an
	 * ASCII decimal length prefix of 1, 2 or 3 digits.
	 */
	private static final int FIELD_LEN_FIX = 0; // 定长域

	private static final int FIELD_LEN_LVAR = 1; // 变长域L

	private static final int FIELD_LEN_LLVAR = 2; // 变长域LL

	private static final int FIELD_LEN_LLLVAR = 3; // 变长域LLL

	/**
	 * Format codes: binary fields keep zero bytes on read and use ISO-8859-1 in fieldEncoding,
	 * while string fields are cut at the first 0x00.
	 */
	private static final int FIELD_FORMAT_BIN = 0; // 二进制域

	private static final int FIELD_FORMAT_STR = 1; // 字符串域

	/**
	 * Maps field number to layout; a number absent here makes the private setField and getField
	 * throw, so combine and unpack fail on it. Bit 1 has no entry because it only flags the
	 * secondary bitmap.
	 */
	private static Hashtable<Integer, FieldAttribute8583> fieldAttributeTab = new Hashtable<Integer, FieldAttribute8583>(
			128);// 静态域定义表

	static
	{
		fieldAttributeTab.put(2, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLVAR, 0, 50));
		fieldAttributeTab.put(3, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 6));
		fieldAttributeTab.put(4, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 12));
		fieldAttributeTab.put(5, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 11));
		fieldAttributeTab.put(6, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 14));
		fieldAttributeTab.put(7, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 10));
		fieldAttributeTab.put(11, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 6));
		fieldAttributeTab.put(12, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 6));
		fieldAttributeTab.put(13, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 4));
		fieldAttributeTab.put(14, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 4));
		fieldAttributeTab.put(15, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 4));
		fieldAttributeTab.put(18, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 4));
		fieldAttributeTab.put(19, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 4));
		fieldAttributeTab.put(22, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 3));
		fieldAttributeTab.put(23, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 3));
		fieldAttributeTab.put(25, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 2));
		fieldAttributeTab.put(26, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 2));
		fieldAttributeTab.put(28, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 12));
		fieldAttributeTab.put(29, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 12));
		fieldAttributeTab.put(32, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLVAR, 0, 99));
		fieldAttributeTab.put(33, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLVAR, 0, 99));
		fieldAttributeTab.put(34, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLVAR, 0, 99));
		fieldAttributeTab.put(35, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLVAR, 0, 99));
		fieldAttributeTab.put(36, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(37, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 12));
		fieldAttributeTab.put(38, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 6));
		fieldAttributeTab.put(39, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 2));
		fieldAttributeTab.put(40, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 16));
		fieldAttributeTab.put(41, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 8));
		fieldAttributeTab.put(42, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 15));
		fieldAttributeTab.put(43, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 40));

		fieldAttributeTab.put(44, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLVAR, 0, 99));
		fieldAttributeTab.put(45, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(46, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 3));
		fieldAttributeTab.put(48, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(50, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 3));
		fieldAttributeTab.put(52, new FieldAttribute8583(FIELD_FORMAT_BIN, FIELD_LEN_FIX, 8));
		fieldAttributeTab.put(53, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 16));
		fieldAttributeTab.put(54, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 40));
		fieldAttributeTab.put(55, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(57, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 100));
		fieldAttributeTab.put(58, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(59, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(60, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(61, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(62, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 32));
		fieldAttributeTab.put(63, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(64, new FieldAttribute8583(FIELD_FORMAT_BIN, FIELD_LEN_FIX, 8));
		fieldAttributeTab.put(70, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 3));
		fieldAttributeTab.put(90, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(95, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_FIX, 42));
		fieldAttributeTab.put(100, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLVAR, 0, 99));
		fieldAttributeTab.put(101, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(102, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLVAR, 0, 99));
		fieldAttributeTab.put(103, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLVAR, 0, 99));
		fieldAttributeTab.put(104, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 100));
		fieldAttributeTab.put(121, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(122, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 999));
		fieldAttributeTab.put(123, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 500));
		fieldAttributeTab.put(125, new FieldAttribute8583(FIELD_FORMAT_STR, FIELD_LEN_LLLVAR, 0, 500));
		fieldAttributeTab.put(128, new FieldAttribute8583(FIELD_FORMAT_BIN, FIELD_LEN_FIX, 8));
	}

	/**
	 * Leaves msgType null, which combine writes as four spaces.
	 */
	public SocketMake8583()
	{
		super();
	}

    /**
     * Used by unpack and createResponse to carry the message type.
     */
    public SocketMake8583(String msgType)
    {
        super();

        this.msgType = msgType;
    }

    /**
     * Sets the bit for bitpos in bit128map, counting from the most significant bit of byte 0 as
     * position 1; e.g. 70 gives byte 69/8 = 8, shift 8-5-1 = 2, mask 0x04. Any position above 64
     * also sets bit 1 (0x80 of byte 0) and bit2used, so the secondary bitmap is emitted. Bits are
     * only ever set, never cleared.
     */
    private final void setBitmapPos(int bitpos) throws SocketException
    {
        if (bitpos > 128 || bitpos < 2)
        { throw new SocketException("UN", "报文仅有2~128域可用"); }

        if (bitpos > 64)
        {
            this.bit2used = true;

            bit128map[0] = (byte) (bit128map[0] | (byte) 0x80); // 10000000
        }

        bit128map[ (bitpos - 1) / 8] =
                (byte) (bit128map[ (bitpos - 1) / 8] | (byte) (1 << (8 - ( (bitpos - 1) % 8) - 1)));
    }

    /**
     * Tests the same bit that setBitmapPos sets; e.g. 11 checks byte 1, mask 0x20. For position 1
     * the mask (byte)0x80 is sign-extended, but its AND with the sign-extended map byte is still
     * non-zero when the bit is set. There is no range check; callers pass 1..128.
     */
    private final boolean getBitmapPos(int bitpos) throws SocketException
    {
        int isSet =
                bit128map[ (bitpos - 1) / 8] & (byte) (1 << (8 - ( (bitpos - 1) % 8) - 1));

        if (isSet != 0)
        {
            return true;
        }
        else
        { return false; }

    }

	/**
	 * Writes text as exactly strLen bytes: right-padded with spaces (0x20) or cut to strLen, and
	 * null becomes all spaces. writeBytes keeps only the low byte of each char, so it suits
	 * single-byte text such as the message type.
	 */
	private final void writeRString(DataOutputStream os, String text, int strLen) throws SocketException
	{
		try
		{
			if (text == null)
			{
				for (int i = 1; i <= strLen; i++)
				{
					os.writeByte(0x20);
				}

			}
			else
			{
				if (text.length() <= strLen)
				{
					os.writeBytes(text);

					for (int i = 1; i <= strLen - text.length(); i++)
					{
						os.writeByte(0x20);
					}

				}
				else
				{
					os.writeBytes(text.substring(0, strLen));
				}
			}
		}catch (IOException e)
        {
            throw new SocketException(e);
        }

	}

    /**
     * Writes data as exactly fieldlen bytes, right-padded with 0x00 or truncated, and null yields
     * fieldlen zero bytes. For fixed field 3 (length 6) holding "12", that is the two digits plus
     * four 0x00.
     */
    private final void writeRBytes(DataOutputStream os, byte[] data, int fieldlen)
            throws SocketException
    {
        try
        {
            if (data == null)
            {
                for (int i = 1; i <= fieldlen; i++)
                {
                    os.writeByte(0x00);
                }
            }
            else
            {
                if (data.length <= fieldlen)
                {
                    os.write(data);

                    for (int i = 1; i <= fieldlen - data.length; i++)
                    {
                        os.writeByte(0x00);
                    }
                }
                else
                {
                    os.write(data, 0, fieldlen);
                }
            }
        }catch (IOException e)
        {
            throw new SocketException(e);
        }
    }

    /**
     * 读出指定长度的byte，返回时截去第一个0x00及其后的内容
     */
    private static final byte[] readBytes(DataInputStream dis, int fieldlen) throws IOException
    {
        byte[] field = new byte[fieldlen];

        // readFully throws EOFException if the stream ends first, which callers wrap as
        // SocketException.
        dis.readFully(field, 0, fieldlen);

        int len = 0;

        // The scan undoes the 0x00 padding writeRBytes adds to short string fields, so "12"
        // followed by four 0x00 reads back as "12".
        for (len = 0; len < field.length && ! (field[len] == 0); len++);

        if (len == field.length)
        {
            return field;
        }
        else
        {
            byte[] ret = new byte[len];

            System.arraycopy(field, 0, ret, 0, len);

            return ret;
        }
    }

    /**
     * With FIELD_FORMAT_BIN it returns all fieldlen bytes untouched, since binary data may hold
     * zeros; any other format value cuts at the first 0x00, like the two-argument form.
     */
    private static final byte[] readBytes(DataInputStream dis, int fieldlen, int format)
            throws IOException
    {
        byte[] field = new byte[fieldlen];

        dis.readFully(field, 0, fieldlen);

        if (format == FIELD_FORMAT_BIN)
        {
            return field;
        }
        else
        {
            int len = 0;

            for (len = 0; len < field.length && ! (field[len] == 0); len++);

            if (len == field.length)
            {
                return field;
            }
            else
            {
                byte[] ret = new byte[len];

                System.arraycopy(field, 0, ret, 0, len);

                return ret;
            }
        }
    }

    /**
     * Sets the bitmap bit, then writes the value of bitpos by its table layout: fixed fields are
     * padded or cut to fieldLen, and variable fields are prefixed by their length in ASCII digits.
     */
    private final void setField(DataOutputStream dos, int bitpos, byte[] value)
            throws SocketException
    {
        setBitmapPos(bitpos);

        FieldAttribute8583 fieldAttr = fieldAttributeTab.get(Integer.valueOf(bitpos));

        if (fieldAttr == null)
        { throw new SocketException("UN", "未配置域" + bitpos + "的数据类型"); }

        // A null value is written as empty: all zero bytes for a fixed field, a zero length prefix
        // for a variable one.
        if (value == null)
        {
            value = new byte[0];
        }

        int len = value.length;

        if (fieldAttr.fieldLenType == FIELD_LEN_FIX)
        {
            writeRBytes(dos, value, fieldAttr.fieldLen);
        }
        else if (fieldAttr.fieldLenType == FIELD_LEN_LVAR)
        {
            // Clamps the length to the table range: a value longer than fieldMaxLen is cut, and
            // one shorter than fieldMinLen is zero-padded. The table has no L-type entries.
            if (len < fieldAttr.fieldMinLen)
            {
                len = fieldAttr.fieldMinLen;
            }
            else if (len > fieldAttr.fieldMaxLen)
            {
                len = fieldAttr.fieldMaxLen;
            }

            writeLenth(dos, len, 1);

            writeRBytes(dos, value, len);
        }
        else if (fieldAttr.fieldLenType == FIELD_LEN_LLVAR)
        {
            // For field 32 (LL, max 99), "12345" writes "05" then the five bytes, while a 120-byte
            // value writes "99" and its first 99 bytes.
            if (len < fieldAttr.fieldMinLen)
            {
                len = fieldAttr.fieldMinLen;
            }
    		else if (len > fieldAttr.fieldMaxLen)
    		{
    			len = fieldAttr.fieldMaxLen;
    		}
	
    		writeLenth(dos, len, 2);
	
    		writeRBytes(dos, value, len);
    	}
    	else if (fieldAttr.fieldLenType == FIELD_LEN_LLLVAR)
    	{
    		// LLL fields cap at their own maximum; e.g. field 62 caps at 32, so "032" is the
    		// largest prefix it writes.
    		if(len < fieldAttr.fieldMinLen)
    		{
    			len = fieldAttr.fieldMinLen;
    		}
    		else if(len > fieldAttr.fieldMaxLen)
    		{
    			len = fieldAttr.fieldMaxLen;
    		}

            writeLenth(dos, len, 3);

            writeRBytes(dos, value, len);
        }
    }

    /**
     * Reads one field of bitpos from the stream by its table layout, returning raw bytes, with
     * trailing 0x00 padding removed from string fields. For variable fields the ASCII length
     * prefix is parsed and checked against fieldMinLen..fieldMaxLen before the body is read.
     * Fields have no delimiters, so calls must follow ascending bitmap order, as unpackage does.
     */
    private final byte[] getField(DataInputStream dis, int bitpos) throws SocketException
    {
        FieldAttribute8583 fieldAttr = fieldAttributeTab.get(Integer.valueOf(bitpos));

        if (fieldAttr == null)
        { throw new SocketException("UN", "未配置域" + bitpos + "的数据类型"); }

        try
        {
            if (fieldAttr.fieldLenType == FIELD_LEN_FIX)
            {
                if (fieldAttr.fieldFormat == FIELD_FORMAT_BIN)
                {
                    return readBytes(dis, fieldAttr.fieldLen, FIELD_FORMAT_BIN);
                }
                else
                {
                    return readBytes(dis, fieldAttr.fieldLen);
                }
            }
            else if (fieldAttr.fieldLenType == FIELD_LEN_LVAR)
            {
                int len = Integer.parseInt(new String(readBytes(dis, 1)));

                if (len < fieldAttr.fieldMinLen || len > fieldAttr.fieldMaxLen)
                { throw new SocketException("UN", "域[" + bitpos + "]数据长度超过定义范围:" + len); }

                if (fieldAttr.fieldFormat == FIELD_FORMAT_BIN)
                {
                    return readBytes(dis, len, FIELD_FORMAT_BIN);
                }
                else
                {
                    return readBytes(dis, len);
                }
            }
            else if (fieldAttr.fieldLenType == FIELD_LEN_LLVAR)
            {
                // A non-digit prefix makes Integer.parseInt throw NumberFormatException, which the
                // IOException catch does not wrap.
                int len = Integer.parseInt(new String(readBytes(dis, 2)));

                if (len < fieldAttr.fieldMinLen || len > fieldAttr.fieldMaxLen)
                { throw new SocketException("UN", "域[" + bitpos + "]数据长度超过定义范围:" + len); }

                if (fieldAttr.fieldFormat == FIELD_FORMAT_BIN)
                {
                    return readBytes(dis, len, 2);
                }
                else
                {
                    return readBytes(dis, len);
                }
            }
            else if (fieldAttr.fieldLenType == FIELD_LEN_LLLVAR)
            {
                int len = Integer.parseInt(new String(readBytes(dis, 3)));

                if (len < fieldAttr.fieldMinLen || len > fieldAttr.fieldMaxLen)
                { throw new SocketException("UN", "域[" + bitpos + "]数据长度超过定义范围:" + len); }

                if (fieldAttr.fieldFormat == FIELD_FORMAT_BIN)
                {
                    return readBytes(dis, len, FIELD_FORMAT_BIN);
                }
                else
                {
                    return readBytes(dis, len);
                }
            }
        }catch (IOException e)
        {
            throw new SocketException(e);
        }

        // Reached only for a length type outside 0..3, and the table holds none.
        return null;
    }

    /**
     * 二进制域按ISO-8859-1逐字节与字符互转，其余域用报文编码
     */
    private static final String fieldEncoding(int bitpos, String encoding)
    {
        FieldAttribute8583 fieldAttr = fieldAttributeTab.get(Integer.valueOf(bitpos));

        // ISO-8859-1 maps each byte 0..255 to one char and back, so the 8 binary bytes of fields
        // 52, 64 and 128 survive the String round trip.
        return (fieldAttr != null && fieldAttr.fieldFormat == FIELD_FORMAT_BIN) ? "ISO-8859-1" : encoding;
    }

    /**
     * Writes lenvalue as lenwidth ASCII digits, left-padded with '0' (0x30); e.g. 5 with width 3
     * gives "005". A value with more digits than lenwidth throws, but setField's clamping to
     * fieldMaxLen keeps table lengths within their width.
     */
    private final void writeLenth(DataOutputStream dos, int lenvalue, int lenwidth)
            throws SocketException
    {
        String lenText = String.valueOf(lenvalue);

        if (lenText.length() > lenwidth)
        { throw new SocketException("UN", "Too large field length !"); }

        try
        {
            for (int i = 0; i < lenwidth - lenText.length(); i++)
            {
                dos.writeByte(0x30);
            }

            dos.writeBytes(lenText);
        }catch (IOException e)
        {
            throw new SocketException(e);
        }
    }

    /**
     * Fills bit128map and domainValueMap of this instance from a stream positioned just after the
     * message type. The primary 8 bitmap bytes are read raw; if bit 1 is set, a second 8 bytes
     * follow and fields up to 128 are scanned, otherwise only fields 2..64.
     */
    private void unpackage(DataInputStream dis, String encoding) throws SocketException
    {
        try
        {
            System.arraycopy(readBytes(dis, 8, FIELD_FORMAT_BIN), 0, bit128map, 0, 8);

            int bitmaplen = 64;

            if (getBitmapPos(1))
            {
                bit2used = true;

                bitmaplen = 128;

                System.arraycopy(readBytes(dis, 8, FIELD_FORMAT_BIN), 0, bit128map, 8, 8);
            }

            for (int i = 2; i <= bitmaplen; i++)
            {
                if (getBitmapPos(i))
                {
                    // An unsupported encoding name throws UnsupportedEncodingException, an
                    // IOException, which is wrapped below.
                    domainValueMap.put(i, new String(getField(dis, i), fieldEncoding(i, encoding)));
                }
            }

        }catch (IOException e)
        {
            throw new SocketException(e);
        }
    }

    /**
     * Stores a value for a field number in 2..128 without checking the table, so an unconfigured
     * number fails only when combine runs. A repeated call replaces the earlier value, and null is
     * kept as a present but empty field.
     */
    public void setField(int domain, String value) throws SocketException
    {
        if (domain > 128 || domain < 2)
        { throw new SocketException("UN", "报文仅有2~128域可用"); }

        domainValueMap.put(Integer.valueOf(domain), value);
    }

    /**
     * Throws when the field was never set, so absence is distinct from a stored null, which is
     * returned as null.
     */
    public String getField(int domain) throws SocketException
    {
        if (domain > 128 || domain < 2)
        { throw new SocketException("UN", "报文仅有2~128域可用"); }

        if (!domainValueMap.containsKey(domain))
        { throw new SocketException("UN", "报文域" + domain + "中无数据"); }

        return domainValueMap.get(Integer.valueOf(domain));
    }

    /**
     * Builds a new map on each call: key "0" holds msgType, and each field number becomes its
     * decimal string key, e.g. 11 becomes "11", matching the keys loadData accepts.
     */
    public Map<String, Object> getData()
    {
        Map<String, Object> retMap = new HashMap<String, Object>();

        retMap.put("0", msgType);

        Iterator<Integer> it = domainValueMap.keySet().iterator();

        while (it.hasNext())
        {
            Integer domain = it.next();

            retMap.put(domain.toString(), domainValueMap.get(domain));
        }

        return retMap;
    }

    /**
     * Decodes into a new instance and leaves this one unchanged. The first 4 bytes, cut at any
     * 0x00, become the message type through the platform default charset; unpackage then reads the
     * bitmap and fields. Bytes after the last field are ignored.
     */
    public ISocketMake unpack(byte[] receiveBytes, String encoding) throws SocketException
    {
        DataInputStream dis = null;

        SocketMake8583 make8583;

        try
        {
            dis = new DataInputStream(new ByteArrayInputStream(receiveBytes));

            String msgTypeText = new String(readBytes(dis, 4));

            make8583 = new SocketMake8583(msgTypeText);

            make8583.unpackage(dis, encoding);
        }catch (IOException e)
        {
            throw new SocketException(e);
        }finally
        {
            if (dis != null)
            {
                try
                {
                    // Closing a stream over a byte array has no effect, so its exception is
                    // dropped.
                    dis.close();
                }catch (IOException e)
                {}
            }
        }

        return make8583;
    }

    /**
     * Writes the 4-byte type, reserves bitmap space, then writes fields 2..128 in ascending order
     * whatever the map's iteration order. Field bits are set in bit128map only while fields are
     * written, so the bitmap is copied over the reserved bytes afterwards.
     */
    public byte[] combine(String encoding) throws SocketException
    {
        byte[] packOfBody = null;

        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();

        DataOutputStream dos = new DataOutputStream(byteStream);

        // A null or short type is space-padded, and a longer one is cut to 4 bytes.
        writeRString(dos, msgType, 4);

        // 域号大于64时需要预留二次位图的位置
        for (Integer domain : domainValueMap.keySet())
        {
            // This must be decided before any field is written so the reserved space matches: any
            // field above 64 needs the 16-byte bitmap.
            if (domain.intValue() > 64)
            {
                bit2used = true;
            }
        }

        if (bit2used)
        {
            // These ASCII bytes only hold the place and are overwritten below.
            writeRBytes(dos, "0000000000000000".getBytes(), 16);
        }
        else
        {
            writeRBytes(dos, "00000000".getBytes(), 8);
        }

        for (int i = 2; i <= 128; i++)
        {
            if (domainValueMap.containsKey(Integer.valueOf(i)))
            {
                try
                {
                    String value = domainValueMap.get(Integer.valueOf(i));

                    // Binary fields are turned back into bytes through ISO-8859-1, the rest
                    // through the caller's encoding.
                    setField(dos,
                            i,
                            value == null ? null : value.getBytes(fieldEncoding(i, encoding)));
                }catch (UnsupportedEncodingException e)
                {
                    throw new SocketException(e);
                }
            }
        }

        packOfBody = byteStream.toByteArray();

        try
        {
            dos.close();
        }catch (IOException e)
        {
            e.printStackTrace();
        }

        if (bit2used)
        {
            // Offset 4 skips the message type; 16 bytes cover the primary and secondary bitmaps,
            // and 8 bytes cover only the primary.
            System.arraycopy(bit128map, 0, packOfBody, 4, 16);
        }
        else
        {
            System.arraycopy(Arrays.copyOfRange(bit128map, 0, 8), 0, packOfBody, 4, 8);
        }

        return packOfBody;
    }

    /**
     * Parses JSON text and treats each key as a field number: a key that StringUtil.getInteger
     * maps to 0 sets msgType, and any other goes through setField, so numbers outside 2..128
     * throw. Fields already set but not named are kept.
     */
    public void loadData(String value) throws SocketException
    {
        JSONObject json = JSONObject.fromObject(value);

        Iterator<String> it = json.keys();

        while (it.hasNext())
        {
            String domain = it.next();

            int domainInt = StringUtil.getInteger(domain);

            if (domainInt == 0)
            {
                msgType = json.getString(domain);
            }
            else
            {
                setField(domainInt, json.getString(domain));
            }
        }

    }

    /**
     * Same key rules as the JSON form, with values read from the map.
     */
    public void loadData(Map<String, String> valueMap) throws SocketException
    {
        Iterator<String> it = valueMap.keySet().iterator();

        while (it.hasNext())
        {
            String domain = it.next();

            int domainInt = StringUtil.getInteger(domain);

            if (domainInt == 0)
            {
                msgType = valueMap.get(domain);
            }
            else
            {
                setField(domainInt, valueMap.get(domain));
            }
        }
    }

    @Override
    public String toString()
    {
        // Lists msgType, then each present field in ascending number order, one per line.
        StringBuffer content = new StringBuffer();

        content.append("msgType:")
               .append(msgType)
               .append(System.getProperty("line.separator"));

        for (int i = 2; i <= 128; i++)
        {
            if (domainValueMap.containsKey(i))
            {
                content.append("\tdomain[")
                       .append(i)
                       .append("]:")
                       .append(domainValueMap.get(Integer.valueOf(i)))
                       .append(System.getProperty("line.separator"));
            }
        }

        return content.toString();
    }

    /**
     * 创建响应报文
     */
    public ISocketMake createResponse() throws SocketException
    {
        // Same as createResponse(false): a new packet holding only msgType.
        return createResponse(false);
    }

    /**
     * 创建响应报文
     */
    public ISocketMake createResponse(boolean withDatas) throws SocketException
    {
        // msgType is copied unchanged; the bitmap starts empty because combine rebuilds it from
        // the fields.
        SocketMake8583 p8583 = new SocketMake8583(msgType);

        if (withDatas)
        {
            Iterator<Integer> it = domainValueMap.keySet().iterator();

            while (it.hasNext())
            {
                Integer domain = it.next();

                // Going through the public setField revalidates each field number.
                p8583.setField(domain.intValue(), domainValueMap.get(domain));
            }

            return p8583;
        }
        else
        { return p8583; }
    }

    /**
     * Reads up to 1000 bytes, looping because read may return fewer than asked, until end of
     * stream or a full buffer; a blocking stream is read until it closes or 1000 bytes arrive. The
     * result is trimmed to the bytes read; on IOException it prints the trace and returns null.
     */
    public static byte[] readDis(DataInputStream dis)
    {
        try
		{
			byte[] data = new byte[1000];

			int len = 0, n;

			while (len < data.length && (n = dis.read(data, len, data.length - len)) != -1)
			{
				len += n;
			}

			return Arrays.copyOf(data, len);
		}catch (IOException e)
		{
			e.printStackTrace();
		}

		return null;
	}
	/** 域值对照表 */
	private Map<Integer, String> domainValueMap = new HashMap<Integer, String>();

	/** 位图 */
	private byte[] bit128map = new byte[16];

	/**
	 * Set by setBitmapPos, combine and unpackage when the secondary bitmap is in use; in combine
	 * it selects 16 rather than 8 bitmap bytes.
	 */
	private boolean bit2used = false; // 是否使用二次位图

	/** 报文类型 */
	private String msgType;
}
