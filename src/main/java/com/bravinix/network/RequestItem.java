/*
 * Records one outgoing request: its sequence number and command read from the packet header, its
 * creation time from the monotonic elapsedRealtime clock, the raw packet, and the callback to
 * answer.
 */
package com.bravinix.network;

import android.os.SystemClock;

import com.bravinix.aidl.INetServiceResponse;
import com.bravinix.protocol.NetProtocolLayer;

class RequestItem {
	//序号
	public short miSeq = 0;
	public short miCmd = 0;
	//请求的时间
	public long mTickCount = SystemClock.elapsedRealtime();
	//请求的数据
	public Object mNetData = null;
	public INetServiceResponse mICallBack = null;
	
	public RequestItem(byte[] reqPackData, INetServiceResponse ICallBack){
		this.miSeq = NetProtocolLayer.getSeq(reqPackData);
		this.miCmd = NetProtocolLayer.getCmd(reqPackData);

		this.mNetData = reqPackData;
		this.mICallBack = ICallBack;
	}
}
