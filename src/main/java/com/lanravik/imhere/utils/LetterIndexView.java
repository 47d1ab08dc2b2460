/*
 * A list screen gives it a Handler and a prompt TextView. onDraw splits the height into
 * LETTERS.length equal rows, and onTouchEvent maps the finger's y to those same rows. It redraws
 * the chosen row in blue and posts its index only when the row changes.
 */
package com.lanravik.imhere.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z bar beside the friend lists. Touching a letter posts what 16717949 with arg1 = the
 * letter's index in LETTERS and shows the letter in the prompt view while the finger is down.
 */
public class LetterIndexView extends View {
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z", "#" };
	public static final int MSG_LETTER_SELECTED = 16717949;

	private Handler m_eventHandle;
	private TextView m_promptView;
	/**
	 * Index of the highlighted letter; -1 while no finger is down.
	 */
	private int m_choose = -1;
	private Paint m_paint = new Paint();

	public LetterIndexView(Context context) {
		super(context);
	}

	public LetterIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetterIndexView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setEventHandle(Handler handler) {
		m_eventHandle = handler;
	}

	public void setPromptView(TextView promptView) {
		m_promptView = promptView;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		// In a 540 px tall view each of the 27 rows is 20 px, and the text is sized to 80% of the
		// row height or of the width, whichever is smaller.
		float singleHeight = (float) getHeight() / LETTERS.length;
		m_paint.setAntiAlias(true);
		m_paint.setTextSize(Math.min(singleHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			m_paint.setColor(i == m_choose ? Color.rgb(0x33, 0x99, 0xff) : Color.DKGRAY);
			float x = (width - m_paint.measureText(LETTERS[i])) / 2;
			// The baseline sits 20% of a row above the row's bottom, so row 0 of the 540 px
			// example is drawn at y=16.
			canvas.drawText(LETTERS[i], x, singleHeight * (i + 1) - singleHeight * 0.2f, m_paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			m_choose = -1;
			if (m_promptView != null) {
				m_promptView.setVisibility(View.INVISIBLE);
			}
			invalidate();
			return true;
		}
		// Same row math as onDraw: y=105 in a 540 px view gives 5.25, so index 5 (F). A y at or
		// past the bottom gives 27 and is ignored, and a slightly negative y truncates to 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		if (index != m_choose && index >= 0 && index < LETTERS.length) {
			m_choose = index;
			if (m_eventHandle != null) {
				Message msg = m_eventHandle.obtainMessage(MSG_LETTER_SELECTED, index, 0);
				m_eventHandle.sendMessage(msg);
			}
			if (m_promptView != null) {
				m_promptView.setText(LETTERS[index]);
				m_promptView.setVisibility(View.VISIBLE);
			}
			invalidate();
		}
		// Consuming every event keeps the MOVE events coming, so dragging walks through the
		// letters.
		return true;
	}
}
