/*
 * Checks that HotQuestionsActivity builds its expandable list from the JSON array stored under
 * tct_google_hot_questions in the remote_config preferences. Each entry becomes one group titled
 * by its question, with the answer as child 0.
 */
package com.ralsadex.settings.feedback;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.ralsadex.settings.LauncherSetting;
import com.ralsadex.settings.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotQuestionsActivityTest {

    @Test
    public void listsQuestionsOfRemoteConfigValue() {
        Context app = RuntimeEnvironment.getApplication();
        // init runs and the preference is written before the activity is built, because the list
        // is read while the activity sets up.
        LauncherSetting.init(app);
        app.getSharedPreferences("remote_config", Context.MODE_PRIVATE).edit().putString("tct_google_hot_questions",
                "[{\"question\":\"Where are my photos?\",\"answer\":\"Under Images.\"},{\"question\":\"Is it free?\",\"answer\":\"Yes.\"}]").commit();
        HotQuestionsActivity activity = Robolectric.buildActivity(HotQuestionsActivity.class).setup().get();
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.expand_list_view)).getExpandableListAdapter();
        // Two array entries give two groups: group 1 is the second question, and child 0 of group
        // 0 is the first answer.
        assertEquals(2, adapter.getGroupCount());
        assertEquals("Is it free?", adapter.getGroup(1));
        assertEquals("Under Images.", adapter.getChild(0, 0));
    }
}
