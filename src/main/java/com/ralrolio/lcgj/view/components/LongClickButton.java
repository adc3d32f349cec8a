/*
 * Repeats an action for as long as the button stays pressed after a long press. The long press
 * starts a background thread that polls isPressed, sleeping a fifth of repeatInterval between
 * polls. On every fifth poll it sends a message to RepeatHandler, which was created on the thread
 * that built the button and calls repeatListener.onRepeat there. The handler holds the button only
 * weakly and drops messages once the button is gone.
 */
package com.ralrolio.lcgj.view.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import java.lang.ref.WeakReference;

/**
 * 长按触发功能的Button,继承系统Button
 */
public class LongClickButton extends Button {

	private RepeatListener repeatListener;//长按的监听器
	private long repeatInterval;//每次触发的时间间隔
	private RepeatHandler repeatHandler;

	public LongClickButton(Context context) {
		super(context);
		initRepeat();
	}

	public LongClickButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initRepeat();
	}

	public LongClickButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initRepeat();
	}
	private void initRepeat(){
		repeatHandler=new RepeatHandler(this);
		setOnLongClickListener(new OnLongClickListener() {//设置长按监听器
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press; every long press starts its own polling
                // thread with a fresh counter.
                new Thread(new RepeatTask()).start();//启动一条线程来完成这件事
                return true;
            }
        });	
	}
	//设置长按重复触发监听器,intervalTime为触发的时间间隔(ms)
    public void setRepeatListener(RepeatListener repeatListener, long intervalTime) {
        this.repeatListener = repeatListener;
        this.repeatInterval = intervalTime;
    }
    //默认100ms设置长按重复触发监听器
    public void setLongClickRepeatListener(RepeatListener repeatListener) {
        // With 100 ms each poll sleeps 20 ms and every fifth poll repeats, one repeat per 100 ms.
        this.setRepeatListener(repeatListener,100);
    }
	//长按重复触发器
	private class RepeatTask implements Runnable {
		
		/**
		 * Starts at 0 for each task, so the first repeat comes after five polls.
		 */
		private int pressCount;
        @Override
	    public void run(){
	    	while (isPressed()) {
				pressCount++;
				if (pressCount%5==0) {//计数可以自己定义啊，这里用的是5
					repeatHandler.sendEmptyMessage(1);
				}
				// Integer division: an interval of 7 ms sleeps 1 ms per poll.
				SystemClock.sleep(repeatInterval/5);//每次休眠触发间隔的五分之一
			}
	    }
    }
	/**
	 * Static with a weak reference so pending messages do not keep the button alive; the message
	 * code is not looked at.
	 */
	private static class RepeatHandler extends Handler {
		//使用的是静态内部类
        private WeakReference<LongClickButton> buttonRef;
        RepeatHandler(LongClickButton button) {
            this.buttonRef = new WeakReference<LongClickButton>(button);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LongClickButton button = buttonRef.get();
            if(button==null){
            	return;
            }
            if (button.repeatListener != null) {
                button.repeatListener.onRepeat();
            }
        }
    }
	//长按重复触发监听器接口
	public interface RepeatListener {
		/**
		 * Called on the handler's thread once per repeat period while the button is pressed.
		 */
		void onRepeat();
	}
}
