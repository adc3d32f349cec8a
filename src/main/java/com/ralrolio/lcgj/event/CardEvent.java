/*
 * Immutable card event carrying one int type set at construction.
 */
package com.ralrolio.lcgj.event;

public class CardEvent {
    private int type;

    public CardEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
