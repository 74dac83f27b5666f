package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;

/**
 * Thumbnails decoded from the assets, kept in memory for the whole process.
 */
public class BitmapCache {
	private static BitmapCache instance;

	private final Resources resources;
	private final AssetManager assets;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final LruCache<String, BitmapDrawable> cache;
	// Thumbnails are decoded down to about a grid cell: a third of the display's shorter side
	private final int thumbnailSize;

	private BitmapCache(Context context) {
		resources = context.getResources();
		assets = context.getAssets();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		thumbnailSize = Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels) / 3);
		// An eighth of the heap, counted in KiB
		cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return value.getBitmap().getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapCache getInstance(Context context) {
		if(instance == null) {
			instance = new BitmapCache(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Returns the cached thumbnail of the asset at once, or null after queueing its decoding;
	 * the callback then gets it on the main thread.
	 */
	public BitmapDrawable getBitmap(final String assetPath, final ThumbnailCallback callback) {
		BitmapDrawable cached = cache.get(assetPath);
		if(cached != null) {
			return cached;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = decode(assetPath);
				if(bitmap == null) {
					return;
				}
				final BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
				cache.put(assetPath, drawable);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.onThumbnailReady(drawable);
					}
				});
			}
		});
		return null;
	}

	private Bitmap decode(String assetPath) {
		try {
			// First pass reads the size only, the second decodes by the largest power of two
			// that keeps both sides at least the thumbnail size
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = assets.open(assetPath);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sampleSize = 1;
			while(options.outWidth / (sampleSize * 2) >= thumbnailSize
					&& options.outHeight / (sampleSize * 2) >= thumbnailSize) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			in = assets.open(assetPath);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch(IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
