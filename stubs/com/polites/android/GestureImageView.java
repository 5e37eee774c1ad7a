// Stand-in for com.polites.android.GestureImageView of gesture-imageview: an ImageView for XML layouts
// that fits its image inside the view, then lets the user pinch to zoom (1x to 5x of the fitted size)
// and drag to pan the zoomed image.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class GestureImageView extends ImageView {

	private static final float MAX_ZOOM = 5f;

	private final Matrix matrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector gestureDetector;

	// Zoom on top of the scale that fits the image in the view.
	private float zoom = 1f;
	private boolean fitted;

	public GestureImageView(Context context) {
		this(context, null);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
				factor = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(factor, factor, detector.getFocusX() - getPaddingLeft(),
						detector.getFocusY() - getPaddingTop());
				keepInside();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				matrix.postTranslate(-distanceX, -distanceY);
				keepInside();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitted = false;
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitted = false;
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null)
			return super.onTouchEvent(event);
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress())
			gestureDetector.onTouchEvent(event);
		return true;
	}

	// Centres the image at the largest size that shows all of it.
	private void fitImage() {
		Drawable drawable = getDrawable();
		// matrix is still null while the ImageView constructor sets an image from the layout.
		if (fitted || drawable == null || matrix == null || getWidth() == 0 || getHeight() == 0)
			return;
		int dw = drawable.getIntrinsicWidth();
		int dh = drawable.getIntrinsicHeight();
		if (dw <= 0 || dh <= 0)
			return;
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		float fitScale = Math.min(vw / dw, vh / dh);
		zoom = 1f;
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((vw - dw * fitScale) / 2f, (vh - dh * fitScale) / 2f);
		setImageMatrix(matrix);
		fitted = true;
	}

	// Keeps a side of the image that is smaller than the view centred, and a larger side covering it.
	private void keepInside() {
		Drawable drawable = getDrawable();
		if (drawable == null)
			return;
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		matrix.mapRect(rect);
		float vw = getWidth() - getPaddingLeft() - getPaddingRight();
		float vh = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0, dy = 0;
		if (rect.width() <= vw)
			dx = (vw - rect.width()) / 2f - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < vw)
			dx = vw - rect.right;
		if (rect.height() <= vh)
			dy = (vh - rect.height()) / 2f - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < vh)
			dy = vh - rect.bottom;
		matrix.postTranslate(dx, dy);
		setImageMatrix(matrix);
	}
}
