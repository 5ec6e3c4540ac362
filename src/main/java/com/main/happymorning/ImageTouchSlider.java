/*
 * Builds a two-image horizontal slider from an inflated layout, in which dragging one image
 * resizes both so that together they span the screen width. Touches on either image go to the
 * single onTouch handler, which tells the images apart by their "red" and "blue" tags. During a
 * drag, the widths follow the finger's raw screen x position. On release, a widely expanded image
 * is snapped to full width, and anything else is reset to a 40/60 split. The registered listener
 * is then told which of the three outcomes happened.
 */
package com.main.happymorning;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class ImageTouchSlider extends LinearLayout implements View.OnTouchListener{

	/**
	 * Receives 0 when the widths were reset to the 40/60 split, 1 when the blue image was snapped
	 * to full width, and 2 when the red one was.
	 */
	public interface OnImageSliderChangedListener {
		void onChanged(int action);	
	}
	private int mLengthOfSlider;
	/**
	 * Margin on each side, used only to derive mLengthOfSlider.
	 */
	private int mPaddingInDp = 15; // Padding in density independent pixels
	private float mDensity;
	private int mScreenWidthInDp;
	private int mScreenWidthInPixel;
	private int mPaddingInPixel;
	private ImageView mRedImage;
	private ImageView mBlueImage;
	private OnImageSliderChangedListener mOnImageSliderChangedListener;
	private Context mContext;

	
    float dpWidth;  
    
	/**
	 * Each constructor inflates and wires the children immediately, so the images and screen
	 * metrics are ready before any touch can arrive.
	 */
	public ImageTouchSlider(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		createView();
		
	}

	public ImageTouchSlider(Context context) {
		super(context);
		mContext = context;
		createView();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public ImageTouchSlider(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		createView();
	}
	
	public void createView()
	{
		// Attaching to this layout puts the inflated children directly under the slider, so
		// findViewById on this finds both images.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.image_touch_slider, this, true);
		
		mRedImage = (ImageView) findViewById(R.id.slider_image);
		// onTouch compares these tags without regard to case, so they must stay "red" and "blue"
		// in some casing.
		mRedImage.setTag("red");
		mRedImage.setOnTouchListener(this);
		
	
		mBlueImage = (ImageView) findViewById(R.id.slider_image2);
		mBlueImage.setTag("blue");
		mBlueImage.setOnTouchListener(this);
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		
		DisplayMetrics outMetrics = new DisplayMetrics (); 
		display.getMetrics(outMetrics);
		mDensity  = getResources().getDisplayMetrics().density;
		dpWidth  = outMetrics.widthPixels / mDensity;

		// Example: 1080 px at density 3 gives 360 dp, and mLengthOfSlider becomes 360 - 2*15 =
		// 330.
		mScreenWidthInPixel = outMetrics.widthPixels;
		mScreenWidthInDp = (int) (mScreenWidthInPixel / mDensity);
		mLengthOfSlider = mScreenWidthInDp - mPaddingInDp*2;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// This is the touched image's own params object, so changing it resizes whichever image
		// got the event.
		LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) view.getLayoutParams();
		int width = view.getWidth();

        // Raw x is measured against the screen rather than the view, so it lines up with the
        // screen-width thresholds below.
        float xPos = event.getRawX();

        // On a 1080 px screen these are 432 and 648, which are the drag threshold and the resting
        // split.
        int screenfourty_per = (int)(mScreenWidthInPixel * 0.4);
        int screensixty_per = (int)(mScreenWidthInPixel * 0.6);

        LinearLayout.LayoutParams red_image_Params =(LinearLayout.LayoutParams)mRedImage.getLayoutParams(); 
    	LinearLayout.LayoutParams blue_image_Params =(LinearLayout.LayoutParams)mBlueImage.getLayoutParams();

		switch(event.getAction()) {
		case MotionEvent.ACTION_UP:
			final int OVER = 0;
			final int FIRST = 1;
			final int SECOND = 2;
			int action;
			// getWidth gives the width from the last layout pass, which the preceding move events
			// have set; on 1080 px the snap threshold is 945. The snapped image gets 50 px more
			// than the screen.
			if(mBlueImage.getWidth() >= mScreenWidthInPixel*7/8){
				
				action = FIRST;
				
				red_image_Params.width = 0;
				blue_image_Params.width = mScreenWidthInPixel+50;
				
		  		mBlueImage.setLayoutParams(blue_image_Params);
		  		mRedImage.setLayoutParams(red_image_Params);
		  		
			}else if(mRedImage.getWidth() >= mScreenWidthInPixel*7/8){
				
				action = SECOND;
				
				blue_image_Params.width = 0;
				red_image_Params.width = mScreenWidthInPixel+50;
				
		  		mRedImage.setLayoutParams(red_image_Params);
		  		mBlueImage.setLayoutParams(blue_image_Params);
			}
			else
			{
				action = OVER;
				
				red_image_Params.width = screenfourty_per;
				blue_image_Params.width = screensixty_per;
				
		  		mBlueImage.setLayoutParams(blue_image_Params);
		  		mRedImage.setLayoutParams(red_image_Params);
			}
			// Every release is reported to the listener, once one is set.
			if(mOnImageSliderChangedListener != null)
				mOnImageSliderChangedListener.onChanged(action);
			
			break;
		case MotionEvent.ACTION_MOVE:
			// The red image only follows the finger at or right of the 40% mark; it takes x as its
			// width, and blue takes the remainder.
			if(view.getTag().toString().equalsIgnoreCase("Red"))
	    	{
				if(xPos >= screenfourty_per){
					blue_image_Params.width = mScreenWidthInPixel - (int)xPos;
		    		layoutparams.width = (int)xPos;
		  
		    		mRedImage.setLayoutParams(layoutparams);
		    		mBlueImage.setLayoutParams(blue_image_Params);
				}
	    	}
	    	if(view.getTag().toString().equalsIgnoreCase("Blue"))
	    	{
	    		// The blue image only follows at or left of the 40% mark. Red still takes x and
	    		// blue the rest, so dragging blue left shrinks red toward zero.
	    		if(xPos <= screenfourty_per){
	    			red_image_Params.width = (int)xPos;
	    			layoutparams.width = mScreenWidthInPixel - (int)xPos;
	    			
	    			mBlueImage.setLayoutParams(layoutparams);
		    		mRedImage.setLayoutParams(red_image_Params);
	    		}
	    	}
			break;
		}
		// Returning true for every event, including the down event, keeps the move and up events
		// coming to this listener.
		return true;
	}
	
	public void setOnImageSliderChangedListener(OnImageSliderChangedListener listener) {
		mOnImageSliderChangedListener = listener;
	}
}
