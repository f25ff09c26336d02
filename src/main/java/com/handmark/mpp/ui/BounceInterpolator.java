package com.handmark.mpp.ui;

import android.view.animation.Interpolator;

/**
 * Eases an animation with a bounce at its end (OUT), its start (IN) or both (INOUT).
 */
public class BounceInterpolator implements Interpolator {
	private final EasingType.Type type;

	public BounceInterpolator(EasingType.Type type) {
		this.type = type;
	}

	public float getInterpolation(float t) {
		switch (type) {
		case IN:
			return 1 - out(1 - t);
		case INOUT:
			return t < 0.5f ? (1 - out(1 - t * 2)) / 2 : out(t * 2 - 1) / 2 + 0.5f;
		default:
			return out(t);
		}
	}

	private static float out(float t) {
		if (t < 1 / 2.75f)
			return 7.5625f * t * t;
		if (t < 2 / 2.75f)
			return 7.5625f * (t -= 1.5f / 2.75f) * t + 0.75f;
		if (t < 2.5f / 2.75f)
			return 7.5625f * (t -= 2.25f / 2.75f) * t + 0.9375f;
		return 7.5625f * (t -= 2.625f / 2.75f) * t + 0.984375f;
	}
}
