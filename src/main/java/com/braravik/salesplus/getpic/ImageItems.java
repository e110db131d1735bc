package com.braravik.salesplus.getpic;

/**
 * 最后离开的带图片页面：1任务 2审批 3签到 4经验分享
 */
public class ImageItems {
	public static int tag = 0;
}
