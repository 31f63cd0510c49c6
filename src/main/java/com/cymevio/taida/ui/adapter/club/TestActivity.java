/*
 * Declares an empty public class with no fields or methods.
 */
package com.cymevio.taida.ui.adapter.club;

public class TestActivity {
}
