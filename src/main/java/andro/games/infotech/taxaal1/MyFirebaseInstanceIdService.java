/*
 * On each token refresh, stores the new push token under "fcm" in the private "token" preferences,
 * then subscribes the app to the "agi" topic.
 */
package andro.games.infotech.taxaal1;

import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("FCM", "Refreshed token");
        SharedPreferences.Editor edit = getSharedPreferences("token",MODE_PRIVATE).edit();
        edit.putString("fcm",refreshedToken);
        edit.commit();
        com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("agi");
    }
}
