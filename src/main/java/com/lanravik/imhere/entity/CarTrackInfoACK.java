/*
 * Reply for a track query: a result code starting at -1, a message, and a track object that starts
 * non-null.
 */
package com.lanravik.imhere.entity;

/**
 * 瞬时轨迹ACK
 */
public class CarTrackInfoACK {

	public int mnRet = -1;
	public String mstrMsg;
	public TrackInfo mTrack = new TrackInfo();
}
