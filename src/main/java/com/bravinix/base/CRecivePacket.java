/*
 * Reads a received packet in sequence: the cursor inherited from DataPacket starts at 0, and each
 * read moves it past the bytes it consumed, so fields must be read in the order they were written.
 * Bounds are checked by hasData against the size passed to the constructor, not against the array
 * length. Numbers are decoded little-endian through MemOperaotr, and strings carry a 16-bit length
 * prefix and a terminator. The head, user-info, time and version readers are built from the
 * primitive reads in a fixed wire order.
 */
package com.bravinix.base;

import com.bravinix.protocol.NetProtocolLayer;
import com.bravinix.protocol.PublicType;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;

public class CRecivePacket extends DataPacket
{
	/**
	 * Count of readable bytes from the start of m_pData; it may be smaller than the array, and
	 * every bounds check uses it rather than m_pData.length.
	 */
	private int m_nMaxPacketSize = 0;

	/**
	 * The array reference is stored directly, so reads see any later changes the caller makes to
	 * it.
	 */
	public CRecivePacket(byte[] data,int nSize)
	{
		m_pData = data;
		m_pCursor = 0;
		m_nMaxPacketSize = nSize;
	}

	/**
	 * True when at least len bytes remain before the size limit, e.g. limit 10 and cursor 8 give
	 * true for 2 and false for 3; the cursor does not move.
	 */
	public boolean hasData(int len)
	{
		return (len <= (m_nMaxPacketSize - m_pCursor));
	}	
	
	/**
	 * Returns the bytes consumed so far (the cursor), not the total packet size.
	 */
	public int getSize()
	{
		return m_pCursor;
	}
	
	/**
	 * Reads a 16-bit length that counts the text bytes plus one terminator byte, decodes all but
	 * the terminator as GBK into outData, and steps over the terminator as well; e.g. prefix 4
	 * decodes 3 bytes and moves the cursor 6 in all. A zero prefix yields an empty string. When
	 * false is returned the prefix has already been consumed.
	 */
	public boolean readSpecialStrA(StringBuffer outData,int maxSize)
	{
		boolean z = false;
		
		if(outData != null && hasData(2))
		{
			short lenSize = readShort();
			if (lenSize == 0)
			{
				outData.delete(0, outData.length());
				outData.append(new String(""));
				z = true;
			}
			else if (lenSize - 1  >= 0 && hasData(lenSize))
			{
				byte[] tempdata2 = new byte[lenSize - 1];
				try
				{
					System.arraycopy(m_pData, m_pCursor, tempdata2, 0,lenSize - 1);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return z;
				}
				
				// Advancing by lenSize, one past the copied bytes, skips the terminator.
				m_pCursor += lenSize;
				
				try
				{
					// Clearing first means a buffer reused across calls holds only this string.
					outData.delete(0, outData.length());
					outData.append(new String(tempdata2,"GBK"));
					z  = true;
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return z;
	}
	/**
	 * Same layout as the GBK reader but decodes with the caller's charset name; an unknown name
	 * returns false after the cursor has already moved past the string.
	 */
	public boolean readSpecialStrA(StringBuffer outData,int maxSize,String encode)
	{
		boolean z = false;
		
		if(outData != null && hasData(2))
		{
			short lenSize = readShort();
			if (lenSize == 0)
			{
				outData.delete(0, outData.length());
				outData.append(new String(""));
				z = true;
			}
			else if (lenSize - 1  >= 0 && hasData(lenSize))
			{
				byte[] tempdata2 = new byte[lenSize - 1];
				try
				{
					System.arraycopy(m_pData, m_pCursor, tempdata2, 0,lenSize - 1);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return z;
				}
				
				m_pCursor += lenSize;
				
				try
				{
					outData.delete(0, outData.length());
					outData.append(new String(tempdata2,encode));
					z  = true;
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return z;
	}
	/**
	 * Reads a 16-bit count of UTF-16 units that includes a two-byte terminator, so the byte length
	 * is the count times two; e.g. count 3 means 6 bytes, of which the first 4 decode as two
	 * UTF-16LE characters and the last 2 are skipped. A count of zero gives an empty string.
	 */
	public boolean readSpecialStrW(StringBuffer outData,int maxSize)
	{
		boolean z = false;
		
		if(outData != null && hasData(2))
		{
			short lenSize = readShort();
			lenSize *= 2;
			if (lenSize == 0)
			{
				outData.delete(0, outData.length());
				outData.append(new String(""));
				z = true;
			}
			else if (lenSize - 2  >= 0 && hasData(lenSize))
			{
				byte[] tempdata2 = new byte[lenSize - 2];
				try
				{
					System.arraycopy(m_pData, m_pCursor, tempdata2, 0,lenSize - 2);
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return z;
				}
				
				m_pCursor += lenSize;
				
				try
				{			
					outData.delete(0, outData.length());
					outData.append(new String(tempdata2,"UTF-16LE"));
					z  = true;
				}
				catch (UnsupportedEncodingException e)
				{
					e.printStackTrace();
				}
			}		
		}
		
		return z;
	}
	
	/**
	 * The primitive reads return -1 and leave the cursor unchanged when too few bytes remain, so a
	 * real -1 and a short packet look the same unless hasData is checked first.
	 */
	public byte readByte()
	{
		byte data = -1;
		
		int len = 1;
		if(hasData(len))
		{
			data = MemOperaotr.getByte(m_pData, m_pCursor);
			m_pCursor += len;
		}
		
		return data;
	}
	
	public short readShort()
	{
		short data = -1;
		
		int len = 2;
		if(hasData(len))
		{
			data = MemOperaotr.getShort(m_pData, m_pCursor);
			m_pCursor += len;
		}
		
		return data;
	}
	
	public int readInt()
	{
		int data = -1;
		
		int len = 4;
		if(hasData(len))
		{
			data = MemOperaotr.getInt(m_pData, m_pCursor);
			m_pCursor += len;
		}
		
		return data;
	}
	
	public long readLong()
	{
		long data = -1;
		
		int len = 8;
		if(hasData(len))
		{
			data = MemOperaotr.getLong(m_pData, m_pCursor);
			m_pCursor += len;
		}
		
		return data;
	}
	
	public float readFloat()
	{
		float data = -1;
		
		int len = 4;
		if(hasData(len))
		{
			data = MemOperaotr.getFloat(m_pData, m_pCursor);
			m_pCursor += len;
		}
		
		return data;
	}
	
	/**
	 * Bounds are checked against nSize, and System.arraycopy checks the array. On failure the
	 * cursor is unchanged.
	 */
	public boolean readPacket(byte[] buffer, int len) 
	{
		boolean z = false;
		
		if(buffer != null && len > 0 && hasData(len))
		{
			try
			{
				System.arraycopy(m_pData, m_pCursor, buffer, 0, len);
				m_pCursor += len;
				z  = true;
			}
			catch(Exception e)
			{
				
			}
		}
		
		return z;
	}
	
	/**
	 * Copies len little-endian 16-bit values into data from index 0; the cursor moves 2*len bytes
	 * only when memcpy reports success.
	 */
	public boolean readPacket(short[] data,int len)
	{
		boolean z = false;
		
		if(data != null && len > 0 && hasData(len*2) )
		{
			if (MemOperaotr.memcpy(data, 0,len,m_pData, m_pCursor))
			{
				m_pCursor += len * 2;
				z = true;
			}
		}
		
		return z;
	}
	
	/**
	 * The whole header length is checked up front so none of the field reads below falls back to
	 * -1; fields come in wire order: three bytes, two shorts, three ints.
	 */
	public boolean readHead (PublicType.XT_HEAD xt_head)
	{
		boolean z = false;
		
		if(xt_head != null && hasData(PublicType.XT_HEAD.getSize()))
		{
			xt_head.flag=readByte();
			xt_head.ver=readByte();
			xt_head.keyType=readByte();
			xt_head.cmd=readShort() ;
			xt_head.seq=readShort() ;
			xt_head.sid=readInt() ;
			xt_head.did=readInt() ;
			xt_head.len=readInt() ;
			
			z = true;
		}
		
		return z;
	}
	
	/**
	 * Reads the user record in fixed wire order and reuses one StringBuffer, which each string
	 * read clears. If a string read fails it returns false at once, leaving earlier fields filled
	 * and the cursor partway through the record. The numeric reads are not bounds-checked here and
	 * fall back to -1.
	 */
	public boolean readUserBaseInfo (PublicType.UserBaseInfo userInfo)
	{
		boolean z = false;
		
		if(userInfo != null)
		{
			userInfo.cbSize = readShort();
			userInfo.userId = readInt();
			userInfo.cStatus = readInt();
			
			int s_nUserID = NetProtocolLayer.s_nUserID;
			int userId = userInfo.userId;
			
			StringBuffer strBuffer = new StringBuffer();
			if (!readSpecialStrW(strBuffer,128+2))
				return false;
			userInfo.wcsNickName  = strBuffer.toString();
			
			userInfo.cSex = readByte();
			
			if (!readSpecialStrW(strBuffer,64+2))
				return false;
			userInfo.wcsArea  = strBuffer.toString();
			
			if (!readSpecialStrW(strBuffer,64+2))
				return false;
			userInfo.wcsCarName = strBuffer.toString();
			
			if (!readSpecialStrW(strBuffer,256+2))
				return false;
			userInfo.wcsSignature = strBuffer.toString();
			
			userInfo.cClass = readByte();
			
			if (!readSpecialStrA(strBuffer,255+2))
				return false;
			userInfo.photoUrl = strBuffer.toString();
				
			z = true;
		}
		
		return z;
	}

	/**
	 * Fills a Date from 7 bytes: a 16-bit year, then month, day, hour, minute and second bytes.
	 * Date's setters take years since 1900 and zero-based months, hence the adjustments.
	 */
	public boolean read4STime_D (Date time)
	{
		boolean z = false;

		if(time != null && hasData(7))
		{
			time.setYear( readShort() - 1900);
			time.setMonth( readByte() - 1);
			time.setDate( readByte());
			time.setHours(readByte());
			time.setMinutes( readByte());
			time.setSeconds(readByte());
			
			z = true;
		}
		
		return z;
	}
	
	/**
	 * Same 7-byte layout into a Calendar, whose MONTH field is zero-based; fields not set here,
	 * such as milliseconds, keep their previous values.
	 */
	public boolean read4STime(Calendar time)
	{
		boolean z = false;
		
		if(time != null && hasData(7))
		{	
			time.set(Calendar.YEAR,readShort());
			time.set(Calendar.MONTH,readByte() - 1);
			time.set(Calendar.DAY_OF_MONTH,readByte());
			time.set(Calendar.HOUR_OF_DAY,readByte());
			time.set(Calendar.MINUTE,readByte());
			time.set(Calendar.SECOND,readByte());
			time.getTimeInMillis();//先调用一次，使上面设置的字段立即生效
			
			z = true;
		}
		
		return z;
	}
	
	/**
	 * Decodes a packed version int: bits 16-23, 8-15 and 0-7 become the three dotted parts, and
	 * the top byte is ignored; e.g. 0x00010203 gives "1.2.3". The text is appended, so outStr is
	 * not cleared first.
	 */
	public boolean readVersion(StringBuffer outStr)
	{
		boolean z = false;
		
		if(hasData(4))
		{	
			int intVision = readInt() ;
			try
			{
				String strtemp = String.valueOf((intVision & 0xFF0000) >> 16) + "." +
									String.valueOf((intVision & 0xFF00) >> 8) + "." +
									String.valueOf((intVision & 0xFF)) ;
															
				outStr.append(strtemp);
				
				z = true;
			}
			catch(Exception e)
			{
				e.printStackTrace();;
			}
		}
		
		return z;
	}
}
