/*
 * Feedback submission with user and contact details, a device type defaulting to 2, a callback
 * flag and problem text; the attachment array starts null.
 */
package com.lanravik.imhere.entity;

public class FeedbackParam {
	public int userid=0;
	public String nickName="";
	public String mobile="";
	public int deviceType=2;
	public int isCallback=0;
	public String problemDetail="";
	public UserProblemReturnAttach[] attachs;
}
