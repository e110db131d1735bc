package com.baidu.kirin;

/**
 * Stand-in for Baidu kirin's PostChoiceListener: the listener given with a posted update choice
 * (the app only passes it along).
 */
public interface PostChoiceListener {
}
