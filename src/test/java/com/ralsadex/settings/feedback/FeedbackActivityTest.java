/*
 * Drives FeedbackActivity against a local FeedbackServer. Each test fills the description,
 * contact, issue type and rating, presses submit, and checks what the server received and which
 * toast appeared. setUp calls LauncherSetting.init and creates the server before building the
 * activity, so requests reach it; tearDown closes the server, which restores the host property.
 * Replies arrive asynchronously, so await polls a condition while idling the main looper.
 */
package com.ralsadex.settings.feedback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.ralsadex.settings.LauncherSetting;
import com.ralsadex.settings.R;
import com.ralsadex.settings.dialog.FeedbackRatingDialog;
import com.ralsadex.settings.network.FeedbackServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.ralrobex.spaceplus.app.SpaceApplication.class)
public class FeedbackActivityTest {
    private FeedbackServer server;
    private FeedbackActivity activity;
    private EditText description;
    private EditText contact;
    private View submit;

    @Before
    public void setUp() throws Exception {
        LauncherSetting.init(RuntimeEnvironment.getApplication());
        server = new FeedbackServer();
        activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        description = (EditText) activity.findViewById(R.id.et_question_descript);
        contact = (EditText) activity.findViewById(R.id.et_contact_way);
        submit = activity.findViewById(R.id.feedback_title_submit);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void sendsSignedFeedbackAndThanks() throws Exception {
        description.setText("Files vanish after rename");
        contact.setText("me@example.com");
        // Clicking the spinner opens a dialog listing issue types; idle lets the list lay out its
        // rows before getChildAt(1) is read, and position 1 is the type asserted below.
        activity.findViewById(R.id.spinner).performClick();
        ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        shadowOf(Looper.getMainLooper()).idle();
        types.performItemClick(types.getChildAt(1), 1, 1);
        ((RatingBar) activity.findViewById(R.id.rating_bar)).setRating(3);

        submit.performClick();
        // The activity finishing is the sign that the send succeeded; only then is received()
        // read.
        await(() -> activity.isFinishing());
        Map<String, String> sent = server.received().get(0);
        assertEquals("Files vanish after rename", sent.get("description"));
        assertEquals("me@example.com", sent.get("contact"));
        assertEquals("Files not shown", sent.get("issueType"));
        // The rating is sent as a float string, so 3 arrives as "3.0".
        assertEquals("3.0", sent.get("rating"));
        assertEquals(0, server.rejected());
        await(() -> "Thank you for your feedback".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void refusesBlankDescriptionAndBadEmail() {
        // A description of only spaces counts as blank.
        description.setText("   ");
        contact.setText("me@example.com");
        submit.performClick();
        assertEquals("Please describe the problem", ShadowToast.getTextOfLatestToast());

        description.setText("Crash on start");
        // An address with no dot after the @ is refused before anything is sent.
        contact.setText("me@example");
        submit.performClick();
        assertEquals("Please enter a valid e-mail address", ShadowToast.getTextOfLatestToast());
        // A refused submit leaves the form editable.
        assertTrue(submit.isEnabled() && description.isEnabled());
    }

    @Test
    public void failedOrEmptyReplyReEnablesForm() throws Exception {
        description.setText("Crash on start");
        contact.setText("me@example.com");
        // Both codes set through failWith must end in the failure toast and a re-enabled form, and
        // the activity must stay open.
        for (int code : new int[] {500, 200}) {
            server.failWith = code;
            // Without the reset, the await could match the toast left by the previous turn.
            ShadowToast.reset();
            submit.performClick();
            // The form is disabled while a request is in flight.
            assertFalse(contact.isEnabled());
            await(() -> "Request failed, please try again later".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(submit.isEnabled() && description.isEnabled() && contact.isEnabled());
            assertFalse(activity.isFinishing());
        }
        // Neither failed reply is counted among the received submissions.
        assertTrue(server.received().isEmpty());
    }

    @Test
    public void fiveStarsOpensRateOnStoreDialog() {
        ((RatingBar) activity.findViewById(R.id.rating_bar)).setRating(5);
        // Setting five stars alone opens FeedbackRatingDialog. Its ok button opens the web Play
        // page because no market app resolves, and close dismisses it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FeedbackRatingDialog);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ok).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=com.obdarel.filemanager",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    /**
     * Polls every 20 ms for up to 10 s and idles the main looper on each turn, so posted callbacks
     * such as toasts and finish can run; it fails with "timed out".
     */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
