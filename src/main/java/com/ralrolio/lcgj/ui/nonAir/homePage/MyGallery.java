/*
 * A Gallery that advances itself on a timer. A background thread counts 100 ms ticks up to
 * timerCount, restarting the count while a finger is down, then posts message 1 to a main-thread
 * handler that steps the selection one item. Auto-scroll depends on itemCount, which must be set
 * through setSize or setAdapterWithSize before setAdapter or startAutoScroll can start the thread.
 * Flings are turned into single one-item key steps.
 */
package com.ralrolio.lcgj.ui.nonAir.homePage;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

public class MyGallery extends Gallery {

    /**
     * Default 40 ticks × 100 ms gives 4 s between steps.
     */
    private int timerCount = 40;// 轮换时间 * 100ms
    /**
     * Set from outside rather than from the adapter; it gates both auto-scroll and manual
     * scrolling.
     */
    int itemCount = 0;
    private boolean running = false;
    private boolean touching = false;
    /**
     * Each thread loops only while it is the current timerThread, so starting a new thread makes
     * an older one stop after its wait.
     */
    private volatile Thread timerThread;

    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    int position = getSelectedItemPosition();
                    // At or past the last index it steps one item left; otherwise it steps one
                    // item right.
                    if (position >= getCount() - 1) {// 到最后一页开始回滚
                        // The D-pad key press moves the selection. The 1-pixel scroll goes through
                        // the itemCount check in onScroll.
                        onScroll(null, null, -1f, 0);
                        onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                    } else {
                        onScroll(null, null, 1f, 0);
                        onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                    }
                    break;
                default:
                    break;
            }
        }

    };

    public MyGallery(Context context) {
        super(context);
        initTouchListener();
    }

    public MyGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        initTouchListener();
    }

    public MyGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initTouchListener();
    }

    /**
     * 自动滚动
     */
    private void startTimer() {
        this.running = true;

        this.timerThread = new Thread() {
            @Override
            public void run() {
                while (MyGallery.this.running && MyGallery.this.timerThread == this) {
                    int count = 0;
                    Message msg = new Message();
                    // Sleeps in 100 ms ticks. A touch resets the count, so the full interval
                    // restarts after release: with timerCount 40, the next step comes 4 s after
                    // the finger lifts.
                    while (count < MyGallery.this.timerCount) {
                        count++;
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (touching) {
                            count = 0;
                        }
                    }
                    // Rechecked after waiting, so a stopped or replaced thread sends nothing.
                    if (MyGallery.this.running && MyGallery.this.timerThread == this) {
                        msg.what = 1;
                        MyGallery.this.handler.sendMessage(msg);
                    }
                }
            }
        };
        this.timerThread.start();
    }

    /**
     * 停止自动滚动
     */
    private void stopTimer() {
        // The thread is not interrupted; it ends on its own after its current wait.
        this.running = false;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
        // Starts only when not already running, so repeated setAdapter calls do not add threads.
        // One item or fewer stops the timer.
        if (itemCount > 1 && !this.running) {
            startTimer();
        } else if (itemCount <= 1) {
            stopTimer();
        }
    }

    /**
     * 从外部传入轮播器资源个数
     */
    public void setSize(int size) {
        // Does not start the timer itself; the size takes effect at the next setAdapter or
        // startAutoScroll.
        this.itemCount = size;
    }

    /**
     * 传入轮播器资源个数并设置适配器
     */
    public void setAdapterWithSize(SpinnerAdapter adapter ,int size){
        this.itemCount = size;
        setAdapter(adapter);
    }

    /**
     * 开始自动滚动
     */
    public void startAutoScroll() {
        if (itemCount > 1 && !this.running) {
            startTimer();
        }
    }

    /**
     * 停止自动滚动
     */
    public void stopAutoScroll() {
        stopTimer();
    }

    /**
     * 监听触摸，按下时暂停自动滚动计时
     */
    private void initTouchListener() {
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    touching = true;
                } else if (action == MotionEvent.ACTION_UP) {
                    touching = false;
                }
                // Returning false lets the Gallery still handle the touch itself.
                return false;
            }
        });
    }

    private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
        // True when the finger ended to the right of where it started.
        float x1 = e2.getX();
        float x2 = e1.getX();
        if (x1 > x2)
            return true;
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        int keyCode;
        // A swipe to the right moves to the previous item with DPAD_LEFT. Each fling moves exactly
        // one item, whatever its velocity.
        if (isSwipeRight(e1, e2))
            keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
        else
            keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
        this.onKeyDown(keyCode, null);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // With one item or none, the scroll is consumed without moving anything.
        if (itemCount > 1) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        } else {
            return true;
        }
    }

    public void setTimerAnimation(int time) {
        // Only times above 1000 ms are accepted, converted to 100 ms ticks: 2500 becomes 25.
        // Smaller values leave the current interval unchanged.
        if (time > 1000)
            this.timerCount = time / 100;
    }
}
