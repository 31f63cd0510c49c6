/*
 * Event object that carries a fragment name string, which the setter can replace after the event
 * is created.
 */
package com.cymevio.taida.eventbus;

public class MainFragmentEvent {
    String fragName;


    public MainFragmentEvent(String fragName){
            this.fragName= fragName;
    }

    public String getFragName() {
        return fragName;
    }

    public void setFragName(String fragName) {
        this.fragName = fragName;
    }
}
