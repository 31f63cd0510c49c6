/*
 * Pairs an int type tag with an untyped payload object.
 */
package com.cymevio.taida.entity.home;

public class BaseDatas {
    public int type;
    public Object o;
}
