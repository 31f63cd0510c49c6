package com.cymevio.taida.util.wheel;

/**
 * Wheel clicked listener interface.
 */
public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
