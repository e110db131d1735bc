/*
 * Exposes one process-wide otto Bus, built with ThreadEnforcer.ANY so otto performs no thread
 * check.
 */
package com.braravik.salesplus.utils;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * 全局事件总线（otto），只在主线程使用。
 */
public class EventBus {
	private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

	public static Bus getInstance() {
		return BUS;
	}
}
