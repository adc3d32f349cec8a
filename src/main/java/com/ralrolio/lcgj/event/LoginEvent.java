/*
 * Immutable sign-in event carrying one int type set once.
 */
package com.ralrolio.lcgj.event;

public class LoginEvent {
    private int type;

    public LoginEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
