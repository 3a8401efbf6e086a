package com.fendaria.myinterface;

import com.fendaria.business.BaseBusi;

/***网络或其它异步事件后的回调接口
 * **/
public interface UiCallBack {
	/***网络或其它异步事件后的回调
	 * @param busi 传递回来的对象
	 * **/
    public void uiCallBack(BaseBusi busi);
}
