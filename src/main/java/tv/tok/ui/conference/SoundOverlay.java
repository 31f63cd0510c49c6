/*
 * A floating overlay that shows a sound entry's icon, loaded from the entry's url into a
 * WebImageView, and keeps the entry so callers can map the overlay back to it.
 */
package tv.tok.ui.conference;

import android.content.Context;

import tv.tok.R;
import tv.tok.sound.SoundPreloader.SoundEntry;
import tv.tok.view.WebImageView;

class SoundOverlay extends FloatingOverlay {
    private SoundEntry item;
    private WebImageView soundIcon;


    public SoundOverlay(Context context, SoundEntry item) {
        super(context, R.layout.toktv_activity_videoconference_sound);
        this.item = item;
        soundIcon = (WebImageView) findViewById(R.id.toktv_sound_icon);
        soundIcon.setImageUrl(item.url);
    }


    public SoundEntry getItem() {
        return item;
    }
}
