package com.braravik.salesplus.utils;

import android.text.method.LinkMovementMethod;

/**
 * 让TextView里的ClickableSpan能点击
 */
public class TextUtils extends LinkMovementMethod {
}
