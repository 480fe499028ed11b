/*
 * Builds and posts a notification for a new message; tapping it opens BrowserActivity on the
 * server's notifications.php page, with the title and the message text passed as extras.
 * showNotification picks a builder by API level. From Android O it builds a platform Notification
 * on the "AGI" channel, registers that channel and posts the notification itself. Older releases
 * get a NotificationCompat big-text notification with default sound, vibration and lights, which
 * postNotification posts. The page URL is built from ServerTask's static server URL.
 */
package andro.games.infotech.taxaal1;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper {

    /**
     * Posts under the fixed tag "NewMessage" with id 0 on API 5 and later, so each call replaces
     * the notification from the previous call instead of adding another. Older releases use the
     * string's hash code as the id.
     */
    @TargetApi(Build.VERSION_CODES.ECLAIR)
    private static void postNotification(Context context,
                                         Notification notification) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
            String tag = "NewMessage";
            int id = 0;
            notificationManager.notify(tag, id, notification);
        } else {
            notificationManager.notify("NewMessage".hashCode(),
                    notification);
        }
    }


    /**
     * n is both the count shown on the notification and, from Android O, the notification id.
     * Calls with the same n replace each other there, while different values stack. Below O, n
     * only sets the count.
     */
    public static void showNotification(Context context, String notification, int n) {


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            Intent notificationIntent = new Intent(context, BrowserActivity.class);

            Bundle b = new Bundle();
            b.putString("title", "Notifications");
            b.putString("notification", notification);
            b.putString("url", ServerTask.getServerUrl()+"notifications.php");
            notificationIntent.putExtras(b);

            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
            // PendingIntent, whose extras are overwritten by the latest call. Tapping an older
            // notification therefore opens with the newest text.
            PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Bitmap large = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_txl);


            NotificationChannel mChannel = new NotificationChannel("AGI", "AGI", NotificationManager.IMPORTANCE_HIGH);


            // Create notification

            Notification notificationB = new Notification.Builder(context)
                    .setContentTitle("Taxaal")
                    .setContentIntent(intent)
                    .setLargeIcon(large)
                    .setTicker("Sample Studio")
                    .setAutoCancel(true)
                    .setNumber(n)
                    .setContentText(notification)
                    .setSmallIcon(R.drawable.noti)
                    .setChannelId("AGI").build();


            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must exist before notifying on O. Creating it again on later calls with
            // the same id leaves its existing importance setting unchanged.
            notificationManager.createNotificationChannel(mChannel);
            notificationManager.notify(n, notificationB);


        }
        else {

        Bitmap large = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo_txl);

        System.out.println("-------------------------------------");
        System.out.println(notification);
        System.out.println("-------------------------------------");

        Intent notificationIntent = new Intent(context, BrowserActivity.class);
        Bundle b = new Bundle();
        b.putString("title", "Notifications");
        b.putString("notification", notification);
        b.putString("url", ServerTask.getServerUrl() + "notifications.php");
        notificationIntent.putExtras(b);

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification note = new NotificationCompat.Builder(context)
                .setDefaults(Notification.DEFAULT_ALL)
                .setSmallIcon(R.drawable.noti)
                .setContentTitle("Taxaal")
                .setContentText(notification)
                .setColor(Notification.COLOR_DEFAULT)
                .setLargeIcon(large)
                .setTicker(notification)
                .setNumber(n)
                .setContentIntent(intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification).setBigContentTitle("Taxaal").setSummaryText("Sample Studio"))
                .setAutoCancel(true)
                .build();

        postNotification(context, note);
    }
	}
}
