/*
 * Finds the name of the current process by scanning the running app processes that ActivityManager
 * reports for the entry whose pid matches this process's own pid.
 */
package com.cymevio.taida.util.wheel;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

/**
 * 一个获取当前进程名字的工具类
 */
public class ProcessUtil {

    /**
     * 根据Pid获取当前进程的名字，一般就是当前应用的包名
     *
     * @param context
     * @return 返回进程的名字
     */
    public static String getProcessName(Context context) {
        // Returned unchanged when no running process entry carries this process's pid.
        String processName = "";
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List l = am.getRunningAppProcesses();
        Iterator i = l.iterator();
        while (i.hasNext()) {
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
            // Pid 是否等于当前进程的Pid
            if (info.pid == android.os.Process.myPid()) {
                processName = info.processName;
                // Pids are unique among running processes, so the first match ends the scan.
                break;
            }
        }
        return processName;
    }
}
