/*
 * Renders one audio message in a chat list, showing transfer progress or playback controls
 * according to the message status and direction. bindContent maps the message status to an
 * attachment state, and setAttachmentStatus then decides which single icon is visible and whether
 * the cell listens to ProgressRegistry, to SoundPlayer or to both. Transfer progress arrives
 * through progressListener under the key "cm-" plus the message id, while playback state and
 * position arrive through playbackListener, keyed by the local file path. Icon taps route to
 * ChatManager or SoundPlayer, and unbindContent drops both registrations before the cell is
 * reused.
 */
package tv.tok.ui.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import tv.tok.R;
import tv.tok.chat.ChatManager;
import tv.tok.chat.Message;
import tv.tok.progress.ProgressListener;
import tv.tok.progress.ProgressRegistry;
import tv.tok.sound.SoundPlayer;
import tv.tok.view.CircularProgressBar;

/**
 * Chat cell showing an audio attachment with transfer and playback controls.
 */
@SuppressLint("ViewConstructor")
class ChatCell_Audio extends ChatCell {

    /**
     * Inflated from the audio layout and tinted per message in bindContent; it holds every control
     * referenced below.
     */
    private View contentView;
    private CircularProgressBar progressBar;
    private ImageView cancelIcon;
    private ImageView downloadIcon;
    private ImageView uploadIcon;
    private ImageView playIcon;
    private ImageView stopIcon;
    private ChatAudioPlayerSliderView sliderView;
    private TextView durationText;
    private TextView errorText;

    /**
     * Cached so that setAttachmentStatus can skip work when the state does not change;
     * unbindContent clears it so the next bind applies the state again.
     */
    private AttachmentStatus attachmentStatus;
    /**
     * Kept from the last bind so that unregisterPlaybackListener removes the registration with the
     * same path it was added with.
     */
    private Message.Content.MessageAudioContent audioContent;

    /**
     * Feeds transfer percentages into the progress bar for the message registered in
     * registerProgress.
     */
    private final ProgressListener progressListener = new ProgressListener() {
        @Override
        protected void onProgress(final int progress) {
            // The update is posted to the view's queue, so the progress bar is changed on the
            // thread that runs the UI.
            post(new Runnable() {
                public void run() {
                    progressBar.setProgress(progress);
                }
            });
        }
    };

    /**
     * Switches between play and stop icons and drives the slider for the file registered in
     * registerPlaybackListener.
     */
    private final SoundPlayer.PlaybackListener playbackListener = new SoundPlayer.PlaybackListener() {
        @Override
        public void onPlaybackChanged(boolean playing) {
            if (playing) {
                showOnly(stopIcon);
                sliderView.setPlaying(true);
                sliderView.setSliderPosition(0);
            } else {
                showOnly(playIcon);
                sliderView.setPlaying(false);
                sliderView.setSliderPosition(0);
            }
            sliderView.setPlaying(playing);
        }

        @Override
        public void onProgress(float position, float duration) {
            // Zero positions and positions past the duration are ignored, so the slider stays
            // where it was; position 3000 of 12000 sets it to 0.25.
            if (position > 0 && position <= duration) {
                sliderView.setSliderPosition(position / duration);
            }
        }
    };

    /** Creates a new cell instance associated with the given activity reference. */
    public ChatCell_Audio(Activity activity, Message.Direction direction, boolean isGroup) {
        // The parent constructor is assumed to call addContentViews before any bind, since every
        // control field is set there.
        super(activity, direction, isGroup);
    }

    /**
     * Direction picks the tint and alignment: incoming clips sit at the start and outgoing ones at
     * the end, with an error label added only for outgoing messages.
     */
    @Override
    protected void addContentViews(LinearLayout layout) {
        // Inflated without attaching so the layout params from the XML can be adjusted before the
        // view is added to the given layout.
        contentView = LayoutInflater.from(activity).inflate(R.layout.toktv_view_chat_cell_audio, this, false);
        progressBar = (CircularProgressBar) contentView.findViewById(R.id.toktv_chat_attachment_audio_transfer_progress);
        cancelIcon = (ImageView) contentView.findViewById(R.id.toktv_chat_attachment_audio_cancel);
        downloadIcon = (ImageView) contentView.findViewById(R.id.toktv_chat_attachment_audio_download);
        uploadIcon = (ImageView) contentView.findViewById(R.id.toktv_chat_attachment_audio_upload);
        playIcon = (ImageView) contentView.findViewById(R.id.toktv_chat_attachment_audio_play);
        stopIcon = (ImageView) contentView.findViewById(R.id.toktv_chat_attachment_audio_stop);
        sliderView = (ChatAudioPlayerSliderView) contentView.findViewById(R.id.toktv_chat_attachment_audio_player_slider);
        durationText = (TextView) contentView.findViewById(R.id.toktv_chat_attachment_audio_duration);

        // A direction other than IN or OUT adds neither the content view nor the error label.
        if (direction == Message.Direction.IN) {
            int color = getColorCompat(R.color.toktv_chat_audio_in_fg);
            applyTint(color);
            sliderView.setSliderColor(color);
            // The params from the inflated layout are cast to LinearLayout params and their
            // gravity is changed before adding the view.
            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            contentLayoutParams.gravity = Gravity.START;
            layout.addView(contentView, contentLayoutParams);
        } else if (direction == Message.Direction.OUT) {
            int color = getColorCompat(R.color.toktv_chat_audio_out_fg);
            applyTint(color);
            sliderView.setSliderColor(color);
            LinearLayout.LayoutParams contentLayoutParams = (LinearLayout.LayoutParams) contentView.getLayoutParams();
            contentLayoutParams.gravity = Gravity.END;
            layout.addView(contentView, contentLayoutParams);

            // errorText exists only for outgoing cells, so bindContent checks it for null before
            // use.
            errorText = (TextView) LayoutInflater.from(activity).inflate(R.layout.toktv_view_chat_cell_error, this, false);
            LinearLayout.LayoutParams errorLayoutParams = (LinearLayout.LayoutParams) errorText.getLayoutParams();
            errorLayoutParams.gravity = Gravity.END;
            layout.addView(errorText, errorLayoutParams);
        }

        // textColor comes from the parent class and is applied for both directions.
        durationText.setTextColor(textColor);

        playIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClicked();
            }
        });

        stopIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onStopClicked();
            }
        });

        cancelIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClicked();
            }
        });

        uploadIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onUploadClicked();
            }
        });

        downloadIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClicked();
            }
        });
    }

    /**
     * The same long-click listener is given to the cell and each child control, so a long press on
     * any of them reaches it.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        progressBar.setOnLongClickListener(l);
        cancelIcon.setOnLongClickListener(l);
        downloadIcon.setOnLongClickListener(l);
        uploadIcon.setOnLongClickListener(l);
        playIcon.setOnLongClickListener(l);
        stopIcon.setOnLongClickListener(l);
    }

    @Override
    protected void bindContent() {
        Message.Status status = message.getStatus();
        // Error messages get the error background colour, multiplied onto the content view's
        // background drawable.
        int bg = status == Message.Status.ERROR ? errorBackgroundColor : backgroundColor;
        contentView.getBackground().setColorFilter(new PorterDuffColorFilter(bg, PorterDuff.Mode.MULTIPLY));
        // audioContent is set before setAttachmentStatus runs, so registerPlaybackListener uses
        // the current message's file path.
        audioContent = (Message.Content.MessageAudioContent) message.getContent();
        progressBar.setProgress(0);
        // WIP maps to a running transfer and ERROR to a retry option, each by direction; any other
        // status counts as OK.
        if (status == Message.Status.WIP) {
            if (direction == Message.Direction.OUT) {
                setAttachmentStatus(AttachmentStatus.SENDING);
            } else if (direction == Message.Direction.IN) {
                setAttachmentStatus(AttachmentStatus.RECEIVING);
            }
        } else if (status == Message.Status.ERROR) {
            if (direction == Message.Direction.OUT) {
                setAttachmentStatus(AttachmentStatus.CAN_SEND);
            } else if (direction == Message.Direction.IN) {
                setAttachmentStatus(AttachmentStatus.CAN_RECEIVE);
            }
        } else {
            setAttachmentStatus(AttachmentStatus.OK);
        }
        long duration = audioContent.getDuration();
        if (duration > 0) {
            // Milliseconds are rounded to whole seconds and shown as mm:ss, so 75400 ms becomes 75
            // s and "01:15".
            int seconds = (int) (Math.round((double) duration / 1000));
            durationText.setVisibility(View.VISIBLE);
            durationText.setText(String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60));
        } else {
            durationText.setVisibility(View.GONE);
            durationText.setText("");
        }
        // Only outgoing failed messages show the error text and make a tap on the cell resend;
        // every other bind clears both.
        if (errorText != null) {
            if (status == Message.Status.ERROR && direction == Message.Direction.OUT) {
                errorText.setText(R.string.toktv_chat_status_error);
                errorText.setVisibility(VISIBLE);
                // The listener captures the cell's chat and message fields, so a tap resends
                // whichever message is bound at the time of the tap.
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatManager.resendMessage(activity, chat, message);
                    }
                });
            } else {
                errorText.setText("");
                errorText.setVisibility(GONE);
                setOnClickListener(null);
            }
        }
    }

    /**
     * Both registrations are dropped using the fields of the message just shown, before a new
     * message is bound.
     */
    @Override
    protected void unbindContent() {
        attachmentStatus = null;
        unregisterProgress();
        unregisterPlaybackListener();
    }

    /** Updates the status of the current attachment. */
    private void setAttachmentStatus(AttachmentStatus newStatus) {
        // A repeated status returns early, so registrations and the progress reset are not
        // repeated.
        if (newStatus == attachmentStatus) {
            return;
        }
        attachmentStatus = newStatus;
        // OK hides every icon; play or stop only appears once playbackListener reports a playback
        // change for this file.
        if (attachmentStatus == AttachmentStatus.OK) {
            progressBar.setProgress(0);
            showOnly(null);
            registerPlaybackListener();
        } else if (attachmentStatus == AttachmentStatus.SENDING || attachmentStatus == AttachmentStatus.RECEIVING) {
            unregisterPlaybackListener();
            registerProgress();
            progressBar.setProgress(0);
            showOnly(cancelIcon);
        } else if (attachmentStatus == AttachmentStatus.CAN_SEND) {
            unregisterPlaybackListener();
            registerProgress();
            progressBar.setProgress(0);
            showOnly(uploadIcon);
        } else if (attachmentStatus == AttachmentStatus.CAN_RECEIVE) {
            unregisterPlaybackListener();
            registerProgress();
            progressBar.setProgress(0);
            showOnly(downloadIcon);
        }
    }

    /** Requests read access to the progress of the current attachment refId. */
    private void registerProgress() {
        // The registry key is "cm-" plus the message id, and unregisterProgress must build the
        // same key for the listener to be removed.
        if (message != null) {
            ProgressRegistry.addListener("cm-" + message.getId(), progressListener);
        }
    }

    /** Cancels read access to the progress of the current attachment refId. */
    private void unregisterProgress() {
        if (message != null) {
            ProgressRegistry.removeListener("cm-" + message.getId(), progressListener);
        }
    }

    /** Requests updates of the playback progress of this attachment. */
    private void registerPlaybackListener() {
        // Skipped when no content is bound; otherwise the listener is added by local path with the
        // same first argument 4 that playback uses.
        if (audioContent != null) {
            SoundPlayer.addListener(4, audioContent.getLocalPath(), playbackListener);
        }
    }

    /** Cancels updates of the playback progress of this attachment. */
    private void unregisterPlaybackListener() {
        // Uses the same path and first argument as the registration, so it removes the entry added
        // for the current audioContent.
        if (audioContent != null) {
            SoundPlayer.removeListener(4, audioContent.getLocalPath(), playbackListener);
        }
    }

    /** Shows only the given icon, hides the others. */
    private void showOnly(View icon) {
        // Passing null hides all five icons; each icon is compared by reference with the one to
        // show.
        cancelIcon.setVisibility((cancelIcon == icon) ? View.VISIBLE : View.GONE);
        uploadIcon.setVisibility((uploadIcon == icon) ? View.VISIBLE : View.GONE);
        downloadIcon.setVisibility((downloadIcon == icon) ? View.VISIBLE : View.GONE);
        playIcon.setVisibility((playIcon == icon) ? View.VISIBLE : View.GONE);
        stopIcon.setVisibility((stopIcon == icon) ? View.VISIBLE : View.GONE);
    }

    /** Plays the audio file. */
    private void onPlayClicked() {
        // Requires a local file path; the icons change only when playbackListener reports the new
        // state.
        if (audioContent != null && audioContent.getLocalPath() != null) {
            // A zero or negative volume for this stream only shows a toast, and playback still
            // starts.
            if (SoundPlayer.getVolume(activity, 4) <= 0) {
                Toast.makeText(activity, R.string.toktv_audio_volume, Toast.LENGTH_SHORT).show();
            }
            SoundPlayer.playFile(activity, 4, audioContent.getLocalPath());
        }
    }

    /** Stops playing the audio file. */
    private void onStopClicked() {
        // Stops whatever SoundPlayer plays under the first argument 4, not only this cell's file.
        if (audioContent != null && audioContent.getLocalPath() != null) {
            SoundPlayer.stop(4);
        }
    }

    /** Cancels the current upload or download. */
    private void onCancelClicked() {
        // Only a running transfer can be cancelled; any other state ignores the tap.
        if (attachmentStatus == AttachmentStatus.SENDING) {
            progressBar.setProgress(0);
            cancelIcon.setVisibility(GONE);
            // Cancelling an upload deletes the message from the chat.
            ChatManager.deleteMessage(activity, chat, message);
        } else if (attachmentStatus == AttachmentStatus.RECEIVING) {
            progressBar.setProgress(0);
            cancelIcon.setVisibility(GONE);
            // Cancelling a download marks the message failed, which a later bind shows as
            // CAN_RECEIVE with the download icon.
            ChatManager.markMessageFailed(activity, message);
        }
    }

    /** Starts the upload. */
    private void onUploadClicked() {
        // A retry only runs from CAN_SEND; the icon is hidden right away while the resend is
        // requested.
        if (attachmentStatus == AttachmentStatus.CAN_SEND) {
            progressBar.setProgress(0);
            uploadIcon.setVisibility(GONE);
            ChatManager.resendMessage(activity, chat, message);
        }
    }

    /** Starts the download. */
    private void onDownloadClicked() {
        // A download only starts from CAN_RECEIVE, with the icon hidden until the next bind
        // updates the state.
        if (attachmentStatus == AttachmentStatus.CAN_RECEIVE) {
            progressBar.setProgress(0);
            downloadIcon.setVisibility(GONE);
            ChatManager.downloadMedia(activity, chat, message);
        }
    }

    /** Applies a tint color to the progress bar and all icons. */
    private void applyTint(int color) {
        // One colour tints the progress bar border and fill, and is multiplied onto all five
        // icons.
        progressBar.setBorderColor(color);
        progressBar.setProgressColor(color);
        PorterDuffColorFilter symbolColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        cancelIcon.setColorFilter(symbolColorFilter);
        downloadIcon.setColorFilter(symbolColorFilter);
        uploadIcon.setColorFilter(symbolColorFilter);
        playIcon.setColorFilter(symbolColorFilter);
        stopIcon.setColorFilter(symbolColorFilter);
    }

    /** Returns the color value associated with the given resourceId. */
    @SuppressWarnings("deprecation")
    private int getColorCompat(int resourceId) {
        // From API 23 the theme-aware overload is used with no theme; older releases use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources().getColor(resourceId, null);
        }
        return getResources().getColor(resourceId);
    }

    /**
     * Transfer and availability states; each maps to one visible icon in setAttachmentStatus, with
     * OK leaving the icon choice to playback updates.
     */
    private enum AttachmentStatus {
        /** Attachment is available. */
        OK,
        /** Download is in progress. */
        RECEIVING,
        /** Upload is in progress. */
        SENDING,
        /** Download failed, can be retried. */
        CAN_RECEIVE,
        /** Upload failed, can be retried. */
        CAN_SEND;
    }
}
