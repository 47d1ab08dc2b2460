package com.lanravik.imhere;

/**
 * One row of table SetInfo: a saved login and the settings of that user.
 */
public class SettingInfo
{
  //user id
  public String m_id;
  //password
  public String m_pwd;
  //auto login flag
  public boolean m_bAutoLogin;
  //remember password flag
  public boolean m_bRememberPwd;
  //last login time (ms)
  public long m_lastLogin;
  //map setting
  public MapSettingInfo m_mapSetting = new MapSettingInfo();
  //message reminder setting
  public MsgsSettingInfo m_msgSetting = new MsgsSettingInfo();
  
  public SettingInfo()
  {
    
  }
}
