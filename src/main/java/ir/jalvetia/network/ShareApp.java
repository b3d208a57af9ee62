/*
 * Sends a line of text straight to one chosen messaging app through ACTION_SEND, after checking
 * that the app is installed; a missing app only gets a toast.
 */
package ir.jalvetia.network;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

import ir.jalvetia.util.Tools;

public class ShareApp {
    // Indexed by the share dialog's buttons: 1 Viber, 2 WhatsApp, 3 Telegram, 4 LINE, 5 Hike.
    private static final String[] packages = {"com.viber.voip", "com.whatsapp", "org.telegram.messenger",
            "jp.naver.line.android", "com.bsb.hike"};

    public static void sendMessage(Activity activity, String text, int app) {
        // The app number counts from 1: 3 gives index 2, the Telegram package, and a number
        // outside 1 to 5 throws.
        String pkg = packages[app - 1];
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Tools.makeToast(activity, "This app is not installed", Toast.LENGTH_SHORT, -1);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.setPackage(pkg);
        activity.startActivity(intent);
    }
}
