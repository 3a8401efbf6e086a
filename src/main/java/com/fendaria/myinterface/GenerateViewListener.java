package com.fendaria.myinterface;

import android.view.View;
import android.view.ViewGroup;

/**
 * The view is built from data, and convertView is offered by the list for reuse.
 */
public interface GenerateViewListener {
	/***接口功能,用于构造列表里的内容
	 * @param parent 列表
	 * @param data 构造的内容对象
	 * @param convertView 从列表中借用得view
	 * @param index 索引值
	 * **/
	public View buildViewFromObject(ViewGroup parent, Object data,View convertView,int index);
}
