package tv.tok.ui.chatmanagement;

import tv.tok.ToolbarActivity;
import tv.tok.session.UserSession;
import tv.tok.user.User;

/**
 * Base of the chat management screens. It keeps currentUser in step with the session while the
 * screen is started and closes the screen on logout.
 */
public abstract class ChatBaseActivity extends ToolbarActivity implements UserSession.StateListener
{
    /**
     * The logged-in user, null until the session reports one.
     */
    protected User currentUser;

    protected ChatBaseActivity(int layoutResId)
    {
        super(layoutResId);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Same guard as the subclasses use, so the listener is added and removed in pairs.
        if (isRecreating())
        {
            return;
        }
        UserSession.addListener(this, true);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (isRecreating())
        {
            return;
        }
        UserSession.removeListener(this);
    }

    @Override
    public void onUserChanged(User user)
    {
        if (currentUser != user)
        {
            currentUser = user;
            onChatChanged();
        }
    }

    @Override
    public void onLoggedOut()
    {
        currentUser = null;
        finish();
    }

    /**
     * Called when the user changes, since what the user may do in a chat depends on who they are.
     * Screens that show chat state refresh it here.
     */
    public void onChatChanged()
    {
    }
}
