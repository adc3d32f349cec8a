/*
 * Immutable event carrying one int state for the card list.
 */
package com.ralrolio.lcgj.eventbusc;

public class UpdateCardList {
    private int state;

    public UpdateCardList(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
