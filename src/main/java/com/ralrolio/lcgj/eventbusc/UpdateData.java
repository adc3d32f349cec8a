/*
 * Immutable event carrying one int state fixed at creation.
 */
package com.ralrolio.lcgj.eventbusc;

public class UpdateData {
    private int state;

    public UpdateData(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
