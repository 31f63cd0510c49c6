/*
 * Event object that carries a single notice string, fixed at construction.
 */
package com.cymevio.taida.eventbus;

public class AtRoReplyEvent {
    private String notice;

    public AtRoReplyEvent(String notice) {
        this.notice = notice;
    }

    public String getNotice() {
        return notice;
    }
}
