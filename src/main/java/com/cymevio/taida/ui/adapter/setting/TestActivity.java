/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.cymevio.taida.ui.adapter.setting;

public class TestActivity {
}
