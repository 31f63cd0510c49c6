/*
 * Event object that exposes an address, a phone, a user name and an empty flag as public mutable
 * fields.
 */
package com.cymevio.taida.eventbus;

public class MallOrderAddressEvent {
    public String Address;
    public String tell;
    public String username;
    /**
     * The constructor always overwrites this default with its own argument.
     */
    public boolean empty = false;


    public MallOrderAddressEvent(String address, String tell, String username, boolean empty) {
        this.Address = address;
        this.tell = tell;
        this.username = username;
        this.empty = empty;
    }
}
