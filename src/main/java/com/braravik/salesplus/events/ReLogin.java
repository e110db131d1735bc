/*
 * Empty marker event, posted on EventBus when a list response carries scode "1".
 */
package com.braravik.salesplus.events;

public class ReLogin {

}
