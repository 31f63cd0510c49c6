package com.cymevio.taida.ui.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.cymevio.taida.config.ClubApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tv.tok.AppGlobals;

/**
 * The app's start as Android runs it: ClubApp from the manifest, which initialises the TokTv SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void tokTvIsInitialisedFromTheAppStart() {
        ClubApp app = ClubApp.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), app);
        assertEquals("1.0.0", ClubApp.versionName);
        assertEquals("com.cymevio.taida", AppGlobals.packageName);
        assertNotNull(AppGlobals.deviceId);
        assertEquals(AppGlobals.deviceId, AppGlobals.getPreferences(app).getString("toktv_device_id", null));
    }
}
