/*
 * Stand-in for com.iflytek.speech.SpeechConfig of the iflytek speech SDK, which no registry serves.
 * Only the sample rate the friend screens set on RecognizerDialog.
 */
package com.iflytek.speech;

public class SpeechConfig {

	public enum RATE {
		rate16k
	}
}
