package tv.tok.ui.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.tok.AppGlobals;
import tv.tok.R;
import tv.tok.TokTvAnalyticsHelper;
import tv.tok.ToolbarActivity;
import tv.tok.chat.Chat;
import tv.tok.chat.ChatManager;
import tv.tok.onboarding.ActionLogger;
import tv.tok.permission.PermissionHelper;
import tv.tok.ui.chatmanagement.GroupChatOptionsActivity;
import tv.tok.user.User;
import tv.tok.util.BitmapUtils;
import tv.tok.util.KeyboardUtils;
import tv.tok.util.OrientationIntents;
import tv.tok.view.EditText;

/**
 * Conversation screen of one private or group chat, given by the int extra "chatId". It shows the
 * latest messages and sends text, pictures and sounds (attachment panel) and push-to-talk audio.
 */
public class ChatActivity extends ToolbarActivity
        implements LoaderManager.LoaderCallbacks<Cursor>, ChatManager.ChatListener,
                   AttachmentPanel.AttachmentListener, ChatAudioRecorderView.RecorderListener
{
    /**
     * How many of the newest messages are shown.
     */
    private static final int MESSAGE_LIMIT = 200;

    private int chatId;
    private Chat chat;
    /**
     * The instance registered as open, removed again with the same reference.
     */
    private Chat openChat;
    private boolean resumed;

    private MessageAdapter adapter;
    private View inputBar;
    private TextView leftView;
    private EditText textField;
    private ChatAudioRecorderView recorderView;
    private View attachButton;
    private View pttButton;
    private View discardButton;
    private ViewGroup attachmentContainer;
    private AttachmentPanel attachmentPanel;

    /**
     * Opens the chat with the given id.
     */
    public static void start(Context context, int chatId)
    {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("chatId", chatId);
        OrientationIntents.startWithOrientation(context, intent);
    }

    /**
     * Opens the private chat with the user, creating it when there is none yet.
     */
    public static void start(Context context, User user)
    {
        Chat chat = ChatManager.getPrivateChat(context, user, true);
        if (chat == null)
        {
            Toast.makeText(context, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            return;
        }
        start(context, chat.getId());
    }

    public ChatActivity()
    {
        super(R.layout.toktv_activity_chat);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if (isRecreating() || isFinishing())
        {
            return;
        }
        chatId = getIntent().getIntExtra("chatId", -1);
        chat = chatId >= 0 ? ChatManager.getChat(this, chatId) : null;
        if (chat == null)
        {
            Log.e(AppGlobals.chatLogTag, "ChatActivity launched with invalid chatId parameter (" + chatId + ")");
            Toast.makeText(this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        setHomeUp(true);

        adapter = new MessageAdapter(this, chat);
        ListView list = (ListView) findViewById(R.id.toktv_list);
        list.setAdapter(adapter);

        inputBar = findViewById(R.id.toktv_chat_input);
        leftView = (TextView) findViewById(R.id.toktv_chat_left);
        leftView.setText(R.string.toktv_chat_group_left);
        textField = (EditText) findViewById(R.id.toktv_chat_text);
        textField.setHint(R.string.toktv_chat_text_hint);
        recorderView = (ChatAudioRecorderView) findViewById(R.id.toktv_chat_recorder);
        recorderView.setListener(this);
        attachmentContainer = (ViewGroup) findViewById(R.id.toktv_chat_attachmentpanel_container);

        findViewById(R.id.toktv_action_send).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                send();
            }
        });
        attachButton = findViewById(R.id.toktv_action_attach);
        attachButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (attachmentContainer.getVisibility() == View.VISIBLE)
                {
                    hideAttachmentPanel();
                }
                else
                {
                    showAttachmentPanel();
                }
            }
        });
        discardButton = findViewById(R.id.toktv_action_discard);
        discardButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                recorderView.cancel();
                showTextInput();
            }
        });
        pttButton = findViewById(R.id.toktv_action_ptt);
        pttButton.setOnTouchListener(new View.OnTouchListener()
        {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                onPttTouch(event);
                return true;
            }
        });

        refreshChat();

        TokTvAnalyticsHelper.trackScreenView(this, "Chat");
        ActionLogger.logAction(this, ActionLogger.Type.CHAT_ENTER);
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        if (isRecreating() || adapter == null)
        {
            return;
        }
        getSupportLoaderManager().initLoader(0, null, this);
        ChatManager.addChatListener(chatId, this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (isRecreating() || adapter == null)
        {
            return;
        }
        ChatManager.removeChatListener(chatId, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (isRecreating() || adapter == null)
        {
            return;
        }
        resumed = true;
        // An open chat gets no notifications and its messages count as read while shown.
        openChat = chat;
        ChatManager.addOpenChat(openChat);
        ChatManager.markChatRead(this, chat);
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        if (isRecreating() || adapter == null)
        {
            return;
        }
        resumed = false;
        ChatManager.removeOpenChat(openChat);
        openChat = null;
        // A recording or playback does not go on behind another screen; a kept clip stays.
        recorderView.toggleAction();
    }

    @Override
    public void onBackPressed()
    {
        if (attachmentContainer != null && attachmentContainer.getVisibility() == View.VISIBLE)
        {
            hideAttachmentPanel();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera and gallery results of the attachment panel come back here.
        if (attachmentPanel != null)
        {
            attachmentPanel.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        return ChatManager.getMessagesLoader(this, chatId, MESSAGE_LIMIT);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        adapter.swapCursor(data);
        // Messages that arrive while the chat is shown are read right away.
        if (resumed)
        {
            ChatManager.markChatRead(this, chat);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        adapter.swapCursor(null);
    }

    @Override
    public void onChatChanged()
    {
        Chat changed = ChatManager.getChat(this, chatId);
        // The chat was deleted, e.g. from the group options.
        if (changed == null)
        {
            finish();
            return;
        }
        chat = changed;
        refreshChat();
    }

    /**
     * Title, actions and input follow the chat: a group that was left can no longer be written
     * to, and a partner's capabilities decide which attachments are offered.
     */
    private void refreshChat()
    {
        List<MenuAction> actions = new ArrayList<MenuAction>();
        if (Chat.Type.GROUP.equals(chat.getType()))
        {
            setTitleText(chat.getGroupSubject() != null ? chat.getGroupSubject() : "");
            actions.add(new MenuAction(0, R.string.toktv_action_groupoptions, false, new BackListener()
            {
                @Override
                public void perform()
                {
                    Intent intent = new Intent(ChatActivity.this, GroupChatOptionsActivity.class);
                    intent.putExtra("chatId", chatId);
                    OrientationIntents.startActivityWithOrientation(ChatActivity.this, intent);
                }
            }));
        }
        else
        {
            User user = chat.getUser();
            setTitleText(user != null && user.getDisplayNameLong() != null ? user.getDisplayNameLong() : "");
        }
        setMenuActionList(actions);

        boolean writable = !(Chat.Type.GROUP.equals(chat.getType()) && chat.isGroupLeft());
        inputBar.setVisibility(writable ? View.VISIBLE : View.GONE);
        leftView.setVisibility(writable ? View.GONE : View.VISIBLE);
        attachButton.setVisibility(supports(User.Capability.CHAT_PICTURES) ? View.VISIBLE : View.GONE);
        pttButton.setVisibility(supports(User.Capability.CHAT_PTT) ? View.VISIBLE : View.GONE);
        if (!writable)
        {
            hideAttachmentPanel();
        }
    }

    /**
     * Group chats offer everything; a private chat what the partner's client supports.
     */
    private boolean supports(User.Capability capability)
    {
        if (Chat.Type.GROUP.equals(chat.getType()))
        {
            return true;
        }
        User user = chat.getUser();
        return user != null && user.hasCapability(capability);
    }

    /**
     * Sends the recorded clip when there is one, otherwise the typed text.
     */
    private void send()
    {
        File recording = recorderView.getRecordingFile();
        if (recording != null)
        {
            // The clip's file becomes the message's file, so the reset must not delete it.
            ChatManager.sendAudio(this, chat, recording.getAbsolutePath(), recorderView.getRecordingType(),
                    recorderView.getRecordingDuration());
            recorderView.setPreserveAudioFileOnClear(true);
            recorderView.cancel();
            showTextInput();
            return;
        }
        String text = textField.getText().toString().trim();
        if (text.length() > 0)
        {
            ChatManager.sendText(this, chat, text);
            textField.setText("");
        }
    }

    /**
     * Recording runs while the button is held and stops shortly after it is released. Without the
     * microphone permission the first press asks for it.
     */
    private void onPttTouch(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                if (!PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO))
                {
                    PermissionHelper.requestRecordAudio(this, new PermissionHelper.PermissionCallback()
                    {
                        @Override
                        public void onGranted()
                        {
                            // The next press records.
                        }

                        @Override
                        public void onDenied()
                        {
                            Toast.makeText(ChatActivity.this, R.string.toktv_permission_recordaudio_missing, Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                if (recorderView.isReadyToRecord())
                {
                    try
                    {
                        recorderView.startRecording(chat);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(this, R.string.toktv_toast_general_error, Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recorderView.stopRecordingDelayed();
                break;
            default:
                break;
        }
    }

    private void showTextInput()
    {
        textField.setVisibility(View.VISIBLE);
        recorderView.setVisibility(View.INVISIBLE);
        discardButton.setVisibility(View.GONE);
        pttButton.setVisibility(supports(User.Capability.CHAT_PTT) ? View.VISIBLE : View.GONE);
    }

    private void showAttachmentPanel()
    {
        if (attachmentPanel == null)
        {
            attachmentPanel = new AttachmentPanel(this);
            attachmentPanel.setListener(this);
            attachmentContainer.addView(attachmentPanel);
        }
        KeyboardUtils.hideKeyboard(textField);
        attachmentContainer.setVisibility(View.VISIBLE);
    }

    private void hideAttachmentPanel()
    {
        attachmentContainer.setVisibility(View.GONE);
    }

    @Override
    public void onImagePicked(final Uri data, final int width, final int height, final int orientation)
    {
        hideAttachmentPanel();
        final Context context = getApplicationContext();
        final Chat target = chat;
        // The small preview that travels with the message is made off the main thread.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                byte[] thumbnail = null;
                try
                {
                    Bitmap bitmap = BitmapUtils.decodeSampledBitmap(context, data, 64, 64);
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
                    bitmap.recycle();
                    thumbnail = out.toByteArray();
                }
                catch (Exception e)
                {
                    Log.w(AppGlobals.chatLogTag, "unable to create thumbnail for " + data, e);
                }
                ChatManager.sendPicture(context, target, data.toString(), width, height, orientation, thumbnail);
            }
        }).start();
    }

    /**
     * The values are passed on in the order sendSound takes them: icon, sound, name and author.
     */
    @Override
    public void onSoundPicked(String path, String uri, String fileName, String mime)
    {
        hideAttachmentPanel();
        if (!supports(User.Capability.CHAT_SOUNDS))
        {
            User user = chat.getUser();
            Toast.makeText(this, getString(R.string.toktv_chat_unsupported, user != null ? user.getDisplayNameLong() : ""), Toast.LENGTH_LONG).show();
            return;
        }
        ChatManager.sendSound(this, chat, path, uri, fileName, mime);
    }

    @Override
    public void onCloseRequested()
    {
        hideAttachmentPanel();
    }

    @Override
    public void onReadyToRecord()
    {
        // The button is usable from the start; a press before this is ignored by the view.
    }

    @Override
    public void onRecordingStarted()
    {
        hideAttachmentPanel();
        KeyboardUtils.hideKeyboard(textField);
        textField.setVisibility(View.INVISIBLE);
        recorderView.setVisibility(View.VISIBLE);
    }

    /**
     * A kept clip can be played back by tapping it, then sent or discarded.
     */
    @Override
    public void onRecordingFinished()
    {
        pttButton.setVisibility(View.GONE);
        discardButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRecordingDiscarded()
    {
        showTextInput();
        Toast.makeText(this, R.string.toktv_chat_ptt_hint, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPlaybackStarted()
    {
        // The view draws its own playback state.
    }

    @Override
    public void onPlaybackStopped()
    {
        // The view draws its own playback state.
    }
}
