/*
 * Converts primitives to and from byte arrays in little-endian order, with the lowest byte at the
 * given offset. The put methods return false and the get methods return -1 instead of throwing
 * when an index falls outside the array. The short-array helpers copy 16-bit values between short
 * and byte arrays and trim zero-terminated unit arrays.
 */
package com.bravinix.base;

public class MemOperaotr
{
	public static final long ERROR = -1;
	
	public static boolean putByte(byte[] buffer,int offset,byte data)
	{
		boolean z = false;
		
		try
		{
			buffer[offset] = (byte) (data >> 0);
			z = true;
		}
		catch (Exception e)
		{
			
		}
		
		return z;
	}
	
	public static byte getByte(byte[] buffer,int offset)
	{
		byte data = -1;
		
		try
		{
			data = (byte) (buffer[offset] << 0);
		}
		catch (Exception e)
		{		
			
		}
		
		return data;
	}
	
	public static boolean putShort(byte[] buffer,int offset,short data)
	{
		boolean z = false;
		
		try
		{
			buffer[offset+1] = (byte) (data >> 8);
			buffer[offset+0] = (byte) (data >> 0);
			z = true;
		}
		catch (Exception e)
		{
			
		}
		
		return z;
	}
	
	/**
	 * Each byte is masked with 0xff before shifting so a negative byte's sign extension cannot
	 * overwrite the higher bits; e.g. bytes 0x34, 0x12 give 0x1234.
	 */
	public static short getShort(byte[] buffer,int offset)
	{
		short data = -1;
		
		try
		{
			data = (short) ((buffer[offset+1] & 0xff) << 8 | (buffer[offset+0] & 0xff) << 0);
		}
		catch (Exception e)
		{		
			
		}
		
		return data;
	}
	
	public static boolean putInt(byte[] buffer,int offset,int data)
	{
		boolean z = false;
		
		try
		{
			buffer[offset+3] = (byte) (data >> 24);
			buffer[offset+2] = (byte) (data >> 16);
			buffer[offset+1] = (byte) (data >> 8);
			buffer[offset+0] = (byte) (data >> 0);
			z = true;
		}
		catch (Exception e)
		{
			
		}
		
		return z;
	}
	
	public static int getInt(byte[] buffer,int offset)
	{
		int data = -1;
		
		try
		{
			data = ((buffer[offset+3] & 0xff) << 24 | (buffer[offset+2] & 0xff) << 16 | (buffer[offset+1] & 0xff) << 8 | (buffer[offset+0] & 0xff) << 0);
		}
		catch (Exception e)
		{		
			
		}
		
		return data;
	}
	
	public static boolean putLong(byte[]buffer,int offset,long data)
	{
		boolean z = false;
		
		try
		{
			buffer[offset+7] = (byte) (data >> 56);
			buffer[offset+6] = (byte) (data >> 48);
			buffer[offset+5] = (byte) (data >> 40);
			buffer[offset+4] = (byte) (data >> 32);
			buffer[offset+3] = (byte) (data >> 24);
			buffer[offset+2] = (byte) (data >> 16);
			buffer[offset+1] = (byte) (data >> 8);
			buffer[offset+0] = (byte) (data >> 0);
			z = true;
		}
		catch (Exception e)
		{
			
		}
		
		return z;
	}
	
	/**
	 * The masks use 0xffL so the shifts run in 64 bits; an int shift by 56 or 48 would use only
	 * the low five bits of the distance and put the byte in the wrong place.
	 */
	public static long getLong(byte[] buffer,int offset)
	{
		long data = -1;
		
		try
		{		
			data = (buffer[offset+7] & 0xffL) << 56 
					| (buffer[offset+6] & 0xffL) << 48 
					| (buffer[offset+5] & 0xffL) << 40 
					| (buffer[offset+4] & 0xffL) << 32 
					| (buffer[offset+3] & 0xffL) << 24
					| (buffer[offset+2] & 0xffL) << 16
					| (buffer[offset+1] & 0xffL) << 8 
					| (buffer[offset+0] & 0xffL) << 0;
		}
		catch (Exception e)
		{		
			
		}
		
		return data;
	}
	
	/**
	 * Stores the float's IEEE 754 bit pattern as an int, so getFloat restores the same bits.
	 */
	public static boolean putFloat(byte[]buffer,int offset,float data)
	{
		boolean z = false;
		
		if(buffer != null)
		{
			try
			{
				int da = Float.floatToRawIntBits(data);
				putInt(buffer, offset, da);
				z = true;
			}
			catch(Exception e)
			{
				
			}
		}
		
		return z;
	}
	
	public static float getFloat(byte[] buffer,int offset)
	{
		float f = -1;
		
		if(buffer != null)
		{
			int data = 0;
			
			try
			{	
				data =  getInt(buffer, offset);
			}
			catch(Exception e)
			{
				return f;
			}
			
			f = Float.intBitsToFloat(data);
		}
		
		return f;		
	}
	
	/**
	 * Counts shorts up to and including the first zero and writes into the caller's array where
	 * needed: [5,6,0,9] gives 3; [5,6,7], which has no zero, has its last element set to 0 and
	 * gives 3; a count above maxLen puts 0 at maxLen-1 and returns maxLen.
	 */
	public static int getAvailCount(short[] data,int maxLen)
	{
		int count = 0;
		
		if(data !=null)
		{
			int len = data.length;
			for(int i = 0;i< len;i++)
			{
				count++;
				if (data[i] == 0)
				{
					break;
				}
			}
			
			if (count == len)
			{
				data[len-1] = 0;
			}
			if (count > maxLen)
			{
				data[maxLen-1] =0;
				count = maxLen;
			}
			
			
			return count;
		}
		
		return count;
	}
	
	/**
	 * Writes data[dataOffset] through data[len-1] as consecutive little-endian shorts from
	 * bufOffset, so len is an end index, not a count; it returns false at the first value that
	 * does not fit.
	 */
	public static boolean memcpy(byte[] buffer,int bufOffset,short[] data,int dataOffset,int len)
	{
		boolean z = false;
		
		if(buffer != null && data != null)
		{
			int offset = bufOffset;
			
			for(int i = dataOffset;i<len;i++)
			{
				try
				{
					if (MemOperaotr.putShort(buffer, offset, data[i]))
						offset +=2;
					else
					{
						return z;
					}
				}
				catch(Exception e)
				{
					return z;
				}
			}
			
			z = true;
		}	
		
		return z;
	}
	
	/**
	 * Reverse copy into data[dataOffset] through data[dataLen-1]. A decoded -1, which getShort
	 * also returns for an out-of-range index, stops the copy and returns false, with earlier
	 * elements already filled.
	 */
	public static boolean memcpy(short[] data,int dataOffset,int dataLen,byte[] buffer,int bufOffset)
	{
		boolean z = false;
		
		if(data != null && buffer != null)
		{
			int offset = bufOffset;
			
			for(int i = dataOffset;i<dataLen;i++)
			{
				try
				{
					data[i] = MemOperaotr.getShort(buffer, offset);
					if (data[i] != -1)
						offset +=2;
					else
					{
						return z;
					}
				}
				catch(Exception e)
				{
					return z;
				}
			}
			
			z = true;
		}	
		
		return z;
	}
}
