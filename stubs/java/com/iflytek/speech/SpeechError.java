/*
 * Stand-in for com.iflytek.speech.SpeechError of the iflytek speech SDK, which no registry serves.
 * What RecognizerDialog hands its listener's onEnd when recognition gave no text.
 */
package com.iflytek.speech;

public class SpeechError extends Exception {

	public SpeechError(String message) {
		super(message);
	}
}
