package com.baidu.kirin;

/**
 * Stand-in for Baidu kirin's CheckUpdateListener: the app only declares a field of this type.
 */
public interface CheckUpdateListener {
}
