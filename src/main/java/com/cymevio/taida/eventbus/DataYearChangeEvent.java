/*
 * Event object that carries a type string, fixed when the event is created.
 */
package com.cymevio.taida.eventbus;

public class DataYearChangeEvent {

    String type;


    public DataYearChangeEvent(String type){
            this.type = type;
    }

    public String getType() {
        return type;
    }
}
