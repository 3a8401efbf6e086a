/*
 * A sticky Service whose onCreate starts a worker thread that sleeps in 30-minute steps until
 * onDestroy clears isStart. It also acts as a UiCallBack and posts a notification when a BaseBusi
 * result arrives.
 */
package com.fendaria.common;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.fendaria.business.BaseBusi;
import com.fendaria.myinterface.UiCallBack;

public class BackgroundService extends Service implements UiCallBack ,Runnable{
    public static final String ACTION_BACKGROUND = "BackgroundService";
    CustomNotify customNotify;
    Thread thread = null;
    /**
     * Volatile so the worker sees onDestroy's write; it is checked only after each sleep, so the
     * thread can outlive the service by up to 30 minutes.
     */
    volatile boolean isStart = true;
    
    @Override
    public void onCreate() {
        // Icon resource 1, vibration on, no sound.
        customNotify = new CustomNotify(getApplicationContext(), 1, true, null);
        thread = new Thread(this);
        thread.start();
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        
        
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        isStart = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    final Runnable heart = new Runnable() {
        
        @Override
        public void run() {
        }
    };

    @Override
    public void uiCallBack(BaseBusi obj) {
        // A null target class opens the app's launcher activity; title, content and ticker are null, id 1.
        customNotify.showNotification(null, null, null, 1, null);
    }

    @Override
    public void run() {
        while(isStart){
            try {
                // 1000 * 60 * 30 = 1,800,000 ms.
                Thread.sleep(1000 * 60 * 30);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    
    }
}
