// Stand-in for the gesture-zoom GL view library's listener
// (com.estagreen.GestureBaseView.GestureImageViewListener), which cannot be had here: the four
// callbacks BaseActivity implements.
package com.estagreen.GestureBaseView;

public interface GestureImageViewListener {
	/** A tap at view coordinates (x, y). */
	void onTouch(float x, float y);

	/** The zoom changed to scale. */
	void onScale(float scale);

	/** The zoomed picture was moved to offset (x, y). */
	void onPosition(float x, float y);

	/** A long press. */
	void m_onLongClick();
}
