/*
 * Stand-in for com.iflytek.ui.RecognizerDialogListener of the iflytek speech SDK, which no registry
 * serves. The friend screens implement it to receive the recognised text.
 */
package com.iflytek.ui;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public interface RecognizerDialogListener {

	void onResults(ArrayList<RecognizerResult> results, boolean isLast);

	void onEnd(SpeechError error);
}
