/*
 * Shows a sign-in prompt whose images, text and colors come from one of three themed attribute
 * sets, picked by the toktvSection XML attribute, and wires up whichever login route is available.
 * initViews inflates the layout into this view, reads the chosen set into nullable locals, then
 * applies them, so a missing image or text hides its view and a missing color leaves the layout's
 * own styling. It then picks the buttons to show: an injected auth handler first, else Facebook
 * with optional email, else email alone, else none. While attached, the view listens to the
 * ActivityTracker singleton and swaps a progress bar with the rest of the content as registration
 * starts, succeeds or fails.
 */
package tv.tok.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.tok.ActivityTracker;
import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.TokTv;
import tv.tok.TokTvInjectedAuthHandler;
import tv.tok.ui.login.EmailLoginActivity;
import tv.tok.ui.login.FacebookLoginActivity;
import tv.tok.util.OrientationIntents;

public class LoginView extends FrameLayout {

	/**
	 * Used when the view is built in code; with no attributes the section stays 1, so the Me
	 * styling applies.
	 */
	public LoginView(Context context) {
		super(context);
		initViews(context, null);
	}

	public LoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
        initViews(context, attrs);
	}

	public LoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        initViews(context, attrs);
	}
	
	/**
	 * Every constructor calls this, so the child views and the two progress fields are set before
	 * the view can be attached. Inflating with attachToRoot true adds the layout's views as
	 * children of this FrameLayout, which is why findViewById works on this view afterwards.
	 */
	private void initViews(final Context context, AttributeSet attrs) {
        LayoutInflater.from(context)
                .inflate(R.layout.toktv_view_login, this, true);
        
        // Section: 1 = me (default), 2 = chats, 3 = friends
        int section = 1;
        
        // Any section value other than 2 or 3, including an out-of-range number, falls to the
        // default branch below and gets the Me styling.
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TokTvStyleAttrs);
            section = a.getInt(R.styleable.TokTvStyleAttrs_toktvSection, 1);
            a.recycle();
        }
        
        // A null here means no value was found, and each null is handled below by hiding a view or
        // keeping the layout's default.
        Drawable backgroundDrawable = null;
        Drawable foregroundDrawable = null;
        Integer textColor = null;
        String text = null;
        Integer loginButtonColor = null;
        Integer loginTextColor = null;
        Integer loaderColor = null;
        
        switch (section) {
            case 2:
                // The seven attributes are read back by their place in this array, from 0
                // (background) to 6 (loader color), so the order must match the index used in each
                // read. The 0 passed to getColor is never returned, because every read is guarded
                // by hasValue.
                TypedArray chatsAttributes = context.obtainStyledAttributes(R.style.TokTv_Login_View, new int[] {
                        R.attr.toktvLoginViewBackgroundImage_Chats,
                        R.attr.toktvLoginViewForegroundImage_Chats,
                        R.attr.toktvLoginViewTextColor_Chats,
                        R.attr.toktvLoginViewText_Chats,
                        R.attr.toktvLoginViewButtonBackgroundColor_Chats,
                        R.attr.toktvLoginViewButtonForegroundColor_Chats,
                        R.attr.toktvLoginViewButtonLoaderColor_Chats });
                
                backgroundDrawable = chatsAttributes.getDrawable(0);
                foregroundDrawable = chatsAttributes.getDrawable(1);
                
                if (chatsAttributes.hasValue(2)) {
                    textColor = chatsAttributes.getColor(2, 0);
                }
                
                // When no custom prompt is themed, a section-specific string resource is used, so
                // this branch gives text a value from one source or the other.
                if (chatsAttributes.hasValue(3)) {
                    text = chatsAttributes.getString(3);
                } else {
                    text = context.getString(R.string.toktv_empty_anonymous_chats);
                }
                
                if (chatsAttributes.hasValue(4)) {
                    loginButtonColor = chatsAttributes.getColor(4, 0);
                }
                
                if (chatsAttributes.hasValue(5)) {
                    loginTextColor = chatsAttributes.getColor(5, 0);
                }
                
                if (chatsAttributes.hasValue(6)) {
                    loaderColor = chatsAttributes.getColor(6, 0);
                }
                
                chatsAttributes.recycle();
                break;
                
            case 3:
                // Same seven-slot layout as the chats branch, with the Friends attributes and
                // fallback string.
                TypedArray friendsAttributes = context.obtainStyledAttributes(R.style.TokTv_Login_View, new int[] {
                        R.attr.toktvLoginViewBackgroundImage_Friends,
                        R.attr.toktvLoginViewForegroundImage_Friends,
                        R.attr.toktvLoginViewTextColor_Friends,
                        R.attr.toktvLoginViewText_Friends,
                        R.attr.toktvLoginViewButtonBackgroundColor_Friends,
                        R.attr.toktvLoginViewButtonForegroundColor_Friends,
                        R.attr.toktvLoginViewButtonLoaderColor_Friends });
                
                backgroundDrawable = friendsAttributes.getDrawable(0);
                foregroundDrawable = friendsAttributes.getDrawable(1);
                
                if (friendsAttributes.hasValue(2)) {
                    textColor = friendsAttributes.getColor(2, 0);
                }
                
                if (friendsAttributes.hasValue(3)) {
                    text = friendsAttributes.getString(3);
                } else {
                    text = context.getString(R.string.toktv_empty_anonymous_friends);
                }
                
                if (friendsAttributes.hasValue(4)) {
                    loginButtonColor = friendsAttributes.getColor(4, 0);
                }
                
                if (friendsAttributes.hasValue(5)) {
                    loginTextColor = friendsAttributes.getColor(5, 0);
                }
                
                if (friendsAttributes.hasValue(6)) {
                    loaderColor = friendsAttributes.getColor(6, 0);
                }
                
                friendsAttributes.recycle();
                break;
                
            default:
                // Same seven-slot layout as the chats branch, with the Me attributes and fallback
                // string.
                TypedArray contactsAttributes = context.obtainStyledAttributes(R.style.TokTv_Login_View, new int[] {
                        R.attr.toktvLoginViewBackgroundImage_Me,
                        R.attr.toktvLoginViewForegroundImage_Me,
                        R.attr.toktvLoginViewTextColor_Me,
                        R.attr.toktvLoginViewText_Me,
                        R.attr.toktvLoginViewButtonBackgroundColor_Me,
                        R.attr.toktvLoginViewButtonForegroundColor_Me,
                        R.attr.toktvLoginViewButtonLoaderColor_Me });
                
                backgroundDrawable = contactsAttributes.getDrawable(0);
                foregroundDrawable = contactsAttributes.getDrawable(1);
                
                if (contactsAttributes.hasValue(2)) {
                    textColor = contactsAttributes.getColor(2, 0);
                }
                
                if (contactsAttributes.hasValue(3)) {
                    text = contactsAttributes.getString(3);
                } else {
                    text = context.getString(R.string.toktv_empty_anonymous_me);
                }
                
                if (contactsAttributes.hasValue(4)) {
                    loginButtonColor = contactsAttributes.getColor(4, 0);
                }
                
                if (contactsAttributes.hasValue(5)) {
                    loginTextColor = contactsAttributes.getColor(5, 0);
                }
                
                if (contactsAttributes.hasValue(6)) {
                    loaderColor = contactsAttributes.getColor(6, 0);
                }
                
                contactsAttributes.recycle();
                break;
        }
        
        ImageView backgroundImageView = (ImageView) findViewById(R.id.toktv_login_background);
        // GONE removes the image from layout entirely, so a missing background takes up no space.
        if (backgroundDrawable != null) {
            backgroundImageView.setImageDrawable(backgroundDrawable);
            backgroundImageView.setVisibility(View.VISIBLE);
        } else {
            backgroundImageView.setVisibility(View.GONE);
        }
        
        ImageView foregroundImageView = (ImageView) findViewById(R.id.toktv_login_image);
        if (foregroundDrawable != null) {
            foregroundImageView.setImageDrawable(foregroundDrawable);
            foregroundImageView.setVisibility(View.VISIBLE);
        } else {
            foregroundImageView.setVisibility(View.GONE);
        }
        
        TextView loginTextView = (TextView) findViewById(R.id.toktv_login_text);
        if (text != null) {
            loginTextView.setText(text);
            loginTextView.setVisibility(View.VISIBLE);
        } else {
            loginTextView.setVisibility(View.GONE);
        }
        
        // Despite the id, this is the single login button used both for the injected handler and
        // for the email-only route below.
        TextView loginButton = (TextView) findViewById(R.id.toktv_action_register);
        if (loginButtonColor != null) {
            // The layout must give this button a background, or getBackground returns null and
            // this throws. A new Drawable is built from the background's constant state, and
            // SRC_IN keeps its shape and alpha while replacing its colors with the themed color.
            // For example, a rounded grey shape tinted red becomes the same rounded shape in red.
            Drawable loginButtonBg = loginButton.getBackground().getConstantState().newDrawable();
            loginButtonBg.setColorFilter(loginButtonColor, PorterDuff.Mode.SRC_IN);
            loginButton.setBackground(loginButtonBg);
        }
        
        if (loginTextColor != null) {
            loginButton.setTextColor(loginTextColor);
        }
        
        View facebookButton = findViewById(R.id.toktv_action_register_facebook);
        TextView emailButton = (TextView) findViewById(R.id.toktv_action_register_email);

        // The email button is a TextView, so it shares the prompt's text color here.
        if (textColor != null) {
            loginTextView.setTextColor(textColor);
            emailButton.setTextColor(textColor);
        }
        
        // An injected auth handler outranks every built-in route. Facebook is offered only when
        // the Facebook SDK is available, and email alone is offered only when neither of the
        // first two applies.
        TokTvInjectedAuthHandler authHandler = TokTv.getInjectedAuthHandler();
        if (authHandler != null) {
            loginButton.setVisibility(View.VISIBLE);
            facebookButton.setVisibility(View.GONE);
            emailButton.setVisibility(View.GONE);

            // The listener keeps a reference to the handler, so the handler read at inflation time
            // is the one called on every click.
            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    authHandler.onLoginActionRequested();
                }
            });
        } else if (AppGlobals.facebookSdkAvailable) {
            // With Facebook available, the single login button is hidden and the Facebook button
            // takes its place.
            loginButton.setVisibility(View.GONE);
            facebookButton.setVisibility(View.VISIBLE);

            facebookButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OrientationIntents starts the activity from the view's context; a plain
                    // application context would need its own handling there.
                    OrientationIntents.startWithOrientation(context, new Intent(context, FacebookLoginActivity.class));
                }
            });

            if (TokTv.isEmailSignupAllowed()) {
                emailButton.setVisibility(VISIBLE);

                emailButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrientationIntents.startWithOrientation(context, new Intent(context, EmailLoginActivity.class));
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the email button's space in the layout, so
                // hiding it does not shift the Facebook button.
                emailButton.setVisibility(INVISIBLE);
            }
        } else if (TokTv.isEmailSignupAllowed()) {
            // Here email is the only route, so it is reached through the main login button and the
            // separate email button stays hidden.
            loginButton.setVisibility(View.VISIBLE);
            facebookButton.setVisibility(GONE);
            emailButton.setVisibility(GONE);

            loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrientationIntents.startWithOrientation(context, new Intent(context, EmailLoginActivity.class));
                }
            });
        } else {
            // With no route available, every button is hidden and only the themed images and text
            // remain.
            loginButton.setVisibility(View.GONE);
            facebookButton.setVisibility(GONE);
            emailButton.setVisibility(GONE);
        }

        // These two views are shown in turn, one VISIBLE and the other INVISIBLE, so the layout
        // keeps its size while the loader is up.
        registeringView = (ProgressBar) findViewById(R.id.toktv_registering_view);
        if (loaderColor != null) {
            // The loader color tints the progress bar's indeterminate drawable with SRC_IN, the
            // same way the button background is tinted.
            registeringView.getIndeterminateDrawable().setColorFilter(loaderColor, PorterDuff.Mode.SRC_IN);
        }
        
        notRegisteringView = (View) findViewById(R.id.toktv_notregistering_view);
    }
	
	/**
	 * Set only by initViews, and read by onAttachedToWindow and by the registration listener.
	 */
	private ProgressBar registeringView;
    private View notRegisteringView;
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The listener is added before isRegistering is read, so a registration that starts or
        // ends right after this check still reaches the listener instead of being missed.
        ActivityTracker activityTracker = ActivityTracker.getInstance();
        activityTracker.addListener(registrationListener);
        
        // This sets the starting state on each attach, since registration may have started or
        // finished while the view was detached.
        if (activityTracker.isRegistering()) {
            registeringView.setVisibility(View.VISIBLE);
            notRegisteringView.setVisibility(View.INVISIBLE);
        } else {
            registeringView.setVisibility(View.INVISIBLE);
            notRegisteringView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // This pairs with addListener in onAttachedToWindow, using the same field instance, so
        // each attach and detach cycle adds and removes exactly one listener.
        ActivityTracker.getInstance().removeListener(registrationListener);
    }
    
    /**
     * Kept in a final field so that the same object is passed to both addListener and
     * removeListener. Each callback first calls the base method and then swaps the two views.
     * Success and failure both bring back the content view, so the loader is shown only between a
     * start and its outcome.
     */
    private final ActivityTracker.RegistrationListener registrationListener = new ActivityTracker.RegistrationListener() {

        @Override
        public void onRegistrationStarted() {
            super.onRegistrationStarted();
            registeringView.setVisibility(View.VISIBLE);
            notRegisteringView.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onRegistered() {
            super.onRegistered();
            registeringView.setVisibility(View.INVISIBLE);
            notRegisteringView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRegistrationFailed() {
            super.onRegistrationFailed();
            registeringView.setVisibility(View.INVISIBLE);
            notRegisteringView.setVisibility(View.VISIBLE);
        }
        
    };
    
}
