/*
 * Gets the bitmap, possibly null, and the URL it came from.
 */
package com.fendaria.common;

import android.graphics.Bitmap;

/**
 * 图片下载后通知ui主线程
 *
 */
public interface ImageDownLoadListener {


    public void OnImageDownFinish(Bitmap bimp, String url);
    
}
