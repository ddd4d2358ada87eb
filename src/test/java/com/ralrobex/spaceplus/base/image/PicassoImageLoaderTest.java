/*
 * Checks that PicassoImageLoader decodes a local PNG into an ImageView at the size given in
 * ImageOptions, with that size read as dp. The test writes a 40×20 red PNG to the cache directory
 * and loads it through a file URI. It then polls, alternating real sleeps with advances of the
 * Robolectric main looper, until a BitmapDrawable appears. Native graphics mode makes the decode
 * and scale work on real pixels.
 */
package com.ralrobex.spaceplus.base.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.ralrobex.spaceplus.util.StringResUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicassoImageLoaderTest {

	@Test
	public void loadsLocalFileIntoImageViewAtOptionSize() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "red.png");
		// The 40×20 source has the same 2:1 ratio as the 20×10 target, so only a scale is checked.
		Bitmap source = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		// the native graphics look up their Java classes once, from the thread that first needs
		// them; Picasso's worker thread cannot, so the main thread does it first
		source.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(source.getByteCount()));
		FileOutputStream out = new FileOutputStream(file);
		source.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		ImageOptions options = new ImageOptions();
		options.width = 20;
		options.height = 10;
		// The option size of 20×10 is in dp, which is why the result is compared against dpToPx of
		// each value.
		new PicassoImageLoader().loadImage(view, Uri.fromFile(file).toString(), options);
		// Picasso hands results over after a 200 ms batch delay, and Robolectric's clock moves only
		// when the main looper is advanced.
		for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			// The real sleep gives Picasso's worker thread time to decode, and idleFor moves the
			// simulated clock past the batch delay; 100 rounds cap the wait at 5 seconds of each.
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}

		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		assertEquals(StringResUtils.dpToPx(20), shown.getWidth());
		assertEquals(StringResUtils.dpToPx(10), shown.getHeight());
		// Pixel (5,5) lies inside the scaled bitmap and checks that the red colour survived decode
		// and scaling.
		assertEquals(Color.RED, shown.getPixel(5, 5));
	}
}
