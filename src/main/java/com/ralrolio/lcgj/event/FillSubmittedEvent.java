/*
 * Event with no fields; its class alone carries the whole message.
 */
package com.ralrolio.lcgj.event;

public class FillSubmittedEvent {
}
