/*
 * A feedback form that collects a description, a contact email, a type from CustomSpinner, a star
 * rating and picked pictures. Submit validates the form, disables the inputs and asks the server
 * for a timestamp. If that request fails or cannot be parsed, the device clock in seconds is used
 * instead. The timestamp callback then calls finishListener, which onCreate sets to this activity,
 * and onFinished starts the actual post. Success reports an event and finishes the activity.
 * Failure re-enables the inputs through showSubmitError.
 */
package com.ralsadex.settings.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.net.core.service.connect.Callback;
import com.net.core.service.connect.ServiceConnectInstance;
import com.net.core.unit.AESUtil;
import com.net.core.unit.Base64Utils;
import com.ralsadex.settings.FeedbackTracker;
import com.ralsadex.settings.R;
import com.ralsadex.settings.base.TitleActivity;
import com.ralsadex.settings.c.ChannelUtils;
import com.ralsadex.settings.c.GalleryUtils;
import com.ralsadex.settings.c.ImageUtils;
import com.ralsadex.settings.c.PermissionUtils;
import com.ralsadex.settings.c.ToastManager;
import com.ralsadex.settings.dialog.CustomSpinner;
import com.ralsadex.settings.dialog.FeedbackRatingDialog;
import com.ralsadex.settings.network.FeedbackReporter;
import com.ralsadex.settings.network.NetworkCallbacks;
import com.ralsadex.settings.network.TimeStampInfo;
import com.ralsadex.settings.report.SettingsReportManager;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

/**
 * Feedback form with description, contact email, type, rating and pictures. Submitting first
 * fetches a server timestamp, then posts the feedback through the FinishListener hook the activity
 * registers on itself.
 */
public class FeedbackActivity extends TitleActivity implements View.OnFocusChangeListener, NetworkCallbacks.FinishListener {

    /**
     * Image inflated into the title bar by findTitleViews; it works as the submit button.
     */
    private ImageView submitView;

    private EditText descriptionEdit;
    private EditText contactEdit;
    private LinearLayout mailLayout;

    /**
     * Passed to FeedbackTracker.track after a successful submission.
     */
    private String reportTag = "";

    private RatingBar ratingBar;
    private FeedbackPictureView pictureView;
    private CustomSpinner typeSpinner;

    /**
     * Taken from the "source" extra of the launching intent, replaced by saved state or by a new
     * intent.
     */
    private String source = "";
    /**
     * Parsed reply of the latest timestamp request; fetchTimestamp reads its dataBody to choose
     * the timestamp.
     */
    private TimeStampInfo timeStampInfo;
    /**
     * The timestamp callbacks proceed only when this is non-null; onCreate sets it to this
     * activity.
     */
    private NetworkCallbacks.FinishListener finishListener;
    private RelativeLayout contentLayout;
    /**
     * Seconds, not milliseconds: either the server value or System.currentTimeMillis() / 1000,
     * e.g. 12,345,678 ms becomes 12,345.
     */
    private long timestamp;
    private int state = 0;

    @Override
    protected void bindContentViews() {
        descriptionEdit = (EditText)findViewById(R.id.et_question_descript);
        contactEdit = (EditText)findViewById(R.id.et_contact_way);
        contentLayout = (RelativeLayout)findViewById(R.id.feedback_layout_content);
        mailLayout = (LinearLayout)findViewById(R.id.linear_text_mail);

        descriptionEdit.setOnFocusChangeListener(this);
        contactEdit.setOnFocusChangeListener(this);

        ratingBar = (RatingBar) findViewById(R.id.rating_bar);

        pictureView = (FeedbackPictureView) findViewById(R.id.pic_view);

        typeSpinner = (CustomSpinner) findViewById(R.id.spinner);

        // Must run after the content views are bound because it fills submitView, which
        // initContent uses for the click listener.
        findTitleViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getStringExtra("source");
        // When the activity is recreated, the saved value replaces the intent extra, even if the
        // saved value is null.
        if(null != savedInstanceState) {
            source = savedInstanceState.getString("source");
        }
        // Without this, both timestamp callbacks skip onFinished, so no feedback is sent and the
        // form stays disabled.
        setFinishListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(null != intent){
            // Later getIntent calls, such as the success event's "source" lookup, then see the new
            // intent.
            setIntent(intent);
            source = intent.getStringExtra("source");
        }
    }

    private void findTitleViews() {
        // With a non-null root, View.inflate attaches the layout and returns titleLayout, so the
        // lookup below searches the whole title bar.
        View submitContainer = View.inflate(this, R.layout.layout_feedback_title_submit, titleLayout);
        submitView = (ImageView) submitContainer.findViewById(R.id.feedback_title_submit);
    }

    @Override
    protected void initContent() {
        setupTitleBar();

        descriptionEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toast repeats on every edit while the text has 200 or more characters; this
                // listener does not block further input.
                if(s.length() >= 200){
                    ToastManager.show(FeedbackActivity.this.getApplicationContext(), FeedbackActivity.this.getApplicationContext().getResources().getString(R.string.setting_tip_question_descript_too_much), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                setupTitleBar();
            }
        });

        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus first ends editing in both fields before they are validated and
                // disabled.
                descriptionEdit.clearFocus();
                contactEdit.clearFocus();
                if (isFormValid()) {
                    // Disabling the button and fields blocks a second submit while requests run;
                    // showSubmitError or the success handler turns them back on.
                    submitView.setEnabled(false);
                    descriptionEdit.setEnabled(false);
                    contactEdit.setEnabled(false);
                    try {
                        // Only exceptions thrown while the request is being started are caught
                        // here; reply handling happens in the callbacks.
                        fetchTimestamp();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Validation stops at the first problem, so the toast names a blank
                    // description before a bad email.
                    ToastManager.show(FeedbackActivity.this, getValidationError(), Toast.LENGTH_SHORT);
                }
            }
        });

        if (getPrefilledContact() != null) {
            contactEdit.setText(getPrefilledContact());
        }

        // rating bar
        initRatingBar();

        // pictureView
        pictureView.setAddItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked image comes back through onActivityResult with
                // GalleryUtils.REQUEST_PICK_IMAGE.
                GalleryUtils.openGallery(FeedbackActivity.this);
            }
        });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.content_feedback;
    }

    @Override
    protected int getTitleResId() {
        return R.string.setting_feedback_title;
    }

    private void setupTitleBar() {
    }

    private boolean isFormValid() {
        // The description is trimmed, so a value of only spaces such as "   " fails, while the
        // email is checked as typed.
        return descriptionEdit.getText().toString().trim().length() > 0 && isEmailValid();
    }

    /**
     * Returns "" when both checks pass; it is only called after isFormValid has failed, so one of
     * the two messages is chosen.
     */
    private String getValidationError() {
        String error = "";
        if(descriptionEdit.getText().toString().trim().isEmpty()){
            error = getResources().getString(R.string.setting_tip_empty_question_descript);
        } else if(!isEmailValid()){
            error = getResources().getString(R.string.setting_tip_email_error);
        }
        return error;
    }

    private boolean isEmailValid() {
        String email = contactEdit.getText().toString();
        // An empty field fails here without calling EmailValidator, so a contact address is always
        // required.
        if (TextUtils.isEmpty(email)) {
            return false;
        } else {
            return EmailValidator.isValid(email);
        }
    }

    private void setTimestamp(long timestamp){
        this.timestamp = timestamp;
    }
    /**
     * A GET-style call with no params; both callbacks end in the same place: set the timestamp,
     * then call finishListener.onFinished.
     */
    private void fetchTimestamp(){
        ServiceConnectInstance.getInstance(getApplicationContext()).fetchValueWithURL(
                new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if(null != finishListener){
                            // A failed timestamp request does not stop the submission; the device
                            // clock is used instead.
                            setTimestamp(System.currentTimeMillis() / 1000);
                            finishListener.onFinished();
                        }
                    }


                    @Override
                    public void onResponse(Call call, String result) throws IOException {
                        try{
                            if(TextUtils.isEmpty(result)){
                                // An empty body falls back to the device clock below.
                                throw new IOException("empty reply");
                            }
                            Log.e("dsvdfvbdsvfdbfdb", "result = " + result);
                            Gson gson = new Gson();
                            timeStampInfo = gson.fromJson(result, TimeStampInfo.class);
                            // Only status "0" with non-empty data is decrypted; any other reply
                            // leaves dataBody null, so the device clock is used below.
                            if("0".equals(timeStampInfo.status)){
                                if(!TextUtils.isEmpty(timeStampInfo.data)) {
                                    byte[] decryptByte = AESUtil.decrypt2(Base64Utils.decodeBase64(timeStampInfo.data), AESUtil.AES_DECRYPT_KEY);
                                    String rawDecryptStr = new String(decryptByte);
                                    // Everything after the last '}' is dropped. If there is no
                                    // '}', lastIndexOf returns -1, the string becomes "", and
                                    // dataBody ends up null, which also leads to the fallback.
                                    String decryptStr = rawDecryptStr.substring(0, rawDecryptStr.lastIndexOf("}") + 1);   // 去掉尾部多余字符
                                    Log.e("dsvdfvbdsvfdbfdb", "decryptStr = " + decryptStr);
                                    timeStampInfo.dataBody = gson.fromJson(decryptStr, TimeStampInfo.DataBody.class);
                                    Log.e("dsvdfvbdsvfdbfdb", "dataBody = " + timeStampInfo.dataBody);
                                }
                            }
                        }catch (Exception e){
                            Log.e("dsvdfvbdsvfdbfdb", "e = " + e);
                            e.printStackTrace();
                        }

                        Log.e("dsvdfvbdsvfdbfdb", "finishedListener = " + finishListener);
                        if(null != finishListener){
                            // The server timestamp wins when the encrypted body was decoded;
                            // otherwise the device clock in seconds is used.
                            if (timeStampInfo != null && timeStampInfo.dataBody != null) {
                                setTimestamp(timeStampInfo.dataBody.timestamp);
                            } else {
                                setTimestamp(System.currentTimeMillis() / 1000);
                            }
                            finishListener.onFinished();
                        }
                    }
                },"https://launcher-api.example/launcher-api/api/timestamp", null
        );
    }

    /**
     * UI changes are posted with runOnUiThread, and they are skipped once the activity is
     * finishing.
     */
    private void showSubmitError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    ChannelUtils.showToast(FeedbackActivity.this, R.string.setting_http_request_failed);
                    submitView.setEnabled(true);
                    descriptionEdit.setEnabled(true);
                    contactEdit.setEnabled(true);
                }
            }
        });
    }

    private void submitFeedback() {
        Log.e("FeedbackActivity", "submit: url is " + "https://launcher-api.example/launcher-api/api/feedback");
        final ServiceConnectInstance instance = ServiceConnectInstance.getInstance(this.getApplicationContext());
        String description = descriptionEdit.getText().toString();
        String contact = contactEdit.getText().toString();
        long timestamp = this.timestamp;
        String typeStr = typeSpinner.getText().toString();
        // The request fields come from FeedbackReporter; the spinner's current text is sent as the
        // type, and the rating is added below as a decimal string such as "3.5".
        HashMap<String, String> params = FeedbackReporter.buildRequestParams(this.getApplicationContext(),true,false,description,contact,timestamp,typeStr);
        params.put("rating", String.valueOf(ratingBar.getRating()));

        instance.fetchValueWithURL(new Callback() {
            // Decides, after the reply is handled, whether the activity finishes as a success or
            // shows the error.
            private boolean result = true;

            @Override
            public void onFailure(Call call, IOException e) {
                showSubmitError();
            }

            @Override
            public void onResponse(Call call, String values) throws IOException {
                Log.e("dsvdfvbdsvfdbfdb", "submit,result = " + values);
                result = true;
                try {
                    if (TextUtils.isEmpty(values)) {
                        // An empty reply returns here, before the success block, so the activity
                        // stays open and the inputs are re-enabled.
                        showSubmitError();
                        return;
                    }
                    FeedbackInfo feedbackInfo = null;
                    Gson gson = new Gson();
                    feedbackInfo = gson.fromJson(values, FeedbackInfo.class);
                    if (feedbackInfo != null) {
                        // Adding "" compares the text form of status, so a numeric 0 and a string
                        // "0" both count as success.
                        if ("0".equals(feedbackInfo.status + "")) {
                            byte[] decryptByte = AESUtil.decrypt2(Base64Utils.decodeBase64(feedbackInfo.data), AESUtil.AES_DECRYPT_KEY);
                            String decryptStr = new String(decryptByte);
                            Log.d("dev.user","decryptbyte is " + decryptStr);
                            feedbackInfo.data = decryptStr;

                            // Clears the form on success. finish below runs as well, before this
                            // runnable, so only the toast is shown unconditionally.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ChannelUtils.showToast(FeedbackActivity.this, getResources().getString(R.string.setting_thx_feedback));
                                    if (!isFinishing()) {
                                        submitView.setEnabled(true);
                                        descriptionEdit.setEnabled(true);
                                        contactEdit.setEnabled(true);
                                        descriptionEdit.setText("");
                                        contactEdit.setText("");
                                        ratingBar.setRating(0);
                                        pictureView.clearPictures();
                                    }
                                }
                            });
                        } else {
                            // A non-zero status skips the finish step at the end and leads to
                            // showSubmitError.
                            result = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isFinishing()) {
                                        ChannelUtils.showToast(FeedbackActivity.this, getResources().getString(R.string.setting_http_request_failed));
                                        submitView.setEnabled(true);
                                        descriptionEdit.setEnabled(true);
                                        contactEdit.setEnabled(true);
                                    }
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    // When parsing or decryption throws, result is true, so the code continues to
                    // the success branch and finishes the activity.
                    result = true;
                    e.printStackTrace();
                }

                if (result) {
                    Log.d("dev.user","feedback onSuccess ");
                    //统计提交反馈成功
                    SettingsReportManager.getInstance().onEvent("launcher_settings_feedback_submit_success", getIntent().getStringExtra("source"));
                    FeedbackTracker.track(reportTag);
                    finish();
                } else {
                    showSubmitError();
                }
            }
        }, "https://launcher-api.example/launcher-api/api/feedback", params);
    }

    private String getPrefilledContact() {
        return null;
    }

    public void setFinishListener(NetworkCallbacks.FinishListener listener){
        // Replaces any earlier listener; passing null stops the chain after the timestamp step.
        this.finishListener = listener;
    }
    /**
     * FinishListener hook, reached once the timestamp is set. It starts the actual submission.
     */
    @Override
    public void onFinished() {
        submitFeedback();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {}

    private void initRatingBar() {
        // Rating passed in by the caller as the float extra "rating", 0 if absent. It is set
        // before the listener is attached, so the initial value fires no event.
        float stars = getIntent().getFloatExtra("rating", 0);
        ratingBar.setRating(stars);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Log.d("dev:","feedback:"+rating+"stars");
                // fromUser is not checked, so the reset to 0 after a successful submit also logs
                // the below-four event. Any rating above 4, such as 4.5 or 5, takes the other
                // branch.
                if (rating <= 4) {
                    SettingsReportManager.getInstance().onEvent("feedback_rating_stars_less_four");
                } else {
                    if(!ChannelUtils.isAppCenter()) {
                        new FeedbackRatingDialog(FeedbackActivity.this).show();
                    }
                    SettingsReportManager.getInstance().onEvent("feedback_rating_five_stars");
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GalleryUtils.REQUEST_PICK_IMAGE) {
            // The picked image is added only for that request code with RESULT_OK, non-null data and
            // storage permission.
            if (resultCode == Activity.RESULT_OK && data != null && PermissionUtils.hasStoragePermission(this)) {

                Uri uri = data.getData();
                // The URI is resolved to a file path, which is used both for the picture item and
                // for decoding the preview.
                String path = GalleryUtils.getPathFromUri(FeedbackActivity.this, uri);

                View view = pictureView.createPictureItem(path);

                ImageView imageView = (ImageView) view.findViewById(R.id.preview_image);
                int px58 = ImageUtils.dpToPx(FeedbackActivity.this, 58);
                // The preview is decoded to fit a 58 dp square rather than at full size.
                imageView.setImageBitmap(ImageUtils.decodeSampledBitmap(path, px58, px58));

                pictureView.addPictureItem(view);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any spinner dialog still showing, so it does not outlive this activity's window.
        typeSpinner.dismissDialog();
    }
}
