/*
 * Event object that carries one message string, set once at construction.
 */
package com.cymevio.taida.eventbus;

public class DateDialogEvent {

    private String mMsg;

    public DateDialogEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
