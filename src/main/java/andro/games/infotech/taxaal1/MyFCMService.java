/*
 * Turns each incoming push message into a local notification. It uses the message body when a
 * notification payload is present and a fixed default text otherwise, with a random id below
 * 10000.
 */
package andro.games.infotech.taxaal1;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFCMService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(com.google.firebase.messaging.RemoteMessage message) {
        super.onMessageReceived(message);
        if(message!=null)
        {
            String msg = "Taxaal (Sample Apps Ltd) Predict & Win";
            if(message.getNotification()!=null) msg = message.getNotification().getBody();
            NotificationHelper.showNotification(getApplicationContext(), msg,(int)(Math.random()*10000));
        }
    }
}
