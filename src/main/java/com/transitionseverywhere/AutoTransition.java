/*
 * Builds a transition set once, in the constructor, that runs its three child transitions one
 * after another, so bounds change only after removed views have faded out.
 */
package com.transitionseverywhere;

import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionSet;

public class AutoTransition extends TransitionSet{

    public AutoTransition() {
        init();
    }

    private void init() {
        // Sequential ordering is what makes the chain order matter. With the set's default
        // together ordering, all three transitions would run at the same time.
        setOrdering(ORDERING_SEQUENTIAL);
        // Chain order is kept: fade out, then change bounds, then fade in.
        addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(Fade.IN));
    }
}
