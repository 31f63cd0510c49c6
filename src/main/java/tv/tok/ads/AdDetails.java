package tv.tok.ads;

import android.os.SystemClock;

/**
 * What AdsManager loaded for an ad: its media, where a tap leads, the sound played when it shows
 * and when it expires (SystemClock.elapsedRealtime time).
 */
public abstract class AdDetails {

    private String mediaUrl;
    private String destinationUrl;
    private String soundUrl;
    private long expiresAt;

    /** The image of a banner, the video of a video ad. */
    public String getMediaUrl() {
        return mediaUrl;
    }

    void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getDestinationUrl() {
        return destinationUrl;
    }

    void setDestinationUrl(String destinationUrl) {
        this.destinationUrl = destinationUrl;
    }

    /** May be empty: no sound. */
    public String getSoundUrl() {
        return soundUrl;
    }

    void setSoundUrl(String soundUrl) {
        this.soundUrl = soundUrl;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public static class BannerAdDetails extends AdDetails {

        private int visualizeForSeconds;

        /** How long the banner stays on screen. */
        public int getVisualizeForSeconds() {
            return visualizeForSeconds;
        }

        void setVisualizeForSeconds(int visualizeForSeconds) {
            this.visualizeForSeconds = visualizeForSeconds;
        }
    }

    public static class VideoAdDetails extends AdDetails {

        /**
         * True when the video got ready only after the ad expired, so it is not shown any more.
         */
        public boolean shouldSkip() {
            return SystemClock.elapsedRealtime() >= getExpiresAt();
        }
    }
}
