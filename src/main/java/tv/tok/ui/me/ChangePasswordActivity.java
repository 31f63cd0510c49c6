/*
 * Lets the user type a new password twice and submits it through UserSession.changePassword,
 * reporting RESULT_OK to the caller on success. Two PasswordWatcher instances, one per field, run
 * the same check on both fields and enable the done button only while the fields match and hold at
 * least 6 characters. Back, whether from the toolbar or the device key, finishes with
 * RESULT_CANCELED. A failed change shows a toast and keeps the screen open.
 */
package tv.tok.ui.me;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import tv.tok.R;
import tv.tok.ToolbarActivity;
import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.util.StringUtils2;
import tv.tok.xmpp.TokTvClient;

public class ChangePasswordActivity extends ToolbarActivity {

	private EditText password1Field;
	private EditText password2Field;
	private Button doneButton;

	public ChangePasswordActivity() {
		super(R.layout.toktv_activity_change_password);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRecreating()) return;

		TokTvClient.getInstance();
		Account account = UserSession.getCredentials();

		// The "set" title is used only when an account exists and reports its password missing;
		// with no account, the "change" title is used.
		boolean passwordSet = (account != null) && (account.isPasswordMissing());

		setTitleRes(passwordSet
				? R.string.toktv_profile_action_password_set
				: R.string.toktv_profile_action_password_change);
		setHomeUp(true);

		// Toolbar back returns the same cancel result as the hardware back key below.
		setBackListener(new BackListener() {
			@Override
			public void perform() {
				finishWithResult(RESULT_CANCELED);
			}
		});

		password1Field = (EditText) findViewById(R.id.toktv_password1);
		password2Field = (EditText) findViewById(R.id.toktv_password2);
		doneButton = (Button) findViewById(R.id.toktv_action_done);

		// Starts disabled because both fields start empty; only PasswordWatcher turns it on.
		doneButton.setEnabled(false);

		password1Field.addTextChangedListener(new PasswordWatcher());
		password2Field.addTextChangedListener(new PasswordWatcher());

		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress stays visible until one of the two callbacks hides it.
				showProgress();
				String newPassword = password1Field.getText().toString();
				UserSession.changePassword(ChangePasswordActivity.this, newPassword, false, true, new UserSession.ResultCallback() {
					@Override
					public void onSuccess() {
						hideProgress();
						finishWithResult(RESULT_OK);
					}

					@Override
					public void onError(Exception exc) {
						hideProgress();
						// On error the typed passwords remain, so the user can tap done again.
						Toast.makeText(ChangePasswordActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	@Override
	public void onBackPressed() {
		finishWithResult(RESULT_CANCELED);
	}

	private void finishWithResult(int result) {
		// The result is set before finish so the calling activity receives it.
		setResult(result);
		finish();
	}

	private class PasswordWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			String password1 = password1Field.getText().toString();
			String password2 = password2Field.getText().toString();

			// Re-checks from scratch on each edit of either field: "abc12" in both stays disabled
			// (5 characters), "abc123" in both enables, and any later mismatch disables again.
			doneButton.setEnabled(false);
			if (StringUtils2.isNotEmpty(password1) && StringUtils2.isNotEmpty(password2) && password1.equals(password2)) {
				// Only password1's length is checked, since the equality test above makes both
				// lengths equal.
				if (password1.length() >= 6) {
					doneButton.setEnabled(true);
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
		}
	}
}
