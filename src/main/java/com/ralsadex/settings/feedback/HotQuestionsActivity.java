package com.ralsadex.settings.feedback;

import android.widget.ExpandableListView;

import com.net.core.service.config.ServiceRemoteConfigInstance;
import com.ralsadex.settings.R;
import com.ralsadex.settings.base.TitleActivity;
import com.ralsadex.settings.c.ChannelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows hot questions as an expandable list of titles and answers.
 */
public class HotQuestionsActivity extends TitleActivity {

    private ExpandableListView expandListView;

    @Override
    protected void bindContentViews() {
        expandListView = (ExpandableListView) findViewById(R.id.expand_list_view);
    }

    @Override
    protected void initContent() {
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
        ServiceRemoteConfigInstance.getInstance(this).getString(key);
        FeedbackQuestionsAdapter adapter = new FeedbackQuestionsAdapter(this);
        // Both lists passed here are empty, so getGroupCount is 0 and the list shows no groups.
        adapter.setData(questionTitle, questionContent);
        expandListView.setAdapter(adapter);
    }

    /**
     * Returns the same key whatever the channel or project.
     */
    private String getRemoteConfigKey() {
        ChannelUtils.getChannelKey();
        ChannelUtils.getProject();
        return "tct_google_hot_questions";
    }
}
