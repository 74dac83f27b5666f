package com.tallalio.seputar.mitos.suara.tokek.terbaru;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Modified ImageView class that automatically adjusts the image size 
 * to fit the smallest dimension in pixels. It also provides a way to 
 * attempt to fit the image to some fraction of a given parent size. 
 */
public class AspectRatioImageView extends ImageView {
	// Whether to scale the width and/or height for this image:
	//    0 - Don't adjust width and height
	//    1 - Fit the width, adjust the height to keep the WxH ratio of the original artwork
	//    2 - Fit the height, adjust the width to keep the WxH ratio of the original artwork
	//    3 - Fit both width and height within the available space, keeping the WxH ratio of the original artwork
	private final boolean fitWidth, fitHeight;
	// Set the target dimensions to some fixed fraction or percentage of the parent?
	// This is only done when parentId is set and at least one ratio differs from 1:
	//    parentId - Resource ID of parent container
	//    widthRatio - Fraction or percentage of the parent width
	//    heightRatio - Fraction or percentage of the parent height
	private final int parentId;
	private final double widthRatio, heightRatio;
	
	/**
	 * Constructor
	 */
	public AspectRatioImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}	
	public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.AspectRatioImageView, defStyle, 0);
		
		// scaleMode is a bit mask. Bit 1 sets fitWidth and bit 2 sets fitHeight, so mode 3 turns
		// on both and mode 0 leaves normal ImageView measuring.
		int scaleMode = a.getInt(R.styleable.AspectRatioImageView_fitMode, 0);
		fitWidth = ((scaleMode & 1) == 1);
		fitHeight = ((scaleMode & 2) == 2);
		// NO_ID means no parent target, and onMeasure skips the parent search while it stays NO_ID.
		parentId = a.getResourceId(R.styleable.AspectRatioImageView_parentId, View.NO_ID);
		// Both ratios default to 1. The parent search only runs when at least one of them differs
		// from 1.
		widthRatio = a.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1);
		heightRatio = a.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1);
		
		a.recycle();
	}

	/**
	 * onMeasure() looks at the available width and height for the view,
	 * then gets the drawable to calculate the aspect ratio. From there,
	 * it applies the appropriate scaling/fit policy to determine the 
	 * maximum size for the view within the available dimensions.
	 */	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		// Padding is taken out before scaling and added back to the final size, so only the
		// content area follows the drawable's ratio.
		int paddingWidth = getPaddingLeft() + getPaddingRight(),
			paddingHeight = getPaddingTop() + getPaddingBottom();
		// Space available for the content, without the padding
		double availableWidth = widthSize - paddingWidth,
			availableHeight = heightSize - paddingHeight;
		
		// Adjust the width and height limits if we have a fixed size parent view
		if (parentId != View.NO_ID && (widthRatio != 1 || heightRatio != 1)) {
			ViewParent viewParent = getParent();
			View parent = viewParent instanceof View ? (View) viewParent : null;
			while (parent != null) {
				if (parent.getId() == parentId) {
					// No matter what the current measureSpec, the parent's layout parameters can tell
					// us what size we're aiming for
					ViewGroup.LayoutParams lp = parent.getLayoutParams();
					if (lp != null) {
						double maxWidth, maxHeight;
						// A positive lp.width is a fixed pixel size. MATCH_PARENT and WRAP_CONTENT
						// are negative, so the parent's last measured width is used instead.
						// Example: lp.width 400, widthRatio 0.5 and padding 20 give a 180 px
						// limit.
						if (lp.width > 0) {
							maxWidth = (lp.width * widthRatio) - paddingWidth; 
						}
						else {
							maxWidth = (parent.getMeasuredWidth() * widthRatio) - paddingWidth;
						}
						if (lp.height > 0) {
							maxHeight = (lp.height * heightRatio) - paddingHeight;
						}
						else {
							maxHeight = (parent.getMeasuredHeight() * heightRatio) - paddingHeight;
						}

						// The parent limit can only shrink the available space. A limit of zero or
						// less is ignored.
						if (maxHeight > 0 && availableHeight > maxHeight) {
							availableHeight = maxHeight;
						}
						if (maxWidth > 0 && availableWidth > maxWidth) {
							availableWidth = maxWidth;
						}
					}
					// Only the nearest ancestor with a matching id is used, even when its layout
					// params are null.
					break;
				}
				
				// The top of the hierarchy may have a parent that is not a View
				viewParent = parent.getParent();
				parent = viewParent instanceof View ? (View) viewParent : null;
			}
		}
		
		Drawable d = getDrawable();
		if (d != null) {
			if (fitWidth && fitHeight) {
				double w = d.getIntrinsicWidth(),
					   h = d.getIntrinsicHeight();
				if (w > 0 && h > 0) {
					// The smaller factor is the tighter axis, so the image fits both ways.
					// Example: a 300x200 space and a 100x100 drawable give factor 2 and a 200x200
					// image. Math.abs keeps the factor non-negative when padding exceeds the given
					// size.
					double factor = Math.min(Math.abs(availableWidth / w),
											Math.abs(availableHeight / h));
					
					// Adding 0.5 rounds to the nearest pixel before padding is added back. EXACTLY
					// forces the view to take this size.
					super.onMeasure(
							MeasureSpec.makeMeasureSpec((int) (factor * w + 0.5) + paddingWidth, MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec((int) (factor * h + 0.5) + paddingHeight, MeasureSpec.EXACTLY));
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} 
			else if (fitWidth) {
				// Keep the width, adjust the height to keep the aspect ratio
				double w = d.getIntrinsicWidth(),
					   h = d.getIntrinsicHeight();
				// Intrinsic sizes are -1 for drawables that have none, so w must be positive
				// before dividing; otherwise default measuring applies. Example: width space 300
				// and a 150x100 drawable give height 200.
				if (w > 0) {
					super.onMeasure(
							widthMeasureSpec,
							MeasureSpec.makeMeasureSpec((int) ((availableWidth * h / w) + 0.5) + paddingHeight, MeasureSpec.EXACTLY));
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} 
			else if (fitHeight) {
				// Keep the height, adjust the width to keep the aspect ratio
				double w = d.getIntrinsicWidth(),
					   h = d.getIntrinsicHeight();
				if (h > 0) {
					super.onMeasure(
							MeasureSpec.makeMeasureSpec((int) ((availableHeight * w / h) + 0.5) + paddingWidth, MeasureSpec.EXACTLY),
							heightMeasureSpec);
				}
				else {
					super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				}
			} 
			else {
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			}
		} 
		else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
