package com.ralvarel.apppro2;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that takes all the room its parent gives it instead of keeping the video's
 * aspect ratio.
 */
public class FullScreenVideo extends VideoView {

	public FullScreenVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize gives the parent's size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
		// The video's own size is never asked for.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
	}
}
