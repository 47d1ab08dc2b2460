/*
 * Declares the callback that receives error notifications as an int code, and five fixed codes
 * with consecutive negative values.
 */
package com.bravinix.aidl;

public interface IErrorReport {
	public void OnErrorReport(int nErrorCode);
	
	public final static int ERROR_REPORT_NETWORK_ERROR = -16777215;
	public final static int ERROR_REPORT_NETWORK_DISCON = -16777214;
	public final static int ERROR_REPORT_DATA_ERROR = -16777213;
	public final static int ERROR_REPORT_RELOGIN = -16777212;
	public final static int ERROR_REPORT_LOGOUT = -16777211; 
}
