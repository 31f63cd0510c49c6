package com.cymevio.taida.util.wheel;

/**
 * Wheel changed listener interface. {@link #onChanged(WheelView, int, int)} method is called
 * whenever current wheel positions is changed: Wheel View is scrolled
 */
public interface OnWheelChangedListener {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
