/*
 * Maps progress t to 1 minus p to the power t times cos(phi t), overshooting 1 before settling.
 * Here phi = 2pi(n-1) + 1.5pi, so cos(phi) = 0 and the curve reaches exactly 1 at t = 1, and p =
 * damping^(phi/pi).
 */
package com.ralrobex.spaceplus.ui.anim;

import android.view.animation.Interpolator;

public class ElasticInterpolator implements Interpolator {

	float damping = 0.5f;
	float phase;
	float dampingPower;

	int oscillations = 1;

	public ElasticInterpolator(int oscillations, float damping) {
		setOscillations(oscillations);
		setDamping(damping);
	}

	public void setOscillations(int oscillations) {
		this.oscillations = Math.max(1, oscillations);
		phase = (float) (2.0 * Math.PI * (this.oscillations - 1) + 1.5 * Math.PI);
		dampingPower = (float) Math.pow(damping, phase / Math.PI);
	}

	public void setDamping(float damping) {
		this.damping = Math.max(0f, Math.min(1f, damping));
		dampingPower = (float) Math.pow(this.damping, phase / Math.PI);
	}

	@Override
	public float getInterpolation(float input) {
		if (input <= 0.0f) {
			return 0.0f;
		} else if (input >= 1.0f) {
			return 1.0f;
		} else {
			// Example: with n = 1 and damping 0.5, p is about 0.354, and at t = 0.5 the value is
			// about 1.42.
			return (float) (1.0 - Math.pow(dampingPower, input) * Math.cos(phase * input));
		}
	}
}
