package tv.tok.ui.me;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import tv.tok.R;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.ToolbarActivity;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.settings.SettingsResult;

/**
 * Push notification settings: one switch per kind of notification the server offers. Each change
 * is sent at once; a failed change is switched back.
 */
public class NotificationsActivity extends ToolbarActivity {

	private LinearLayout list;

	public NotificationsActivity() {
		super(R.layout.toktv_activity_notifications);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isRecreating()) return;

		setTitleRes(R.string.toktv_profile_action_notifications);
		setHomeUp(true);

		list = (LinearLayout) findViewById(R.id.toktv_list);

		showProgress();
		TokTvClient.getInstance().getNotificationSettings(new TokTvClient.ResultCallback<SettingsResult>() {
			@Override
			public void onSuccess(SettingsResult result) {
				hideProgress();
				showEntries(result.getEntries());
			}

			@Override
			public void onError(Exception e) {
				hideProgress();
				// Without the current settings there is nothing to change.
				Toast.makeText(NotificationsActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
				finish();
			}
		});

		TokTvAnalyticsHelper.trackScreenView(this, "Notifications");
	}

	private void showEntries(SettingsResult.Entry[] entries) {
		list.removeAllViews();
		if (entries == null) {
			return;
		}
		for (final SettingsResult.Entry entry : entries) {
			final Switch entrySwitch = new Switch(this);
			entrySwitch.setText(entry.getDescription());
			entrySwitch.setChecked(entry.getActive());
			entrySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					update(entry.getId(), entrySwitch, this, checked);
				}
			});
			int padding = Math.round(16 * getResources().getDisplayMetrics().density);
			entrySwitch.setPadding(padding, padding, padding, padding);
			list.addView(entrySwitch, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * The switch is locked until the server answers. On failure it goes back without sending the
	 * change again.
	 */
	private void update(String id, final Switch entrySwitch, final CompoundButton.OnCheckedChangeListener listener, final boolean active) {
		Map<String, Boolean> settings = new HashMap<String, Boolean>();
		settings.put(id, active);
		entrySwitch.setEnabled(false);
		TokTvClient.getInstance().updateNotificationSettings(settings, new TokTvClient.ResultCallback<Void>() {
			@Override
			public void onSuccess(Void result) {
				entrySwitch.setEnabled(true);
			}

			@Override
			public void onError(Exception e) {
				entrySwitch.setOnCheckedChangeListener(null);
				entrySwitch.setChecked(!active);
				entrySwitch.setOnCheckedChangeListener(listener);
				entrySwitch.setEnabled(true);
				Toast.makeText(NotificationsActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
			}
		});
	}
}
