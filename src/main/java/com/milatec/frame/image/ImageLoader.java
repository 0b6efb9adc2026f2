/*
 * Shows network images in ImageViews: disPlay checks an in-memory LRU cache; on a miss, a
 * three-thread pool runs load, which decodes from a file cache under the app's cache directory or
 * downloads into it first, and the bitmap is posted to the main thread. REQUESTS holds the last
 * URL asked for each view, so a slow download for an earlier URL does not replace a newer image.
 * The memory cache, pool and request map are static and shared by every instance; only the cache
 * directory and decode options belong to one loader.
 */
package com.milatec.frame.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.milatec.frame.web.ApiTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：后台线程下载，内存和磁盘两级缓存。
 */
public class ImageLoader {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/**
	 * Capacity counts bitmap bytes because sizeOf returns getByteCount, so the limit is 8 MiB, not
	 * 8M entries; e.g. a 500x500 ARGB_8888 bitmap takes 1,000,000 of it.
	 */
	private static final LruCache<String, Bitmap> MEMORY = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** 每个ImageView最后一次请求的地址，旧请求的结果不再显示 */
	private static final Map<ImageView, String> REQUESTS = new WeakHashMap<ImageView, String>();

	private File cacheDir;
	private BitmapFactory.Options options = new BitmapFactory.Options();

	public ImageLoader(Context context) {
		this(context, new BitmapDisplayConfig());
	}

	public ImageLoader(Context context, BitmapDisplayConfig config) {
		cacheDir = new File(context.getCacheDir(), "images");
		// Bitmaps are decoded in the pixel format taken from the display config.
		options.inPreferredConfig = config.getBitmapConfig();
	}

	public void disPlay(final ImageView imageView, final String url) {
		if (url == null) {
			return;
		}
		Bitmap bitmap = MEMORY.get(url);
		// The URL is recorded even on a cache hit, so an older download still running for this
		// view finds a different URL and is not shown.
		synchronized (REQUESTS) {
			REQUESTS.put(imageView, url);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Bound to the main looper, so the result is applied on the UI thread whichever thread
		// calls disPlay.
		final Handler handler = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = load(url);
				// A failed download or an undecodable file leaves the view as it was.
				if (loaded == null) {
					return;
				}
				MEMORY.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (REQUESTS) {
							// Only the most recent request for this view may set its image.
							if (!url.equals(REQUESTS.get(imageView))) {
								return;
							}
						}
						imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	/** 清除内存和磁盘缓存，可在后台线程调用 */
	public void clearCache() {
		MEMORY.evictAll();
		// listFiles returns null when the directory does not exist yet, hence the check.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private Bitmap load(String url) {
		// The name joins the URL hash in hex with the URL length, e.g. hash 255 and length 20 give
		// ff_20.
		File file = new File(cacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
		try {
			// A cached file is decoded without any network access; otherwise the whole body is
			// downloaded, saved and then decoded from disk.
			if (!file.exists()) {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				// Any status other than 200 yields null, and nothing is written to the cache.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				byte[] data = ApiTool.readAll(conn.getInputStream());
				// Creates the images directory on the first write.
				cacheDir.mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			return BitmapFactory.decodeFile(file.getPath(), options);
		} catch (IOException e) {
			return null;
		}
	}
}
