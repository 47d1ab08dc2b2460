/*
 * Stand-in for com.iflytek.ui.RecognizerDialog of the iflytek speech SDK, which no registry serves.
 * Speech is not recognised here: show() hands the listener the text given with setResultText (by
 * a test or a run) and then ends; with no text given it ends with a SpeechError, shown in the
 * dialog's title.
 */
package com.iflytek.ui;

import android.app.Dialog;
import android.content.Context;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog extends Dialog {

	private static String s_resultText;

	private RecognizerDialogListener m_listener;

	public RecognizerDialog(Context context, String params) {
		super(context);
		setTitle("语音识别");
	}

	/** The text the next recognitions give; null makes them fail. */
	public static void setResultText(String text) {
		s_resultText = text;
	}

	public void setListener(RecognizerDialogListener listener) {
		m_listener = listener;
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	@Override
	public void show() {
		super.show();
		String text = s_resultText;
		if (m_listener == null) {
			return;
		}
		if (text != null) {
			ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
			results.add(new RecognizerResult(text));
			m_listener.onResults(results, true);
			m_listener.onEnd(null);
		} else {
			SpeechError error = new SpeechError("没有识别到语音");
			setTitle(error.getMessage());
			m_listener.onEnd(error);
		}
	}
}
