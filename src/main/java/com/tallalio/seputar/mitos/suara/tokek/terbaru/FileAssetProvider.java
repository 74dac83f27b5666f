/*
 * Maps the path of a content URI onto an asset path and returns that asset's file descriptor. The
 * MIME type comes from the path's extension.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Serves the app's assets to other apps: content://<authority>/<asset path>.
 * Only reads are offered; the table methods do nothing.
 */
public class FileAssetProvider extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// A URI path begins with a slash, and asset paths do not, so it is dropped: /sounds/a.mp3
		// opens sounds/a.mp3.
		String path = uri.getPath().substring(1);
		try {
			return getContext().getAssets().openFd(path);
		} catch(IOException e) {
			// A missing asset, or one that openFd cannot give a descriptor for, reaches the caller
			// as FileNotFoundException naming the path.
			throw new FileNotFoundException(path);
		}
	}

	@Override
	public String getType(Uri uri) {
		String path = uri.getPath();
		// The text after the last dot is lowercased, so /x/Photo.JPG looks up jpg. With no dot,
		// lastIndexOf gives -1 and the whole path is looked up.
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				path.substring(path.lastIndexOf('.') + 1).toLowerCase());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
