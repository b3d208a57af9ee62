/*
 * Static helpers shared by the screens: coloured toasts, a blocking loading spinner, input checks,
 * text and time formatting, recursive deletion, and the rate, exit and update dialogs or intents.
 * Two static fields keep state across calls. One holds the toast last shown, so each new toast
 * cancels the previous one. The other holds the open loading dialog, so showLoadingDialog and
 * hideLoadingDialog must be called as a pair from any screen.
 */
package ir.jalvetia.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.jalvetia.Globals;
import ir.jalvetia.R;

import java.io.File;
import java.util.Locale;

public class Tools {
    /**
     * Holds the toast last made, so the next makeToast call can cancel it instead of letting
     * messages queue up one after another.
     */
    private static Toast toast;
    /**
     * Holds at most one spinner dialog for the whole app; showLoadingDialog replaces it and
     * hideLoadingDialog clears it.
     */
    private static Dialog loadingDialog;

    /** kind: -1 error (red), 0 notice (grey), 1 success (green). A new toast replaces the one showing. */
    public static Toast makeToast(Context context, String text, int length, int kind) {
        // Cancelling first makes rapid messages replace each other at once rather than waiting for
        // the earlier toast's duration to run out.
        if (toast != null)
            toast.cancel();
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setPadding(30, 20, 30, 20);
        // Each colour has alpha 0xdd, so the toast is slightly see-through. Any kind other than -1
        // or 1 falls through to the grey notice colour.
        view.setBackgroundColor(kind == -1 ? 0xddc62828 : kind == 1 ? 0xdd2e7d32 : 0xdd424242);
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(length);
        toast.show();
        return toast;
    }

    /**
     * Hides any earlier spinner before making a new one, so two calls in a row never leave an
     * orphaned dialog that nothing can close.
     */
    public static void showLoadingDialog(Context context) {
        hideLoadingDialog();
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setContentView(new ProgressBar(context));
        // The dialog cannot be cancelled with back or by touching outside it, so only
        // hideLoadingDialog closes it; every path that shows it must also hide it.
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    public static void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        // Clearing the field even when the dialog is not showing keeps repeated hide calls
        // harmless.
        loadingDialog = null;
    }

    /**
     * Converts density-independent units to pixels and truncates toward zero; for example 10 dp at
     * density 1.5 gives 15, and 3 dp at density 1.5 gives 4.5, which becomes 4.
     */
    public static int getDPI(float dp, DisplayMetrics metrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    public static String limitString(String text, int max) {
        // The result can be up to three characters longer than max: "abcdef" with max 4 gives
        // "abcd...". Text no longer than max comes back unchanged.
        return text.length() > max ? text.substring(0, max) + "..." : text;
    }

    public static boolean isValidEmail(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** An Iranian mobile number: 09xxxxxxxxx. */
    public static boolean isValidPhone(String phone) {
        // Exactly "09" followed by nine digits, eleven characters in all: "09121112233" passes,
        // while "123" and "+989121112233" fail.
        return phone.matches("09\\d{9}");
    }

    public static boolean deleteDir(File file) {
        // listFiles returns null for a plain file, so a file skips the loop and is simply deleted.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteDir(child);
        // Children are deleted before their directory, because File.delete fails on a non-empty
        // directory. Only the top entry's result is returned; failures below it show up as a false
        // here.
        return file.delete();
    }

    public static String formatTime(Context context, int seconds) {
        // Hours are not wrapped at 24: 3725 seconds gives 01:02:05, and 360000 gives 100:00:00.
        // Locale.US keeps the digits ASCII whatever the device locale.
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static void vibrate(Context context, int ms, boolean flag) {
        ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(ms);
    }

    /** Asks once for a rating (the preference "rate" records it); fromBack finishes the activity afterwards. */
    public static void alertRate(final Activity activity, final boolean fromBack) {
        // The preference is saved before the dialog appears, so the prompt counts as asked however
        // the dialog is closed.
        new MySharedPreferences(activity).saveToPreferences("rate", "asked");
        new AlertDialog.Builder(activity)
                .setMessage("Do you like the app? Please rate it.")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The market: URI opens this package's store page by its own package name.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                        // Both buttons finish the activity when the prompt came from a back press,
                        // so leaving the screen still happens after answering.
                        if (fromBack)
                            activity.finish();
                    }
                })
                .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (fromBack)
                            activity.finish();
                    }
                })
                .show();
    }

    public static void alertExit(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The layout must contain views with the ids cancel and exit; findViewById would return
        // null for either, and setting its listener would throw.
        dialog.setContentView(R.layout.alert_exit);
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.exit).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The dialog is dismissed before finishing the activity, so its window is not left
                // attached to a finished activity.
                dialog.dismiss();
                activity.finish();
            }
        });
        dialog.show();
    }

    public static void getLastVersion(Activity activity) {
        // Opens the site address in Globals with any app that can view it, rather than checking a
        // version itself.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.siteUrl)));
    }
}
