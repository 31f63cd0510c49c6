package com.elrario.sdk.parser.model;

import java.io.Serializable;

//
// A topic of a DVR or live TV programme, with the time it is on air.
//

public class Topic implements Serializable {
    private String name;
    private String time;

    public String getName() {
        return this.name;
    }

    public String getTime() {
        return this.time;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
