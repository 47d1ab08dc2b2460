/*
 * Extends ExternFile with the decoded bitmap of its local file. It also gives static helpers to
 * read a raw resource with little memory and to crop a bitmap to a circle.
 */
package com.lanravik.imhere.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import com.lanravik.imhere.msgs.ExternFile;

import java.io.InputStream;

/**
 * A picture file (local and network uri, see ExternFile) with the bitmap made from its local file.
 */
public class PhotoFile extends ExternFile {
	public Bitmap m_bitmap;

	/** 由本地文件生成位图，文件不存在时m_bitmap为null */
	public void createBitmap() {
		String path = getPath();
		// Decoded at full size. m_bitmap is also null when the file cannot be decoded.
		m_bitmap = path == null ? null : BitmapFactory.decodeFile(path);
	}

	/** 以最省内存的方式读取本地资源的图片 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				// The stream is closed whether or not decoding succeeds, and errors on close are
				// ignored.
				is.close();
			} catch (Exception e) {
			}
		}
	}

	/** 转换成圆形图片：取中间的正方形，直径为短边 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = Math.min(width, height);
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Example: 300x200 gives a size of 200 and a source square of (50, 0, 250, 200). SRC_IN
		// then keeps only the pixels inside the circle.
		Rect src = new Rect((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, size, size), paint);
		return output;
	}

	public static Bitmap toRoundBitmap2(Bitmap bitmap) {
		// Gives the same result as toRoundBitmap.
		return toRoundBitmap(bitmap);
	}
}
