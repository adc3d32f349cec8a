/*
 * Event with no fields; its class alone signals that navigation is done.
 */
package com.ralrolio.lcgj.event;

public class NavigationDoneEvent {
}
