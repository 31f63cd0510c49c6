/*
 * Declares an empty class with no members or behavior.
 */
package com.cymevio.taida.ui.activity.register;

public class TestActivity {}
