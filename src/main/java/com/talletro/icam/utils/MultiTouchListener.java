/*
 * Passes every touch press, and only releases at least one second apart, to toNext, an empty hook
 * here.
 */
package com.talletro.icam.utils;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchListener implements View.OnTouchListener {

	/**
	 * Time in milliseconds of the last release let through; starting at 0 lets the first release
	 * pass.
	 */
	private long lastClickTime = 0;

	/**
	 * 是否是快速点击
	 * 
	 * @return true: 是 false: 不是
	 */
	public synchronized boolean isFastClick() {
		long currentTimeMils = System.currentTimeMillis();
		// For example, releases at 5000 and 5600 ms: the second is dropped and lastClickTime stays
		// 5000, so a release at 6000 passes.
		if (currentTimeMils - lastClickTime < 1000) {
			return true;
		} else {
			lastClickTime = currentTimeMils;
			return false;
		}
	}
	@Override
	public boolean onTouch (View view, MotionEvent event){
		switch (event.getAction()) {   
	    case MotionEvent.ACTION_DOWN:     
	    	toNext(view, event);  // 点击按下的时候   
	            break;
	    case MotionEvent.ACTION_UP:      //点击抬起的时候 要判断多点点击    
	    	if (!isFastClick()) {  //非快速点击执行
	    		toNext(view, event);
			}
	        break;  
	    }  
		//返回false 保证 ACTION_UP 被执行
		return false;
	}

	public void toNext(View view, MotionEvent event) {

	};

}
