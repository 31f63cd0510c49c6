package com.elrario.sdk.network.signal;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.elrario.sdk.DiscoveryService;
import com.elrario.sdk.WakeReceiver;
import com.elrario.sdk.core.CoreSDK;
import com.elrario.sdk.log.Logger2;

import java.util.List;

public final class ComponentVerifier {

    private static final byte[] keyBytes = new byte[0];

    private static int keyOffset = 18;

    private Context context = null;
    private String[] permissions = {
        decode(keyBytes[31], 152, keyBytes[61]),
        decode(keyBytes[31], 164 | keyOffset, keyBytes[1]),
        decode(keyBytes[31], keyBytes[54], keyBytes[49]),
        decode(keyBytes[31], 72 | keyOffset, keyBytes[83]),
        decode(keyBytes[31], 117, keyBytes[44])
    };

    public ComponentVerifier(Context context) {
        this.context = context;
    }

    private static boolean checkCoreSdkPresent() {
        try {
            // Reading the field fails when the core SDK is not available.
            CoreSDK instance = CoreSDK.instance;
            return true;
        } catch (Exception | LinkageError e) {
            byte tagFirst = keyBytes[70];
            Logger2.error(decode(tagFirst, tagFirst | 229, keyBytes[92]),
                    decode(keyBytes[11], keyBytes[14], keyBytes[61]));
            return false;
        }
    }

    public final boolean verifyConfiguration() {
        boolean[] permsPresent = new boolean[this.permissions.length];

        int index;
        for (index = 0; index < this.permissions.length; ++index) {
            String permission = this.permissions[index];
            boolean granted = this.context.checkCallingOrSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                byte tagFirst = keyBytes[70];
                Logger2.error(decode(tagFirst, tagFirst | 229, keyBytes[92]),
                        decode(keyBytes[49], keyBytes[49] | 248, keyBytes[90])
                                + permission);
            }

            permsPresent[index] = granted;
        }

        boolean allGranted = true;
        int permsCount = permsPresent.length;

        for (index = 0; index < permsCount; ++index) {
            boolean present = permsPresent[index];
            if (!allGranted || !present) {
                allGranted = false;
            }
        }

        boolean coreSdkPresent = checkCoreSdkPresent();
        String packageName = this.context.getPackageName();
        ResolveInfo serviceInfo = null;
        boolean discoveryServicePresent = false;
        String discoveryServiceName = DiscoveryService.class
                .getName();
        Intent discoveryServiceIntent = new Intent();
        discoveryServiceIntent
                .setComponent(new ComponentName(packageName,
                        discoveryServiceName));
        serviceInfo = this.context.getPackageManager()
                .resolveService(discoveryServiceIntent, 0);
        if (serviceInfo != null) {
            discoveryServicePresent = serviceInfo.serviceInfo.enabled;
        } else {
            byte tagFirst = keyBytes[70];
            Logger2.error(decode(tagFirst, tagFirst | 229, keyBytes[92]),
                    decode(keyBytes[49], keyBytes[49] | 208, keyBytes[5])
                            + discoveryServiceName);
        }

        String wakeName = WakeReceiver.class.getName();
        Intent wakeIntent = new Intent(wakeName);
        wakeIntent.setComponent(new ComponentName(packageName,
                wakeName));
        List<ResolveInfo> receivers = this.context.getPackageManager()
                .queryBroadcastReceivers(wakeIntent, 0);
        boolean wakeReceiverPresent = false;
        if (receivers != null && receivers.size() > 0) {
            wakeReceiverPresent = receivers.get(0).activityInfo.enabled;
        } else {
            byte tagFirst = keyBytes[70];
            Logger2.error(decode(tagFirst, tagFirst | 229, keyBytes[92]),
                    decode(keyBytes[49], keyBytes[49] | 29, keyBytes[5])
                            + wakeName);
        }

        if (allGranted && coreSdkPresent && discoveryServicePresent
                && wakeReceiverPresent) {
            return true;
        }

        SetupFailureHandler.handleNotInitialized();
        return false;
    }

    // Rebuilds an obfuscated string from the byte table.
    private static String decode(int first, int offset, int lengthKey) {
        int current = first + 78;
        int length = 39 - lengthKey;
        byte[] out = new byte[length];
        int index = offset + 4;
        int position = -1;
        int last = length - 1;

        while (true) {
            ++position;
            out[position] = (byte) current;
            if (position == last) {
                return (new String(out, 0)).intern();
            }

            ++index;
            current = current - keyBytes[index] + 2;
        }
    }
}
