/*
 * Shows and manages one group chat, identified by the int "chatId" intent extra. onStart reloads
 * the Chat, which fills the subject header and rebuilds the toolbar actions, then starts a loader
 * of group members that sets the member count text and the adapter. The toolbar actions depend on
 * the chat's state. A chat still joined offers clear history and leave, plus add friend and change
 * subject for an admin. A chat already left offers only delete. Each action confirms in a dialog,
 * then calls an asynchronous ChatManager method between showProgress and hideProgress. Adding a
 * member launches GroupChatAddFriendActivity with request code 10 and confirms the returned
 * "userId".
 */
package tv.tok.ui.chatmanagement;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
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
import tv.tok.chat.GroupChatMember;
import tv.tok.session.UserSession;
import tv.tok.user.InvalidJidException;
import tv.tok.user.User;
import tv.tok.user.UserManager;
import tv.tok.util.KeyboardUtils;
import tv.tok.util.OrientationIntents;
import tv.tok.util.StringUtils2;

/**
 * Options screen for the group chat.
 */
public class GroupChatOptionsActivity
        extends ChatBaseActivity
        implements LoaderManager.LoaderCallbacks<Cursor>,
                   ChatManager.ChatListener
{
    /**
     * Read once in onCreate. A negative value, including the missing-extra default of -1, finishes
     * the activity.
     */
    private int chatId;
    /**
     * Null until onStart's first onChatChanged, and refreshed on each chat change. Methods that
     * act on the chat check it or assume it has been set.
     */
    private Chat chat;

    private TextView subjectView;
    private TextView memberCountView;

    private ChatMemberAdapter2 memberAdapter;


    public GroupChatOptionsActivity()
    {
        super(R.layout.toktv_activity_groupchat_options);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (isRecreating() || isFinishing())
        {
            return;
        }
        // validate chat id
        chatId = getIntent().getIntExtra("chatId", -1);
        // Zero is accepted as a valid id. Only a negative value counts as missing.
        if(chatId < 0)
        {
            Log.e(AppGlobals.chatLogTag, "ChatActivity launched without chatId parameter");
            Toast.makeText(this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setTitleRes(R.string.toktv_action_groupoptions);
        setHomeUp(true);
        // On a first create chat is still null, so this returns without setting actions. The real
        // menu is built when onStart calls onChatChanged.
        setupActions();

        // setup adapter
        memberAdapter = new ChatMemberAdapter2();
        RecyclerView list = (RecyclerView) findViewById(R.id.toktv_list);
        list.setAdapter(memberAdapter);

        // misc
        subjectView = (TextView) findViewById(R.id.toktv_subject);
        memberCountView = (TextView) findViewById(R.id.toktv_count_members);

        TokTvAnalyticsHelper.trackScreenView(this,"Chat Details");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (isRecreating())
        {
            return;
        }
        // start loading members
        onChatChanged();
        getSupportLoaderManager().initLoader(0, null, this);

        // watch chat
        ChatManager.addChatListener(chatId, this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (isRecreating())
        {
            return;
        }
        ChatManager.removeChatListener(chatId, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        return ChatManager.getGroupMembersLoader(this, chatId);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor)
    {
        showMemberCount(objectLoader, cursor);
    }

    public void showMemberCount(Loader<Cursor> loader, Cursor data)
    {
        int count = data.getCount();
        // Only exactly one member takes the singular string. A count of 3 formats the plural
        // string with 3, and 0 also uses the plural form.
        if(count == 1)
        {
            memberCountView.setText(R.string.toktv_groupchat_onemember);
        }
        else
        {
            memberCountView.setText(getString(R.string.toktv_groupchat_moremembers, count));
        }
        // The adapter gets the cursor after the count has been read from it.
        memberAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader)
    {
        memberAdapter.swapCursor(null);
    }

    @Override
    public void onChatChanged()
    {
        chat = ChatManager.getChat(this, chatId);
        // A missing chat or one that is not of type GROUP ends the screen. This can happen on the
        // first load or on a later change, such as the chat being removed.
        if(chat == null || ! Chat.Type.GROUP.equals(chat.getType()))
        {
            Log.e(AppGlobals.chatLogTag, "ChatActivity launched with invalid chatId parameter (" + chatId + ")");
            finish();
            return;
        }
        // update header info
        subjectView.setText(StringUtils2.nullToEmpty(chat.getGroupSubject()));

        // Actions are rebuilt on every change, so leaving the group or a role change updates the
        // menu.
        setupActions();
    }

    private void setupActions()
    {
        if (chat == null)
        {
            return;
        }
        List<MenuAction> actions = new ArrayList<MenuAction>();

        // A group that has been left offers only deletion. Otherwise the actions depend on the
        // current user.
        if (! chat.isGroupLeft())
        {
            // 'add friend' and 'change group subject' are only available to group admins
            if(currentUser != null)
            {
                GroupChatMember member = ChatManager.getGroupMember(this, chatId, currentUser);
                if (member != null)
                {
                    // Admin status comes from the member record. A user with no member record gets
                    // neither admin action.
                    if (GroupChatMember.Role.ADMIN.equals(member.getRole()))
                    {
                        actions.add(new MenuAction(R.drawable.toktv_action_addfriend, R.string.toktv_action_addfriendtogroupchat, true, new BackListener()
                        {
                            @Override
                            public void perform()
                            {
                                openAddFriend();
                            }
                        }));
                        actions.add(new MenuAction(0, R.string.toktv_action_changegroupsubject, false, new BackListener()
                        {
                            @Override
                            public void perform()
                            {
                                showChangeSubjectDialog();
                            }
                        }));
                    }
                }
                actions.add(new MenuAction(0, R.string.toktv_action_clearhistory, false, new BackListener()
                {
                    @Override
                    public void perform()
                    {
                        showClearHistoryDialog();
                    }
                }));
                actions.add(new MenuAction(0, R.string.toktv_action_leavegroupchat, false, new BackListener()
                {
                    @Override
                    public void perform()
                    {
                        showLeaveDialog();
                    }
                }));
            }
        }
        else
        {
            actions.add(new MenuAction(0, R.string.toktv_action_delete, false, new BackListener()
            {
                @Override
                public void perform()
                {
                    showDeleteDialog();
                }
            }));
        }
        setMenuActionList(actions);
    }

    @SuppressLint("InflateParams")
    private void showChangeSubjectDialog()
    {
        if (chat == null)
        {
            return;
        }
        // A null subject becomes "", so the length used for the selection below is always valid.
        final String subject = StringUtils2.nullToEmpty(chat.getGroupSubject());

        LayoutInflater inflater = getLayoutInflater();
        View dlgView = inflater.inflate(R.layout.toktv_activity_groupchat_options__groupsubject, null);

        final EditText subjectInput = (EditText) dlgView.findViewById(R.id.toktv_subject);
        // The subject input accepts at most 75 characters.
        InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(75) };
        subjectInput.getLayoutParams();

        subjectInput.setInputType(InputType.TYPE_CLASS_TEXT);
        subjectInput.setFilters(filters);
        subjectInput.setText(subject);
        // Selects the whole current subject, so typing replaces it.
        subjectInput.setSelection(0, subject.length());

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.TokTv_Dialog));
        builder.setTitle(R.string.toktv_action_changegroupsubject);
        builder.setView(dlgView);
        builder.setNegativeButton(R.string.toktv_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.toktv_action_changegroupsubject, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                // The text is trimmed, and a result that is empty after trimming is ignored. The
                // chat keeps its old subject.
                final String subject = subjectInput.getText().toString().trim();
                if (subject.length() > 0)
                {
                    changeSubject(subject);
                }
            }
        });
        builder.setCancelable(true);
        builder.show();

        // open keyboard
        KeyboardUtils.showKeyboard(subjectInput);
    }

    private void changeSubject(final String subject)
    {
        if (chat == null)
        {
            return;
        }
        // An unchanged subject sends no request. For example, "  Movie night " trimmed to "Movie
        // night" does nothing if that is already the subject.
        if (subject.equals(chat.getGroupSubject()))
        {
            return;
        }
        showProgress();
        ChatManager.renameGroupChat(this, chat, subject, new ChatManager.Callback2<Void>()
        {
            @Override
            public void onSuccess(Void arg)
            {
                // On success the header is updated directly from the new subject, without waiting
                // for a chat change event.
                subjectView.setText(subject);
                hideProgress();
                // The last analytics value is 1 for success and 0 for failure, the same convention
                // addFriend uses.
                TokTvAnalyticsHelper.trackEvent(GroupChatOptionsActivity.this, "Social", "Chat", "New Subject", 1L);
            }

            @Override
            public void onError(Exception error)
            {
                hideProgress();
                Toast.makeText(GroupChatOptionsActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
                TokTvAnalyticsHelper.trackEvent(GroupChatOptionsActivity.this, "Social", "Chat", "New Subject", 0L);
            }
        });
    }

    private void showClearHistoryDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.TokTv_Dialog));
        builder.setTitle(R.string.toktv_action_clearhistory);
        builder.setMessage(R.string.toktv_clearchat_confirm);
        builder.setNegativeButton(R.string.toktv_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.toktv_action_clearhistory, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                clearHistory();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void clearHistory()
    {
        showProgress();
        // Runs on the current chat field. On success the screen finishes; on failure it stays open
        // with a toast.
        ChatManager.clearChatHistory(this, chat, new ChatManager.Callback2<Void>()
        {
            @Override
            public void onSuccess(Void arg)
            {
                hideProgress();
                finish();
                TokTvAnalyticsHelper.trackEvent(GroupChatOptionsActivity.this, "Social", "Chat", "Clear");
            }

            @Override
            public void onError(Exception error)
            {
                Log.e(AppGlobals.chatLogTag, "unexpected error while deleting history for chat " + chat.getId(), error);
                hideProgress();
                Toast.makeText(GroupChatOptionsActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showDeleteDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.TokTv_Dialog));
        builder.setTitle(R.string.toktv_action_delete);
        builder.setMessage(R.string.toktv_deletechat_confirm);
        builder.setNegativeButton(R.string.toktv_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.toktv_action_delete, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                deleteChat();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void deleteChat()
    {
        showProgress();
        // On success only the progress indicator is hidden and the event tracked. The activity
        // does not finish here.
        ChatManager.deleteChat(this, chat, new ChatManager.Callback2<Void>()
        {
            @Override
            public void onSuccess(Void arg)
            {
                hideProgress();
                TokTvAnalyticsHelper.trackEvent(GroupChatOptionsActivity.this, "Social", "Chat", "Delete");
            }

            @Override
            public void onError(Exception error)
            {
                Log.e(AppGlobals.chatLogTag, "unexpected error while deleting chat " + chat.getId(), error);
                hideProgress();
                Toast.makeText(GroupChatOptionsActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            }
        });
    }

    private void showLeaveDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.TokTv_Dialog));
        builder.setTitle(R.string.toktv_action_leavegroupchat);
        builder.setMessage(R.string.toktv_leavegroupchat_confirm);
        builder.setNegativeButton(R.string.toktv_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.toktv_action_leavegroupchat, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                leaveChat();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void leaveChat()
    {
        showProgress();
        // Reads the user from UserSession here rather than using the field checked in
        // setupActions.
        User currentUser = UserSession.getCurrentUser();
        if (currentUser != null)
        {
            ChatManager.leaveGroupChat(this, chat, currentUser, new ChatManager.Callback2<Void>()
            {
                @Override
                public void onSuccess(Void arg)
                {
                    hideProgress();
                    TokTvAnalyticsHelper.trackEvent(GroupChatOptionsActivity.this, "Social", "Chat", "Leave");
                }

                @Override
                public void onError(Exception error)
                {
                    Log.e(AppGlobals.chatLogTag, "unexpected error while leaving group chat " + chat.getId(), error);
                    hideProgress();
                    Toast.makeText(GroupChatOptionsActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void openAddFriend()
    {
        Intent intent = new Intent(this, GroupChatAddFriendActivity.class);
        // Request code 10 is matched in onActivityResult to handle the picked user.
        OrientationIntents.startActivityForResultWithOrientation(this, intent, 10);
    }

    private void showAddFriendConfirm(final User user)
    {
        // A user who already has a member record is rejected with a toast before any dialog is
        // shown.
        GroupChatMember member = ChatManager.getGroupMember(this, chatId, user);
        if (member != null)
        {
            Toast.makeText(this, R.string.toktv_action_friendalreadyingroupchat, Toast.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.TokTv_Dialog));
        builder.setTitle(R.string.toktv_action_addfriendtogroupchat_confirm_title);
        builder.setMessage(getString(R.string.toktv_action_addfriendtogroupchat_confirm_message, user.getDisplayNameLong()));
        builder.setNegativeButton(R.string.toktv_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(R.string.toktv_confirm, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                addFriend(user);
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void addFriend(final User user)
    {
        showProgress();
        // The member is added to the current chat. Success only hides progress and tracks the
        // event; errors log the user's JID and the group id.
        ChatManager.addMemberToGroup(this, chat, user, new ChatManager.Callback2<Void>()
        {
            @Override
            public void onSuccess(Void arg)
            {
                hideProgress();
                TokTvAnalyticsHelper.trackEvent(GroupChatOptionsActivity.this, "Social", "Chat", "Add", 1L);
            }

            @Override
            public void onError(Exception error)
            {
                Log.e(AppGlobals.chatLogTag, "unexpected error while inviting user " + user.getJidWithoutResource() + " to group chat " + chat.getGroupId(), error);
                hideProgress();
                Toast.makeText(GroupChatOptionsActivity.this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
                TokTvAnalyticsHelper.trackEvent(GroupChatOptionsActivity.this, "Social", "Chat", "Add", 0L);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick from the add-friend screen is handled. A cancel, or any other
        // request code, is ignored.
        if (requestCode == 10 && resultCode == RESULT_OK)
        {
            // A missing extra becomes "" and is trimmed before the lookup, so getUserByJid never
            // receives null.
            String userId = StringUtils2.nullToEmpty(data.getStringExtra("userId")).trim();
            try
            {
                User user = UserManager.getUserByJid(this, userId);
                showAddFriendConfirm(user);
            }
            catch (InvalidJidException e)
            {
                // An invalid JID is only logged, with no message to the user and no dialog.
                Log.e(AppGlobals.chatLogTag, "invalid jid in user selection: " + userId, e);
            }
        }
    }
}
