/*
 * Groups a contact's name, id, phone entries and linked FriendInfo; the phone list starts empty.
 */
package com.lanravik.imhere.friends;

import java.util.ArrayList;
import java.util.List;

public class ContactInfo {
	public FriendInfo friendInfo;
	public String m_name;
	public String m_contactId;
	public List<PhoneInfo> m_phoneNums;

	public ContactInfo() {
		m_phoneNums = new ArrayList<PhoneInfo>();
	}

}
