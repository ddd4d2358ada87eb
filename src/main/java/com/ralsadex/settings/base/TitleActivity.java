/*
 * Base activity that places a subclass layout under a shared title bar. onCreate inflates the
 * title layout, fills its stub with getContentLayoutId, looks up the title views and calls
 * bindContentViews, then calls initContent and styles the title bar. Subclasses can override the
 * title text, the bar color and the back action.
 */
package com.ralsadex.settings.base;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.settings.R;

public abstract class TitleActivity extends Activity {
    public LinearLayout titleLayout;
    private TextView titleText;
    private LinearLayout titleBack;
    private ImageView backIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_title);
        initContentView();
        findTitleViews();
        setupTitleBar();

    }

    private void initContentView() {
        ViewStub contentStub = (ViewStub) findViewById(R.id.viewstub_content);
        contentStub.setLayoutResource(getContentLayoutId());
        // The content must be inflated before bindContentViews runs, so that subclass view ids can
        // be found.
        contentStub.inflate();
    }

    private void findTitleViews() {
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        titleText = (TextView) findViewById(R.id.tv_title);
        titleBack = (LinearLayout) findViewById(R.id.title_back);
        backIcon = (ImageView) findViewById(R.id.back_icon);
        bindContentViews();
    }

    private void setupTitleBar() {
        initContent();
        // getColor takes a color resource id, so getTitleBarColor must return an R.color id, not
        // an ARGB value.
        titleLayout.setBackgroundColor(getResources().getColor(getTitleBarColor()));
        // 0 is never a valid resource id and leaves the layout's own title text in place.
        if (getTitleResId() != 0) {
            titleText.setText(getResources().getText(getTitleResId()));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    protected void goBack() {
        finish();
    }

    protected int getTitleResId() {
        return 0;
    }

    protected int getTitleBarColor() {
        return R.color.primary_new;
    }

    protected abstract int getContentLayoutId();

    protected abstract void initContent();

    protected abstract void bindContentViews();

}
