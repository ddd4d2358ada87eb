/*
 * Checks ElasticInterpolator at its endpoints, its clamping of input outside 0 to 1, a midpoint
 * value against a closed form, and its clamping of a damping value above 1.
 */
package com.ralrobex.spaceplus.ui.anim;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElasticInterpolatorTest {

    @Test
    public void startsAtZeroEndsAtOneAndOvershootsInBetween() {
        ElasticInterpolator in = new ElasticInterpolator(1, 0.5f);
        assertEquals(0f, in.getInterpolation(0f), 0f);
        assertEquals(1f, in.getInterpolation(1f), 0f);
        // Input below 0 returns the start value 0, and input above 1 returns the end value 1.
        assertEquals(0f, in.getInterpolation(-2f), 0f);
        assertEquals(1f, in.getInterpolation(3f), 0f);
        // just below 1 the curve lands on 1 (cos(1.5*pi) = 0)
        assertEquals(1f, in.getInterpolation(0.9999f), 1e-3f);
        // 0.5: 1 - (0.5^1.5)^0.5 * cos(0.75*pi) ≈ 1.4204
        double expected = 1.0 - Math.pow(Math.pow(0.5, 1.5), 0.5) * Math.cos(0.75 * Math.PI);
        // 0.5^1.5 ≈ 0.3536, whose square root is ≈ 0.5946; multiplied by cos(0.75π) ≈ −0.7071 that
        // gives ≈ −0.4204, so the result is ≈ 1.4204.
        assertEquals(expected, in.getInterpolation(0.5f), 1e-4);
        assertTrue(in.getInterpolation(0.5f) > 1.4f);
        // damping above 1 is clamped to 1: 1 - cos(0.75*pi)
        assertEquals(1 + Math.sqrt(0.5), new ElasticInterpolator(1, 5f).getInterpolation(0.5f), 1e-4);
    }
}
