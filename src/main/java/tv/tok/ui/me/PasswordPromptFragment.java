package tv.tok.ui.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.widget.EditText;

import tv.tok.R;

/**
 * Asks for the current password before it can be changed. The entered text goes to the listener,
 * which checks it.
 */
public class PasswordPromptFragment extends DialogFragment {

	public interface PasswordListener {
		void onPasswordEntered(String password);
	}

	private PasswordListener passwordListener;

	public static PasswordPromptFragment newInstance() {
		return new PasswordPromptFragment();
	}

	public void setPasswordListener(PasswordListener passwordListener) {
		this.passwordListener = passwordListener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.TokTv_Dialog);
		final EditText passwordField = new EditText(context);
		passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordField.setHint(R.string.toktv_password_prompt_hint);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.toktv_password_prompt_title);
		builder.setView(passwordField);
		builder.setPositiveButton(R.string.toktv_confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (passwordListener != null) {
					passwordListener.onPasswordEntered(passwordField.getText().toString());
				}
			}
		});
		builder.setNegativeButton(R.string.toktv_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		return builder.create();
	}
}
