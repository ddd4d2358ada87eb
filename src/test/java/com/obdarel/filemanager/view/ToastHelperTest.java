/*
 * Checks that ToastHelper shows text as a short toast and, on the next call, puts the new text
 * into the same Toast object.
 */
package com.obdarel.filemanager.view;

import static org.junit.Assert.*;

import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToastHelperTest {

    @Test
    public void showsTextAndReusesOneToastForNewText() {
        ToastHelper helper = new ToastHelper(RuntimeEnvironment.getApplication());
        helper.showText("first");
        Toast first = ShadowToast.getLatestToast();
        assertEquals("first", ShadowToast.getTextOfLatestToast());
        helper.showText("second");
        // assertSame proves the helper keeps one Toast and reuses it; creating a new toast per
        // call would fail here even though the text matches.
        assertSame(first, ShadowToast.getLatestToast());
        assertEquals("second", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, first.getDuration());
    }
}
