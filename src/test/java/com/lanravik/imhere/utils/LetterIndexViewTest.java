/*
 * Drives LetterIndexView with raw touch events under Robolectric and checks both of its outputs:
 * the index messages it posts to the handler and the prompt TextView it shows and hides. Posted
 * messages reach handleMessage only after the main looper is idled, so the index assertions come
 * after ShadowLooper.idleMainLooper().
 */
package com.lanravik.imhere.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterIndexViewTest {

	/** A touch at a letter's height posts that letter's index and shows it; lifting hides it. */
	@Test
	public void touchPostsIndexOfLetter() {
		LetterIndexView view = new LetterIndexView(RuntimeEnvironment.getApplication());
		view.layout(0, 0, 30, 270); // 27 letters, 10 px each
		final List<Integer> indexes = new ArrayList<Integer>();
		view.setEventHandle(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Only messages with this what value are collected; anything else posted to the
				// same handler is ignored.
				if (msg.what == 16717949) {
					indexes.add(msg.arg1);
				}
			}
		});
		TextView prompt = new TextView(RuntimeEnvironment.getApplication());
		view.setPromptView(prompt);

		long t = SystemClock.uptimeMillis();
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 15, 25, 0)); // C
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 15, 28, 0)); // still C
		assertEquals("C", prompt.getText().toString());
		assertEquals(View.VISIBLE, prompt.getVisibility());
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 15, 265, 0)); // #
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 15, 265, 0));
		ShadowLooper.idleMainLooper();
		// Two indexes, not four: DOWN at y 25 gives row 2 (C) and MOVE to y 265 gives row 26 (#),
		// while the MOVE that stays on C and the UP post nothing.
		assertEquals(2, indexes.size());
		assertEquals(2, (int) indexes.get(0));
		assertEquals("#", LetterIndexView.LETTERS[indexes.get(1)]);
		assertEquals(View.INVISIBLE, prompt.getVisibility());
	}
}
