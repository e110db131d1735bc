/*
 * Collects unrelated helpers: network error toasts, label-to-code lookups for member types,
 * reminders and client fields, two-tab highlighting, and focus and location checks.
 */
package com.braravik.salesplus.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;

/**
 * 公用方法
 */
public class PublicMethod {

	// 网络请求失败的提示
	public static void errorToast(Context context, HttpException error) {
		// The HttpException itself is not inspected; the message depends only on current
		// connectivity.
		if (!CommonUtils.isNetWorkConnected(context)) {
			T.showShort(context, "网络未连接，请检查网络");
		} else {
			T.showShort(context, "网络请求失败，请稍后重试");
		}
	}

	// 成员类型：1负责人 2接收人 3抄送人 4发起人 5批复人 6监督人 7参与人
	public static String getTypeByIType(String itype) {
		if ("1".equals(itype)) {
			return "负责人";
		} else if ("2".equals(itype)) {
			return "接收人";
		} else if ("3".equals(itype)) {
			return "抄送人";
		} else if ("4".equals(itype)) {
			return "发起人";
		} else if ("5".equals(itype)) {
			return "批复人";
		} else if ("6".equals(itype)) {
			return "监督人";
		} else if ("7".equals(itype)) {
			return "参与人";
		}
		return "";
	}

	// 两个页签：选中第一个（文字和下划线）
	public static void selectFirst(TextView tv1, TextView tv1_, TextView tv2, TextView tv2_) {
		// Each call sets both tabs, so the other one is always cleared.
		select(tv1, tv1_, true);
		select(tv2, tv2_, false);
	}

	// 两个页签：选中第二个
	public static void selectSecond(TextView tv1, TextView tv1_, TextView tv2, TextView tv2_) {
		select(tv1, tv1_, false);
		select(tv2, tv2_, true);
	}

	private static void select(TextView tv, TextView line, boolean selected) {
		// Selected tabs get #1E88E5 text and a visible underline. The others get #666666 and an
		// INVISIBLE line, which keeps its layout space.
		tv.setTextColor(selected ? Color.parseColor("#1E88E5") : Color.parseColor("#666666"));
		line.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
	}

	// 输入框获取焦点
	public static void getFocus(EditText et) {
		et.setFocusableInTouchMode(true);
		et.requestFocus();
		// Moves the cursor to the end of the existing text.
		et.setSelection(et.getText().length());
	}

	// GPS 或网络定位是否打开
	public static boolean isOPen(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	// 日程提醒类型 → 提前的分钟数（不提醒为 -1）
	public static int getItypeByAlarm(String alarm) {
		String[] labels = { "准时提醒", "提前5分钟提醒", "提前10分钟提醒", "提前30分钟提醒", "提前1小时提醒", "提前2小时提醒", "提前6小时提醒" };
		// Matched by position with labels: "提前30分钟提醒" is index 3, giving 30. Any other text,
		// including null, gives -1.
		int[] minutes = { 0, 5, 10, 30, 60, 120, 360 };
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals(alarm)) {
				return minutes[i];
			}
		}
		return -1;
	}

	// 关闭对话框
	public static void closeDialog(DialogInterface dialog) {
		dialog.dismiss();
	}

	// 客户状态：标签 → 编号（从 1 起，与 R.array.clientstatus 同序），未知的标签当作第一项
	public static int getPositionByClientStatus(String status) {
		String[] items = { "初步接触", "需求确认", "方案报价", "商务谈判", "签约成交", "已流失" };
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(status)) {
				// The result is 1-based, so "需求确认" at index 1 returns 2. An unmatched or null
				// status returns 1, the same as the first label.
				return i + 1;
			}
		}
		return 1;
	}

	// 客户类型：标签 → 编号（从 1 起，与 R.array.clienttype 同序），未知的标签当作第一项
	public static int getPositionByClientType(String type) {
		String[] items = { "普通客户", "重点客户", "VIP客户" };
		for (int i = 0; i < items.length; i++) {
			if (items[i].equals(type)) {
				// The same scheme: "VIP客户" returns 3, and unknown text returns 1.
				return i + 1;
			}
		}
		return 1;
	}

	// 群头像：MyBitmapEntity不带成员头像，统一显示默认头像
	public static void initFace(android.app.Activity activity, android.widget.ImageView imageView,
			java.util.List<com.braravik.salesplus.entity.MyBitmapEntity> list) {
		imageView.setImageResource(com.braravik.salesplus.R.drawable.default_avatar);
	}
}
