package com.cymevio.taida.eventbus;

public class TabTextCount {

    private String title;

    public TabTextCount(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
