/*
 * Checks a server JSON reply: isOvertime returns true for scode "1" without a toast, and otherwise
 * toasts any non-empty msg and returns false. login posts a ReLogin event on the shared bus.
 */
package com.braravik.salesplus.utils;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.braravik.salesplus.events.ReLogin;

/**
 * 请求失败时的处理：scode 为"1"表示登录过期。
 */
public class ErrUtilLogin {

	public boolean isOvertime(Context context, JSONObject oJsonObject) {
		if ("1".equals(oJsonObject.getString("scode"))) {
			return true;
		}
		String msg = oJsonObject.getString("msg");
		if (msg != null && !msg.equals("")) {
			T.showShort(context, msg);
		}
		return false;
	}

	// 登录过期：通知主界面重新登录
	public void login() {
		EventBus.getInstance().post(new ReLogin());
	}
}
