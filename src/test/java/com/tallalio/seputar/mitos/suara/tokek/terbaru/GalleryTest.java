/*
 * Tests the gallery screens under Robolectric's native graphics, so bitmaps are really decoded and
 * their pixels can be compared. openGrid builds the grid activity, gives the RecyclerView a
 * 320x400 layout so its cells bind, then polls the main looper until each thumbnail's drawable
 * arrives from a background thread. Shown images are checked against assets decoded from FOLDER,
 * by width and by their centre pixel. contextItem builds a cell's long-press menu: the group picks
 * the action and the item id must equal the position. A system property set before the class runs,
 * and cleared after it, controls Robolectric's MediaStore model.
 */
package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
	/**
	 * Ends in a slash because asset names from the resource arrays are appended to it directly.
	 */
	private static final String FOLDER = "Gallery142273/gallery_774134_671848_142273/";
	private final Application app = RuntimeEnvironment.getApplication();

	// Robolectric's MediaStore model refuses a _data insert and indexes no file written through
	// java.io, which a device does itself: without it, the row insert stands in for that index.
	@BeforeClass
	public static void withoutMediaProviderModel() {
		System.setProperty("robolectric.installFakeMediaProvider", "false");
	}

	@AfterClass
	public static void restoreMediaProviderModel() {
		// Cleared so that later test classes get Robolectric's MediaStore model back.
		System.clearProperty("robolectric.installFakeMediaProvider");
	}

	@Test
	public void gridShowsEachThumbnailAndATapOpensThatPhoto() throws Exception {
		Gallery142273 activity = openGrid();
		String[] thumbs = array(R.array.Gallery142273_photo_index_files);
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		// One child per thumbnail, so every cell must be laid out within the 320x400 area.
		assertEquals(thumbs.length, recycler.getChildCount());
		for (int i = 0; i < thumbs.length; i++) {
			ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
			Bitmap shown = ((BitmapDrawable) thumbnail.getDrawable()).getBitmap();
			// Decoded down from the 240 px file, in that file's colour
			assertTrue(shown.getWidth() < 240);
			assertEquals(centre(decode(FOLDER + thumbs[i])), centre(shown));
			// ThumbnailCallback clears the tag once it sets the drawable, so a null tag shows that
			// the matching callback drew this cell.
			assertNull(thumbnail.getTag());
		}

		// A tap on the second cell must open the content screen at index 1.
		recycler.getChildAt(1).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Gallery142273_Content.class.getName(), started.getComponent().getClassName());
		assertEquals(1, started.getIntExtra("index_position", -1));
		// The content screen is built from the started intent, so it sees only the extras the grid
		// put there.
		Gallery142273_Content content = Robolectric.buildActivity(Gallery142273_Content.class, started).setup().get();
		Bitmap photo = ((BitmapDrawable) ((ImageView) content.findViewById(R.id.photo)).getDrawable()).getBitmap();
		Bitmap expected = decode(FOLDER + array(R.array.Gallery142273_photo_files)[1]);
		// The full photo keeps the asset's width, unlike the thumbnails, which are decoded
		// smaller.
		assertEquals(expected.getWidth(), photo.getWidth());
		assertEquals(centre(expected), centre(photo));
	}

	@Test
	public void photoViewKeepsTheRatioWithinItsParentShare() throws Exception {
		Intent intent = new Intent(app, Gallery142273_Content.class).putExtra("index_position", 0);
		View photo = Robolectric.buildActivity(Gallery142273_Content.class, intent).setup().get().findViewById(R.id.photo);
		// The layout fits a 480x300 photo both ways into 400x400
		photo.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
		// 480x300 has a ratio of 1.6: at the width limit 400 the height is 400 / 1.6 = 250, which
		// fits under 400, so the width binds.
		assertEquals(400, photo.getMeasuredWidth());
		assertEquals(250, photo.getMeasuredHeight());

		// Half the width of a 400x400 parent: the ratio attributes are read at their own indices
		AttributeSet attrs = Robolectric.buildAttributeSet()
				.addAttribute(R.attr.fitMode, "both")
				.addAttribute(R.attr.widthRatio, "0.5")
				.addAttribute(R.attr.parentId, "@android:id/content").build();
		AspectRatioImageView view = new AspectRatioImageView(app, attrs);
		view.setImageBitmap(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888));
		FrameLayout parent = new FrameLayout(app);
		// The id matches parentId "@android:id/content"; the parent is never measured here, so its
		// 400x400 comes only from its layout params.
		parent.setId(android.R.id.content);
		parent.setLayoutParams(new FrameLayout.LayoutParams(400, 400));
		parent.addView(view);
		view.measure(MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
		// 0.5 of the parent's 400 gives a width of 200, and 200 * 300 / 480 gives a height of 125.
		assertEquals(200, view.getMeasuredWidth());
		assertEquals(125, view.getMeasuredHeight());
	}

	@Test
	public void setAsWallpaperAsksForStorageThenCopiesThePhotoAndOffersSetAs() throws Exception {
		Gallery142273 activity = openGrid();
		// Position 2 in group 1, the set-as-wallpaper item; without the storage permission this
		// only requests it.
		activity.onContextItemSelected(contextItem(activity, 2, 1));
		File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Suara Tokek/wallpaper.jpg");
		// The same request code is passed back to onRequestPermissionsResult below.
		assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertFalse(copy.exists());

		// Takes the permission screen off the queue, so the next started activity read is the
		// chooser.
		shadowOf(activity).getNextStartedActivity(); // the system's permission screen
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The granted result continues the action: the photo is copied to shared storage and the
		// chooser opens.
		activity.onRequestPermissionsResult(2, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				new int[] { PackageManager.PERMISSION_GRANTED });
		byte[] photo = read(app.getAssets().open(FOLDER + array(R.array.Gallery142273_photo_files)[2]));
		assertArrayEquals(photo, read(new FileInputStream(copy)));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent setAs = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
		assertNotNull(setAs.getData());

		// A second use keeps the first copy
		activity.onContextItemSelected(contextItem(activity, 0, 1));
		// The second copy gets a numbered name, so the earlier "wallpaper.jpg" is not overwritten.
		assertTrue(new File(copy.getParentFile(), "wallpaper1.jpg").exists());
	}

	@Test
	public void withoutSetAsTargetsTheSystemWallpaperPickerOpens() throws Exception {
		// Granted up front, so no permission request comes between the menu item and the picker.
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Gallery142273 activity = openGrid();
		// From here, startActivity succeeds only for intents an activity resolves.
		shadowOf(app).checkActivities(true);
		Intent pickerIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "com.android.wallpaper";
		picker.activityInfo.name = "Picker";
		// Registers an activity for ACTION_SET_WALLPAPER, so SetAsHelper.hasFallback finds one
		// through resolveActivity.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(pickerIntent, picker);
		activity.onContextItemSelected(contextItem(activity, 0, 1));
		assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void sharedUriOpensThePhotoThroughTheProvider() throws Exception {
		Gallery142273 activity = openGrid();
		// Position 1 in group 3, the share item.
		activity.onContextItemSelected(contextItem(activity, 1, 3));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		byte[] photo = read(app.getAssets().open(FOLDER + array(R.array.Gallery142273_photo_files)[1]));
		// Read through the content resolver, so the URI must be served by a provider, with the
		// asset's bytes and a JPEG type.
		assertArrayEquals(photo, read(app.getContentResolver().openInputStream(uri)));
		assertEquals("image/jpeg", app.getContentResolver().getType(uri));
	}

	private Gallery142273 openGrid() throws InterruptedException {
		Gallery142273 activity = Robolectric.buildActivity(Gallery142273.class).setup().get();
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		// Exact specs fix the grid's size, so the same cells are bound on every run.
		recycler.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		recycler.layout(0, 0, 320, 400);
		// Thumbnails arrive from a background thread through the main looper
		for (int wait = 0; wait < 500 && !thumbnailsShown(recycler); wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// Fails here if the thumbnails did not all arrive within the wait.
		assertTrue(thumbnailsShown(recycler));
		return activity;
	}

	private static boolean thumbnailsShown(RecyclerView recycler) {
		for (int i = 0; i < recycler.getChildCount(); i++) {
			if (((ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
				return false;
			}
		}
		// An empty grid counts as not shown, so a layout with no cells cannot pass.
		return recycler.getChildCount() > 0;
	}

	// The long press menu of the cell at position, as the view builds it
	private static MenuItem contextItem(Gallery142273 activity, int position, int group) {
		RecyclerView recycler = (RecyclerView) activity.findViewById(R.id.recycler);
		// Collects the items as the cell's view adds them when its context menu is created.
		ContextMenuBuilder menu = new ContextMenuBuilder(activity);
		recycler.getChildAt(position).createContextMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).getGroupId() == group) {
				// The item id must equal the cell's position, so the action can tell which photo
				// was pressed.
				assertEquals(position, menu.getItem(i).getItemId());
				return menu.getItem(i);
			}
		}
		throw new AssertionError("no item in group " + group);
	}

	private String[] array(int id) {
		return app.getResources().getStringArray(id);
	}

	private Bitmap decode(String asset) throws IOException {
		return BitmapFactory.decodeStream(app.getAssets().open(asset));
	}

	private static int centre(Bitmap bitmap) {
		// Integer halves: a 240-pixel-wide bitmap is sampled at column 120.
		return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		// Closes the stream, so read can take the stream straight from the open calls.
		in.close();
		return out.toByteArray();
	}
}
