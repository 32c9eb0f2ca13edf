/*
 * Plays a brief fade on a tapped view.
 */
package vn.tormerex.game.sdk.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtils {

	/**
	 * Briefly fades the clicked view and back.
	 */
	public static void vAnimationClick(View view) {
		if (view == null) return;
		AlphaAnimation animation = new AlphaAnimation(1f, 0.5f);
		animation.setDuration(100);
		// One reverse repeat brings alpha from 0.5 back to 1, so the whole flicker lasts 200 ms.
		animation.setRepeatCount(1);
		animation.setRepeatMode(Animation.REVERSE);
		view.startAnimation(animation);
	}
}
