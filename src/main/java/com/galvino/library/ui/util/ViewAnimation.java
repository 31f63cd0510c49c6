/*
 * Shows or hides a view with an animation resource loaded through Library.context, and returns
 * early when the view already has the wanted state. The new visibility is applied only when the
 * animation ends, so a view being hidden stays drawn while its exit animation plays.
 */
package com.galvino.library.ui.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.galvino.library.Library;

public class ViewAnimation {

	/**
	 * A true status plays anivId1 and ends VISIBLE. A false status plays anivId2 and ends GONE.
	 */
	public static void changeViewVorG(final View view,int anivId1, int anivId2,
			boolean status) {
		if (status == true) {

			if (view.getVisibility() == View.VISIBLE) {
				return;
			}
		} else {

			// INVISIBLE counts as already hidden, so such a view is never switched to GONE here.
			if (view.getVisibility() == View.GONE
					|| view.getVisibility() == View.INVISIBLE) {
				return;
			}
		}

		final int visibility = status == true ? View.VISIBLE : View.GONE;

		anivId1 = status == true ? anivId1 : anivId2;

		Animation anim = AnimationUtils.loadAnimation(Library.context, anivId1);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				view.setVisibility(visibility);
			}
		});
		view.startAnimation(anim);
	}
}
