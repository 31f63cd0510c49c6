/*
 * Declares an activity that adds nothing to BaseFragmentActivity.
 */
package com.cymevio.taida.ui;

import com.cymevio.taida.ui.common.BaseFragmentActivity;

public class TestActivity extends BaseFragmentActivity  {
}
