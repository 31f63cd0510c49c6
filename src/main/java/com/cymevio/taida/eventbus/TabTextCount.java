package com.cymevio.taida.eventbus;

public class TabTextCount {

    private int type;
    private String title;

    public TabTextCount(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
