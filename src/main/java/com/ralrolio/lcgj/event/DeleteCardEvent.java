/*
 * Immutable event carrying the list position of the card to delete.
 */
package com.ralrolio.lcgj.event;

public class DeleteCardEvent {
    private int position;

    public DeleteCardEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
