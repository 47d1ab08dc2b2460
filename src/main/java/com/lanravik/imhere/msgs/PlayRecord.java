/*
 * Plays recorded audio files through MediaPlayer, opening each file as a FileInputStream and
 * passing its descriptor to the player; it can also measure a file's duration with a separate,
 * temporary player. Each start call first frees any earlier player and stream, then builds a new
 * player, prepares it synchronously and starts it. The player and stream are kept in fields so
 * that stop() and releasePlayer() can free them later. The two-argument start keeps a
 * PlayStateCallback in a field, and the player's listeners call it when playback ends or fails.
 */
package com.lanravik.imhere.msgs;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import com.lanravik.imhere.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PlayRecord {

	private static final String tag = PlayRecord.class.getSimpleName(); 
	/**
	 * The player for the current playback; each start call replaces it with a new instance after
	 * releasing the previous one.
	 */
	MediaPlayer mMediaPlayer = null;
	/**
	 * Stream whose descriptor was given to mMediaPlayer; stop() and releasePlayer() close it.
	 */
	FileInputStream fis = null;
	/**
	 * Left null by the no-argument constructor; both start methods use it for toasts and string
	 * resources.
	 */
	Context context = null;
	/**
	 * Set true when a start call begins, and false in stop() and releasePlayer().
	 */
	boolean isPlaying = false;
	PlayStateCallback callback;
	
	public PlayRecord(Context context) {
		super();
		this.context = context;
	}
	
	public PlayRecord() {
		super();
	}
	/**
	 * 获取当前录音的播放时长
	 * @param uri
	 * @return
	 */
	public int getRecordDuration(String uri) {
		int duration = -1;
		MediaPlayer mMediaPlayer = new MediaPlayer();
        File file = new File(uri);
        if (file != null && file.exists()) {
        	FileInputStream fis = null;
			try {
				fis = new FileInputStream(file);
				mMediaPlayer.setDataSource(fis.getFD());
			} catch (Exception e1) {
				e1.printStackTrace();
				closeStream(fis);
				mMediaPlayer.release();
				return duration;
			}

			try {
				// prepare() is synchronous and blocks the calling thread; getDuration is only
				// meaningful after it succeeds.
				mMediaPlayer.prepare();
			} catch (IllegalStateException e) {
				e.printStackTrace();
				closeStream(fis);
				mMediaPlayer.release();
				return duration;
			} catch (IOException e) {
				e.printStackTrace();
				closeStream(fis);
				mMediaPlayer.release();
				return duration;
			}
			
			duration = mMediaPlayer.getDuration();
			
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			mMediaPlayer.release();
        }
        
		return duration;
	}

	/**
	 * Plays uri with no callback. Returns true once playback has started, and false if the file
	 * cannot be opened or prepared.
	 */
	public boolean start(String uri) {
		// Releasing first keeps at most one player and stream alive, so a second start stops the
		// sound from the first.
		releasePlayer();
		isPlaying = true;
		mMediaPlayer = new MediaPlayer();
        File file = new File(uri);
		try {
			fis = new FileInputStream(file);
			mMediaPlayer.setDataSource(fis.getFD());
		} catch (Exception e1) {
			Toast.makeText(context, context.getResources().getString(R.string.record_cannotPlay) , Toast.LENGTH_SHORT).show();
			e1.printStackTrace();
			return false;
		}
        
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
		
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}
		});
		
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// When playback ends naturally, the player is released and the stream closed.
				stop();
			}
		});
		
        try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releasePlayer();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			releasePlayer();
			return false;
		}
		
        mMediaPlayer.start();
        return true;
	}
	/**
	 * 播放音频的同时提供了播放完成和播放出错的回调函数
	 * @param uri
	 * @param callback
	 * @return
	 */
	public boolean start(String uri, PlayStateCallback callback) {
		releasePlayer();
		// Stored in a field because the listeners below run later and read it through
		// PlayRecord.this.
		this.callback = callback;
		isPlaying = true;
		mMediaPlayer = new MediaPlayer();
        File file = new File(uri);
		try {
			fis = new FileInputStream(file);
			mMediaPlayer.setDataSource(fis.getFD());
		} catch (Exception e1) {
			Toast.makeText(context, context.getResources().getString(R.string.record_cannotPlay) , Toast.LENGTH_SHORT).show();
			e1.printStackTrace();
			return false;
		}
        
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			
			@Override
			public void onPrepared(MediaPlayer mp) {
			}
		});
		
		mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// A player error shows the toast, notifies the callback, and then releases
				// everything through stop().
				Toast.makeText(context, context.getResources().getString(R.string.record_cannotPlay), Toast.LENGTH_SHORT).show();
				PlayRecord.this.callback.OnError();
				stop();
				return false;
			}
		});
		
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				PlayRecord.this.callback.playCompeleted();
				stop();
			}
		});
		
        try {
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			releasePlayer();
			// Unlike the open failure above, which only shows a toast, a prepare failure is also
			// reported to the callback.
			callback.OnError();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			releasePlayer();
			callback.OnError();
			return false;
		}
		
        mMediaPlayer.start();
        return true;
	}
	/**
	 * Logs the duration, releases the player and closes the stream. It requires that a start call
	 * has created mMediaPlayer.
	 */
	public void stop() {
		isPlaying = false;
		int duration = mMediaPlayer.getDuration();
		Log.i(tag,"录音播放完成停止了 时长为 == " + duration);
		mMediaPlayer.release();
		if (fis != null) {
			try {
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Frees whatever an earlier start left behind. Both fields are null-checked, so it can run
	 * before the first start.
	 */
	private void releasePlayer() {
		isPlaying = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
		}
		closeStream(fis);
	}

	/**
	 * Shared helper that ignores a null stream and only logs a failure to close.
	 */
	private static void closeStream(FileInputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
