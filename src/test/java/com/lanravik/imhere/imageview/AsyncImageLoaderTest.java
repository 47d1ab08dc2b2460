/*
 * Checks AsyncImageLoader against PNG files written into a temporary folder. The static
 * loadImageFromUrl reads a path, optionally followed by ";width;height;corner" fields, and returns
 * a bitmap scaled and rounded to match. A loader instance answers a request from its cache at
 * once, or returns null and delivers the bitmap later through an ImageCallback on the main looper.
 * The cache test deletes the source file so that only a cached bitmap can answer the second
 * request, then clears the picture and expects a null delivery.
 */
package com.lanravik.imhere.imageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * NATIVE graphics mode gives Bitmap real pixel data, so the compress, scale and getPixel results
 * asserted below are actual pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AsyncImageLoaderTest {
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	/**
	 * Writes a 200 x 100 opaque red PNG into the rule's folder and returns its absolute path; the
	 * folder is removed after each test, so each test writes its own file.
	 */
	private String writePicture(String name) throws Exception {
		Bitmap picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		File file = m_folder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}

	/** "uri;w;h;corner" scales to w x h and cuts the corners; without sizes the picture keeps its own. */
	@Test
	public void specGivesSizeAndCorner() throws Exception {
		String path = writePicture("head.png");

		Bitmap head = AsyncImageLoader.loadImageFromUrl("file://" + path + ";80;60;10.0");
		assertEquals(80, head.getWidth());
		assertEquals(60, head.getHeight());
		// With corner radius 10, pixel (0,0) lies outside the rounded rectangle and is
		// transparent, while the centre pixel (40,30) stays red.
		assertEquals(0, Color.alpha(head.getPixel(0, 0)));
		assertEquals(Color.RED, head.getPixel(40, 30));

		// Two sizes and no radius: the corner pixel stays red, so no rounding is applied.
		Bitmap square = AsyncImageLoader.loadImageFromUrl("file://" + path + ";80;80");
		assertEquals(80, square.getHeight());
		assertEquals(Color.RED, square.getPixel(0, 0));

		Bitmap whole = AsyncImageLoader.loadImageFromUrl(path);
		assertEquals(200, whole.getWidth());
		assertEquals(100, whole.getHeight());
	}

	/** The second request of a spec is answered from the cache; clearFaceBitmap drops every size of the picture. */
	@Test
	public void cachedBitmapComesBackWithoutSecondLoad() throws Exception {
		String path = writePicture("face.png");
		String spec = "file://" + path + ";80;80;5.0";
		AsyncImageLoader loader = new AsyncImageLoader();
		final List<Bitmap> loaded = new ArrayList<Bitmap>();
		AsyncImageLoader.ImageCallback callback = new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
				loaded.add(imageDrawable);
			}
		};

		// On a cache miss loadBitmap returns null at once and the bitmap arrives later through the
		// callback.
		assertNull(loader.loadBitmap(spec, callback));
		waitForCallbacks(loaded, 1);
		assertEquals(80, loaded.get(0).getWidth());

		// with the file gone, only the cache can answer
		assertTrue(new File(path).delete());
		// A second loader instance must return the very same bitmap object, so the cache is
		// expected to be shared between instances.
		assertSame(loaded.get(0), new AsyncImageLoader().loadBitmap(spec, callback));

		// clearFaceBitmap is given the URI without the size fields; since the file is deleted, the
		// reload that follows can only deliver null.
		loader.clearFaceBitmap("file://" + path);
		assertNull(loader.loadBitmap(spec, callback));
		waitForCallbacks(loaded, 2);
		assertNull(loaded.get(1));
	}

	/**
	 * Polls up to 500 times, 10 ms apart (about 5 s), running pending main-looper tasks each round
	 * so posted callbacks are delivered; the exact-count assertion also catches an extra delivery.
	 */
	private void waitForCallbacks(List<Bitmap> loaded, int count) throws InterruptedException {
		for (int i = 0; i < 500 && loaded.size() < count; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(count, loaded.size());
	}
}
