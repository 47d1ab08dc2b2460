/*
 * Serializable callback that receives one response as an int type code plus an untyped Object
 * payload.
 */
package com.bravinix.aidl;

import java.io.Serializable;

public interface INetServiceResponse extends Serializable {
	public void OnNetServiceResponse(int nResponseType, Object objResponse);
}
