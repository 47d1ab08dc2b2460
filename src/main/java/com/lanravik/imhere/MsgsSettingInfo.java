package com.lanravik.imhere;

/**
 * Message reminder settings (column msgSetting of table SetInfo). The five fields and the string
 * form are CarSettingInfo's.
 */
public class MsgsSettingInfo extends CarSettingInfo
{
  public MsgsSettingInfo()
  {
    
  }
  
  //notify, sound, shake and push all on
  public void defaultSetting()
  {
    m_newMsgNotify = 1;
    m_newMsgSound = 1;
    m_newMsgShark = 1;
    m_pushMsg = 1;
    m_pushMsgShowBrief = 1;
  }
}
