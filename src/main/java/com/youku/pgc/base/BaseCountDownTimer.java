/*
 * CountDownTimer with an isAlive flag: myStart sets it before starting, and myCancle cancels, runs
 * onFinish itself, then clears it.
 */
package com.youku.pgc.base;

import android.os.CountDownTimer;

public abstract class BaseCountDownTimer extends CountDownTimer {

    protected boolean isAlive=false;
    
	public BaseCountDownTimer(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
	}

	public void myStart(){
		isAlive =true;
		start();
	}
	
	public void myCancle(){
		cancel();
		onFinish();
		isAlive =false;
	}
	
	public boolean isAlive(){
		return isAlive;
	}
	
}
