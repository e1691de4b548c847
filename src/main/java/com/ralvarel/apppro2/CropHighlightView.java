package com.ralvarel.apppro2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * One motion-detection frame over a CropImageView. The frame is kept in image coordinates and
 * mapped through the matrix to view pixels for drawing and touching.
 */
public class CropHighlightView {
	/**
	 * What a touch hits: nothing, edges (combined as bits), or the inside of the frame.
	 */
	public static final int GROW_NONE = 0;
	public static final int GROW_LEFT_EDGE = 1;
	public static final int GROW_RIGHT_EDGE = 2;
	public static final int GROW_TOP_EDGE = 4;
	public static final int GROW_BOTTOM_EDGE = 8;
	public static final int MOVE = 16;

	/**
	 * EDGE_SLOP is in view pixels because getHit works on the mapped frame. MIN_SIZE is in image
	 * units because handleMotion applies it after mapping back.
	 */
	private static final float EDGE_SLOP = 20f;
	private static final float MIN_SIZE = 10f;

	private View mContext;
	private Matrix mMatrix;
	private RectF mImageRect;
	private RectF mCropRect;
	private boolean mEnabled;
	private final Paint mPaint = new Paint();

	public CropHighlightView(View context) {
		mContext = context;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(3f);
	}

	/**
	 * The app passes false for both flags; frames are plain rectangles resized freely.
	 */
	public void setup(Matrix matrix, Rect imageRect, RectF cropRect, boolean circle, boolean maintainAspectRatio) {
		// Copies are kept, so later changes to the caller's matrix or rects do not move this
		// frame.
		mMatrix = new Matrix(matrix);
		mImageRect = new RectF(imageRect);
		mCropRect = new RectF(cropRect);
	}

	/**
	 * status is the window's Enabled value: 1 draws the frame green, 0 gray.
	 */
	public void setIsEnable(int status) {
		mEnabled = status != 0;
		mContext.invalidate();
	}

	/**
	 * The frame in view pixels.
	 */
	public Rect getCropRect() {
		RectF r = new RectF();
		mMatrix.mapRect(r, mCropRect);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	public void draw(Canvas canvas) {
		mPaint.setColor(mEnabled ? Color.GREEN : Color.GRAY);
		canvas.drawRect(getCropRect(), mPaint);
	}

	/**
	 * Which part of the frame the view point (x, y) touches: edges near the border, MOVE inside.
	 */
	public int getHit(float x, float y) {
		Rect r = getCropRect();
		// On a small frame the touch zone shrinks to a quarter of the shorter side, so edge zones
		// never cover the whole inside. For example, a 40 x 60 frame gets a slop of 10 instead of
		// 20.
		float slop = Math.min(EDGE_SLOP, Math.min(r.width(), r.height()) / 4f);
		// Edge zones reach only as far as the frame's span plus slop. A touch far above the frame,
		// but in line with its left edge, hits nothing.
		boolean alongSide = y >= r.top - slop && y <= r.bottom + slop;
		boolean alongTop = x >= r.left - slop && x <= r.right + slop;
		int hit = GROW_NONE;
		if (alongSide && Math.abs(x - r.left) < slop)
			hit |= GROW_LEFT_EDGE;
		if (alongSide && Math.abs(x - r.right) < slop)
			hit |= GROW_RIGHT_EDGE;
		if (alongTop && Math.abs(y - r.top) < slop)
			hit |= GROW_TOP_EDGE;
		if (alongTop && Math.abs(y - r.bottom) < slop)
			hit |= GROW_BOTTOM_EDGE;
		// MOVE is given only when no edge zone matched. The point is truncated to whole pixels for
		// contains().
		if (hit == GROW_NONE && r.contains((int) x, (int) y))
			hit = MOVE;
		return hit;
	}

	/**
	 * Moves the frame, or moves the hit edges, by (dx, dy) view pixels, keeping it inside the
	 * image and at least MIN_SIZE wide and high.
	 */
	public void handleMotion(int hit, float dx, float dy) {
		// The drag arrives in view pixels and the frame is kept in image units. mapVectors ignores
		// translation, so only scale and rotation are undone.
		Matrix inverse = new Matrix();
		mMatrix.invert(inverse);
		float[] delta = { dx, dy };
		inverse.mapVectors(delta);
		dx = delta[0];
		dy = delta[1];

		if (hit == MOVE) {
			mCropRect.offset(dx, dy);
			// The frame is pushed back inside on the left and top first, then on the right and
			// bottom. When the frame is larger than the image, the second push wins and the frame
			// ends aligned to the right and bottom.
			mCropRect.offset(Math.max(0, mImageRect.left - mCropRect.left), Math.max(0, mImageRect.top - mCropRect.top));
			mCropRect.offset(Math.min(0, mImageRect.right - mCropRect.right), Math.min(0, mImageRect.bottom - mCropRect.bottom));
		} else {
			// Each edge stops MIN_SIZE short of its opposite edge. The image bound is applied
			// last, so it wins over MIN_SIZE.
			if ((hit & GROW_LEFT_EDGE) != 0)
				mCropRect.left = Math.max(mImageRect.left, Math.min(mCropRect.left + dx, mCropRect.right - MIN_SIZE));
			if ((hit & GROW_RIGHT_EDGE) != 0)
				mCropRect.right = Math.min(mImageRect.right, Math.max(mCropRect.right + dx, mCropRect.left + MIN_SIZE));
			if ((hit & GROW_TOP_EDGE) != 0)
				mCropRect.top = Math.max(mImageRect.top, Math.min(mCropRect.top + dy, mCropRect.bottom - MIN_SIZE));
			if ((hit & GROW_BOTTOM_EDGE) != 0)
				mCropRect.bottom = Math.min(mImageRect.bottom, Math.max(mCropRect.bottom + dy, mCropRect.top + MIN_SIZE));
		}
		mContext.invalidate();
	}
}
