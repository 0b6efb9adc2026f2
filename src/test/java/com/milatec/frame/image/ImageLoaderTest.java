/*
 * Starts from an emptied cache, shows one picture from the server and checks its bitmap width and
 * the single file in the images cache directory. It then checks that a null address keeps the same
 * drawable and that clearCache empties the directory.
 */
package com.milatec.frame.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.milatec.shakefox.ServerCase;

import org.junit.Test;

import java.io.File;

/** Pictures come from the server through the cache; a missing address leaves the view as it is. */
public class ImageLoaderTest extends ServerCase {

	@Test
	public void picturesAreLoadedCachedAndCleared() {
		ImageLoader loader = new ImageLoader(app);
		loader.clearCache();
		ImageView view = new ImageView(app);
		loader.disPlay(view, "http://api.store.example/pic/goods1.png");
		// The picture arrives through the main looper, which waitFor keeps running until the
		// drawable becomes a bitmap.
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
		assertEquals(120, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		File cache = new File(app.getCacheDir(), "images");
		// One picture shown means exactly one cached file.
		assertEquals(1, cache.list().length);

		Drawable shown = view.getDrawable();
		loader.disPlay(view, null);
		assertSame(shown, view.getDrawable());

		loader.clearCache();
		assertEquals(0, cache.list().length);
	}
}
