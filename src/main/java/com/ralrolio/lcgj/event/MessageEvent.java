/*
 * Immutable event carrying one string message fixed at construction; compare it with equals, not
 * ==.
 */
package com.ralrolio.lcgj.event;

/**
 * "startPush" after the splash, "clearPush" when an auto sign-in fails.
 */
public class MessageEvent {
    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
