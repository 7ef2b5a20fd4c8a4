/*
 * Counts down from 90 seconds and posts each remaining value to a Handler set by the caller.
 * Callers first call setHandler and setMsgWhat, then call toUpdateLeftTime, which queues an ACTION
 * event through addEvent; threadProc then runs the loop for that event. stopTime sets a flag only
 * while the loop runs, and the loop checks that flag after each one-second wait. isRunning and
 * isBreak are volatile so the thread that calls stopTime and the loop's thread see each other's
 * writes.
 */
package com.lanlevio.zskd.codeThread;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lanlevio.mobile.util.ThreadExt;

public class VerifyCodeThread extends ThreadExt{
	
	private static final int ACTION_ON_UPDATE_TIME=1;
	private Integer leftTime=new Integer(90); 
	private Handler handler=null;
	private int msgWhat=-99;
	private volatile boolean isBreak=false;
	private volatile boolean isRunning=false;

	@Override
	public void threadProc(Bundle event) {

		int action=event.getInt("ACTION");
		
		switch(action)
		{
		
		case ACTION_ON_UPDATE_TIME:
			isRunning=true;
			updateBtnCodeText();
			isBreak=false;
			isRunning=false;
		default:
			break;
		}
		
	}
	
	private void updateBtnCodeText()
	{
		boolean bFlag = false;
		while(!bFlag)
		{
			synchronized(leftTime)
			{
				leftTime--;
			}
			
			try {
				
				synchronized(leftTime)
				{
					// Only this class can reach the counter, and nothing here notifies it, so each
					// pass waits about the full second.
					leftTime.wait(1000);
				}
				
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			if(isBreak)
			{
				reset();
				break;
			}
			
			Message msg=new Message();
			msg.what=msgWhat;
			
			Bundle data=new Bundle();
			data.putInt("leftTime", leftTime);
			msg.setData(data);
			// For example, the first message carries leftTime 89 and the last carries 0, after
			// which the count is reset to 90.
			handler.sendMessage(msg);
			
			if(leftTime==0)
			{
				bFlag=true;
				reset();
			}
		}
		Log.w("CODE", isBreak+"");
	}
	
	private void reset()
	{
		synchronized(leftTime)
		{
			leftTime=90;
		}
	}
	
	public void setMsgWhat(int msgWhat)
	{
		this.msgWhat=msgWhat;
	}
	
	public void setHandler(Handler handler)
	{
		this.handler=handler;
	}
	
	public void toUpdateLeftTime()
	{
		Bundle event=new Bundle();
		event.putInt("ACTION", ACTION_ON_UPDATE_TIME);
		addEvent(event);
	}
	
	public void stopTime()
	{
		if(isRunning)
		   isBreak=true;
		Log.w("CODE", isBreak+"");
	}
	
	public boolean isRunning()
	{
		return isRunning;
	}
}
