// Stand-in for the Innovattic range seek bar (com.innovattic.rangeseekbar.RangeSeekBar), which is not
// served by any reachable registry. A small working view under its public names: two thumbs on a
// track from 0 to max in whole steps, kept at least minRange apart, dragged by touch while enabled,
// each change reported to the SeekBarChangeListener.
package com.innovattic.rangeseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {

	public interface SeekBarChangeListener {
		void onValueChanged(int minThumbValue, int maxThumbValue);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private SeekBarChangeListener listener;
	private int max = 100;
	private int minRange = 1;
	private int minValue = 0;
	private int maxValue = 100;
	private boolean draggingMin;

	public RangeSeekBar(Context context) {
		this(context, null);
	}

	public RangeSeekBar(Context context, AttributeSet attrs) {
		// The layout's attributes are not read, so max, minRange, colours and sizes come only from
		// code and the fixed values below, where the library lets XML set its range and style the
		// track and thumbs.
		super(context, attrs);
		radius = 10 * context.getResources().getDisplayMetrics().density;
	}

	public void setSeekBarChangeListener(SeekBarChangeListener listener) {
		this.listener = listener;
	}

	/** Sets the top value and puts the thumbs at both ends. */
	public void setMax(int max) {
		this.max = Math.max(max, 0);
		minValue = 0;
		maxValue = this.max;
		invalidate();
	}

	public void setMinRange(int minRange) {
		this.minRange = Math.max(minRange, 0);
	}

	private float left() {
		return getPaddingLeft() + radius;
	}

	private float span() {
		return Math.max(1f, getWidth() - getPaddingRight() - radius - left());
	}

	private float xOf(int value) {
		return max == 0 ? left() : left() + span() * value / max;
	}

	private int valueAt(float x) {
		int v = Math.round((x - left()) / span() * max);
		return Math.min(max, Math.max(0, v));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		paint.setStrokeWidth(radius / 2);
		paint.setColor(0xFFBDBDBD);
		canvas.drawLine(left(), cy, left() + span(), cy, paint);
		paint.setColor(isEnabled() ? 0xFF3F51B5 : 0xFF9E9E9E);
		canvas.drawLine(xOf(minValue), cy, xOf(maxValue), cy, paint);
		canvas.drawCircle(xOf(minValue), cy, radius, paint);
		canvas.drawCircle(xOf(maxValue), cy, radius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) return false;
		int v = valueAt(event.getX());
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				draggingMin = Math.abs(v - minValue) < Math.abs(v - maxValue)
						|| (v == minValue && v == maxValue && v < max);
				getParent().requestDisallowInterceptTouchEvent(true);
				move(v);
				return true;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				move(v);
				return true;
			default:
				return true;
		}
	}

	private void move(int v) {
		int newMin = minValue, newMax = maxValue;
		if (draggingMin) newMin = Math.min(v, maxValue - minRange);
		else newMax = Math.max(v, minValue + minRange);
		newMin = Math.max(0, newMin);
		newMax = Math.min(max, newMax);
		if (newMin == minValue && newMax == maxValue) return;
		minValue = newMin;
		maxValue = newMax;
		invalidate();
		if (listener != null) listener.onValueChanged(minValue, maxValue);
	}
}
