package tv.tok.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * FrameLayout holding an inflated layout, which tells a listener when its pressed state changes.
 */
public class PressableFrameLayout extends FrameLayout {

	public interface PressListener {
		void onPressedChanged(View view, boolean pressed);
	}

	private PressListener pressListener;

	public PressableFrameLayout(Activity activity, int layoutRes) {
		super(activity);
		LayoutInflater.from(activity).inflate(layoutRes, this, true);
	}

	public void setOnPressedListener(PressListener pressListener) {
		this.pressListener = pressListener;
	}

	/**
	 * The listener is called only on a real change, with this layout as the view.
	 */
	@Override
	public void setPressed(boolean pressed) {
		boolean changed = pressed != isPressed();
		super.setPressed(pressed);
		if (changed && pressListener != null) {
			pressListener.onPressedChanged(this, pressed);
		}
	}
}
