package com.lanravik.imhere;

public class ExtSettingInfo
{
  public static final String    DEVIDE         = ";";

  //today gprs
  public int m_todayGPRS;
  //today wifi
  public int m_todayWIFI;
  //month gprs
  public int m_monthGPRS;
  //month wifi
  public int m_monthWIFI;
  //last restore time
  public long restoreTime;
  
  public ExtSettingInfo()
  {
    
  }
  
  //paser setting info string
  public void paserSettingInfo(String infoString)
  {
    if(infoString!=null)
    {
      // Fields are positional, matching the toString order; a shorter string leaves the remaining
      // fields unchanged.
      String[] infos = infoString.split(DEVIDE);
      int length= infos.length;
      
      if(length>0)
      {
        m_todayGPRS = Integer.parseInt(infos[0]);
      }
      
      if(length>1)
      {
        m_todayWIFI = Integer.parseInt(infos[1]);
      }
      
      if(length>2)
      {
        m_monthGPRS = Integer.parseInt(infos[2]);
      }
      
      if(length>3)
      {
        m_monthWIFI = Integer.parseInt(infos[3]);
      }
      
      if(length>4)
      {
        // Only the fifth field is parsed as long; the others must fit in int or parsing throws.
        restoreTime = Long.parseLong(infos[4]);
      }
    }
  }
  
  //change to setting info string
  @Override
  public String toString()
  {
    // Writes output such as "10;20;300;400;0" with no trailing separator.
    StringBuilder sb = new StringBuilder();
    //today gprs 
    sb.append(m_todayGPRS);
    sb.append(DEVIDE);
    //today wifi
    sb.append(m_todayWIFI);
    sb.append(DEVIDE);
    //month gprs
    sb.append(m_monthGPRS);
    sb.append(DEVIDE);
    //month_wifi
    sb.append(m_monthWIFI);
    sb.append(DEVIDE);
    //restore time
    sb.append(restoreTime);
    
    return sb.toString();          
  }
}
