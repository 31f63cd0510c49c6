/*
 * Declares an empty class with no fields or methods.
 */
package com.cymevio.taida.ui.adapter.competition;

public class TestActivity
{
}
