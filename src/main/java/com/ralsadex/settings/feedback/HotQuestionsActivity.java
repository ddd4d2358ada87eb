/*
 * A screen that lists frequently asked questions as an expandable list. It reads a remote-config
 * string, turns each JSON element into a question title with a single answer as its only child,
 * and hands both lists to FeedbackQuestionsAdapter. Parsing stops at the first JSON error, and
 * whatever was read up to that point is still shown.
 */
package com.ralsadex.settings.feedback;

import android.widget.ExpandableListView;

import com.net.core.service.config.ServiceRemoteConfigInstance;
import com.ralsadex.settings.R;
import com.ralsadex.settings.base.TitleActivity;
import com.ralsadex.settings.c.ChannelUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HotQuestionsActivity extends TitleActivity {

    private ExpandableListView expandListView;

    @Override
    protected void bindContentViews() {
        expandListView = (ExpandableListView) findViewById(R.id.expand_list_view);
    }

    @Override
    protected void initContent() {
        // bindContentViews must have run first, because loadQuestions uses expandListView.
        loadQuestions();
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_hotquestions;
    }

    private void loadQuestions() {
        String key = getRemoteConfigKey();

        List<String> questionTitle;
        List<List<String>> questionContent;
        questionTitle = new ArrayList<String>();
        questionContent = new ArrayList<List<String>>();
        String questions = ServiceRemoteConfigInstance.getInstance(this).getString(key);
        // The value is a JSON array of {"question":..,"answer":..}; an empty or bad value shows no groups.
        try {
            JSONArray items = new JSONArray(questions);
            // The title is added before the answer is read. If element 2 has no "answer", its
            // title is kept with no child list, and the adapter's count guard shows it with 0
            // children.
            for (int i = 0; i < items.length(); i++) {
                questionTitle.add(items.getJSONObject(i).getString("question"));
                // Each answer is wrapped in a one-element list, so every group has at most one
                // child row.
                questionContent.add(Collections.singletonList(items.getJSONObject(i).getString("answer")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        FeedbackQuestionsAdapter adapter = new FeedbackQuestionsAdapter(this);
        adapter.setData(questionTitle, questionContent);
        expandListView.setAdapter(adapter);
    }

    /**
     * The key returned is the constant below, and the two ChannelUtils calls do not change it.
     */
    private String getRemoteConfigKey() {
        ChannelUtils.getChannelKey();
        ChannelUtils.getProject();
        return "tct_google_hot_questions";
    }
}
