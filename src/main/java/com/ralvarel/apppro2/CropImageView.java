package com.ralvarel.apppro2;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * A transparent ImageView over the live picture that draws the motion-detection frames and lets
 * a drag move a frame or pull one of its edges.
 */
public class CropImageView extends ImageView {
	public ArrayList<CropHighlightView> mHighlightViews = new ArrayList<CropHighlightView>();
	/**
	 * The camera's windows, in the same order as mHighlightViews.
	 */
	public ArrayList<MotionDetectionObject> MotionDetectionObjects;

	/**
	 * The frame being dragged. It stays null when ACTION_DOWN hit no frame, so that gesture's
	 * moves are ignored.
	 */
	private CropHighlightView mMotionHighlightView = null;
	private int mMotionEdge;
	/**
	 * The last touch point. handleMotion takes steps since the previous event, not totals since
	 * the down.
	 */
	private float mLastX, mLastY;

	public CropImageView(Context context) {
		super(context);
	}

	public void add(CropHighlightView hv) {
		mHighlightViews.add(hv);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < mHighlightViews.size(); i++)
			mHighlightViews.get(i).draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The frame drawn last lies on top, so it is tried first.
			for (int i = mHighlightViews.size() - 1; i >= 0; i--) {
				int edge = mHighlightViews.get(i).getHit(event.getX(), event.getY());
				if (edge != CropHighlightView.GROW_NONE) {
					mMotionHighlightView = mHighlightViews.get(i);
					mMotionEdge = edge;
					mLastX = event.getX();
					mLastY = event.getY();
					break;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
		// ACTION_UP still applies its last step before the drag ends.
		case MotionEvent.ACTION_UP:
			if (mMotionHighlightView != null) {
				mMotionHighlightView.handleMotion(mMotionEdge, event.getX() - mLastX, event.getY() - mLastY);
				mLastX = event.getX();
				mLastY = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_UP)
				mMotionHighlightView = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			mMotionHighlightView = null;
			break;
		}
		// Returning true on ACTION_DOWN is what makes the view receive the rest of the gesture.
		return true;
	}
}
