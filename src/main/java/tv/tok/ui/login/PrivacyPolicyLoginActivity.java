/*
 * Shows the privacy policy and three consent checkboxes, all read from the raw resource
 * toktv_privacy, and returns the user's choice to the calling activity. Accept works only when the
 * first checkbox is checked; it returns RESULT_OK with a "privacy" extra built from the other two
 * boxes. Back returns RESULT_CANCELED, which both login activities treat as cancelling the
 * registration.
 */
package tv.tok.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.ToolbarActivity;
import tv.tok.util.IoUtils;
import tv.tok.util.StringUtils2;
import tv.tok.view.TextView;

/**
 * Privacy Policy Activity (used during the registration process)
 */
public class PrivacyPolicyLoginActivity extends ToolbarActivity
{
    private static final String logTag = AppGlobals.logTag + ".PPLoginActivity";

    /**
     * The first box is required for accepting; the other two only change the returned setting
     * string.
     */
    private CheckBox mandatoryCheckBox;
    private CheckBox sharingCheckBox;
    private CheckBox marketingCheckBox;

    // PUBLIC ---------------------------------------------------------------------------------------------------------

    public PrivacyPolicyLoginActivity()
    {
        super(R.layout.toktv_activity_login_privacy_policy);
    }

    // PROTECTED ------------------------------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (isRecreating()) {
            return;
        }

        // setup view
        setTitleRes(R.string.toktv_login_privacy_title);
        setHomeUp(true);

        mandatoryCheckBox = (CheckBox) findViewById(R.id.toktv_privacypolicy_checkbox1);
        sharingCheckBox = (CheckBox) findViewById(R.id.toktv_privacypolicy_checkbox2);
        marketingCheckBox = (CheckBox) findViewById(R.id.toktv_privacypolicy_checkbox3);

        TextView privacyPolicyField = (TextView) findViewById(R.id.toktv_privacypolicy_text);
        Button acceptBtn = (Button) findViewById(R.id.toktv_privacypolicy_accept);

        // load privacy policy content
        String strLabel1 = null;
        String strLabel2 = null;
        String strLabel3 = null;
        String strPrivacyPolicy = null;

        BufferedReader in = null;
        // In the resource, the first three lines are the checkbox labels and the remaining lines
        // form the policy body, joined with CRLF and trimmed. If the resource has fewer than three
        // lines, readLine returns null and trim throws; the error is logged, and any strings not
        // yet read stay null.
        try
        {
            in = new BufferedReader(new InputStreamReader(getResources().openRawResource(R.raw.toktv_privacy), "UTF-8"));

            // read labels
            strLabel1 = in.readLine().trim();
            strLabel2 = in.readLine().trim();
            strLabel3 = in.readLine().trim();

            // read content
            String line;
            StringBuilder collector = new StringBuilder();
            while ((line = in.readLine()) != null)
            {
                collector.append(line).append("\r\n");
            }
            strPrivacyPolicy = collector.toString().trim();
        }
        catch (Throwable th)
        {
            Log.e(logTag, "error loading privacy policy", th);
        }
        finally
        {
            IoUtils.closeReader(in);
        }
        mandatoryCheckBox.setText(StringUtils2.toDisplayText(strLabel1));
        sharingCheckBox.setText(StringUtils2.toDisplayText(strLabel2));
        marketingCheckBox.setText(StringUtils2.toDisplayText(strLabel3));
        privacyPolicyField.setText(strPrivacyPolicy);

        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Without the mandatory box the user gets a toast and stays on the screen; no
                // result is set.
                if (mandatoryCheckBox.isChecked())
                {
                    accept();
                }
                else
                {
                    Toast.makeText(AppGlobals.appContext, R.string.toktv_login_privacy_toast_mandatory, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // OVERRIDDEN ACTIVITY METHODS ------------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        // treat "back" as declining
        decline();
    }

    // PRIVATE --------------------------------------------------------------------------------------------------------

    private String buildPrivacySetting() {
        // The string always starts with "none", then adds "sharing" and "marketing" in that fixed
        // order, separated by "|". Both boxes checked give "none|sharing|marketing", only
        // marketing gives "none|marketing", and neither gives "none".
        boolean isSharing = sharingCheckBox.isChecked();
        boolean isMarketing = marketingCheckBox.isChecked();

        if (isSharing && isMarketing)
        {
            return "none|sharing|marketing";
        }
        else if (isSharing)
        {
            return "none|sharing";
        }
        else if (isMarketing)
        {
            return "none|marketing";
        }
        return "none";
    }

    private void accept()
    {
        // The result travels in the "privacy" extra, which both login activities read in
        // onActivityResult.
        Intent intent = new Intent();
        intent.putExtra("privacy", buildPrivacySetting());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void decline()
    {
        // The email screen answers RESULT_CANCELED by hiding its loader; the Facebook screen
        // finishes.
        setResult(RESULT_CANCELED);
        finish();
    }
}
