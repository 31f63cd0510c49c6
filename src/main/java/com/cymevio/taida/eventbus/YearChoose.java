/*
 * Field-less marker event; its type alone is the signal.
 */
package com.cymevio.taida.eventbus;

public class YearChoose {
}
