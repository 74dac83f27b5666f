package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;

/**
 * Base of the app's screens: lays out the screen, sets up its toolbar and reports the toolbar's
 * colour to the screen once the screen has built its views.
 */
public abstract class AndromoActivity extends AppCompatActivity {

	/**
	 * Each screen sets its own layout here; onCreate calls it before the toolbar is looked up.
	 */
	protected abstract void setContentView();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView();
		if (isToolbarEnabled()) {
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			if (toolbar != null) {
				setSupportActionBar(toolbar);
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					// Up is shown only when the screen can reach a parent and one is listed.
					actionBar.setDisplayHomeAsUpEnabled(isParentReachable()
							&& getParentClassNamesArray().length > 0);
				}
			}
		}
	}

	/**
	 * Runs after the screen's own onCreate, so the views that the screen tints already exist.
	 * -1 stands for no colour: no toolbar or one without a plain colour.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		int swatchRgb = -1;
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			Drawable background = toolbar.getBackground();
			if (background instanceof ColorDrawable) {
				swatchRgb = ((ColorDrawable) background).getColor();
			}
		}
		onToolbarSwatchReady(swatchRgb, -1);
	}

	protected void setToolbarTitle(int titleResId) {
		setTitle(titleResId);
	}

	/**
	 * Called with the toolbar colour and the foreground colour to use on it (-1 when none).
	 */
	protected void onToolbarSwatchReady(int swatchRgb, int foregroundColor) {
	}

	/**
	 * The base adds no items of its own; a screen passes false when it has inflated all of its
	 * items itself.
	 */
	protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean addItems) {
		return super.onCreateOptionsMenu(menu);
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	protected boolean isParentReachable() {
		return false;
	}

	public String[] getParentClassNamesArray() {
		return new String[0];
	}

	protected String getActivityTitleForAnalytics() {
		return String.valueOf(getTitle());
	}

	protected String getActivityTypeForAnalytics() {
		return getClass().getSimpleName();
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	/**
	 * Answers questions about the theme the app runs with.
	 */
	public static class ThemeHelper {
		/**
		 * "material" is there from Lollipop on; no other feature is known.
		 */
		public boolean hasFeature(Context context, String feature) {
			return "material".equals(feature) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		}

		/**
		 * 0 for a light theme, 1 for a dark one.
		 */
		public static int getThemeIndex(Context context) {
			TypedArray a = context.obtainStyledAttributes(new int[] { R.attr.isLightTheme });
			boolean light = a.getBoolean(0, true);
			a.recycle();
			return light ? 0 : 1;
		}
	}

	/**
	 * Tells whether a screen's parent can be reached with the given theme feature.
	 */
	public static class ParentHelper {
		public boolean checkParent(Context context, String feature) {
			return new ThemeHelper().hasFeature(context, feature);
		}
	}
}
