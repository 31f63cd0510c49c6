/*
 * Event object that carries one message string, set once in the constructor.
 */
package com.cymevio.taida.eventbus;

public class CompetitionDataChangeEvent {

    private String mMsg;

    public CompetitionDataChangeEvent(String msg) {
        mMsg = msg;
    }

    public String getMsg() {
        return mMsg;
    }
}
