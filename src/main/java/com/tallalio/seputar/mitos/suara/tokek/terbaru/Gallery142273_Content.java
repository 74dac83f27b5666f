/*
 * Shows one gallery photo at full size. It finds the file name at the passed position in the photo
 * array, opens that file from the gallery's asset folder and decodes it into the photo view.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;

/**
 * One photo of the Gallery142273 grid at full size; the grid passes its position as "index_position".
 */
public class Gallery142273_Content extends AndromoActivity {
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_content);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(R.string.Gallery142273_activity_title);

		// Without the extra it shows the first photo. A position past the end of the array throws.
		int position = getIntent().getIntExtra("index_position", 0);
		String path = "Gallery142273/gallery_774134_671848_142273/"
				+ getResources().getStringArray(R.array.Gallery142273_photo_files)[position];
		AspectRatioImageView photo = (AspectRatioImageView) findViewById(R.id.photo);
		try {
			InputStream in = getAssets().open(path);
			photo.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch(IOException e) {
			// A missing asset leaves the view empty, and only the stack trace is printed.
			e.printStackTrace();
		}
	}
}
