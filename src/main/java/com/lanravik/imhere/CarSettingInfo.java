package com.lanravik.imhere;

public class CarSettingInfo
{
  public static final String         DEVIDE         = ";";
  //new msg notify
  public int m_newMsgNotify;
  //new msg sound
  public int m_newMsgSound;
  //new msg shark
  public int m_newMsgShark;
  
  //push msg flag
  public int m_pushMsg;
  //push msg show type
  public int m_pushMsgShowBrief;
  
  public CarSettingInfo()
  {
    
  }
  
  //paser setting info string
  public void paserSettingInfo(String infoString)
  {
    if(infoString!=null)
    {
      // Fields are read by position in the order toString writes them; fields missing from a short
      // string keep their current values.
      String[] infos = infoString.split(DEVIDE);
      int length= infos.length;
      
      if(length>0)
      {
        // A non-numeric or empty field throws NumberFormatException and stops parsing.
        m_newMsgNotify = Integer.parseInt(infos[0]);
      }
      
      if(length>1)
      {
        m_newMsgSound = Integer.parseInt(infos[1]);
      }
      
      if(length>2)
      {
        m_newMsgShark = Integer.parseInt(infos[2]);
      }
      
      if(length>3)
      {
        m_pushMsg = Integer.parseInt(infos[3]);
      }
      
      if(length>4)
      {
        m_pushMsgShowBrief = Integer.parseInt(infos[4]);
      }
    }
  }
  
  //change to setting info string
  @Override
  public String toString()
  {
    // Writes five fields with no trailing separator, e.g. "1;0;1;1;0".
    StringBuilder sb = new StringBuilder();
    //new msg notify 
    sb.append(m_newMsgNotify);
    sb.append(DEVIDE);
    //new msg sound
    sb.append(m_newMsgSound);
    sb.append(DEVIDE);
    //new msg shark
    sb.append(m_newMsgShark);
    sb.append(DEVIDE);
    //push msg flag
    sb.append(m_pushMsg);
    sb.append(DEVIDE);
    // push msg show type
    sb.append(m_pushMsgShowBrief);
    
    return sb.toString();          
  }
}
