/*
 * Base for the packet classes, holding the shared byte array and the cursor that readers and
 * writers advance.
 */
package com.bravinix.base;

class DataPacket
{	
	protected byte[] m_pData;
	protected int m_pCursor;
	
	public DataPacket()
	{
		m_pData = null;
		m_pCursor = 0;
	}
	
	public  int getSize()
	{
		return 0;
	}
	
	public byte[] getData()
	{
		return m_pData;
	}
	
	public int getCursor()
	{
		return m_pCursor;
	}
	
	public int setCursor(int pos)
	{
		m_pCursor = pos;
		
		return m_pCursor;
	}
	
	public void reset()
	{
		m_pCursor = 0;
	}
}
