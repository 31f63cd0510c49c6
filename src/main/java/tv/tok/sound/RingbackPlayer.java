/*
 * Turns a seed string into a fixed sequence of decimal digits, plays one DTMF tone clip per digit
 * in order, and then loops a ringback tone until stopped. The constructor derives the digits once
 * through a CRC32 of the seed, so the same seed and length always give the same tones. start()
 * builds and prepares one MediaPlayer per digit plus one for the tone. The prepared and completion
 * listeners then chain playback from one player to the next, and stop() releases every player. All
 * state changes happen under a single static lock.
 */
package tv.tok.sound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

import tv.tok.AppGlobals;
import tv.tok.R;

public class RingbackPlayer {
    /**
     * Static, so every RingbackPlayer instance shares this one monitor; it guards playing, both
     * counters and the players array in start, stop and both listener callbacks.
     */
    private static final Object lock = new Object();
    private static final String TAG = AppGlobals.logTag + ".RingbackSounds";

    private Context context;
    private int[] digits = null;
    private MediaPlayer[] players = null;
    private int preparedCount = 0;
    private int completedCount = 0;
    private boolean playing = false;

    /**
     * number_length below 1 is rejected; any positive value sets how many DTMF clips play before
     * the ringback tone.
     */
    public RingbackPlayer(Context context, String seed, int number_length) {
        if (number_length < 1)
            throw new IllegalArgumentException("invalid size < 1");
        this.context = context;

        computeDigits(seed, number_length);
    }

    /**
     * Digits come from the CRC32 of the seed's UTF-8 bytes, so they depend only on the seed and
     * the length.
     */
    private void computeDigits(String seed, int number_length) {
        CRC32 crc = new CRC32();
        try {
            crc.update(seed.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        long sum = Math.abs(crc.getValue());

        digits = new int[number_length];
        // Takes the lowest number_length decimal digits of sum, most significant first: for sum
        // 1234567 and length 3, i=3 gives 1234567 % 1000 = 567, / 100 = 5; i=2 gives 67 / 10 = 6;
        // i=1 gives 7, so digits are {5, 6, 7}. A length longer than the number yields leading
        // zeros.
        for (int i = number_length; i > 0; i--)
            digits[number_length - i] = (int) ((long) (sum % Math.pow(10, i)) / (long) Math.pow(10, i - 1));
    }

    /**
     * Calling start again while already playing does nothing; stop() must come first.
     */
    public void start() {
        synchronized (lock) {
            if (playing)
                return;
            playing = true;

            // Counters restart because prepare() builds a fresh set of players whose callbacks are
            // counted from zero.
            preparedCount = 0;
            completedCount = 0;

            try {
                prepare();
            } catch (Exception e) {
                Log.e(TAG, "sound prepare error", e);
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            if (!playing)
                return;
            playing = false;
            releaseAll();
        }
    }

    private void prepare() throws Exception {
        // Counts prepared players; only when the last of digits.length + 1 is ready does playback
        // begin with the first digit, and only if stop() has not run meanwhile.
        MediaPlayer.OnPreparedListener onPrepared = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                synchronized (lock) {
                    preparedCount++;

                    if (preparedCount == players.length) {
                        if (playing)
                            players[0].start();
                    }
                }
            }
        };

        // Chains playback: when digit k finishes, completedCount becomes k + 1 and that player
        // starts. After the last digit, that index is the looping ringback tone.
        MediaPlayer.OnCompletionListener onCompleted = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                synchronized (lock) {
                    completedCount++;

                    if (playing) {
                        if (completedCount < players.length)
                            players[completedCount].start();
                    }
                }
            }
        };

        // One slot per digit plus a final slot for the ringback tone.
        players = new MediaPlayer[digits.length + 1];

        // add digits
        for (int i = 0; i < digits.length; i++) {
            players[i] = createPlayer(getDtmfResource(digits[i]));
            players[i].setOnPreparedListener(onPrepared);
            players[i].setOnCompletionListener(onCompleted);
        }

        // add ringback tone
        players[digits.length] = createPlayer(R.raw.toktv_ringbacktone);
        // The tone gets no completion listener; it loops, so it keeps playing until stop()
        // releases it.
        players[digits.length].setOnPreparedListener(onPrepared);
        players[digits.length].setLooping(true);

        // Prepares synchronously, in order; an exception here stops the loop and is logged by
        // start().
        for (MediaPlayer p : players)
            p.prepare();
    }

    /**
     * Builds a player on the voice-call stream reading a raw resource through its file descriptor;
     * a resource that yields no descriptor raises an exception.
     */
    private MediaPlayer createPlayer(int res) throws Exception {
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
        AssetFileDescriptor fd = context.getResources().openRawResourceFd(res);
        if (fd == null)
            throw new Exception("invalid sound resource");
        player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
        // The descriptor is closed once setDataSource has been given its file descriptor, offset
        // and length.
        fd.close();
        return player;
    }

    private void releaseAll() {
        if (players != null)
            for (MediaPlayer p : players)
                release(p);
    }

    /**
     * Stop and release are tried separately, so a failing stop() still lets release() free the
     * player; null entries are skipped.
     */
    private void release(MediaPlayer player) {
        if (player != null) {
            try {
                if (player.isPlaying())
                    player.stop();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            try {
                player.release();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Maps a digit to its DTMF clip; any value outside 0–9 falls through default to the clip for
     * 0.
     */
    private int getDtmfResource(int digit) {
        switch (digit) {
            default:
            case 0:
                return R.raw.toktv_dtmf_0;
            case 1:
                return R.raw.toktv_dtmf_1;
            case 2:
                return R.raw.toktv_dtmf_2;
            case 3:
                return R.raw.toktv_dtmf_3;
            case 4:
                return R.raw.toktv_dtmf_4;
            case 5:
                return R.raw.toktv_dtmf_5;
            case 6:
                return R.raw.toktv_dtmf_6;
            case 7:
                return R.raw.toktv_dtmf_7;
            case 8:
                return R.raw.toktv_dtmf_8;
            case 9:
                return R.raw.toktv_dtmf_9;

        }
    }
}
