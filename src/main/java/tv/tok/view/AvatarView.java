/*
 * Shows a user's avatar by stacking a picture image, a fallback image and an initials view, of
 * which refreshViews makes exactly one visible. setUser and the status listener both go through
 * bindUser, which derives initials, a local picture file and a picture URL from the User and then
 * refreshes the views. While the view is attached to a window, a status listener is registered
 * with UserManager and loadPicture asks it to refresh the user and to download the picture; each
 * status callback rebinds and reloads. Registration follows attach and detach, so a user set while
 * detached is only loaded once attached.
 */
package tv.tok.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.io.File;

import tv.tok.R;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.StringUtils2;

public class AvatarView extends FrameLayout {

	// display priority: picture file, then initials, then fallback picture, then empty initials
	
	private boolean initialized;
    private InitialsView initialsView;
    private android.widget.ImageView pictureImage;
    private android.widget.ImageView fallbackImage;
    private UserListener userListener;
    private User user;
    private int fallbackPicture;
    private String initials;
    /**
     * Holds the user's picture URL, compared with lastLoadedKey so the same URL triggers at most
     * one download per bound user.
     */
    private String avatarKey;
    private File pictureFile;
    private boolean attached;
	/**
	 * Makes refreshUser run once per bound user; setUser clears it and lastLoadedKey when
	 * replacing a user, while detaching does not, so reattaching the same user requests no second
	 * refresh.
	 */
	private boolean loadRequested;
    private String lastLoadedKey;
	
    public AvatarView(Context context) {
        super(context);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
    	attached = false;
    	user = null;
        LayoutInflater.from(context).inflate(R.layout.toktv_view_avatar, this, true);
        initialsView = (InitialsView) findViewById(R.id.toktv_initials);
        pictureImage = (android.widget.ImageView) findViewById(R.id.toktv_picture);
        fallbackImage = (android.widget.ImageView) findViewById(R.id.toktv_fallback);
        // No user is bound yet and fallbackPicture is 0, so this lands in the last branch and
        // shows empty initials.
        refreshViews();
        userListener = new UserListener();
        initialized = true;
    }

    public void setFallbackPicture(int fallbackPicture) {
    	this.fallbackPicture = fallbackPicture;
    	// initialized is set only at the end of init, so a refresh happens only once the child
    	// views have been looked up.
    	if (initialized)
    		refreshViews();
    }
    
    public void setUser(User user) {
    	if (this.user != null) {
    		// Setting an equal user again keeps the current binding, listener and load flags.
    		if (this.user.equals(user))
    			return;
    		// The listener is registered only while attached, so it only needs removing then.
    		if (attached)
            	UserManager.removeStatusListener(this.user, userListener);
    		loadRequested = false;
    		lastLoadedKey = null;
    	}
    	
    	this.user = user;
        bindUser(this.user);
        
        // When detached, registration and loading are left to onAttachedToWindow.
        if (attached) {
        	if (this.user != null) {
        		UserManager.addStatusListener(this.user, userListener);
        		loadPicture(this.user);
        	}
        }
    }
    
    public void setInitialsFrom(String string) {
    	initialsView.setInitialsFrom(string);
    }
      
    private void refreshViews() {
    	// Existence is checked on every refresh, so a file that appears later is shown once a
    	// status callback triggers bindUser.
    	if (pictureFile != null && pictureFile.exists()) {
    		fallbackImage.setImageBitmap(null);
    		fallbackImage.setVisibility(View.GONE);
    		pictureImage.setImageURI(Uri.fromFile(pictureFile));
    		pictureImage.setVisibility(View.VISIBLE);
    		initialsView.setInitials(null);
    		initialsView.setVisibility(View.GONE);
    	} else if (initials != null) {
    		fallbackImage.setImageBitmap(null);
    		fallbackImage.setVisibility(View.GONE);
    		pictureImage.setImageBitmap(null);
    		pictureImage.setVisibility(View.GONE);
    		initialsView.setInitials(initials);
    		initialsView.setVisibility(View.VISIBLE);
    	} else if (fallbackPicture != 0) {
    		fallbackImage.setImageResource(fallbackPicture);
    		fallbackImage.setVisibility(View.VISIBLE);
    		pictureImage.setImageBitmap(null);
    		pictureImage.setVisibility(View.GONE);
    		initialsView.setInitials(null);
    		initialsView.setVisibility(View.GONE);
    	} else {
    		fallbackImage.setImageBitmap(null);
    		fallbackImage.setVisibility(View.GONE);
    		pictureImage.setImageBitmap(null);
    		pictureImage.setVisibility(View.GONE);
    		initialsView.setInitials("");
    		initialsView.setVisibility(View.VISIBLE);
    	}
    }

	@Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        if (user != null) {
            UserManager.addStatusListener(user, userListener);
            loadPicture(user);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (user != null) {
            // Stops callbacks while off screen; onAttachedToWindow registers again.
            UserManager.removeStatusListener(user, userListener);
        }
    }
	
	private void bindUser(User user) {
		// Initials come from the first letters of first and last name, e.g. "anna" and "smith"
		// give "AS"; if both are empty the nickname is tried, then the username, giving one
		// letter, or "" when all are empty.
		String initials = null;
        String avatarKey = null;
        File pictureFile = null;
        if (user != null) {
        	String firstName = user.getFirstName();
        	String lastName = user.getLastName();
        	String nickName = user.getNickName();
        	String username = user.getUsername();
        	StringBuilder builder = new StringBuilder();
        	if (firstName != null && firstName .length() > 0) {
        		builder.append(firstName.charAt(0));
        	}
        	if (lastName != null && lastName.length() > 0) {
        		builder.append(lastName.charAt(0));
        	}
        	if (builder.length() == 0) {
        		if (nickName != null && nickName.length() > 0) {
        			builder.append(nickName.charAt(0));
        		}
        	}
        	if (builder.length() == 0) {
        		if (username != null && username.length() > 0) {
        			builder.append(username.charAt(0));
        		}
        	}
        	String picturePath = user.getPicturePath();
        	if (!StringUtils2.isEmpty(picturePath)) {
        		pictureFile = new File(picturePath);
        	}
        	// Upper-casing happens after all fallbacks, so "zed" as nickname yields "Z".
        	initials = builder.toString().toUpperCase();
        	avatarKey = user.getPictureUrl();
        }
        this.initials = initials;
        this.avatarKey = avatarKey;
        this.pictureFile = pictureFile;
        refreshViews();
	}
	
	private void loadPicture(User user) {
		
		if (!loadRequested) {
			loadRequested = true;
			UserManager.refreshUser(getContext(), user);
		}

		// A download is requested only when no local file exists and the URL is non-empty and
		// differs from the last one requested, so repeated callbacks with an unchanged URL do not
		// download again.
		if ((pictureFile == null || !pictureFile.exists())) {
			if (!StringUtils2.isEmpty(avatarKey) && !StringUtils2.areEqual(avatarKey, lastLoadedKey)) {
				lastLoadedKey = avatarKey;
	        	// load avatar
	            UserManager.downloadProfilePicture(getContext(), user);
			}
		}
	}

    private class UserListener implements UserManager.UserStatusListener {
        @Override
        public void onStatusChanged(User user) {
            // Callbacks for other users are ignored; the matching instance passed in replaces the
            // stored one so its newer fields are bound.
            if (user.equals(AvatarView.this.user)) {
            	AvatarView.this.user = user;
                bindUser(AvatarView.this.user);
                loadPicture(AvatarView.this.user);
            }
        }
    }
}
