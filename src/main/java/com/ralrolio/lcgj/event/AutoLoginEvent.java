/*
 * Immutable auto sign-in event carrying one int type code.
 */
package com.ralrolio.lcgj.event;

public class AutoLoginEvent {
    private int type;

    public AutoLoginEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
