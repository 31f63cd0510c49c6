/*
 * Declares an empty class with no fields or methods.
 */
package com.cymevio.taida.ui.adapter.news;

public class TestActivity {
}
