/*
 * Draws the compass drawable as the largest centred square that fits the view, rotated clockwise
 * by direction degrees about the view's centre; setDirection stores the angle and invalidates, so
 * each change shows on the next draw.
 */
package com.pridelin.youbacompass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * The compass picture, turned by the direction in degrees.
 */
public class CompassView extends View {
	private final Drawable picture;
	float direction;

	public CompassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		picture = getResources().getDrawable(R.drawable.compass);
	}

	public void setDirection(float direction) {
		this.direction = direction;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		int size = Math.min(width, height);
		// save and restore keep the rotation from reaching anything drawn after this view.
		canvas.save();
		canvas.rotate(direction, width / 2f, height / 2f);
		// A 400 by 600 view gives size 400 and bounds 0,100 to 400,500.
		picture.setBounds((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
		picture.draw(canvas);
		canvas.restore();
	}
}
