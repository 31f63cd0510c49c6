package com.cymevio.taida;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host part: Robolectric lists no running process unless one is set, where Android always lists the
 * app's own. This lists the app's process, as the device would.
 */
@Implements(ActivityManager.class)
public class ShadowRunningProcesses extends ShadowActivityManager {
    /** Read through the manager's own context: RuntimeEnvironment.getApplication() waits for a
     * lock the next test's app start holds, and an SDK thread left from a test asks from here. */
    @RealObject
    private ActivityManager manager;

    @Implementation
    @Override
    protected List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        List<ActivityManager.RunningAppProcessInfo> processes = super.getRunningAppProcesses();
        if (processes != null) {
            return processes;
        }
        ActivityManager.RunningAppProcessInfo own = new ActivityManager.RunningAppProcessInfo(
                ReflectionHelpers.<Context>getField(manager, "mContext").getPackageName(), Process.myPid(), null);
        return Collections.singletonList(own);
    }
}
