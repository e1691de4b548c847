// Stand-in for the gesture-zoom GL view library (com.estagreen.GestureBaseView.GestureBaseView),
// which cannot be had here: a GLSurfaceView keeping the zoom state its renderer reads (scale,
// scaleAdjust, x, y), with pinch zoom, drag, tap and long press reported to the
// GestureImageViewListener its context implements. Only the members the app calls.
package com.estagreen.GestureBaseView;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class GestureBaseView extends GLSurfaceView {
	/** Zoom chosen by the user, within the minimum and maximum scale. */
	protected float scale = 1.0f;
	/** How much the picture set by setImageBitmap is scaled to fit the view (1 when unknown). */
	protected float scaleAdjust = 1.0f;
	/** Offset of the zoomed picture from the centre, in view pixels. */
	protected float x = 0.0f;
	protected float y = 0.0f;

	private float minScale = 1.0f;
	private float maxScale = 1.0f;
	private boolean supportGesture = false;
	private Bitmap imageBitmap;
	private GestureImageViewListener listener;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public GestureBaseView(Context context) {
		super(context);
		init(context);
	}

	public GestureBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		if (context instanceof GestureImageViewListener)
			listener = (GestureImageViewListener) context;
	}

	public void setSupportGesture(boolean support) {
		supportGesture = support;
	}

	public void setMaxScale(float max) {
		maxScale = max;
		setScale(scale);
	}

	public void setMinScale(float min) {
		minScale = min;
		setScale(scale);
	}

	/** Sets the zoom, kept within the minimum and maximum, and keeps the offset inside the picture. */
	public void setScale(float newScale) {
		scale = Math.max(minScale, Math.min(maxScale, newScale));
		setPosition(x, y);
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageBitmap = bitmap;
		updateScaleAdjust();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateScaleAdjust();
	}

	private void updateScaleAdjust() {
		if (imageBitmap != null && imageBitmap.getWidth() > 0 && imageBitmap.getHeight() > 0
				&& getWidth() > 0 && getHeight() > 0)
			scaleAdjust = Math.min((float) getWidth() / imageBitmap.getWidth(), (float) getHeight() / imageBitmap.getHeight());
		else
			scaleAdjust = 1.0f;
	}

	private void setPosition(float newX, float newY) {
		float limitX = Math.max(0, (scale - 1) * getWidth() / 2);
		float limitY = Math.max(0, (scale - 1) * getHeight() / 2);
		x = Math.max(-limitX, Math.min(limitX, newX));
		y = Math.max(-limitY, Math.min(limitY, newY));
	}

	/** Gestures are read here, so a subclass's onTouchEvent only has to accept the events. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (supportGesture) {
			if (scaleDetector == null)
				createDetectors();
			scaleDetector.onTouchEvent(event);
			if (!scaleDetector.isInProgress())
				gestureDetector.onTouchEvent(event);
		}
		return super.dispatchTouchEvent(event);
	}

	private void createDetectors() {
		scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				setScale(scale * detector.getScaleFactor());
				if (listener != null)
					listener.onScale(scale);
				return true;
			}
		});
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (listener != null)
					listener.onTouch(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (listener != null)
					listener.m_onLongClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				setPosition(x - distanceX, y - distanceY);
				if (listener != null)
					listener.onPosition(x, y);
				return true;
			}
		});
	}
}
