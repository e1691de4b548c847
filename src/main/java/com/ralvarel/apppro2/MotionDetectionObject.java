/*
 * Every field is a plain mutable value with no checks: each setter stores its argument as given,
 * each field starts at zero, and fields are not kept consistent with each other. CropImageView
 * holds these in the same order as its frames, so a list index names both a window and its frame.
 */
package com.ralvarel.apppro2;

/**
 * One motion-detection window of the camera: its state, number, place and size in camera pixels,
 * and sensitivity threshold.
 */
public class MotionDetectionObject {
	private int status;
	private int window;
	private float x;
	private float y;
	private float width;
	private float height;
	private int threshold;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setWindow(int window) {
		this.window = window;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public void setThreshold(int threshold) {
		this.threshold = threshold;
	}
}
