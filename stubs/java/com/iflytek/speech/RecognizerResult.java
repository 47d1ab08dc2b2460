/*
 * Stand-in for com.iflytek.speech.RecognizerResult of the iflytek speech SDK, which no registry
 * serves. One piece of recognised text; the friend screens join the pieces' text.
 */
package com.iflytek.speech;

public class RecognizerResult {

	public String text;

	public RecognizerResult(String text) {
		this.text = text;
	}
}
