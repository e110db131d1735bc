/*
 * Empty marker event type; it carries no data and has no members.
 */
package com.braravik.salesplus.events;

public class RefreshEvent {

}
