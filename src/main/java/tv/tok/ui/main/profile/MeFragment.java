/*
 * Shows and edits the signed-in user's first name, last name, nickname and avatar, alongside rows
 * for app settings, and keeps the form in step with session and user-status callbacks. Values
 * delivered to onStatusChanged become the saved baseline. Text watchers, the picture flow and the
 * Facebook import set per-field changed flags, which updateUnsavedState folds into
 * hasUnsavedChanges, and updateSaveAction and refreshSaveAction then publish a Save menu action
 * through the action bar controller. Saving validates the trimmed fields, uploads them when
 * validation allows, and then promotes the entered values to the new baseline. The host must call
 * setActionBarController and setActionButton before settings are shown; showSettings and
 * hideSettings decide whether this fragment drives the floating camera button and the Save action.
 */
package tv.tok.ui.main.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.ToolbarActivity;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.chat.ChatManager;
import tv.tok.permission.PermissionHelper;
import tv.tok.session.Account;
import tv.tok.session.UserSession;
import tv.tok.ui.main.MainActivity;
import tv.tok.ui.me.AboutActivity;
import tv.tok.ui.me.ChangePasswordActivity;
import tv.tok.ui.me.EditPhotoActivity;
import tv.tok.ui.me.NotificationsActivity;
import tv.tok.ui.me.PasswordPromptFragment;
import tv.tok.ui.me.ShootPhotoActivity;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.ColorResolver;
import tv.tok.util.DialogFactory;
import tv.tok.util.FacebookUtils;
import tv.tok.util.GroupPhotoPrefs;
import tv.tok.util.ImageMetadata;
import tv.tok.util.IoUtils;
import tv.tok.util.KeyboardUtils;
import tv.tok.util.OrientationIntents;
import tv.tok.util.StringUtils2;
import tv.tok.view.EditText;
import tv.tok.view.InitialsView;
import tv.tok.xmpp.TokTvClient;
import tv.tok.xmpp.profile.ValidateProfileError;

/**
 * Acts as a session listener from onStart to onStop, and as a status listener for whichever user
 * is current, so profile data reaches the form through onUserChanged, onLoggedOut and
 * onStatusChanged.
 */
public class MeFragment extends Fragment implements UserSession.StateListener, UserManager.UserStatusListener {

    private static final String LOG_TAG = AppGlobals.logTag + ".MeFragment";

    /**
     * The request codes handled in onActivityResult. Taking a photo and picking from the gallery
     * both lead into the editor, and the editor's result under REQUEST_EDIT_PICTURE carries the
     * final avatar bytes.
     */
    private static final int REQUEST_TAKE_PICTURE = 200;
    private static final int REQUEST_CHOOSE_PICTURE_FROM_GALLERY = 300;
    private static final int REQUEST_EDIT_PICTURE = 400;

    private MainActivity.ActionBarController actionBarController;
    private FloatingActionButton actionButton;

    private NestedScrollView scrollView;

    private View rootView;
    private Context context;
    /**
     * Set in onCreateView. Session callbacks can arrive before the view exists, so the code that
     * touches views checks this flag first.
     */
    private boolean viewCreated;

    private View anonymousEmptyView;

    private View avatarContainer;
    private View profileContainer;

    private InitialsView initialsView;
    private ImageView pictureView;
    /**
     * The bitmap currently shown in pictureView. setAvatarBitmap owns it and recycles it when it
     * is replaced.
     */
    private Bitmap avatarBitmap;

    private EditText firstNameField, lastNameField, nicknameField;
    private TextView emailView;

    private int normalTextColor, errorTextColor;

    private User user;
    /**
     * The OR of the four changed flags. Only updateUnsavedState recomputes it, so any code that
     * sets a flag must call that method afterwards.
     */
    private boolean hasUnsavedChanges;
    /**
     * Encoded bytes of a picture chosen but not yet uploaded. Null means either no new picture or
     * a removal, and avatarChanged tells the two apart.
     */
    private byte[] pendingAvatarBytes;
    /**
     * The last values known to be on the server, with hidden fields stored as empty strings. The
     * text watchers compare trimmed input against these.
     */
    private String savedFirstName, savedLastName, savedNickname;
    private byte[] savedAvatarBytes;
    /**
     * A flag is true while the field or avatar differs from its saved baseline. onStatusChanged
     * leaves fields with a set flag untouched, so a status refresh does not overwrite the user's
     * edits.
     */
    private boolean firstNameChanged, lastNameChanged, nicknameChanged, avatarChanged;
    /**
     * Set when the resource policy for the field is "h". The field is then emptied on every status
     * update and skipped by the Facebook import and by REQUIRED validation errors.
     */
    private boolean firstNameHidden, lastNameHidden, nicknameHidden;
    /**
     * Counts the profile rows that stay visible. When it is zero, setupOptionRows hides the whole
     * profile container for a signed-in user.
     */
    private int visibleFieldCount;

    /**
     * True while onStatusChanged writes server values, so the text watchers do not treat those
     * programmatic edits as user changes.
     */
    private boolean updatingFields;
    /**
     * True between showSettings and hideSettings. The camera button and the Save action are
     * managed only while it is set.
     */
    private boolean settingsShown;
    /**
     * Tracks whether the published menu list currently holds Save, so that refreshSaveAction does
     * not rebuild it repeatedly.
     */
    private boolean saveActionShown;

    /**
     * Vertical scroll position, clamped at zero. The camera button is shown only when this is
     * zero, that is, with the view scrolled to the top.
     */
    private int scrollOffset;

    /**
     * The unedited shot file handed to the editor. It is deleted at the next activity result or in
     * onStop.
     */
    private File tempPictureFile;

    private CallbackManager facebookCallbackManager;
    private LoginManager facebookLoginManager;
    /**
     * Progress of the Facebook import: 0 idle, 1 login started, 2 fetching the profile, 3 linking
     * and loading the picture, 4 applied. Login results are acted on only in state 1.
     */
    private int facebookState;

    private static final String[] facebookPermissions = {"public_profile", "email", "user_friends"};

    public void setActionBarController(MainActivity.ActionBarController actionBarController) {
        this.actionBarController = actionBarController;
    }

    public void setActionButton(FloatingActionButton actionButton) {
        this.actionButton = actionButton;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup variableViewGroup, Bundle savedInstanceState) {
        // Set first, so that session callbacks arriving from here on may touch views.
        viewCreated = true;

        context = getContext();
        normalTextColor = ColorResolver.getColor(context, R.color.toktv_general_fg);
        errorTextColor = ColorResolver.getColor(context, R.color.toktv_general_error_fg);

        rootView = layoutInflater.inflate(R.layout.toktv_activity_main_fragment_me, variableViewGroup, false);

        scrollView = (NestedScrollView) rootView.findViewById(R.id.toktv_scrollview);

        anonymousEmptyView = rootView.findViewById(R.id.toktv_empty_anonymous);

        avatarContainer = rootView.findViewById(R.id.toktv_avatar_container);
        profileContainer = rootView.findViewById(R.id.toktv_profile_container);

        initialsView = (InitialsView) rootView.findViewById(R.id.toktv_initials);
        pictureView = (ImageView) rootView.findViewById(R.id.toktv_picture);
        // Starts invisible so that the initials show until setAvatarBitmap receives a real bitmap.
        pictureView.setVisibility(View.INVISIBLE);

        firstNameField = (EditText) rootView.findViewById(R.id.toktv_firstname);
        firstNameField.addTextChangedListener(new EmptyTextWatcher() {
            public void afterTextChanged(Editable s) {
                firstNameField.setTextColor(normalTextColor);
                if (!updatingFields) {
                    String firstName = s.toString().trim();
                    // Compares trimmed text, so trailing spaces are not edits. With a saved "Ann"
                    // and the field holding "Ann ", the flag stays false.
                    firstNameChanged = !firstName.equals(StringUtils2.nullToEmpty(savedFirstName));

                    updateUnsavedState();
                    // refreshSaveAction only adds the Save action. Reverting a field back to its
                    // saved text does not remove Save here.
                    refreshSaveAction();
                }
            }
        });

        lastNameField = (EditText) rootView.findViewById(R.id.toktv_lastname);
        lastNameField.addTextChangedListener(new EmptyTextWatcher() {
            public void afterTextChanged(Editable s) {
                lastNameField.setTextColor(normalTextColor);
                if (!updatingFields) {
                    String lastName = s.toString().trim();
                    lastNameChanged = !lastName.equals(StringUtils2.nullToEmpty(savedLastName));

                    updateUnsavedState();
                    refreshSaveAction();
                }
            }
        });

        nicknameField = (EditText) rootView.findViewById(R.id.toktv_nickname);
        nicknameField.addTextChangedListener(new EmptyTextWatcher() {
            public void afterTextChanged(Editable s) {
                nicknameField.setTextColor(normalTextColor);
                if (!updatingFields) {
                    String nickname = s.toString().trim();
                    nicknameChanged = !nickname.equals(StringUtils2.nullToEmpty(savedNickname));

                    updateUnsavedState();
                    refreshSaveAction();
                }
            }
        });

        emailView = (TextView) rootView.findViewById(R.id.toktv_email);

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            public void onScrollChange(NestedScrollView nestedScrollView, int x, int y, int oldX, int oldY) {
                // Clamps negative values, such as overscroll, so that "at top" is simply a value
                // of zero.
                scrollOffset = Math.max(0, scrollView.getScrollY());

                // Refresh camera
                if (isResumed() && settingsShown && user != null) {
                    // The camera button follows the scroll position only while the screen is
                    // resumed, settings are shown and a user exists. Scrolling away from the top
                    // hides it.
                    if (scrollOffset == 0) {
                        actionBarController.showActionButton(null);
                    } else {
                        actionBarController.hideActionButton(null);
                    }
                }
            }
        });

        rootView.findViewById(R.id.toktv_profile_firstname_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping the row container focuses the field only when it is editable, so
                // read-only and hidden fields never raise the keyboard.
                if (firstNameField.isEnabled()) {
                    // Puts the cursor at the end of the existing text before showing the keyboard.
                    firstNameField.setSelection(firstNameField.getText().length());
                    firstNameField.requestFocus();
                    KeyboardUtils.showKeyboard(firstNameField);
                }
            }
        });

        rootView.findViewById(R.id.toktv_profile_lastname_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (lastNameField.isEnabled()) {
                    lastNameField.setSelection(lastNameField.getText().length());
                    lastNameField.requestFocus();
                    KeyboardUtils.showKeyboard(lastNameField);
                }
            }
        });

        rootView.findViewById(R.id.toktv_profile_nickname_container).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (nicknameField.isEnabled()) {
                    nicknameField.setSelection(nicknameField.getText().length());
                    nicknameField.requestFocus();
                    KeyboardUtils.showKeyboard(nicknameField);
                }
            }
        });

        // Recounted from zero on each view creation. Every rule below adds one for each row that
        // stays visible.
        visibleFieldCount = 0;

        // Each field policy string is read from resources: "ro" disables the field but keeps it
        // counted, "h" disables it, hides it and marks it hidden, and any other value leaves it
        // editable and counted.
        String firstNamePolicy = getString(R.string.toktv_profile_firstname);
        if ("ro".equals(firstNamePolicy)) {
            firstNameField.setEnabled(false);
            visibleFieldCount++;
        } else if ("h".equals(firstNamePolicy)) {
            firstNameField.setEnabled(false);
            firstNameHidden = true;
            rootView.findViewById(R.id.toktv_profile_firstname_container).setVisibility(View.GONE);
        } else {
            visibleFieldCount++;
        }

        String lastNamePolicy = getString(R.string.toktv_profile_lastname);
        if ("ro".equals(lastNamePolicy)) {
            lastNameField.setEnabled(false);
            firstNameField.setText("");
            visibleFieldCount++;
        } else if ("h".equals(lastNamePolicy)) {
            lastNameField.setEnabled(false);
            rootView.findViewById(R.id.toktv_profile_lastname_container).setVisibility(View.GONE);
            lastNameHidden = true;
        } else {
            visibleFieldCount++;
        }

        String nicknamePolicy = getString(R.string.toktv_profile_nickname);
        if ("ro".equals(nicknamePolicy)) {
            nicknameField.setEnabled(false);
            visibleFieldCount++;
        } else if ("h".equals(nicknamePolicy)) {
            nicknameField.setEnabled(false);
            rootView.findViewById(R.id.toktv_profile_nickname_container).setVisibility(View.GONE);
            nicknameHidden = true;
        } else {
            visibleFieldCount++;
        }

        // The email row only has a hide policy. Otherwise it stays visible and counted, but it is
        // shown as plain text, not as an editable field.
        String emailPolicy = getString(R.string.toktv_profile_email);
        if ("h".equals(emailPolicy)) {
            rootView.findViewById(R.id.toktv_profile_email_container).setVisibility(View.GONE);
        } else {
            visibleFieldCount++;
        }

        // The Facebook import row counts as a visible profile row only when the SDK is available;
        // otherwise it is hidden.
        if (AppGlobals.facebookSdkAvailable) {
            visibleFieldCount++;
            rootView.findViewById(R.id.toktv_action_facebook).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    startFacebookLogin();
                }
            });

            // A fresh callback manager is created for each view and receives activity results
            // through onActivityResult.
            facebookState = 0;
            facebookCallbackManager = CallbackManager.Factory.create();
            facebookLoginManager = LoginManager.getInstance();
            facebookLoginManager.registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                public void onSuccess(LoginResult loginResult) {
                    handleResult(loginResult);
                }

                private void handleResult(LoginResult loginResult) {
                    // Results are handled only when this fragment started the login (state 1). If
                    // any permission was recently denied, the import stops and only the progress
                    // indicator is hidden.
                    if (facebookState == 1) {
                        Set<String> deniedPermissions = loginResult.getRecentlyDeniedPermissions();
                        if (deniedPermissions != null && deniedPermissions.size() > 0) {
                            actionBarController.hideProgress();
                        } else {
                            AccessToken accessToken = loginResult.getAccessToken();
                            fetchFacebookProfile(accessToken);
                        }
                    }
                }

                public void onError(FacebookException error) {
                    Log.w(LOG_TAG, "facebook login error", error);
                    actionBarController.hideProgress();
                    Toast.makeText(context, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
                }

                public void onCancel() {
                    actionBarController.hideProgress();
                }
            });
        } else {
            rootView.findViewById(R.id.toktv_action_facebook).setVisibility(View.GONE);
        }

        // Setup save group photo
        final Switch groupPhotoSwitch = (Switch) rootView.findViewById(R.id.toktv_savegroupphoto_switch);
        // Starts checked only when the auto-save preference is on and the storage permission is
        // already held. A revoked permission therefore shows the switch off.
        groupPhotoSwitch.setChecked(GroupPhotoPrefs.isAutoSaveEnabled(context) && PermissionHelper.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE));
        groupPhotoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                if (checked) {
                    // Turning the switch on asks for storage permission first. On denial,
                    // unchecking the switch fires this listener again with false, which takes the
                    // else branch.
                    PermissionHelper.requestStoragePermission(getActivity(), new PermissionHelper.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            GroupPhotoPrefs.setAutoSaveEnabled(context, true);
                        }

                        @Override
                        public void onDenied() {
                            groupPhotoSwitch.setChecked(false);
                            Toast.makeText(context, R.string.toktv_permission_storage_missing, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    // Unchecking records that auto-save was asked about before it disables the
                    // preference.
                    AppGlobals.getPreferences(context).edit()
                            .putBoolean("groupPhotoAutoSaveRequested", true)
                            .apply();
                    GroupPhotoPrefs.setAutoSaveEnabled(context, false);
                }
            }
        });

        // Setup chat sounds
        final Switch chatSoundsSwitch = (Switch) rootView.findViewById(R.id.toktv_chatsounds_switch);
        chatSoundsSwitch.setChecked(ChatManager.isSoundsEnabled(context));
        chatSoundsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                ChatManager.setSoundsEnabled(context, checked);
            }
        });

        rootView.findViewById(R.id.toktv_password).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                changePassword();
            }
        });


        // Rows that depend on the signed-in user are set up here and again whenever the user
        // changes or logs out.
        setupOptionRows();

        return rootView;
    }

    /**
     * Re-applies the visibility and click handlers of the rows that depend on the user, the screen
     * or resources. It is safe to call repeatedly, because every branch sets the rows' state
     * again.
     */
    private void setupOptionRows() {
        // Setup notifications
        if (user != null && AppGlobals.pushEnabled) {
            rootView.findViewById(R.id.toktv_notifications).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    OrientationIntents.startFragmentWithOrientation(MeFragment.this, new Intent(context, NotificationsActivity.class));
                }
            });
            rootView.findViewById(R.id.toktv_notifications).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.toktv_notifications).setVisibility(View.GONE);
        }
        // Display orientation preference according to screen size
        Configuration configuration = getResources().getConfiguration();
        // Masks out the size class, so SCREENLAYOUT_SIZE_LARGE and XLARGE qualify while NORMAL and
        // SMALL do not.
        boolean isLargeScreen = (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean isLandscape = (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        View orientationRow = rootView.findViewById(R.id.toktv_orientation);
        // The orientation row appears only on large screens, and only when the resource flag
        // allows it.
        if (isLargeScreen && getResources().getBoolean(R.bool.toktv_profile_orientation)) {
            TextView orientationLabel = (TextView) orientationRow.findViewById(R.id.toktv_orientation_label);
            // The label names the opposite of the current orientation, and a tap requests exactly
            // that orientation.
            orientationLabel.setText(isLandscape ? R.string.toktv_profile_action_orientation_portrait : R.string.toktv_profile_action_orientation_landscape);
            orientationRow.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    askRestartForOrientation(!isLandscape);
                }
            });

            orientationRow.setVisibility(View.VISIBLE);
        } else {
            orientationRow.setVisibility(View.GONE);
        }

        // Setup change/set password option
        if (user != null) {
            // When a user exists but no credentials are stored, the password row keeps whatever
            // visibility it already had.
            Account session = UserSession.getCredentials();
            if (session != null) {
                if (session.supportsPassword()) {
                    rootView.findViewById(R.id.toktv_password).setVisibility(View.VISIBLE);
                    // An account with no password offers "set password"; otherwise the label
                    // offers "change password".
                    if (session.isPasswordMissing()) {
                        ((TextView) rootView.findViewById(R.id.toktv_password_label)).setText(R.string.toktv_profile_action_password_set);
                    } else {
                        ((TextView) rootView.findViewById(R.id.toktv_password_label)).setText(R.string.toktv_profile_action_password_change);
                    }
                } else {
                    rootView.findViewById(R.id.toktv_password).setVisibility(View.GONE);
                }
            }
        } else {
            rootView.findViewById(R.id.toktv_password).setVisibility(View.GONE);
        }

        // Setup change language option
        String[] supportedLanguages = getResources().getStringArray(R.array.toktv_supported_languages);
        // Language switching is offered only when at least two languages are configured and the
        // resource flag is on.
        if (supportedLanguages.length > 1 && getResources().getBoolean(R.bool.toktv_profile_language)) {
            rootView.findViewById(R.id.toktv_language).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    showLanguageDialog();
                }
            });
        } else {
            rootView.findViewById(R.id.toktv_language).setVisibility(View.GONE);
        }

        // About
        rootView.findViewById(R.id.toktv_about).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OrientationIntents.startFragmentWithOrientation(MeFragment.this, new Intent(context, AboutActivity.class));
            }
        });

        // An anonymous session sees only the empty-state view. For a signed-in user, the profile
        // container additionally depends on visibleFieldCount.
        if (user == null) {
            avatarContainer.setVisibility(View.GONE);
            profileContainer.setVisibility(View.GONE);
            anonymousEmptyView.setVisibility(View.VISIBLE);
        } else {
            avatarContainer.setVisibility(View.VISIBLE);
            profileContainer.setVisibility(visibleFieldCount > 0 ? View.VISIBLE : View.GONE);
            anonymousEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        UserSession.addListener(this, true);
        if (user != null) {
            UserManager.addStatusListener(user, this);
            onStatusChanged(user);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stop listening for sessions, status and temp file
        UserSession.removeListener(this);
        if (user != null) {
            UserManager.removeStatusListener(user, this);
        }
        // The temporary shot file does not outlive a stop, even if the editor never returned a
        // result.
        if (tempPictureFile != null) {
            tempPictureFile.delete();
            tempPictureFile = null;
        }
    }

    @Override
    public void onUserChanged(User user) {
        if (this.user != user) {
            if (user != null) {
                if (this.user != null) {
                    UserManager.removeStatusListener(this.user, this);
                }

                if (hasUnsavedChanges) {
                    firstNameChanged = lastNameChanged = nicknameChanged = avatarChanged = false;
                    pendingAvatarBytes = null;
                    updateUnsavedState();
                }

                this.user = user;
                if (viewCreated) {
                    setupOptionRows();
                }
                // The action bar is touched only while settings are visible and the fragment is
                // resumed. Otherwise showSettings or onResume does this later.
                if (settingsShown && isResumed()) {
                    updateSaveAction();
                    refreshCamera();
                }
                UserManager.addStatusListener(this.user, this);
                // The changed flags were cleared above, so this call overwrites every field with
                // the new user's data.
                onStatusChanged(this.user);
            }
        }
    }

    @Override
    public void onLoggedOut() {
        if (user != null) {
            UserManager.removeStatusListener(user, this);
        }
        user = null;
        if (viewCreated) {
            setupOptionRows();
        }

        if (settingsShown) {
            updateSaveAction();

            actionBarController.hideActionButton(null);
        }

        if (hasUnsavedChanges) {
            firstNameChanged = lastNameChanged = nicknameChanged = avatarChanged = false;
            pendingAvatarBytes = null;
            updateUnsavedState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The scroll position may have changed while paused. Before the view exists, the offset
        // counts as zero.
        scrollOffset = viewCreated ? Math.max(0, scrollView.getScrollY()) : 0;

        if (settingsShown && user != null) {
            // Re-applies the camera button. The action bar state may have been changed by other
            // screens while this one was paused.
            refreshCamera();
        }

        refreshSaveAction();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (this.user != null) {
            setAvatarBitmap(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (tempPictureFile != null) {
            tempPictureFile.delete();
            tempPictureFile = null;
        }

        // Pass onActivityResult to Facebook
        if (facebookCallbackManager != null && facebookCallbackManager.onActivityResult(requestCode, resultCode, data)) {
            return;
        }

        if (requestCode == REQUEST_TAKE_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // Get path for unedited shoot picture
                String shootPicturePath = data.getStringExtra("path");
                if (shootPicturePath != null) {
                    // Remember temporary picture file
                    tempPictureFile = new File(shootPicturePath);

                    // Open cropper
                    Intent cropPictureIntent = new Intent(context, EditPhotoActivity.class);
                    cropPictureIntent.putExtra("picture.path", shootPicturePath);
                    // Falls back to a rotation of 0 when the camera screen sent none.
                    cropPictureIntent.putExtra("picture.rotation", data.getIntExtra("rotation", 0));
                    cropPictureIntent.putExtra("picture.source", "shoot");
                    OrientationIntents.startFragmentForResultWithOrientation(this, cropPictureIntent, REQUEST_EDIT_PICTURE);
                }
            }
        } else if (requestCode == REQUEST_CHOOSE_PICTURE_FROM_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                // Get uri for unedited picture from gallery
                Uri galleryPictureUri = data.getData();
                if (galleryPictureUri != null) {
                    // Read image details
                    ImageMetadata.ImageDetails imageDetails = ImageMetadata.readImageDetails(context, galleryPictureUri);
                    int photoRotation;
                    if (imageDetails != null) {
                        photoRotation = imageDetails.orientation;
                    } else {
                        photoRotation = 0;
                    }

                    // Open cropper
                    Intent cropPictureIntent = new Intent(getActivity(), EditPhotoActivity.class);
                    cropPictureIntent.putExtra("picture.uri", galleryPictureUri);
                    if (imageDetails != null) {
                        cropPictureIntent.putExtra("picture.rotation", photoRotation);
                    }
                    cropPictureIntent.putExtra("picture.source", "gallery");
                    OrientationIntents.startFragmentForResultWithOrientation(this, cropPictureIntent, REQUEST_EDIT_PICTURE);
                }
            }
        } else if (requestCode == REQUEST_EDIT_PICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                // Get new edited picture to preview
                byte[] editedPictureData = data.getByteArrayExtra("picture.data");
                Bitmap editedPictureBitmap;
                if (editedPictureData != null && editedPictureData.length > 0) {
                    editedPictureBitmap = BitmapFactory.decodeByteArray(editedPictureData, 0, editedPictureData.length);
                } else {
                    editedPictureBitmap = null;
                }
                setAvatarBitmap(editedPictureBitmap);

                // Check for changes
                pendingAvatarBytes = editedPictureBitmap == null ? null : editedPictureData;

                // This compares array references, not contents, so a freshly returned array counts
                // as a change unless both values are null. For example, an edited photo against a
                // saved null gives true.
                avatarChanged = (pendingAvatarBytes != savedAvatarBytes);
                updateUnsavedState();
                refreshSaveAction();
                TokTvAnalyticsHelper.trackEvent(context, "User", "Change Avatar", null, null);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // The editor asks to repeat with the same source. "shoot" reopens the camera, and
                // any other source reopens the gallery.
                if (data != null && data.getBooleanExtra("repeat", false)) {
                    String source = data.getStringExtra("source");
                    if ("shoot".equals(source)) {
                        shootPicture();
                    } else {
                        choosePictureFromGallery();
                    }
                }
            }
        }
    }

    @Override
    public void onStatusChanged(User user) {
        String firstName = StringUtils2.nullToEmpty(user.getFirstName());
        String lastName = StringUtils2.nullToEmpty(user.getLastName());
        String nickname = StringUtils2.nullToEmpty(user.getNickName());
        String email = StringUtils2.nullToEmpty(user.getEmail());

        // Save and set profile
        updatingFields = true;
        // Only fields without pending edits take the server value. The changed flags themselves
        // are left as they are.
        if (!firstNameChanged) {
            firstNameField.setText(firstName);
        }
        // Hidden-field blanking runs after the edit check, so a hidden field is empty whatever its
        // flag says.
        if (firstNameHidden) {
            firstNameField.setText("");
            firstName = "";
        }
        if (!lastNameChanged) {
            lastNameField.setText(lastName);
        }
        if (lastNameHidden) {
            lastNameField.setText("");
            lastName = "";
        }
        if (!nicknameChanged) {
            nicknameField.setText(nickname);
        }
        if (nicknameHidden) {
            nicknameField.setText("");
            nickname = "";
        }
        // Released only after every setText, so none of the writes above reach the watchers'
        // change logic.
        updatingFields = false;

        initialsView.setInitialsFrom(user.getDisplayNameLong());
        emailView.setText(email);

        savedFirstName = firstName;
        savedLastName = lastName;
        savedNickname = nickname;

        // Set avatar if not changed
        String picturePath = user.getPicturePath();
        byte[] picturePic;
        // The avatar is read from a local file path. A missing file or a read error leaves null,
        // which counts as no picture.
        if (picturePath != null && new File(picturePath).exists()) {
            try {
                picturePic = IoUtils.readFileBytes(new File(picturePath));
            } catch (IOException ex) {
                Log.e(LOG_TAG, "unable to load profile picture at path: " + picturePath, ex);
                picturePic = null;
            }
        } else {
            picturePic = null;
        }

        // The displayed picture and its baseline are replaced only when the user has not chosen a
        // new one. A pending picture stays on screen across status updates.
        if (!avatarChanged) {
            Bitmap bitmap;
            if (picturePic != null && picturePic.length > 0) {
                bitmap = BitmapFactory.decodeByteArray(picturePic, 0, picturePic.length);
            } else {
                bitmap = null;
            }
            setAvatarBitmap(bitmap);

            // The baseline keeps the bytes only when they decoded. Bytes that fail to decode are
            // treated as no picture, so the Remove option is not offered for them.
            savedAvatarBytes = bitmap != null ? picturePic : null;
        }

        // Update unsaved changes
        updateUnsavedState();
        // Recomputes the unsaved state, because the new baseline may now match, or no longer
        // match, edits already entered.
        refreshSaveAction();
    }

    /**
     * Called when the settings tab becomes visible. The action bar is taken over only when the
     * fragment is resumed and a user exists; otherwise onResume or onUserChanged does it later.
     * The screen view is tracked either way.
     */
    public void showSettings() {
        settingsShown = true;

        if (isResumed() && user != null) {
            updateSaveAction();
            refreshCamera();
        }

        TokTvAnalyticsHelper.trackScreenView(AppGlobals.appContext, "Settings");
    }

    public void hideSettings() {
        this.settingsShown = false;

        if (isResumed()) {
            // Only hides the camera button; the Save entry in the menu list is not changed here.
            actionBarController.hideActionButton(null);
        }
    }

    /**
     * Supplies empty before/on callbacks, so that each field watcher needs to implement only
     * afterTextChanged.
     */
    private abstract static class EmptyTextWatcher implements TextWatcher {

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }
    }

    /**
     * Returns true when nothing is unsaved, so the caller may leave. Otherwise it returns false
     * and the dialog decides: Save finishes the activity only after a successful upload, Leave
     * finishes it at once, and Cancel stays.
     */
    public boolean confirmDiscardChanges() {
        if (hasUnsavedChanges) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.TokTv_Dialog));
            builder.setMessage(R.string.toktv_profile_unsaved_changes_message);
            builder.setPositiveButton(R.string.toktv_action_save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    saveProfile(new Runnable() {
                        public void run() {
                            getActivity().finish();
                        }
                    });
                }
            });

            builder.setNegativeButton(R.string.toktv_action_leave, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    getActivity().finish();
                }
            });

            builder.setNeutralButton(R.string.toktv_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });

            builder.setCancelable(true);
            builder.show();

            return false;
        } else {
            return true;
        }
    }

    private void refreshCamera() {
        // The runnable turns the shared floating button into a camera button anchored beside the
        // picture. It is handed over whether the button is shown or hidden, so the button is
        // configured either way.
        Runnable setupCamera = new Runnable() {
            @Override
            public void run() {
                actionButton.setImageResource(R.drawable.toktv_action_camera);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        showPictureChooser();
                    }
                });

                // Anchor the button beside the picture
                CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) actionButton.getLayoutParams();
                layoutParams.setAnchorId(R.id.toktv_picture_action_holder);
                layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                layoutParams.anchorGravity = Gravity.CENTER_VERTICAL | Gravity.END;
                actionButton.setLayoutParams(layoutParams);
            }
        };

        // The button is visible only at the top of the scroll view, matching the scroll listener's
        // rule.
        if (scrollOffset == 0) {
            actionBarController.showActionButton(setupCamera);
        } else {
            actionBarController.hideActionButton(setupCamera);
        }
    }

    private void updateUnsavedState() {
        // The only place hasUnsavedChanges is derived. Callers must have finished updating the
        // flags and the pending bytes before calling it.
        hasUnsavedChanges = (avatarChanged || firstNameChanged || lastNameChanged || nicknameChanged);
    }

    /**
     * Adds Save only when changes exist, Save is not already shown, settings are visible and the
     * fragment is resumed. It never removes Save; only updateSaveAction does that.
     */
    private void refreshSaveAction() {
        // Show the save action when changes exist and it is not shown yet
        if (hasUnsavedChanges && (!saveActionShown && settingsShown && isResumed())) {
            updateSaveAction();
        }
    }

    public void updateSaveAction() {
        // Rebuilds the whole menu list. An empty list removes Save, which happens with no user or
        // no unsaved changes.
        List<ToolbarActivity.MenuAction> menuActions = new ArrayList<>();

        if (user != null && hasUnsavedChanges) {
            saveActionShown = true;
            menuActions.add(new ToolbarActivity.MenuAction(0, R.string.toktv_action_save, true, new ToolbarActivity.BackListener() {
                @Override
                public void perform() {
                    saveProfile(null);
                }
            }));
        } else {
            saveActionShown = false;
        }

        // saveActionShown is updated even when no controller is attached yet, so the flag reflects
        // the intended state.
        if (actionBarController != null) {
            actionBarController.setMenuActionList(menuActions);
        }
    }

    private void setAvatarBitmap(Bitmap bitmap) {
        // The view is switched to the new bitmap before the old one is recycled, so the view never
        // draws a recycled bitmap. A null bitmap shows the initials instead.
        pictureView.setImageBitmap(bitmap);
        if (bitmap != null) {
            initialsView.setVisibility(View.INVISIBLE);
            pictureView.setVisibility(View.VISIBLE);
        } else {
            initialsView.setVisibility(View.VISIBLE);
            pictureView.setVisibility(View.INVISIBLE);
        }
        if (this.avatarBitmap != null) {
            this.avatarBitmap.recycle();
        }
        this.avatarBitmap = bitmap;
    }

    private void showPictureChooser() {
        // Create list of available actions
        List<String> pictureActions = new ArrayList<>();

        // Remove is offered for a pending picture, or for a saved picture the user has not
        // replaced or removed.
        if (pendingAvatarBytes != null || (!avatarChanged && savedAvatarBytes != null)) {
            pictureActions.add(getString(R.string.toktv_profile_change_picture_chooser_action_remove));
        }

        pictureActions.add(getString(R.string.toktv_profile_change_picture_chooser_action_shoot));
        pictureActions.add(getString(R.string.toktv_profile_change_picture_chooser_action_choose));

        final String[] actions = pictureActions.toArray(new String[pictureActions.size()]);

        // Show picture actions
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.TokTv_Dialog));
        builder.setTitle(R.string.toktv_profile_change_picture_chooser_title);
        builder.setItems(actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int which) {
                // Counts from the end, so the mapping holds whether Remove is present or not. With
                // [remove, shoot, choose], which 0, 1, 2 gives 3, 2, 1; with [shoot, choose],
                // which 0, 1 gives 2, 1.
                int action = actions.length - which;
                if (action == 1) {
                    choosePictureFromGallery();
                } else if (action == 2) {
                    shootPicture();
                } else if (action == 3) {
                    removePicture();
                }
            }
        });

        builder.setCancelable(true);
        builder.show();
    }

    private void removePicture() {
        setAvatarBitmap(null);
        this.pendingAvatarBytes = null;
        // A removal counts as a change only when a saved picture exists. Removing a picture that
        // was never saved returns the avatar to its unchanged state.
        this.avatarChanged = (savedAvatarBytes != null);
        updateUnsavedState();
        refreshSaveAction();

        TokTvAnalyticsHelper.trackEvent(getActivity(), "User", "Change Avatar", null, null);
    }

    private void shootPicture() {
        // Opens the camera screen; its result comes back under REQUEST_TAKE_PICTURE.
        OrientationIntents.startFragmentForResultWithOrientation(this, new Intent(getActivity(), ShootPhotoActivity.class), REQUEST_TAKE_PICTURE);
    }

    private void choosePictureFromGallery() {
        Activity activity = getActivity();
        if (activity != null) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            Intent chooseIntent = Intent.createChooser(pickIntent, null);
            // The chooser is started only when some app can handle the pick intent. Otherwise the
            // tap does nothing.
            if (pickIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivityForResult(chooseIntent, REQUEST_CHOOSE_PICTURE_FROM_GALLERY);
            }
        }
    }

    private void saveProfile(final Runnable finish) {
        // Hide keyboard
        KeyboardUtils.hideKeyboard(rootView);

        // Show progress
        actionBarController.showProgress();

        // Validate and save
        final String firstName = firstNameField.getText().toString().trim();
        final String lastName = lastNameField.getText().toString().trim();
        final String nickname = nicknameField.getText().toString().trim();

        UserManager.validateProfile(firstName, lastName, nickname, new TokTvClient.ResultCallback<ValidateProfileError[]>() {
            @Override
            public void onSuccess(ValidateProfileError[] errors) {
                // Uploads when there are no errors, or when showValidationErrors finds none worth
                // showing. Otherwise the dialog is already up and only the progress indicator is
                // hidden.
                if (errors == null || errors.length == 0 || showValidationErrors(errors)) {
                    uploadProfile(firstName, lastName, nickname, finish);
                } else {
                    MeFragment.this.actionBarController.hideProgress();
                }
            }

            @Override
            public void onError(Exception ex) {
                MeFragment.this.actionBarController.hideProgress();

                // Show toast with error
                Toast.makeText(getActivity(), R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void uploadProfile(final String firstName, final String lastName, final String nickname, final Runnable finish) {
        // Show progress
        actionBarController.showProgress();

        // Upload profile changes
        UserManager.uploadProfile(context, firstName, lastName, nickname, avatarChanged ? this.pendingAvatarBytes : this.savedAvatarBytes, new TokTvClient.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void argument) {
                MeFragment.this.actionBarController.hideProgress();

                // On success the uploaded values become the new baseline. The text fields already
                // hold them, so no field is rewritten.
                savedAvatarBytes = avatarChanged ? pendingAvatarBytes : savedAvatarBytes;
                savedFirstName = firstName;
                savedLastName = lastName;
                savedNickname = nickname;
                pendingAvatarBytes = null;
                // With every flag cleared, updateSaveAction publishes an empty menu and Save
                // disappears.
                avatarChanged = firstNameChanged = lastNameChanged = nicknameChanged = false;

                updateUnsavedState();
                updateSaveAction();
                // The finish runnable runs only on success. On error, the activity stays open with
                // the edits intact.
                if (finish != null) {
                    finish.run();
                }
            }

            @Override
            public void onError(Exception ex) {
                MeFragment.this.actionBarController.hideProgress();

                // Show toast with error
                Toast.makeText(getActivity(), R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private boolean showValidationErrors(ValidateProfileError[] errors) {
        // Returns true when there is nothing to show, which lets the upload go ahead. For example,
        // a lone REQUIRED error on a hidden first name is skipped, the count stays 0 and the
        // result is true.
        int errorsCount = 0;
        int messageResId;
        StringBuilder message = new StringBuilder();
        for (ValidateProfileError error : errors) {
            List<String> fieldLabels = new ArrayList<>();

            // The error type chooses a message template, which is shared by every field the error
            // names.
            switch (error.getType()) {
                case CONFLICT:
                    messageResId = R.string.toktv_profile_field_conflict;
                    break;
                case FORBIDDEN:
                    messageResId = R.string.toktv_profile_field_forbidden;
                    break;
                case NOT_ACCEPTABLE:
                    messageResId = R.string.toktv_profile_field_not_accepted;
                    break;
                case REQUIRED:
                    messageResId = R.string.toktv_profile_field_required;
                    break;
                default:
                    messageResId = 0;
                    break;
            }

            if (error.getFirstName() != null) {
                // A REQUIRED error on a hidden field is ignored because the user cannot fill that
                // field. Errors of any other type are shown even for hidden fields.
                if (!ValidateProfileError.Type.REQUIRED.equals(error.getType()) || !firstNameHidden) {
                    firstNameField.setTextColor(errorTextColor);
                    fieldLabels.add(getString(R.string.toktv_profile_name_label));
                    errorsCount++;
                }
            }
            if (error.getLastName() != null) {
                if (!ValidateProfileError.Type.REQUIRED.equals(error.getType()) || !lastNameHidden) {
                    lastNameField.setTextColor(errorTextColor);
                    fieldLabels.add(getString(R.string.toktv_profile_surname_label));
                    errorsCount++;
                }
            }
            if (error.getNick() != null) {
                if (!ValidateProfileError.Type.REQUIRED.equals(error.getType()) || !nicknameHidden) {
                    nicknameField.setTextColor(errorTextColor);
                    fieldLabels.add(getString(R.string.toktv_profile_alias_label));
                    errorsCount++;
                }
            }

            // Each flagged field becomes one paragraph, formatted with its label, and paragraphs
            // are separated by a blank line. A CONFLICT naming the first name and the nickname
            // gives two paragraphs.
            for (String fieldLabel : fieldLabels) {
                if (message.length() > 0) {
                    message.append("\n\n");
                }
                message.append(getString(messageResId, fieldLabel));
            }
        }

        // The counted errors are shown in one dialog, and false stops the upload.
        if (errorsCount > 0) {
            // Popup all errors
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
            alertBuilder.setTitle(R.string.toktv_error);
            alertBuilder.setMessage(message);
            alertBuilder.setPositiveButton(R.string.toktv_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alertBuilder.setCancelable(true);
            alertBuilder.show();

            return false;
        } else {
            return true;
        }
    }


    private void startFacebookLogin() {
        // Start facebook authentication
        facebookState = 1;
        ArrayList<String> permissions = new ArrayList<>();
        Collections.addAll(permissions, facebookPermissions);
        facebookLoginManager.logInWithReadPermissions(this, permissions);
    }

    private void fetchFacebookProfile(final AccessToken token) {
        // Show progress
        actionBarController.showProgress();

        // Fetch profile
        facebookState = 2;
        FacebookUtils.fetchProfile(token, new FacebookUtils.ProfileCallback() {
            @Override
            public void onSuccess(final String pictureUrl, final String firstName, final String lastName, String userId) {
                linkFacebookAccount(token, pictureUrl, firstName, lastName);
            }

            @Override
            public void onError(String error) {
                MeFragment.this.actionBarController.hideProgress();

                Toast.makeText(context, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void linkFacebookAccount(final AccessToken token, final String pictureUrl, final String firstName, final String lastName) {
        // Link with facebook
        facebookState = 3;
        TokTvClient.getInstance().linkFacebook(token.getToken(), new TokTvClient.ResultCallback<Void>() {
            @Override
            public void onSuccess(Void argument) {

            }

            @Override
            public void onError(Exception ex) {
                Log.e(LOG_TAG, "facebook link failed", ex);
            }
        });

        // Load photo
        FacebookUtils.loadProfilePicture(context, pictureUrl, new FacebookUtils.PictureCallback() {
            @Override
            public void onFailed(Exception ex) {
                // A failed download is handled like a missing picture, so the names are still
                // applied.
                onLoaded(null);
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                if (bitmap != null) {
                    // Get bytes for bitmap
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // The picture is re-encoded as JPEG at quality 80, and these bytes become the
                    // pending avatar. The source bitmap is recycled afterwards because only the
                    // bytes are kept.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
                    IoUtils.closeOutputStream(byteArrayOutputStream);
                    bitmap.recycle();

                    // Apply profile picture
                    applyFacebookProfile(firstName, lastName, byteArrayOutputStream.toByteArray());
                } else {
                    applyFacebookProfile(firstName, lastName, null);
                }
            }
        });
    }

    private void applyFacebookProfile(String firstName, String lastName, byte[] pictureData) {
        // Only editable, visible name fields are filled, and the nickname is never filled.
        // updatingFields is false here, so the watchers compute the changed flags against the
        // saved values.
        facebookState = 4;
        // Apply names to editable, visible fields
        if (firstNameField.isEnabled() && !firstNameHidden) {
            firstNameField.setText(StringUtils2.nullToEmpty(firstName).trim());
        }
        if (lastNameField.isEnabled() && !lastNameHidden) {
            lastNameField.setText(StringUtils2.nullToEmpty(lastName).trim());
        }

        // Set avatar bytes/bitmap and check for changes
        Bitmap bitmap = null;
        if (pictureData != null && pictureData.length > 0) {
            bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
        }
        setAvatarBitmap(bitmap);
        pendingAvatarBytes = pictureData;
        // Reference comparison: a downloaded picture always counts as a change, and a null picture
        // counts as one only when a saved picture exists.
        avatarChanged = (savedAvatarBytes != pendingAvatarBytes);

        // Update unsaved
        updateUnsavedState();
        // updateSaveAction is used instead of refreshSaveAction, so the menu matches the new state
        // even when Save was already shown.
        updateSaveAction();

        // Hide progress
        actionBarController.hideProgress();

        TokTvAnalyticsHelper.trackEvent(context, "User", "Change Avatar", null, null);
    }

    private void askRestartForOrientation(final boolean landscape) {
        // Stores the requested orientation and restarts the app. The dialog cannot be cancelled by
        // tapping outside, so the user must pick a button.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.TokTv_Dialog));
        builder.setTitle(R.string.toktv_profile_restart_application_title);
        builder.setMessage(R.string.toktv_profile_restart_application_message);
        builder.setPositiveButton(R.string.toktv_profile_restart_application_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();

                SharedPreferences preferences = AppGlobals.getPreferences(context);
                preferences.edit().putString("forcedOrientation", landscape ? "landscape" : "portrait").apply();
                restartApplication();
            }
        });
        builder.setNegativeButton(R.string.toktv_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    private void restartApplication() {
        // Schedules the launcher intent about 100 ms ahead on the real-time clock and then ends
        // the process, so the app comes back as a new process.
        PendingIntent intent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmservice = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmservice.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent);
        System.exit(0);
    }

    private void changePassword() {
        // Does nothing without stored credentials. An account with no password goes straight to
        // the change screen; otherwise the entered password must equal the stored one first.
        final Account account = UserSession.getCredentials();
        if (account != null) {
            if (account.isPasswordMissing()) {
                openChangePassword();
            } else {
                final PasswordPromptFragment prompt = PasswordPromptFragment.newInstance();

                prompt.setPasswordListener(new PasswordPromptFragment.PasswordListener() {
                    @Override
                    public void onPasswordEntered(String password) {
                        prompt.dismiss();

                        // A wrong entry only shows an alert, and the prompt is already dismissed,
                        // so the user has to tap the row again.
                        if (password.equals(account.getPassword())) {
                            openChangePassword();
                        } else {
                            DialogFactory.createAlert(context, R.string.toktv_password_update_wrong_title, R.string.toktv_password_update_wrong_message).show();
                        }
                    }
                });

                prompt.show(getFragmentManager(), null);
            }
        }
    }

    private void openChangePassword() {
        OrientationIntents.startFragmentForResultWithOrientation(this, new Intent(context, ChangePasswordActivity.class), 100);
    }

    private void showLanguageDialog() {
        // Lists each language code by its name in its own locale, with the first letter
        // upper-cased. For example, "español" becomes "Español". The list index maps back to
        // languages[i].
        final String[] languages = getResources().getStringArray(R.array.toktv_supported_languages);
        final String[] languageNames = new String[languages.length];
        for (int i = 0; i < languages.length; i++) {
            Locale locale = AppGlobals.toLocale(languages[i]);
            languageNames[i] = locale.getDisplayLanguage(locale);
            // Names of length 0 or 1 are upper-cased whole, which keeps substring(1) away from an
            // empty string.
            if (languageNames[i].length() > 1) {
                languageNames[i] = languageNames[i].substring(0, 1).toUpperCase(locale) + languageNames[i].substring(1);
            } else {
                languageNames[i] = languageNames[i].toUpperCase(locale);
            }
        }

        // Show list for language
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.TokTv_Dialog));
        builder.setItems(languageNames, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                String selectedLanguage = languages[i];

                changeLanguage(selectedLanguage);
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void changeLanguage(final String selectedLanguage) {
        final SharedPreferences preferences = AppGlobals.getPreferences(context);
        // Prompts only when the choice differs from the stored language. When no language is
        // stored, any choice differs.
        if (!selectedLanguage.equals(preferences.getString("app.language", null))) {
            // Prompt for closing and reopen to use chosen language
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.TokTv_Dialog));
            builder.setTitle(R.string.toktv_profile_restart_application_title);
            builder.setMessage(R.string.toktv_profile_restart_application_message);
            builder.setPositiveButton(R.string.toktv_profile_restart_application_ok, new DialogInterface.OnClickListener() {
                @SuppressLint("CommitPrefEdits")
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();

                    // Set preference
                    preferences.edit().putString("app.language", selectedLanguage).apply();
                    // Updates the in-memory language as well as the preference before the restart.
                    AppGlobals.language = selectedLanguage;

                    // Restart application
                    restartApplication();
                }
            });
            builder.setNegativeButton(R.string.toktv_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.setCancelable(false);
            // A failure to show the dialog is swallowed, and the language stays unchanged.
            try {
                builder.show();
            } catch (Throwable ex) {
                // Ignore failures to show the dialog
            }
        }
    }
}
