package com.lanravik.imhere;

public class FriSettingInfo
{
  public static final String    DEVIDE         = ";";

  //match generater last exec time
  public long m_autoMatchTime;
  
  public FriSettingInfo()
  {
    
  }
  
  //paser setting info string
  public void paserSettingInfo(String infoString)
  {
    if(infoString!=null)
    {
      String[] infos = infoString.split(DEVIDE);
      int length= infos.length;
      
      if(length>0)
      {
        m_autoMatchTime = Long.parseLong(infos[0]);
      }
    }
  }
  
  //change to setting info string
  @Override
  public String toString()
  {
    // The output ends with a separator, e.g. "12345;". split drops the trailing empty string, so
    // parsing still sees one field.
    StringBuilder sb = new StringBuilder();
    //auto match time
    sb.append(m_autoMatchTime);
    sb.append(DEVIDE);
    
    return sb.toString();          
  }
}
