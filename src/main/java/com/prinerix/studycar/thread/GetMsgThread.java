package com.prinerix.studycar.thread;

import android.os.Handler;
import android.os.Message;

import com.prinerix.studycar.util.ComParameter;

public class GetMsgThread extends Thread {

    private Handler mHandler;
    private int maxSeconds = 60;
    public GetMsgThread(Handler handler, int maxSeconds) {
        this.mHandler = handler;
        this.maxSeconds = maxSeconds;
    }

    @Override
    public void run() {
        // Ticks once per second. With maxSeconds 60 it sends BEGIN with arg1 60, 59, … 1, then one
        // END. An interrupt (the screen is gone) ends the countdown with no further message.
        int count = maxSeconds;
        while (count > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            Message message = new Message();
            message.what = ComParameter.GETVERIFICATON_BEGIN;
            message.arg1 = count;
            mHandler.sendMessage(message);
            count--;
        }
        Message message = new Message();
        message.what = ComParameter.GETVERIFICATON_END;
        mHandler.sendMessage(message);
    }
}
