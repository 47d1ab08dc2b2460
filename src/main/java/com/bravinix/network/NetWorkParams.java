/*
 * Holds the business server's host and port, and resolves the host to an InetAddress on first
 * request and caches it; setBusinessAddress replaces the cached address.
 */
package com.bravinix.network;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * 业务服务器的地址和端口
 */
public class NetWorkParams {
	public int mBusinessPort = 0;
	private String mBusinessHost = null;
	private InetAddress mBusinessAddress = null;

	public NetWorkParams(String host, int port) {
		mBusinessHost = host;
		mBusinessPort = port;
	}

	/**
	 * 主机名在第一次连接时解析
	 */
	public InetAddress getBusinessAddress() throws UnknownHostException {
		// Resolution runs once; later calls reuse the cached address until it is replaced.
		if (mBusinessAddress == null) {
			mBusinessAddress = InetAddress.getByName(mBusinessHost);
		}
		return mBusinessAddress;
	}

	public void setBusinessAddress(InetAddress address) {
		mBusinessAddress = address;
	}
}
