/*
 * Polls the server for a pending notification in the background. Each start command launches a
 * worker thread. While the shared static keepRunning is true, the thread runs one
 * NotificationFetchTask, waits for its result and sleeps five seconds. A non-empty JSON reply with
 * "message" and "nid" is shown through NotificationHelper and clears keepRunning, which stops
 * every polling thread at its next check.
 */
package andro.games.infotech.taxaal1;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MyService extends Service implements Runnable {
    /**
     * volatile so that the change made on the main thread in onPostExecute is seen by the worker
     * threads.
     */
    public static volatile boolean keepRunning = true;
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start adds another polling thread, and all of them share keepRunning.
        Thread thread = new Thread(this);
        thread.start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void run() {
        while(keepRunning)
        {
            System.out.println("Service Working ....................");
            // One fetch at a time, five seconds apart, until a shown notification clears
            // keepRunning.
            try {
                // get() blocks the worker until doInBackground returns, but onPostExecute runs
                // later on the main thread. A cleared flag may therefore be seen only after one
                // more sleep.
                new NotificationFetchTask().execute().get();
                Thread.sleep(5000);
            } catch (Exception e) {
                // An interrupt or a failed task ends this thread.
                return;
            }
        }
    }

    /**
     * Requests notification.php for the profile's "regno" and reads the whole body, joining lines
     * with newlines, then returns it trimmed. Timeouts are 25 seconds to connect and 30 seconds
     * per read.
     */
    public String fetchNotifications()  throws IOException {
        URL urlConnect = new URL(ServerTask.getServerUrl() + "notification.php?regno=" + Profile.getProfileValue("regno"));
        HttpURLConnection conn = (HttpURLConnection) urlConnect.openConnection();
        conn.setReadTimeout(30000);
        conn.setConnectTimeout(25000);
        conn.setRequestMethod("GET");
        conn.setDoInput(true);
        conn.connect();
        BufferedReader isr =
                new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String txt = "";
        while (true) {
            String sline = isr.readLine();
            if (sline == null) break;
            txt = txt + sline + "\n";
        }
        conn.disconnect();
        return txt.trim();
    }

    class NotificationFetchTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object... params) {
            Object object="";
            try {
                System.out.println("Backgroud Working ...................."+keepRunning);
                object = fetchNotifications();
            }
            catch(Exception ex)
            {
                // A failed fetch counts as an empty response, so polling goes on.
                object= "";
            }
            return object;
        }

        @Override
        protected void onPostExecute(Object notification) {
            String json = notification.toString().trim();
            super.onPostExecute(notification);
            // A non-empty response that is shown as a notification stops polling
            if( !json.equals("") )
            {
                try
                {
                    JSONObject jobj = new JSONObject(json);
                    String msg = jobj.getString("message");
                    // A missing key or a non-numeric "nid" is printed and skipped, so keepRunning
                    // stays true and polling continues.
                    int nid = Integer.parseInt(jobj.getString("nid").trim());
                    NotificationHelper.showNotification(MyService.this, msg ,nid);
                    keepRunning=false;
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }
    }
}
