package com.transitionseverywhere;

import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionSet;

public class a_2 extends TransitionSet{

    public a_2() {
        b();
    }

    private void b() {
        setOrdering(ORDERING_SEQUENTIAL);
        // Chain order is kept: fade out, then change bounds, then fade in.
        addTransition(new Fade(Fade.OUT))
                .addTransition(new ChangeBounds())
                .addTransition(new Fade(Fade.IN));
    }
}
