/*
 * Callback that reports download and install progress as a status number with a message.
 */
package com.quatenix.bysq.global;

public interface DownLoadInstalListner {

	//2:下载失败,3:下载成功,4:安装成功
	public abstract void onStatus(int status, String info);
}
