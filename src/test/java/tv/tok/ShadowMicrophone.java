package tv.tok;

import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Host part: Android's recorder writes what the microphone hears to the output file; Robolectric's
 * writes nothing. This one writes a clip (CLIP) when the recording stops, as a phone would.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    /** What the microphone heard: the bytes of the recorded clip. */
    public static final byte[] CLIP = "the fans sing on the stand".getBytes();

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(CLIP);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
