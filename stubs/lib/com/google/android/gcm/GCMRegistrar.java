// Stand-in for Google's GCM client library (com.google.android.gcm), a push service not used here:
// the device always qualifies, and register() makes a registration id kept on the device, together
// with whether the app's server has it.
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        prefs(context).edit().putString("regId", UUID.randomUUID().toString()).putBoolean("onServer", false).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        prefs(context).edit().putBoolean("onServer", flag).commit();
    }
}
