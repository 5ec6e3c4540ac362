/*
 * Drives ImageTouchSlider with synthetic move and release events, then reads back the widths it
 * sets on its two images and the actions it reports to its listener.
 */
package com.main.happymorning;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The slider's release rule: past 7/8 of the width dismisses or snoozes, else it springs back. */
public class ImageTouchSliderTest extends AppTestBase {

	private ImageTouchSlider slider;
	private final List<Integer> reported = new ArrayList<Integer>();
	private int width;

	/**
	 * Moves one image to x, lays the slider out at the screen width and 60 pixels high, then
	 * releases at the same x.
	 */
	private void dragAndRelease(int image, float x) {
		View view = slider.findViewById(image);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 5, 0));
		slider.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
		slider.layout(0, 0, width, 60);
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
	}

	/**
	 * Reads the width the slider wrote into the image's layout params, not its measured width.
	 */
	private int widthOf(int image) {
		return ((LinearLayout.LayoutParams) slider.findViewById(image).getLayoutParams()).width;
	}

	@Test
	public void releasingPastSevenEighthsReportsDismissOrSnoozeElseTheFortySixtySplit() {
		slider = new ImageTouchSlider(app);
		width = app.getResources().getDisplayMetrics().widthPixels;
		// A release before any listener is set only springs back.
		dragAndRelease(R.id.slider_image, width * 0.6f);
		assertEquals((int) (width * 0.4), widthOf(R.id.slider_image));

		slider.setOnImageSliderChangedListener(new ImageTouchSlider.OnImageSliderChangedListener() {
			public void onChanged(int action) {
				reported.add(action);
			}
		});

		// The second image counts from the right: releasing it at an eighth of the width is past
		// the 7/8 mark and reports 1.
		dragAndRelease(R.id.slider_image2, width / 8f);
		assertEquals(Integer.valueOf(1), reported.get(0));
		assertEquals(0, widthOf(R.id.slider_image));
		assertEquals(width + 50, widthOf(R.id.slider_image2));

		dragAndRelease(R.id.slider_image, width * 7 / 8f);
		assertEquals(Integer.valueOf(2), reported.get(1));
		assertEquals(width + 50, widthOf(R.id.slider_image));

		// Below the mark it reports 0 and restores the split: at a width of 480 the images get 192
		// and 288 pixels.
		dragAndRelease(R.id.slider_image, width * 0.6f);
		assertEquals(Integer.valueOf(0), reported.get(2));
		assertEquals((int) (width * 0.4), widthOf(R.id.slider_image));
		assertEquals((int) (width * 0.6), widthOf(R.id.slider_image2));
	}
}
