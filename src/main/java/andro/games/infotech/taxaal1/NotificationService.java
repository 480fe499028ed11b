/*
 * onStartCommand logs the time and keeps the latest Intent in lastIntent. It returns
 * START_NOT_STICKY, so the system does not restart the service after killing it. run, when
 * executed on a thread, waits five minutes and then starts this service again.
 */
package andro.games.infotech.taxaal1;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Date;

public class NotificationService extends Service implements Runnable {
    static String[] emptyArgs = new String[]{};
    int startCount=0;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("Service Working "+new Date());
        super.onStartCommand(intent, flags, startId);
        lastIntent = intent;
        return START_NOT_STICKY;
    }
    Intent lastIntent;
    @Override
    public void run() {
        try
        {
            Thread.sleep(5*60*1000);
            startService(new Intent(this, NotificationService.class));
        }
        catch(Throwable ex)
        {
            System.out.println("Service Error : "+ex.getMessage());
        }
    }
}
