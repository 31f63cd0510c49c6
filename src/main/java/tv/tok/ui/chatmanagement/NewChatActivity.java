package tv.tok.ui.chatmanagement;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.ToolbarActivity.BackListener;
import tv.tok.ToolbarActivity.MenuAction;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.onboarding.ActionLogger;
import tv.tok.ui.chat.ChatActivity;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.KeyboardUtils;

/**
 * Starts a chat: pick a friend for a private chat, or go on to pick the members and then the
 * subject of a new group chat. Back returns to the previous step.
 */
public class NewChatActivity
        extends ChatBaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
                   FriendListAdapter.FriendClickListener,
                   SelectableMemberAdapter.MemberSelectionListener
{
    private enum Step
    {
        FRIEND,
        MEMBERS,
        SUBJECT
    }

    private Step step;
    private RecyclerView list;
    private View subjectContainer;
    private EditText subjectField;
    private FriendListAdapter friendAdapter;
    private SelectableMemberAdapter memberAdapter;
    private SubjectMemberAdapter subjectAdapter;
    /**
     * The members picked for the group, in picking order.
     */
    private final List<User> selectedUsers = new ArrayList<User>();


    public NewChatActivity()
    {
        super(R.layout.toktv_activity_newchat);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (isRecreating() || isFinishing())
        {
            return;
        }
        setHomeUp(true);

        friendAdapter = new FriendListAdapter();
        friendAdapter.setListener(this);
        memberAdapter = new SelectableMemberAdapter();
        memberAdapter.setListener(this);
        subjectAdapter = new SubjectMemberAdapter();

        list = (RecyclerView) findViewById(R.id.toktv_list);
        subjectContainer = findViewById(R.id.toktv_subject_container);
        subjectField = (EditText) findViewById(R.id.toktv_subject);
        ((RecyclerView) findViewById(R.id.toktv_members)).setAdapter(subjectAdapter);

        showStep(Step.FRIEND);

        TokTvAnalyticsHelper.trackScreenView(this, "New Chat");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (isRecreating())
        {
            return;
        }
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        return UserManager.createUsersLoader(
                this,
                null,
                new UserManager.UserSelection[] { UserManager.UserSelection.FRIENDS_BOTH },
                new UserManager.UserSort[] { UserManager.UserSort.DISPLAY_NAME_ASC },
                0
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Both pickers list the same friends.
        friendAdapter.setCursor(data);
        memberAdapter.setCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        friendAdapter.setCursor(null);
        memberAdapter.setCursor(null);
    }

    private void showStep(Step step)
    {
        this.step = step;
        List<MenuAction> actions = new ArrayList<MenuAction>();
        switch (step)
        {
            case FRIEND:
                setTitleRes(R.string.toktv_newchat_title);
                list.setAdapter(friendAdapter);
                actions.add(new MenuAction(R.drawable.toktv_action_newgroupchat, R.string.toktv_action_newgroupchat, true, new BackListener()
                {
                    @Override
                    public void perform()
                    {
                        showStep(Step.MEMBERS);
                    }
                }));
                setBackListener(null);
                break;
            case MEMBERS:
                setTitleRes(R.string.toktv_newgroupchat_members_title);
                list.setAdapter(memberAdapter);
                actions.add(new MenuAction(0, R.string.toktv_action_next, true, new BackListener()
                {
                    @Override
                    public void perform()
                    {
                        if (selectedUsers.isEmpty())
                        {
                            Toast.makeText(NewChatActivity.this, R.string.toktv_newgroupchat_members_missing, Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            showStep(Step.SUBJECT);
                        }
                    }
                }));
                setBackListener(new BackListener()
                {
                    @Override
                    public void perform()
                    {
                        showStep(Step.FRIEND);
                    }
                });
                break;
            case SUBJECT:
                setTitleRes(R.string.toktv_newgroupchat_subject_title);
                subjectAdapter.setUsers(selectedUsers);
                actions.add(new MenuAction(0, R.string.toktv_action_create, true, new BackListener()
                {
                    @Override
                    public void perform()
                    {
                        createGroupChat();
                    }
                }));
                setBackListener(new BackListener()
                {
                    @Override
                    public void perform()
                    {
                        KeyboardUtils.hideKeyboard(subjectField);
                        showStep(Step.MEMBERS);
                    }
                });
                break;
        }
        list.setVisibility(Step.SUBJECT.equals(step) ? View.GONE : View.VISIBLE);
        subjectContainer.setVisibility(Step.SUBJECT.equals(step) ? View.VISIBLE : View.GONE);
        setMenuActionList(actions);
    }

    @Override
    public void onFriendClick(User friend)
    {
        // Only chat-capable users can be written to. Others get a toast and the list stays.
        if (friend.hasCapability(User.Capability.CHAT))
        {
            ChatActivity.start(this, friend);
            finish();
        }
        else
        {
            Toast.makeText(this, getString(R.string.toktv_chat_unsupported, friend.getDisplayNameLong()), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean canSelect(User user)
    {
        if (!user.hasCapability(User.Capability.CHAT))
        {
            Toast.makeText(this, getString(R.string.toktv_groupchat_unsupported, user.getDisplayNameLong()), Toast.LENGTH_LONG).show();
            return false;
        }
        selectedUsers.add(user);
        return true;
    }

    @Override
    public boolean canDeselect(User user)
    {
        selectedUsers.remove(user);
        return true;
    }

    /**
     * Creates the room with the current user as admin, then adds the picked members one after the
     * other. The new chat opens once all are added; a member that fails is only logged, since the
     * group exists by then.
     */
    private void createGroupChat()
    {
        final String subject = subjectField.getText().toString().trim();
        if (subject.length() == 0)
        {
            Toast.makeText(this, R.string.toktv_newgroupchat_subject_missing, Toast.LENGTH_LONG).show();
            return;
        }
        KeyboardUtils.hideKeyboard(subjectField);
        showProgress();
        ChatManager.createGroupChat(this, currentUser, subject, new ChatManager.Callback2<Chat>()
        {
            @Override
            public void onSuccess(Chat chat)
            {
                ActionLogger.logAction(NewChatActivity.this, ActionLogger.Type.GROUP_CHAT_CREATED);
                addMembers(chat, new ArrayList<User>(selectedUsers));
            }

            @Override
            public void onError(Exception error)
            {
                Log.e(AppGlobals.chatLogTag, "unable to create group chat " + subject, error);
                hideProgress();
                Toast.makeText(NewChatActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void addMembers(final Chat chat, final List<User> pending)
    {
        if (pending.isEmpty())
        {
            hideProgress();
            ChatActivity.start(this, chat.getId());
            finish();
            return;
        }
        final User user = pending.remove(0);
        ChatManager.addMemberToGroup(this, chat, user, new ChatManager.Callback2<Void>()
        {
            @Override
            public void onSuccess(Void result)
            {
                addMembers(chat, pending);
            }

            @Override
            public void onError(Exception error)
            {
                Log.e(AppGlobals.chatLogTag, "unable to add " + user.getJidWithoutResource() + " to group chat " + chat.getGroupId(), error);
                addMembers(chat, pending);
            }
        });
    }
}
