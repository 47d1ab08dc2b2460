/*
 * Connects the socket layer to NetworkCenter. It connects, disconnects and sends through the
 * SocketManager singleton, and passes received packets and connection errors to the main handler
 * as numbered messages. Before a received packet is passed on, two commands are acted on: a login
 * reply updates the user id and session key, and a P2P request gets an immediate reply.
 */
package com.bravinix.network;

import android.os.Message;
import android.util.Log;

import com.bravinix.protocol.NetProtocolDecode;
import com.bravinix.protocol.NetProtocolLayer;
import com.bravinix.protocol.PublicType;
import com.bravinix.protocol.RequestProtocolLayer;
import com.bravinix.protocol.ResponseProtocolLayer;
import com.lanravik.imhere.entity.ClientLoginACK;

public class OnLineClient {
	private static final String TAG = "OnLineClient";
	private SocketManager mSocketManager = null;
	private NetworkCenter mNetCenter = null;

	/**
	 * center must be non-null, because otherwise both fields stay null while later methods use
	 * them. SocketManager.getInstance also yields null when params is null.
	 */
	public OnLineClient(NetworkCenter center, NetWorkParams params ) {

		if (center == null ) {
			Log.e(TAG, "netCenter == null || netCenter.GetMainHandler() == null");
		}else {
			mNetCenter = center;
			mSocketManager = SocketManager.getInstance(this,params);
		}
	}

	/**
	 * 连接业务服务器
	 */
	public int connectBusService() {

		// The boolean is turned into 1 or 0, and SendThread compares this result with 1.
		boolean ret = mSocketManager.connectBusinessService();
		return ret ? 1 : 0;
	}

	public void disConnectBusinessService() {
		Log.i(TAG, "disConnectBusinessService");
		mSocketManager.disConnectBusinessService();
	}

	/**
	 * 处理数据
	 */
	public boolean onTransactData(byte[] netData) {

		boolean bDecodeOK = false;

		// A null packet is reported as message 262 with no payload. If there is no main handler,
		// nothing is posted and false is returned.
		if ((netData == null) && (mNetCenter.GetMainHandler() != null)) {
			Message msg = mNetCenter.GetMainHandler().obtainMessage(262);
			msg.sendToTarget();
		} else if (netData != null) {

			//登录
			if (NetProtocolLayer.getCmd(netData) == 0x0112) {
				
				// The login reply is decoded with the session key held before this packet, and
				// only afterwards is the key replaced with the one it carries.
				NetProtocolDecode paDecode = new NetProtocolDecode(NetProtocolLayer.getSessionKey());
				PublicType.XT_HEAD xt_head = new PublicType.XT_HEAD();
				byte[] ProtocoData = paDecode.getRealData(netData, netData.length, xt_head);
				
				ResponseProtocolLayer responseProtocol = new ResponseProtocolLayer();
				ClientLoginACK struct = responseProtocol.MakeLoginACKObj_0x0112(ProtocoData);
				if (struct != null) {
					// The user id goes to the send thread, whose heartbeat packets are built from
					// it, and also into NetProtocolLayer's static field.
					NetworkCenter.GetInstance().mSendThread.SetUserID( struct.mnUserID);
					
					NetProtocolLayer.s_nUserID = struct.mnUserID;
					NetProtocolLayer.setSessionKey(struct.sessionKey);
				}
			}

			//P2P连接
			if (NetProtocolLayer.getCmd(netData) == 0x0215) {
				RequestProtocolLayer requestProtocol = new RequestProtocolLayer();
				// The reply copies the incoming packet's seq, sid and did.
				byte[] data0 = requestProtocol.MakeClientP2PStream_0x9003(NetProtocolLayer.getSeq(netData), NetProtocolLayer.getSid(netData),NetProtocolLayer.getDid(netData));
				
				mNetCenter.ReponseMicroMsg(data0);
			}
			
			//返回handler处理
			if(mNetCenter.GetMainHandler() != null)
			{
				// Every non-null packet, including the two handled above, is also sent on as
				// message 259 with the raw bytes. Only this step makes the return value true.
				Message msg = mNetCenter.GetMainHandler().obtainMessage(
						259, netData);
	
				msg.sendToTarget();
				bDecodeOK = true;
				
			}
		}

		return bDecodeOK;

	}

	public boolean sendData(byte[] byNetProtocol) {
		if (byNetProtocol != null) {
			return mSocketManager.sendData(byNetProtocol, 0,
					byNetProtocol.length);
		}

		return false;
	}

	/**
	 * Runs one blocking receive pass and maps its result to a message: -2 becomes 260 and -1
	 * becomes 261, while 0 and 1 post nothing. The result is returned unchanged.
	 */
	public int receiveNetData() {
		int result = mSocketManager.recvData();

		if (result == -2)// 远程主机强迫关闭了一个现有的连接
		{
			if (mNetCenter.GetMainHandler() != null) {
				Log.i(TAG,
						"receiveNetData ret == -2");
				Message msg = mNetCenter.GetMainHandler().obtainMessage(
						260);
				msg.sendToTarget();
			}
		} else if (result == -1) {
			if (mNetCenter.GetMainHandler() != null) {
				Message msg = mNetCenter.GetMainHandler().obtainMessage(
						261);
				msg.sendToTarget();
			}
		}
		return result;
	}
}
