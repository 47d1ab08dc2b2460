/*
 * Records microphone audio to savePath as AMR narrowband through one MediaRecorder. start() reuses
 * that recorder after reset, or creates it, and stop() releases it. start sets the source, format
 * and encoder, then looks up setAudioSamplingRate and setAudioEncodingBitRate by reflection. It
 * calls them only when both are found, asking for 8000 Hz and 4750 bit/s. m_isDone is false from
 * start until stop.
 */
package com.lanravik.imhere.msgs;

import android.media.MediaRecorder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RecordAudio {
	private MediaRecorder m_recorder = null;
	public String savePath;
	public int m_startRecordTime = 0;
	public int mRecordTime = 0;
	public boolean m_isDone = false;
    public int m_timeCount = 0;
	
	public RecordAudio(String savePath) {
		super();
		this.savePath = savePath;
	}
    
	public void start() {
	    
	    m_isDone = false;
		if (m_recorder == null) {
			m_recorder = new MediaRecorder();
		}else{
		    // reset returns a reused recorder to its initial state, so the setters below can be
		    // called again.
		    m_recorder.reset();
		}
		// MediaRecorder requires this order: source, then output format, then encoder and rates,
		// then output file, then prepare, then start.
		m_recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		m_recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		m_recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
	    
		Method setAudioEncodingBitRateMethod = null;
		Method setAudioSamplingRateMethod = null;
	    
		try {
			setAudioEncodingBitRateMethod = m_recorder.getClass( ).getMethod("setAudioEncodingBitRate", int.class );
			setAudioSamplingRateMethod = m_recorder.getClass( ).getMethod("setAudioSamplingRate", int.class );
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		
		if (setAudioEncodingBitRateMethod != null && setAudioSamplingRateMethod != null) {
			try {
				setAudioSamplingRateMethod.invoke( m_recorder, 8000 );
				setAudioEncodingBitRateMethod.invoke( m_recorder, 4750 );
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		m_recorder.setOutputFile(savePath);
		try {
			m_recorder.prepare();
			m_recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stop() {
	    m_isDone = true;
		if (m_recorder != null) {
			try {
				m_recorder.stop();
                m_recorder.reset();
				m_recorder.release();
				// Set to null so the next start creates a new recorder. If stop throws, the field
				// keeps the old recorder and the next start resets it.
				m_recorder = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
