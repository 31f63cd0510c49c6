/*
 * Event object that carries a single int value, set at construction.
 */
package com.cymevio.taida.eventbus;

public class IntagralEvent {

    private int mMsg;

    public IntagralEvent(int msg) {
        mMsg = msg;
    }

    public int getMsg() {
        return mMsg;
    }
}
