/*
 * A full-screen rating prompt that shows a rounded feedback image with a close button and an ok
 * button. Close dismisses the dialog. Ok opens the store unless ChannelUtils reports the
 * app-center channel. Layout inflation and window setup come from FullScreenDialog, which calls
 * getLayoutId and then initViews.
 */
package com.ralsadex.settings.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralsadex.settings.R;
import com.ralsadex.settings.c.ChannelUtils;
import com.ralsadex.settings.c.ImageUtils;

public class FeedbackRatingDialog extends FullScreenDialog {

    public FeedbackRatingDialog(Context context) {
        super(context);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_feedback_rating;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        initImage();

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In the app-center channel this button does nothing, and in neither case does it
                // dismiss the dialog.
                if(!ChannelUtils.isAppCenter()) {
                    ChannelUtils.openStore(getContext());
                }
            }
        });
    }

    /**
     * The drawable is turned into a bitmap, and its corners are rounded with a radius of 2 dp
     * converted to pixels for the current screen.
     */
    private void initImage() {
        ImageView imageView = (ImageView) findViewById(R.id.feedback_img);
        imageView.setImageBitmap(ImageUtils.roundCorners(ImageUtils.drawableToBitmap(getContext().getResources().getDrawable(R.drawable.ic_feedback)),
                ImageUtils.dpToPx(getContext(), 2)));
    }
}
