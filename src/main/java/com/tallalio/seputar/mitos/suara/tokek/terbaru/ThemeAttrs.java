package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;

/**
 * Reads colours and resources from the current theme and derives readable colours from them.
 */
public final class ThemeAttrs {
	private ThemeAttrs() {
	}

	public static int resolveColor(Context context, int attr) {
		TypedValue value = new TypedValue();
		if (context.getTheme().resolveAttribute(attr, value, true)) {
			return value.resourceId != 0 ? context.getResources().getColor(value.resourceId) : value.data;
		}
		return Color.BLACK;
	}

	/**
	 * 0 when the theme does not set the attribute.
	 */
	public static int resolveResourceId(Context context, int attr) {
		TypedValue value = new TypedValue();
		return context.getTheme().resolveAttribute(attr, value, false) ? value.data : 0;
	}

	/**
	 * The background colour that the given theme sets, white when it sets none.
	 */
	public static int getBackgroundColor(Context context, int themeId) {
		TypedArray a = context.obtainStyledAttributes(themeId, new int[] { android.R.attr.colorBackground });
		int color = a.getColor(0, Color.WHITE);
		a.recycle();
		return color;
	}

	/**
	 * White on dark backgrounds, black on light ones.
	 */
	public static int getForegroundColor(int backgroundColor) {
		double luminance = (0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor)
				+ 0.114 * Color.blue(backgroundColor)) / 255;
		return luminance > 0.5 ? Color.BLACK : Color.WHITE;
	}

	/**
	 * The foreground colour half way to the background, so that an accent stands apart from the
	 * full foreground colour and still shows on the background.
	 */
	public static int getAccentColor(int backgroundColor, int foregroundColor) {
		return Color.rgb((Color.red(backgroundColor) + Color.red(foregroundColor)) / 2,
				(Color.green(backgroundColor) + Color.green(foregroundColor)) / 2,
				(Color.blue(backgroundColor) + Color.blue(foregroundColor)) / 2);
	}
}
