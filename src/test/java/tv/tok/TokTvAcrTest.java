package tv.tok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.tok.TokTvServers.waitFor;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.cymevio.taida.entity.home.LeagueCalendar;
import com.cymevio.taida.net.RestClient;
import com.cymevio.taida.ui.activity.competition.CompetitionActivity;
import com.elrario.sdk.ElrarioSDK;
import com.elrario.sdk.WakeReceiver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import tv.tok.session.UserSession;

/**
 * K17: audio recognition. The login message switches ACR on for the account, the user grants the
 * microphone when the social panel opens, MicManager captures and sets ElrarioSDK up; the SDK's
 * setup stops at its first hidden string (its tables are empty), so no audio is handed over.
 */
@RunWith(RobolectricTestRunner.class)
public class TokTvAcrTest {

    /** jeeves' switches for one account (read at each login message). */
    private static final Path OWN_CONFIG = Paths.get("target/xmpp/loginmessage/club-u1001.json");

    /** Reads of the microphone. */
    private final AtomicInteger reads = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        Files.createDirectories(OWN_CONFIG.getParent());
        Files.write(OWN_CONFIG, "{\"config\": {\"acr\": {\"value\": \"on\", \"serverURL\": \"https://club-backend.example/toktv/acr\"}}}"
                .getBytes(StandardCharsets.UTF_8));
        // the device's microphone: silence, a buffer's worth at a time, as fast as it is recorded
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                reads.incrementAndGet();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInBytes;
            }
        });
        TokTvServers.use(RuntimeEnvironment.getApplication());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws Exception {
        Files.deleteIfExists(OWN_CONFIG);
        MicManager.getInstance().deactivate();
        TokTvServers.signOut(RuntimeEnvironment.getApplication());
        com.cymevio.taida.util.UserManager.getInstance().logout();
    }

    /** No read of the microphone for 200 ms. */
    private boolean captureStopped() {
        int before = reads.get();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        return before == reads.get();
    }

    @Test
    public void captureStartsWithConsentAndRecognitionStopsAtTheFirstHiddenString() throws Exception {
        TokTvGroupPhotoTest.signIn("13800001001");
        // nothing is captured before the user consents
        Thread.sleep(500);
        assertEquals(0, reads.get());

        LeagueCalendar match = RestClient.getInstance().getDataService().getScheduleByYear(2026, 1).toBlocking().first().tag.get(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CompetitionActivity.class).putExtra("LeagueCalendar", match);
        CompetitionActivity detail = Robolectric.buildActivity(CompetitionActivity.class, intent).setup().get();
        View button = detail.getWindow().getDecorView().findViewById(R.id.toktv_button);
        assertTrue(waitFor(() -> button.getVisibility() == View.VISIBLE));
        // the panel asks for the microphone as it opens; it is granted
        TokTv.showSocialPanel();
        assertTrue(waitFor(() -> reads.get() > 0));

        // the captured audio set ElrarioSDK up, whose setup check needs its hidden permission names
        assertTrue(waitFor(() -> ElrarioSDK.getInstance().getContext() != null));
        assertTrue(waitFor(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg != null
                && log.msg.contains("ArrayIndexOutOfBoundsException") && log.msg.contains("ComponentVerifier"))));
        // so the discovery service is never woken and never reports ready
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> WakeReceiver.class.getName().equals(sent.getAction())));

        // the next sign-in's login message switches ACR off, which ends the capture after its grace time
        Files.delete(OWN_CONFIG);
        TokTv.clearUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN);
        assertTrue(waitFor(() -> !UserSession.isLoggedIn()));
        TokTv.setUserIdentity(TokTv.IDENTITY_PROVIDER_ACCESS_TOKEN, com.cymevio.taida.util.UserManager.getInstance().getToken());
        assertTrue(waitFor(UserSession::isLoggedIn));
        assertTrue(waitFor(this::captureStopped));
        assertNotNull(ElrarioSDK.getInstance().getContext());
    }
}
