package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * State shared by the screens, and the helpers they use to move between screens and to talk to
 * the player.
 */
public class AppUtils {
    public static Context appContext, hostContext;
    public static Activity playerActivity, personalActivity, idProofActivity, pinSetupActivity, bankDetailsActivity;
    /** The signed-in player's profile JSON, "" when signed out. */
    public static String profileJson = "";
    /** The wallet balance last read from the server. */
    public static int walletBalance;
    /** The balance handed on to the result and transfer screens. */
    public static int gameBalance;
    /** The room played: 'S' silver, 'G' gold, 'P' platinum. */
    public static char room;

    /**
     * Opens the screen without extras. Only the calling activity's own stack is used.
     */
    public static void startActivity(Activity from, Class<?> screen) {
        from.startActivity(new Intent(from, screen));
    }

    public static void startActivityWithBundle(Activity from, Class<?> screen, Bundle options) {
        Intent intent = new Intent(from, screen);
        intent.putExtras(options);
        from.startActivity(intent);
    }

    public static void startActivityForResult(Activity from, Class<?> screen, int requestCode) {
        from.startActivityForResult(new Intent(from, screen), requestCode);
    }

    /** A dialog that shows the text and closes itself the given number of seconds after it shows. */
    public static Dialog showTimedDialog(Context context, String text, int seconds) {
        // There is no button, so only the timer, the back key or a tap outside closes it.
        return timed(messageDialog(context, text, null), seconds);
    }

    /** The dialog, made to close itself the given number of seconds after it shows. */
    private static Dialog timed(final Dialog dialog, final int seconds) {
        // The delay counts from the moment the dialog shows, not from when it is built. A dialog
        // shown late still stays up for the full time.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                // The Handler is bound to the looper that runs onShow, so the dismissal runs on
                // the same UI thread. Seconds are multiplied as a long, so large values cannot
                // overflow an int. Zero closes the dialog on the next looper pass.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from dismiss is dropped. By then the dialog may already be
                        // gone, for example because the player closed it.
                        try { dialog.dismiss(); } catch (Exception e) { }
                    }
                }, seconds * 1000L);
            }
        });
        return dialog;
    }

    /** A dialog that shows the text until it is dismissed. */
    public static Dialog showDialogNoAutoDismiss(Context context, String text) {
        // Unlike showTimedDialog, nothing closes this dialog except the back key or a tap outside
        // it.
        return messageDialog(context, text, null);
    }

    public static Dialog showDialogWithCloseButton(Context context, String text) {
        return messageDialog(context, text, "Close");
    }

    public static Dialog showDialog(Context context, String text, boolean cancelable) {
        Dialog dialog = messageDialog(context, text, "OK");
        // With cancelable false, the back key cannot close the dialog and only its OK button can.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    public static void showDialog(Context context, String text) {
        // This overload shows the dialog at once. The one returning the dialog leaves the call to
        // show() to the caller.
        showDialog(context, text, true).show();
    }

    /** The text, and under it a button with the given label that closes the dialog, if any. */
    private static Dialog messageDialog(Context context, String text, String buttonLabel) {
        // Final so the button's listener can close this same dialog.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        TextView textView = new TextView(context);
        textView.setTextSize(18);
        textView.setText(text);
        layout.addView(textView);
        if (buttonLabel != null) {
            Button button = new Button(context);
            button.setText(buttonLabel);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            layout.addView(button);
        }
        dialog.setContentView(layout);
        return dialog;
    }

    /** A progress dialog with the message; with autoDismiss it closes itself after the seconds. */
    public static Dialog createProgressDialog(Context context, String text, boolean cancelable, boolean autoDismiss, int seconds) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(text);
        dialog.setCancelable(cancelable);
        // Without autoDismiss the seconds are ignored.
        return autoDismiss ? timed(dialog, seconds) : dialog;
    }

    /** An alert with a title and an OK button; with finishOnOk, OK also closes the screen. */
    public static void showAlert(final Activity activity, String text, String title, final boolean finishOnOk) {
        // Not cancelable, so only OK closes the alert. With finishOnOk false, OK closes the alert
        // and leaves the screen open.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (finishOnOk) activity.finish();
                    }
                })
                .show();
    }

    public static void setActionBarTitle(Activity activity, String title) {
        activity.setTitle(title);
    }

    public static void showCustomToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable, as does a network that is not
        // yet connected.
        return network != null && network.isConnected();
    }

    /** Platforms before Android 8, which have no notification channels. */
    public static boolean isLegacyMode(Context context) {
        // The result depends only on the platform version; the context is not read.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    /** Shows a {"message","nid"} reply as a notification from the service. */
    public static void showJsonMessage(Object reply, Service service) {
        try {
            // Any failure is dropped and no notification is shown: unparsable JSON, a missing key
            // or a non-numeric nid. The nid is trimmed before parsing, so " 7" gives 7.
            JSONObject json = new JSONObject(reply.toString().trim());
            NotificationHelper.showNotification(service, json.getString("message"), Integer.parseInt(json.getString("nid").trim()));
        } catch (Exception e) {
        }
    }
}
