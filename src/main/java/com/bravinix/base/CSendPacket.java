/*
 * Builds an outgoing packet in a byte buffer that starts at 1024 bytes and grows on demand; the
 * cursor marks the end of the written data, and getSize reports it. Every write goes through
 * hasData, which enlarges the array when needed, and then stores the value little-endian through
 * MemOperaotr. The string, time, header and version writers use the layouts CRecivePacket reads,
 * so a buffer filled here can be parsed there in the same field order.
 */
package com.bravinix.base;

import com.bravinix.protocol.PublicType;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;

public class CSendPacket extends DataPacket
{
	private static final int SN_MAX_BUFFERSIZE = 1024;
	
	/**
	 * Current capacity, kept equal to m_pData.length by hasData.
	 */
	private int m_nMaxPacketSize = 0;
	
	public CSendPacket()
	{
		m_pData = new byte[SN_MAX_BUFFERSIZE];
		m_pCursor = 0;
		m_nMaxPacketSize = SN_MAX_BUFFERSIZE;
	}

	/**
	 * Grows the array by exactly the shortfall and copies the old bytes over; e.g. capacity 1024,
	 * cursor 1020 and len 8 grow it to 1028. It always returns true, so callers' checks only serve
	 * to trigger growth.
	 */
	public boolean hasData(int len)
	{
		if( len > (m_nMaxPacketSize - m_pCursor) )
		{
			int dtlen = len - m_nMaxPacketSize + m_pCursor;
			
			byte[] temp = m_pData;
			m_nMaxPacketSize += dtlen;
			m_pData = new byte[m_nMaxPacketSize];
			System.arraycopy(temp, 0, m_pData, 0, temp.length);
		}
		
		return true;
	}	
	
	public int getSize()
	{
		return m_pCursor;
	}
	

	/**
	 * Writes UTF-16LE text as a 16-bit unit count that includes the terminator, then the text
	 * bytes cut to maxSize-2, then a two-byte zero; e.g. "ab" is 4 bytes with prefix 3, 8 bytes in
	 * all, matching dataSize+4.
	 */
	public boolean writeSpecialStrW(String wStr,int maxSize)
	{
		boolean z = false;
		
		if(wStr != null)
		{
			byte[] data;
			try
			{
				data = wStr.getBytes("UTF-16LE");
				if(data == null)
				{
					return z;
				}
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
				return z;
			}

			int dataSize = data.length;
			if(dataSize > maxSize - 2)
			{
				dataSize = maxSize - 2;
			}
			
			if(hasData(dataSize + 4))
			{
				write((short)((dataSize + 2)/2));
				
				try
				{
					System.arraycopy(data, 0, m_pData, m_pCursor, dataSize);
				}
				catch(Exception e)
				{
					return z;
				}
				m_pCursor += dataSize;
				
				write((short)0);
				z = true;
			}
		}

		return z;
	}
	
	/**
	 * GBK counterpart: the prefix is the byte count plus one, then the bytes cut to maxSize-1,
	 * then a single zero byte; e.g. "abc" writes prefix 4, three bytes and 0, six bytes in all.
	 */
	public boolean writeSpecialStrA(String aStr,int maxSize)
	{
		boolean z = false;
		
		if(aStr !=null)
		{
			byte[] data;
			try
			{
				data = aStr.getBytes("GBK");
				if(data == null)
				{
					return z;
				}			
			}
			catch (UnsupportedEncodingException e1)
			{
				e1.printStackTrace();
				return z;
			}
			
			int dataSize = data.length;
			if(dataSize > maxSize - 1)
			{
				dataSize = maxSize - 1;
			}
			
			if(hasData(dataSize + 3))
			{
				write((short)(dataSize + 1)) ;
				
				try
				{
					System.arraycopy(data, 0, m_pData, m_pCursor, dataSize);
				}
				catch(Exception e)
				{
					return z;
				}
				m_pCursor += dataSize;
				
				write((byte)0);
				z = true;;
			}	
		}

		return z;
	}
	
	public boolean write(byte data)
	{
		int len = 1;
		
		if(hasData(len) && MemOperaotr.putByte(m_pData, m_pCursor,data))
		{
			m_pCursor += len;
			return true;
		}
		
		return false;
	}
	
	public boolean write(short data)
	{
		int len = 2;
		
		if(hasData(len) && MemOperaotr.putShort(m_pData, m_pCursor,data))
		{
			m_pCursor += len;
			return true;
		}
		
		return false;
	}
	
	public boolean write(int data)
	{
		int len = 4;
		
		if(hasData(len) && MemOperaotr.putInt(m_pData, m_pCursor,data))
		{
			m_pCursor += len;
			return true;
		}
		
		return false;
	}
	
	public boolean write(long data)
	{
		int len = 8;
		
		if(hasData(len) && MemOperaotr.putLong(m_pData, m_pCursor,data))
		{
			m_pCursor += len;
			return true;
		}
		
		return false;
	}
	
	public boolean write(float data)
	{
		int len = 4;
		
		if(hasData(len) && MemOperaotr.putFloat(m_pData, m_pCursor,data))
		{
			m_pCursor += len;
			return true;
		}
		
		return false;
	}
	
	public boolean writePacket(byte[] data, int len) 
	{
		boolean z = false;
		
		if(data != null && hasData(len))
		{
			try
			{
				System.arraycopy(data, 0, m_pData, m_pCursor, len);
			}
			catch(Exception e)
			{
				return z;
			}
			
			m_pCursor += len;
			z = true;
		}
		
		return z;
	}
	
	/**
	 * Writes the header fields in the order readHead reads them; which write overload runs depends
	 * on each field's declared type.
	 */
	public boolean writeHead(PublicType.XT_HEAD xt_head)
	{
		boolean z = false;
		
		if(xt_head != null && hasData(PublicType.XT_HEAD.getSize()))
		{			
			write(xt_head.flag);
			write(xt_head.ver);
			write(xt_head.keyType);
			write(xt_head.cmd);
			write(xt_head.seq);
			write(xt_head.sid);
			write(xt_head.did);
			write(xt_head.len);
			
			z = true;;
		}

		return z;
	}
	
	
	/**
	 * Writes the 7-byte layout read4STime reads, turning Calendar's zero-based MONTH into 1-12.
	 */
	public boolean write(Calendar time)
	{
		boolean z =true;
		
		if(hasData(7))
		{	
			write((short)time.get(Calendar.YEAR));
			write((byte)(time.get(Calendar.MONTH) + 1));
			write((byte)time.get(Calendar.DAY_OF_MONTH));
			write((byte)time.get(Calendar.HOUR_OF_DAY));
			write((byte)time.get(Calendar.MINUTE));
			write((byte)time.get(Calendar.SECOND));
		}
		else
		{
			z = false;
		}
		
		return z;
	}
	
	/**
	 * Splits "year-month-day" on '-' and writes it in the same 7-byte layout with zero hour,
	 * minute and second; e.g. "1-2-3" writes year 1, month 2, day 3. A null string writes all
	 * zeros.
	 */
	public boolean write(String time)
	{
		boolean z =true;
		
		int year = 0,month = 0,day = 0;
		
		if(time != null)
		{
			String[] t = time.split("-");
			year = Integer.parseInt(t[0]);
			month = Integer.parseInt(t[1]);
			day = Integer.parseInt(t[2]);
		}
		
		if(hasData(7))
		{	
			write((short)year);
			write((byte)month);
			write((byte)day);
			write((byte)0);
			write((byte)0);
			write((byte)0);
		}
		else
		{
			z = false;
		}
		
		return z;
	}
	
	/**
	 * Writes each byte in order; each write(byte) grows the buffer as needed.
	 */
	public boolean write(byte[] data)
	{
		if(hasData(8))
		{
			for(int i = 0;i< data.length;i++)
			{
				write(data[i]);
			}

			return true;
		}

		return false;
	}
	
	/**
	 * Packs "a.b.c" as (a<<16)|(b<<8)|c, e.g. "2.5.9" becomes 0x020509, the form readVersion
	 * decodes. If parsing throws, whatever has been packed so far is written: "3.x" writes 3, and
	 * a failing first part writes the initial 1.0.0. A null string writes nothing and returns
	 * false.
	 */
	public boolean writeVersion(String strVision)
	{
		boolean z = false;
		
		int intVision = (1 << 8 | 0) << 8 | 0;
		
		if(strVision != null)
		{
			try
			{
				int start0 = 0,dotPos,end;
				dotPos = strVision.indexOf(".");
				end = strVision.length();
				intVision = Integer.valueOf(strVision.substring(start0, dotPos));
				start0 = dotPos + 1;
				String s = strVision.substring(start0, end);
			
				dotPos =  s.indexOf(".");
				end =  s.length();
				intVision = (intVision << 8) | Integer.valueOf(s.substring(0, dotPos));
				start0 = dotPos + 1;
				String s1 = s.substring(start0, end);
			
				end =  s1.length();
				dotPos = end;
				intVision = (intVision << 8) | Integer.valueOf(s1.substring(0, dotPos));
				z =  write(intVision);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				z =  write(intVision) ;
			}		
		}
		
		return z;
	}
}
