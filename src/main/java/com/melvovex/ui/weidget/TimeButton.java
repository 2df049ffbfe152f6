/*
 * A button that, once startTime is called, disables itself and counts down in whole seconds, then
 * becomes clickable again with its original text. A java.util.Timer fires every 1000 ms on its own
 * thread and only sends a message to han; han does all view updates on the main thread and cancels
 * the timer at the end. The button registers itself as its click listener and forwards clicks to
 * any listener set from outside. The setters return the button so they can be chained.
 */
package com.melvovex.ui.weidget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.melvovex.ui.R;

import java.util.Timer;
import java.util.TimerTask;

public class TimeButton extends Button implements View.OnClickListener{
	/**
	 * Milliseconds; copied into time each time a countdown starts.
	 */
	private long lenght = 60 * 1000;// 倒计时长度,这里给了默认60秒
	private String textafter = "秒后获取";
	private String textbefore = "获取验证码";
	private OnClickListener mOnclickListener;
	private Timer t;
	private TimerTask tt;
	private long time;
	@SuppressLint("HandlerLeak") 
	Handler han = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// With the default 60000 the ticks show 60, 59, down to 0; after showing 0, time drops
        	// to -1000 and the button resets, giving 61 ticks over about 60 seconds.
        	TimeButton.this.setText(time / 1000 + textafter);
			time -= 1000;
			if (time < 0) {
				TimeButton.this.setEnabled(true);
				canClickTimeBtn();
				TimeButton.this.setText(textbefore);
				clearTimer();
			}
        };
	};
	
	public TimeButton(Context context) {
		super(context);
		// Goes through the override below, which passes this instance on to the superclass.
		setOnClickListener(this);
	}

	public TimeButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setOnClickListener(this);
	}
	
	private void canClickTimeBtn() {
		this.setBackgroundResource(R.drawable.button_bg_selector);
		this.setTextColor(this.getResources().getColor(R.color.button_unselected_text_color));
	}
	
	private void cantClickTimeBtn() {
		this.setBackgroundResource(R.drawable.button_bg_selected);
		this.setTextColor(this.getResources().getColor(R.color.button_selected_text_color));
	}

	private void initTimer(){
        time= lenght;
        t=new Timer();
        tt=new TimerTask() {
            @Override
            public void run() {
                Log.e("yung", time / 1000 + "");
                han.sendEmptyMessage(1);
            }
        };
    }

    /**
     * Both fields end null, so a later startTime builds a new Timer and TimerTask.
     */
    private void clearTimer(){
        if(tt!=null){
            tt.cancel();
            tt=null;
        }
        if(t!=null){
            t.cancel();
        }
        t=null;
    }
    
    // Only the button itself is registered as the real listener; any other listener is kept and forwarded
    @Override
	public void setOnClickListener(OnClickListener l) {
		// Any other listener is only stored and is called from onClick, so it still runs while the
		// self-registration stays in place.
		if(l instanceof TimeButton){
			super.setOnClickListener(l);
		}else{
			this.mOnclickListener=l;
		}	
	}

	@Override
	public void onClick(View v) {
		if(mOnclickListener!=null){
			mOnclickListener.onClick(v);
		}
	}
    
    public void startTime(){
        // Must come first: it resets time and creates t and tt, which schedule uses.
        initTimer();
        this.setText(time / 1000 + textafter);
        this.setEnabled(false);
        cantClickTimeBtn();
        // Zero delay makes the first tick immediate, repeating the text set just above.
        t.schedule(tt, 0, 1000);
    }
    
    /**
     * Used from the next tick on.
     */
    public TimeButton setTextAfter(String text1){
        this.textafter=text1;
        return TimeButton.this;
    }
    
    public TimeButton setTextBefore(String text2){
        this.textbefore=text2;
        this.setText(textbefore);
        return TimeButton.this;
    }

	/**
	 * Only read by initTimer, so a new length applies from the next startTime.
	 */
	public TimeButton setLenght(long lenght){
        this.lenght=lenght;
        return TimeButton.this;
    }
}
