/*
 * Shows an about screen whose text embeds two tappable, coloured, non-underlined phrases. Each
 * phrase opens PrivacyWebviewActivity with its title and a bundled asset page passed as extras.
 * The screen also has a contact line and a back button that finishes. onCreate sets the layout
 * before both init methods because they look their views up by id.
 */
package com.obdarel.filemanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarel.filemanager.R;

public class WeatherAboutActivity extends AppCompatActivity{

    private TextView privacyText;

    private TextView mailText;

    /**
     * Intent extra keys used for the title and URL that each clickable phrase sends.
     */
    public static String EXTRA_URL_KEY = "urlkey";

    public static String EXTRA_TITLE_KEY = "titleKey";

    /**
     * Both pages are loaded from the app's assets folder, not from the network.
     */
    public String privacyPolicyUrl = "file:///android_asset/privacyhtml/privacy_policy_html/agile-privacy-policy.htm";

    public String termsUrl = "file:///android_asset/privacyhtml/terms_html/privacy_text_html.html";

    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_weather_about);
        initBackButton();
        initPrivacyText();
    }

    private void initPrivacyText(){
        privacyText = (TextView) findViewById(R.id.privacy_str_tv);
        String text = this.getString(R.string.informed_content_1);
        final String termsOfUse = this.getString(R.string.pps_terms_of_use);
        final String privacyPolicy = this.getString(R.string.privacy_policy);

        // The template is expected to hold two placeholders, filled with the terms phrase and then
        // the policy phrase.
        String noUrlText = String.format(text, termsOfUse, privacyPolicy);
        SpannableString s = new SpannableString(noUrlText);
        // The first '%' in the raw template is where the terms phrase starts once formatted.
        // Example: for "Read %1$s and %2$s." with "Terms", the index is 5.
        int termsOfUseIndex = text.indexOf("%");
        // Formatting with '%' as the second argument puts a lone '%' where the policy phrase will
        // start, after the terms phrase has shifted it. In the example, "Read Terms and %." gives
        // 15, which is where "Policy" begins.
        int privacyPolicyIndex = String.format(text, termsOfUse, "%").lastIndexOf("%");


        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(WeatherAboutActivity.this,PrivacyWebviewActivity.class);
                intent.putExtra(EXTRA_TITLE_KEY,termsOfUse);
                intent.putExtra(EXTRA_URL_KEY,termsUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_right_in,R.anim.activity_left_out);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Turns off the underline that ClickableSpan draws by default.
                ds.setUnderlineText(false);
            }
          }, termsOfUseIndex, termsOfUseIndex+termsOfUse.length(),
                  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        s.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(WeatherAboutActivity.this,PrivacyWebviewActivity.class);
                intent.putExtra(EXTRA_TITLE_KEY,privacyPolicy);
                intent.putExtra(EXTRA_URL_KEY,privacyPolicyUrl);
                startActivity(intent);
                overridePendingTransition(R.anim.activity_right_in,R.anim.activity_left_out);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, privacyPolicyIndex, privacyPolicyIndex+privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);



            // Colours the same two ranges the click spans cover, so the text that can be tapped is
            // the text that looks different.
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.unitSelectedColor)), termsOfUseIndex,
                    termsOfUseIndex + termsOfUse.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.unitSelectedColor)), privacyPolicyIndex,
                    privacyPolicyIndex + privacyPolicy.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);



        privacyText.setText(s);
        // LinkMovementMethod is what makes the ClickableSpans respond to taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        mailText =(TextView) findViewById(R.id.mail_tv);
        String contactUsTextFormat = getString(R.string.pps_contact_us_send_email_1);
        // The contact address fills the single placeholder in the localized sentence.
        String mail= String.format(contactUsTextFormat, "contact@example.com");
        mailText.setText(mail);
    }

    private void initBackButton(){
          backButton = (ImageView)findViewById(R.id.widget_custom_iv_back);
          // Back simply finishes, with no transition override.
          backButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  finish();
              }
          });
    }
}
