/*
 * Hosts PermissionFragment in a bare Activity and checks which of its views are visible before and
 * after a denial is recorded, and that its buttons reach the host.
 * PermissionUtil.setSecondRequestPermission must be called before show, because the fragment's
 * state is read when it is added. Host records the id of the last view whose click reached it as
 * OnClickListener, so the test can tell which button was forwarded.
 */
package com.obdarel.filemanager.fragment;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;

import com.obdarel.filemanager.R;
import com.obdarel.filemanager.utils.PermissionUtil;
import com.ralrobex.spaceplus.app.SpaceApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = SpaceApplication.class)
public class PermissionFragmentTest {

    public static class Host extends Activity implements View.OnClickListener {
        int clicked;

        @Override
        public void onClick(View v) {
            clicked = v.getId();
        }
    }

    /**
     * Set by each call to show and read afterwards for click or finishing state.
     */
    Host host;

    View show() {
        host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow adds the fragment synchronously, so its views exist when findViewById runs.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, new PermissionFragment()).commitNow();
        return host.findViewById(android.R.id.content);
    }

    /**
     * Returns the visibility of the view with that id; a missing id makes this throw.
     */
    static int shown(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    @Test
    public void firstRequestShowsWelcomeOnly() {
        View root = show();
        assertEquals(View.VISIBLE, shown(root, R.id.permission_welcome_title));
        assertEquals(View.GONE, shown(root, R.id.permission_deny_title));
        assertEquals(View.GONE, shown(root, R.id.permission_deny_content));
        assertEquals(View.GONE, shown(root, R.id.permission_option_btn_container));
    }

    @Test
    public void afterADenialShowsDeniedStateAndSettingsGoToHost() {
        // Records an earlier request, so the fragment opens in its denied state.
        PermissionUtil.setSecondRequestPermission(RuntimeEnvironment.getApplication());
        View root = show();
        assertEquals(View.GONE, shown(root, R.id.permission_welcome_title));
        assertEquals(View.VISIBLE, shown(root, R.id.permission_deny_title));
        assertEquals(View.VISIBLE, shown(root, R.id.permission_deny_content));
        assertEquals(View.VISIBLE, shown(root, R.id.permission_option_btn_container));
        root.findViewById(R.id.permission_setting_layout).performClick();
        // The settings click is forwarded to the host, which stores the view's id.
        assertEquals(R.id.permission_setting_layout, host.clicked);
    }

    @Test
    public void exitFinishesHost() {
        // The denial is recorded first so the fragment shows its denied state, as in the test
        // above.
        PermissionUtil.setSecondRequestPermission(RuntimeEnvironment.getApplication());
        show().findViewById(R.id.permission_setting_exit).performClick();
        assertTrue(host.isFinishing());
    }
}
