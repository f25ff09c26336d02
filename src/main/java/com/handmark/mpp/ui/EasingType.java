/*
 * Names which end of an animation BounceInterpolator bounces: start, end or both.
 */
package com.handmark.mpp.ui;

public class EasingType {
	public enum Type { IN, OUT, INOUT }
}
