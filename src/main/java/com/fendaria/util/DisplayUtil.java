package com.fendaria.util;

/**
 * 
 * 布局大小转换
 * 
 */
public class DisplayUtil {
	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static float px2dip(float pxValue, float scale) {
		// Adds 0.5 for rounding but returns a float, so callers must truncate themselves: 30px at
		// scale 2.0 gives 15.5, which casts to 15.
		return (pxValue / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public static float dip2px(float dipValue, float scale) {
		return (dipValue * scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从px(像素)的单位 转成为sp
	 */
	public static float px2sp(float pxValue, float fontScale) {
		return (pxValue / fontScale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从sp的单位 转成为px (像素)
	 */
	public static float sp2px(float spValue, float fontScale) {
		return (spValue * fontScale + 0.5f);
	}

}
