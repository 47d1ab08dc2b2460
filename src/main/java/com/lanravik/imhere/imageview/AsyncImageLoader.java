/*
 * Keeps decoded bitmaps in one static map of soft references, keyed by the full spec string and
 * guarded by locking on that map. loadBitmap answers from that map when it can. On a miss it
 * starts a worker thread that runs loadImageFromUrl, stores the result, and posts the callback
 * through a main-looper Handler. loadImageFromUrl reads the whole source into memory, decodes it
 * with power-of-two subsampling, then scales it exactly and rounds its corners. The static helpers
 * rotate a photo by its EXIF orientation, or shrink a picture to fit a maximum size; both save
 * through writeBitmap.
 */
package com.lanravik.imhere.imageview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads pictures off the UI thread. A picture is named by a spec "uri;width;height[;corner radius]"
 * (uri file:// or http://, or a plain path): the bitmap is scaled to width x height and its corners
 * rounded with the radius; a spec with the uri alone gives the picture at its own size. Loaded
 * bitmaps are kept under their spec in one cache that every loader shares.
 */
public class AsyncImageLoader {
	private static final String tag = "AsyncImageLoader";
	/**
	 * Soft references let the VM drop bitmaps under memory pressure, and a cleared reference
	 * counts as a miss. The key is the whole spec, so one uri at two sizes makes two entries.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> s_imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Bound to the main looper, so callbacks run on the UI thread even when loadBitmap is called
	 * from a worker thread.
	 */
	private Handler m_handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}

	/**
	 * Returns the cached bitmap at once; otherwise returns null and calls back on the UI thread once
	 * the load ends (with null when it fails).
	 */
	public Bitmap loadBitmap(final String imageUrl, final ImageCallback imageCallback) {
		// A null or empty spec returns null and the callback is never called.
		if (imageUrl == null || imageUrl.length() == 0) {
			return null;
		}
		synchronized (s_imageCache) {
			SoftReference<Bitmap> ref = s_imageCache.get(imageUrl);
			// A bitmap that was recycled elsewhere also counts as a miss, so it is loaded again.
			if (ref != null && ref.get() != null && !ref.get().isRecycled()) {
				return ref.get();
			}
		}
		// Each miss starts its own thread. Two calls for one spec before the first load ends load
		// it twice, and the later put replaces the earlier entry.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = loadImageFromUrl(imageUrl);
				} catch (Exception e) {
					Log.e(tag, "loadBitmap " + imageUrl + " : " + e);
				}
				// Failed loads are not stored, so the next request for the spec tries again.
				if (bitmap != null) {
					synchronized (s_imageCache) {
						s_imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
					}
				}
				final Bitmap loaded = bitmap;
				// The callback is posted even when the load failed, with a null bitmap.
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(loaded, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/** 删除一个规格的缓存 */
	public void clearBitmap(String imageUrl) {
		synchronized (s_imageCache) {
			s_imageCache.remove(imageUrl);
		}
	}

	/** 删除一个头像在各个规格下的缓存（传入uri或规格均可） */
	public void clearFaceBitmap(String imageUrl) {
		String uri = imageUrl.split(";")[0];
		synchronized (s_imageCache) {
			// Entries are removed through the iterator, because removing from the map while
			// walking its keys would throw ConcurrentModificationException.
			Iterator<String> iter = s_imageCache.keySet().iterator();
			while (iter.hasNext()) {
				if (iter.next().split(";")[0].equals(uri)) {
					iter.remove();
				}
			}
		}
	}

	/**
	 * Loads the picture a spec names, in the calling thread, without the cache.
	 */
	public static Bitmap loadImageFromUrl(String url) throws Exception {
		String[] spec = url.split(";");
		String uri = spec[0];
		int width = spec.length > 2 ? Integer.parseInt(spec[1].trim()) : 0;
		int height = spec.length > 2 ? Integer.parseInt(spec[2].trim()) : 0;
		float corner = spec.length > 3 ? Float.parseFloat(spec[3].trim()) : 0;

		InputStream in;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			in = new URL(uri).openStream();
		} else {
			in = new FileInputStream(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
		}
		byte[] data;
		// The bytes are held in memory because they are decoded twice: bounds first, then pixels.
		// The finally block closes the stream even when reading throws.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			data = out.toByteArray();
		} finally {
			in.close();
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// With a target size, the bounds-only pass fills outWidth and outHeight without allocating
		// pixels, and sampleSize picks inSampleSize from them.
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
		}
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// BitmapFactory returns null for data it cannot decode, and that null is passed on.
		if (bitmap == null) {
			return null;
		}
		if (width > 0 && height > 0) {
			// Subsampling gets close to the target; this step scales to exactly width x height, so
			// the aspect ratio can change.
			bitmap = scaleBitmap(bitmap, width, height);
		}
		// Corners are rounded whenever a radius is given, even without a target size.
		if (corner > 0) {
			bitmap = toRoundCorner(bitmap, corner);
		}
		return bitmap;
	}

	/** 缩放到指定的宽高 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		// The same instance comes back when no scaling is needed. Otherwise x and y are scaled
		// independently, with filtering on.
		if (bitmap.getWidth() == width && bitmap.getHeight() == height) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Draws an anti-aliased rounded rectangle as a mask into a new ARGB_8888 bitmap. SRC_IN then
	 * keeps the source pixels only inside the mask, which leaves the corners transparent. The
	 * source bitmap is not recycled here.
	 */
	private static Bitmap toRoundCorner(Bitmap bitmap, float corner) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), corner, corner, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	/** The largest power of two that still leaves the picture at least width x height. */
	private static int sampleSize(int srcWidth, int srcHeight, int width, int height) {
		// Example: a 1000x800 source with a 200x200 target. Sample 2 leaves 500x400 and sample 4
		// leaves 250x200, but sample 8 leaves 125, which is under 200. So 4 is returned.
		int sample = 1;
		while (srcWidth / (sample * 2) >= width && srcHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		return sample;
	}

	/** 按照相片的EXIF方向把照片转正，写回原文件 */
	public static void rotateImage(String path) {
		// Only the 90, 180 and 270 orientations lead to a rotation. Any other value leaves the
		// file as it is, and an error while reading EXIF is logged and also leaves it.
		int degree = 0;
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degree = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degree = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degree = 270;
			}
		} catch (Exception e) {
			Log.e(tag, "rotateImage " + path + " : " + e);
			return;
		}
		if (degree == 0) {
			return;
		}
		// The file is decoded at full size with no subsampling.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// With a 90 or 270 degree rotation, createBitmap swaps width and height. writeBitmap then
		// overwrites the file at the same path.
		writeBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), path);
	}

	/**
	 * 压缩图片：缩小到宽高都不超过maxWidth x maxHeight（保持比例），写入dstPath
	 * @return 是否写成功
	 */
	public static boolean comprassImageToFile(String srcPath, String dstPath, int maxWidth, int maxHeight) {
		if (srcPath == null || dstPath == null) {
			return false;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds-only decode lets sampleSize choose a power-of-two reduction that still keeps
		// both sides at or above the maximum. The Bitmap overload then scales the result down
		// exactly.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		options.inSampleSize = sampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
		if (bitmap == null) {
			return false;
		}
		return comprassImageToFile(bitmap, dstPath, maxWidth, maxHeight);
	}

	public static boolean comprassImageToFile(Bitmap bitmap, String dstPath, int maxWidth, int maxHeight) {
		if (bitmap == null || dstPath == null) {
			return false;
		}
		// Example: 1600x1200 with a maximum of 800x800 gives min(0.5, 0.667) = 0.5, so 800x600.
		// The scale is capped at 1, so smaller pictures are not enlarged. Math.max(1, …) keeps
		// each side at least one pixel.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = scaleBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
					Math.max(1, Math.round(bitmap.getHeight() * scale)));
		}
		return writeBitmap(bitmap, dstPath);
	}

	/** A path ending in .png is written as PNG, any other as JPEG. */
	private static boolean writeBitmap(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// The extension is compared in lower case, so ".PNG" also selects PNG. JPEG is written
			// at quality 80.
			if (path.toLowerCase().endsWith(".png")) {
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (Exception e) {
			Log.e(tag, "writeBitmap " + path + " : " + e);
			return false;
		} finally {
			// The stream is closed on every path, and errors while closing are ignored.
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
