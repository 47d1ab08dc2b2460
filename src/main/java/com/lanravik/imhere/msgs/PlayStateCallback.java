/*
 * Receives playback results from PlayRecord: an error, or normal completion.
 */
package com.lanravik.imhere.msgs;

/**
 * 收听录音的状态回调
 */
public interface PlayStateCallback {
	void OnError();
	void playCompeleted();
}
