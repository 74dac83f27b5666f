package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Hands a decoded thumbnail to its grid cell, unless the cell was rebound to another photo
 * meanwhile (its tag then names another path).
 */
public class ThumbnailCallback {
	private final ImageView imageView;
	private final String path;

	public ThumbnailCallback(ImageView imageView, String path) {
		this.imageView = imageView;
		this.path = path;
	}

	// Called on the main thread
	public void onThumbnailReady(BitmapDrawable drawable) {
		if(path.equals(imageView.getTag())) {
			imageView.setImageDrawable(drawable);
			imageView.setTag(null);
		}
	}
}
