package com.ralvarel.apppro2;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: drawn rotated by -90 degrees, so the bottom is 0 and the top is the
 * maximum, and dragged up and down.
 */
public class VerticalSeekBar extends SeekBar {
	/**
	 * Kept here and called from onTouchEvent only, so a progress set by code does not reach it.
	 */
	private OnSeekBarChangeListener mListener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		// Not passed to super, so SeekBar's own callbacks never fire. Only onTouchEvent calls the
		// listener.
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The bar is laid out along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The bar is measured with the specs swapped and the result swapped back, so its length
		// comes from the view's height.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// Together these map bar position u to y = height - u. With a height of 300, u = 0 lands
		// at the bottom (y = 300) and u = 300 at the top.
		canvas.rotate(-90);
		canvas.translate(-getHeight(), 0);
		super.onDraw(canvas);
	}

	/**
	 * setProgress places the thumb along the width; laying the bar out again puts it back along
	 * the height.
	 */
	public synchronized void setProgressAndThumb(int progress) {
		setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A height of 0 would divide by zero below.
		if (!isEnabled() || getHeight() == 0)
			return false;

		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN && mListener != null)
			mListener.onStartTrackingTouch(this);
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			// The top gives max and the bottom gives 0. With max 100, height 200 and y = 50,
			// progress is 100 - 25 = 75. A y outside the bar gives values beyond 0..max, which
			// setProgress clamps.
			setProgressAndThumb(getMax() - (int) (getMax() * event.getY() / getHeight()));
			if (mListener != null)
				mListener.onProgressChanged(this, getProgress(), true);
		}
		// CANCEL ends tracking without a final progress update.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mListener != null)
			mListener.onStopTrackingTouch(this);
		return true;
	}
}
