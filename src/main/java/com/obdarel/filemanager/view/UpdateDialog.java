/*
 * Dialog that offers an update. The update button reports an analytics event, calls
 * openGooglePlayRate with the application context and dismisses the dialog; the later button
 * reports its own event and dismisses. It also builds a privacy line in which the policy name is
 * italic, underlined, coloured and clickable. Tapping the name opens the privacy SDK's about page
 * for the activity given through setActivity and that activity's country. The click handler reads
 * the activity field when the link is tapped, not when the dialog is built.
 */
package com.obdarel.filemanager.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrobex.spaceplus.util.analytics.AnalyticsEvents;
import com.obdarel.filemanager.FileManagerApplication;
import com.obdarel.filemanager.R;
import com.obdarel.filemanager.utils.CommonUtil;
import com.obdarel.filemanager.utils.OpenThirdPartyActivityUtils;
import com.ralsadex.faext.PrivacyPolicySDK;

public class UpdateDialog extends Dialog {

	private Button updateButton, laterButton;
	private OnUpdateListener listener;
	private Activity activity;

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setListener(OnUpdateListener listener) {
		this.listener = listener;
	}

	public UpdateDialog(Context context) {
		super(context, R.style.mainpage_dialog_toast);
	}

	/**
	 * setContentView must come before initViews, which looks up views, and initViews before
	 * bindClicks, which uses the buttons it finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainpage_dialog);
		// Only touches outside the dialog are disabled here; the back key is not changed.
		setCanceledOnTouchOutside(false);
		initViews();
		bindClicks();
	}

	private void bindClicks() {
		updateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsEvents.reportEvent(AnalyticsEvents.upgradePopupUpdatePv);
				// The application context is passed rather than the dialog's own context.
				OpenThirdPartyActivityUtils.openGooglePlayRate(FileManagerApplication.getAppContext());
				dismiss();

			}
		});
		laterButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AnalyticsEvents.reportEvent(AnalyticsEvents.upgradePopupUplaterPv);
				dismiss();

			}
		});
	}

	private void initViews() {
		updateButton = (Button) findViewById(R.id.btn_update);
		laterButton = (Button) findViewById(R.id.btn_later);

		TextView private_text = (TextView) findViewById(R.id.tv_private_text);
		Resources resources = FileManagerApplication.getAppContext().getResources();
		// link
		String privacyText = getContext().getResources().getString(R.string.main_recommend_read_privacy);
		String policyText = getContext().getResources().getString(R.string.main_setting_phone_privacy);
		// privacyText is a format string that receives policyText. The formatted result must
		// contain policyText, because indexOf returns -1 otherwise and substring(0, -1) throws. If
		// the result is "Read the Privacy Policy now", then beginIndex is 9, endIndex is 23 and
		// the three parts are "Read the ", "Privacy Policy" and " now".
		String initialText = String.format(privacyText, policyText);
		int beginIndex = initialText.indexOf(policyText);
		int endIndex = beginIndex + policyText.length();
		String firstPart = initialText.substring(0, beginIndex);
		String policyPart = initialText.substring(beginIndex, endIndex);
		String lastPart = initialText.substring(endIndex, initialText.length());
		SpannableStringBuilder styledText = new SpannableStringBuilder(firstPart);
		SpannableString styledPolicy = new SpannableString(policyPart);
		// Each span covers only the policy part, and SPAN_EXCLUSIVE_EXCLUSIVE stops lastPart,
		// appended later, from taking on these styles.
		styledPolicy.setSpan(new StyleSpan(Typeface.ITALIC), 0, styledPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledPolicy.setSpan(new UnderlineSpan(), 0, styledPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		styledPolicy.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				PrivacyPolicySDK.getInstance().openAbout(UpdateDialog.this.activity,
						CommonUtil.getCountry(UpdateDialog.this.activity));
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				super.updateDrawState(ds);
			}
		}, 0, styledPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledPolicy.setSpan(new ForegroundColorSpan(resources.getColor(R.color.main_update_privacy)), 0,
				styledPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		styledText.append(styledPolicy);
		styledText.append(lastPart);
		private_text.setText(styledText);
		// Without LinkMovementMethod the TextView never delivers taps to the ClickableSpan.
		private_text.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public interface OnUpdateListener {
	}

}
