package com.taldario.androidegret;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameLoadingView extends FrameLayout
{
	protected static final String TAG = "GameLoadingViewTag";
	private RelativeLayout relativeLayout;
	private TextView tv; 
	private View bgBarView;
	private View frontBarView;
	/**
	 * Set on a zip update error and cleared on success.
	 */
	private boolean isError = false;
	/**
	 * Single listener; addCallback replaces any earlier one, and while it is null, touches fall
	 * back to FrameLayout handling.
	 */
	private LaunchCallback launchCallback;
	/**
	 * Full track width in pixels, 65% of the screen width; progress values are scaled against it.
	 */
	private int progressWidth;

	public GameLoadingView(Context context)
	{
		super(context);
		// Set before the first DisplayUtil.dip2px call below, which the margins and bar heights
		// use.
		DisplayUtil.setContext(context);
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		
		int width = metric.widthPixels;     // 屏幕宽度（像素）
		int height = metric.heightPixels;    // 屏幕高度（像素）
		
		relativeLayout = new RelativeLayout(context); 
		relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		this.addView(relativeLayout);
		
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(R.drawable.launcher);
		imageView.setLayoutParams(lp1);
		relativeLayout.addView(imageView);
		
		// loading 
		tv = new TextView(context);
		tv.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// For a 1920 px tall screen this is (int) 422.4 = 422 px; the bar margins below are
		// measured from this value.
		lp2.bottomMargin = (int) (height * 0.22);
		tv.setLayoutParams(lp2);
		
		tv.setText(this.getResources().getString(R.string.launching));

		relativeLayout.addView(tv); 
		tv.setTextSize(14);
		tv.setShadowLayer(3, 0, 0, Color.BLACK);

		// copyright
		TextView copyRightText = new TextView(context);
		copyRightText.setTextColor(Color.WHITE);
		copyRightText.setTextSize(12);
		RelativeLayout.LayoutParams lpCopyRight = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpCopyRight.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		lpCopyRight.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		lpCopyRight.bottomMargin = DisplayUtil.dip2px(20);
		copyRightText.setLayoutParams(lpCopyRight);
		
		copyRightText.setText(this.getResources().getString(R.string.launchCopyRight));
		copyRightText.setShadowLayer(3, 0, 0, Color.BLACK);
		relativeLayout.addView(copyRightText); 
		// progress
		bgBarView = new View(context);
		bgBarView.setBackgroundColor(Color.DKGRAY);
		relativeLayout.addView(bgBarView);
		
		RelativeLayout.LayoutParams lpBg = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// For a 1080 px wide screen the track is 702 px, with a left margin of (1080 - 702) / 2 =
		// 189 px so it is centered.
		progressWidth = (int) (width * 0.65);
		lpBg.width = progressWidth;
		lpBg.height = DisplayUtil.dip2px(5);
		lpBg.leftMargin = (width - lpBg.width)/2;
		
		lpBg.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lpBg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		lpBg.bottomMargin = lp2.bottomMargin + DisplayUtil.dip2px(30);
		bgBarView.setLayoutParams(lpBg);
		
		frontBarView = new View(context);
		frontBarView.setBackgroundColor(Color.GREEN);
		relativeLayout.addView(frontBarView);
		RelativeLayout.LayoutParams lpFt = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The fill starts empty and grows from the left edge of the track.
		lpFt.width = 0;
		lpFt.height = DisplayUtil.dip2px(3);
		lpFt.leftMargin = (width - lpBg.width)/2;
		
		lpFt.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lpFt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		
		// One dp above the track's bottom and 2 dp thinner, so the 3 dp fill sits inside the 5 dp
		// track with 1 dp showing above and below.
		lpFt.bottomMargin = lp2.bottomMargin + DisplayUtil.dip2px(31);
		frontBarView.setLayoutParams(lpFt);
		
		// default
		isError = false;
		// Starts hidden until the host calls showLoading.
		this.hideLoading();
	}
	
	public void showLoading()
	{
		tv.setVisibility(View.VISIBLE);
		frontBarView.setVisibility(View.VISIBLE);
		bgBarView.setVisibility(View.VISIBLE);
	}
	
	public void hideLoading()
	{
		tv.setVisibility(View.GONE);
		frontBarView.setVisibility(View.GONE);
		bgBarView.setVisibility(View.GONE);
	}
	
	/**
	 * progress is a percentage: with a 702 px track, 50 gives (702 * 50) / 100 = 351 px of fill.
	 */
	public void onProgress(float progress)
	{
		tv.setText(this.getResources().getString(R.string.progressing));
		frontBarView.getLayoutParams().width = (int)((progressWidth * progress) / 100.0F);
		Log.d(TAG, "onProgress" + progress);
	}
	
	public void onGameZipUpdateProgress(float percent) {
		tv.setText(this.getResources().getString(R.string.unziping));
		frontBarView.getLayoutParams().width = (int)((progressWidth * percent) / 100.0F);
		Log.d(TAG, "zipProgress" + percent);
	}

	/**
	 * The red error bar is set before the callback runs, so it is already on screen when the host
	 * reacts.
	 */
	public void onGameZipUpdateError() {
		this.showError();
		Log.d(TAG, "onGameZipUpdateError" + tv.toString());
		isError = true;
		if (launchCallback != null) {
			launchCallback.onError();
		}
	}

	public void addCallback(LaunchCallback launchCallback) {
		this.launchCallback = launchCallback;
		
	}

	/**
	 * Fills the whole track and shows the entering text before the callback.
	 */
	public void onGameZipUpdateSuccess() {
		isError = false;
		tv.setText(this.getResources().getString(R.string.entering));
		frontBarView.getLayoutParams().width = progressWidth;
		Log.d(TAG, "onGameZipUpdateSuccess");
		if (launchCallback != null) {
			launchCallback.onSuccess();
		}
	}

	public void showError(){
		tv.setText(this.getResources().getString(R.string.connectingError));
		// A fixed 15 px red stub keeps the failed state visible even when the bar was empty.
		frontBarView.getLayoutParams().width = 15;
		frontBarView.setBackgroundColor(Color.RED);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(launchCallback!=null){
			return launchCallback.onTouch(event);
		}else{
			return super.onTouchEvent(event);
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility)
	{
		super.onWindowVisibilityChanged(visibility);
	}

}
