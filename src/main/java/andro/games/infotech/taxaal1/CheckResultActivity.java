/*
 * Runs the waiting screen for a draw. It loads a slot, works out a draw time 15 minutes after the
 * slot time, runs a clock seeded from server time, and asks for the winner when that clock reaches
 * the draw time. onCreate requests "getslot". onSlotLoaded parses the slot JSON, starts the digit
 * roll and spin, computes the thresholds and requests "getsdt". onServerTime starts ClockTicker,
 * which speeds up the spin as the thresholds pass and sends "winner" at the draw minute;
 * onWinnerResult then opens WinnerDisplayActivity. One handler carries both DigitRoller and
 * ClockTicker, so clearing it stops both.
 */
package andro.games.infotech.taxaal1;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CheckResultActivity extends Activity {
    private String slotNo  ;
    ObjectAnimator rotator ;
    TextView balanceText, slotText,slotDateText,slotTimeText,currentTimeText,drawTimeText ;
    ImageView numberImage ;
    Handler handler ;
    String serverTime ;
    /**
     * Index into the ten digit images; it wraps from 9 back to 0.
     */
    int digitIndex = 0 ;
    /**
     * Spin period in milliseconds for both the rotator and each DigitRoller; it starts at 5000 and
     * ClockTicker lowers it near the draw.
     */
    int delayMs ;
    String winnerTime ;
    /**
     * Compared against the clock text. The 3s, 1s and 200ms thresholds are HH:mm:ss, while the 2s
     * and 500ms ones are HH:mm and are matched against the first five characters.
     */
    String threshold200ms = "" ;
    String threshold500ms = "" ;
    String threshold1s = "" ;
    String threshold2s = "" ;
    String threshold3s = "";
    MediaPlayer player ;
    /**
     * True from onServerTime until the winner request; onStart uses it to decide whether to
     * restart the clock.
     */
    boolean clockRunning = false ;

    {
        delayMs = 5000 ;
        winnerTime = "" ;
        player = new MediaPlayer() ;
    }

    void playWaitMusic()
    {
        try {
            // Everything here shares one try, so a null bgMusic or a missing asset silently leaves
            // the wait music off.
            PlayerActivity.bgMusic.pause() ;

            AssetFileDescriptor assetFileDescriptor = getAssets().openFd("wait.mp3");
            // openFd returns a slice of the packed assets, so the offset and length must be passed
            // along with the descriptor.
            player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
            assetFileDescriptor.close();
            player.setLooping(true);
            player.prepare();
            player.start();
        }
        catch(Exception e)
        {
        }
    }

    public void onWinnerResult(Object result)
    {
        try {
            Bundle bundle = new Bundle();
            // The balance is read back from the screen text and must be a plain integer; a parse
            // failure shows a toast and closes the screen.
            AppUtils.gameBalance = Integer.parseInt(balanceText.getText().toString().trim());
            bundle.putString("winner", result.toString());
            bundle.putString("room", ""+AppUtils.room);
            // WinnerDisplayActivity receives the raw winner result and the room number, both as
            // strings.
            AppUtils.startActivityWithBundle(CheckResultActivity.this, WinnerDisplayActivity.class, bundle);
            finish() ;
        }
        catch(Throwable throwable)
        {
            AppUtils.showToast(this,throwable.getMessage()) ;
            finish();
        }
    }

    public void onSlotLoaded(Object result)
    {
        try {
            JSONObject jsonObjectSlot = new JSONObject(result.toString().trim());
            String dt = jsonObjectSlot.getString("dt");
            // The slot date arrives as yyyy-MM-dd and is shown as dd-MMM-yy.
            Date slotDate = new SimpleDateFormat("yyyy-MM-dd").parse(dt);
            String shownDate = new SimpleDateFormat("dd-MMM-yy").format(slotDate);

            slotText.setText(jsonObjectSlot.getString("sno") + " ");
            slotDateText.setText(shownDate + " ");
            slotTimeText.setText(jsonObjectSlot.getString("tm") + " ");

            slotNo = jsonObjectSlot.getString("sno");
            // The digit cycle and the spin start together at the 5000 ms period.
            handler.post(new DigitRoller());
            rotator.start() ;

            String slotTime = jsonObjectSlot.getString("tm");
            String slotTimeHourStr = slotTime.split(":")[0];
            String slotTimeMinuteStr = slotTime.split(":")[1];
            int slotTimeHour = Integer.parseInt(slotTimeHourStr);
            // The draw time is the slot time plus 15 minutes: "10:50" gives 11:05, and "23:50"
            // gives hour 24, which wraps to 00:05.
            int slotTimeMinute = Integer.parseInt(slotTimeMinuteStr) + 15;

            if(slotTimeMinute >= 60) {
                slotTimeHour += 1;
                slotTimeMinute -= 60;
            }

            if(slotTimeHour == 24)
                slotTimeHour = 0;

            winnerTime = (slotTimeHour < 10 ? "0" : "") + slotTimeHour + ":" + (slotTimeMinute < 10 ? "0" : "") + slotTimeMinute;

            // clock times before the draw at which the spin speeds up
            if(slotTimeMinute == 0)
            {
                // A draw at minute 0 puts the thresholds in the previous hour; a draw at 00:00
                // uses 23:57:30, 23:58, 23:58:30, 23:59 and 23:59:30.
                int previousHour = slotTimeHour - 1  ;
                if(previousHour == -1)
                    previousHour = 23 ;

                threshold3s = (previousHour < 10 ? "0" : "") + previousHour + ":57:30";
                threshold2s = (previousHour < 10 ? "0" : "") + previousHour + ":58";
                threshold1s = (previousHour < 10 ? "0" : "") + previousHour + ":58:30";
                threshold500ms = (previousHour < 10 ? "0" : "") + previousHour + ":59";
                threshold200ms = (previousHour < 10 ? "0" : "") + previousHour + ":59:30";
            }
            else {
                // Otherwise the thresholds stay in the draw hour; a draw at 11:05 gives 11:02:30,
                // 11:03, 11:03:30, 11:04 and 11:04:30.
                threshold3s = (slotTimeHour < 10 ? "0" : "") + slotTimeHour + ":" + (slotTimeMinute - 3 < 10 ? "0" : "") + (slotTimeMinute - 3) + ":30";
                threshold2s = (slotTimeHour < 10 ? "0" : "") + slotTimeHour + ":" + (slotTimeMinute - 2 < 10 ? "0" : "") + (slotTimeMinute - 2);
                threshold1s = (slotTimeHour < 10 ? "0" : "") + slotTimeHour + ":" + (slotTimeMinute - 2 < 10 ? "0" : "") + (slotTimeMinute - 2) + ":30";
                threshold500ms = (slotTimeHour < 10 ? "0" : "") + slotTimeHour + ":" + (slotTimeMinute - 1 < 10 ? "0" : "") + (slotTimeMinute - 1);
                threshold200ms = (slotTimeHour < 10 ? "0" : "") + slotTimeHour + ":" + (slotTimeMinute - 1 < 10 ? "0" : "") + (slotTimeMinute - 1) + ":30";
            }
            drawTimeText.setText(winnerTime + " ");
        }
        catch(Exception e)
        {
            AppUtils.showToast(this, e.getMessage()) ;
            finish() ;
            return ;
        }

        // Server time is requested after the slot. The clock then starts from the server's time
        // instead of the device's.
        new ServerTask(this, "Synchronizing Device Date Time").execute("getsdt") ;
    }

    public void onServerTime(Object result)
    {
        // The server time must be HH:mm:ss; any other form throws from the ClockTicker constructor
        // below.
        serverTime = result.toString().trim() ;
        clockRunning = true ;
        handler.post(new ClockTicker());
    }

    public void close(View view)
    {
        finish() ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_result);
        // Keeps the screen on during the wait; onDestroy clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Bound to the UI thread; every timed step here is posted to it.
        handler = new Handler() ;
        getActionBar().hide() ;

        balanceText = (TextView) findViewById(R.id.tvbalance) ;
        slotText = (TextView) findViewById(R.id.tvslot) ;
        slotDateText = (TextView) findViewById(R.id.tvslotdt) ;
        slotTimeText = (TextView) findViewById(R.id.tvslottm) ;
        currentTimeText = (TextView) findViewById(R.id.tvdt1) ;
        drawTimeText = (TextView) findViewById(R.id.tvdtw) ;
        numberImage = (ImageView) findViewById(R.id.tvNumber) ;


        Typeface tf = Typeface.createFromAsset(getAssets(), "font/k.ttf");
        slotText.setTypeface(tf);
        slotDateText.setTypeface(tf);
        slotTimeText.setTypeface(tf);
        currentTimeText.setTypeface(tf);
        drawTimeText.setTypeface(tf);


        try {
            // sno arrives as an int and is kept as text for the server requests.
            slotNo = ""+getIntent().getExtras().getInt("sno") ;
            balanceText.setText(""+getIntent().getExtras().getInt("balance"));
        }
        catch(Exception exception)
        {
            AppUtils.showToast(this,exception.getMessage()) ;
            finish();
        }

        new ServerTask(this,"Loading Slot").execute("getslot", slotNo);
        // Turns once around the Y axis every delayMs and repeats without end; ClockTicker shortens
        // the duration.
        rotator = ObjectAnimator.ofFloat(numberImage, "rotationY", 0, 360);
        rotator.setDuration(delayMs);
        rotator.setInterpolator(new LinearInterpolator());
        rotator.setRepeatCount(ObjectAnimator.INFINITE);
        playWaitMusic();
    }

    class DigitRoller implements Runnable
    {
        /**
         * Copies delayMs when the roller is built. Because each run posts a fresh roller, a change
         * to delayMs applies from the next step.
         */
        int delay = delayMs;

        @Override
        public void run() {
            int[] numbersImages = {R.drawable.n0, R.drawable.n1, R.drawable.n2, R.drawable.n3,
                    R.drawable.n4, R.drawable.n5, R.drawable.n6, R.drawable.n7, R.drawable.n8, R.drawable.n9};

            numberImage.setImageResource(numbersImages[digitIndex]);
            digitIndex++;
            if (digitIndex > 9) digitIndex = 0;
            handler.postDelayed(new DigitRoller(),delay) ;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Removes every pending DigitRoller and ClockTicker before the player is released.
            handler.removeCallbacksAndMessages(null);
        }
        catch(Throwable throwable)
        {
        }
        player.stop();
        player.release();
        player = null ;
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart()
    {
        super.onStart() ;
        try {
            // Resumes the music paused in onStop; errors from start are ignored.
            player.start();
        }
        catch(Throwable throwable)
        {
        }
        // Brings back the clock and the digit roll that onStop removed, with the clock read from
        // the server again.
        if(clockRunning)
        {
            handler.post(new DigitRoller());
            new ServerTask(this, "Synchronizing Device Date Time").execute("getsdt") ;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop() ;

        if(player.isPlaying())
        {
            player.pause();
        }

        try {
            // Stops the clock and the digit roll when the screen is hidden. onStart restarts them
            // until the winner is requested.
            handler.removeCallbacksAndMessages(null) ;
            System.out.println("CRA afterWinner Handler close") ;
        }
        catch(Exception e)
        {
        }
    }

    class ClockTicker implements Runnable
    {
        /**
         * A private clock set to the server's hours, minutes and seconds on the device's current
         * date, then advanced 1000 ms per tick.
         */
        Date time = new Date() ;

        public ClockTicker()
        {
            String tm[] = serverTime.split(":") ;
            time.setHours(Integer.parseInt(tm[0]));
            time.setMinutes(Integer.parseInt(tm[1]));
            time.setSeconds(Integer.parseInt(tm[2]));
        }

        @Override
        public void run() {

            int hrs = time.getHours();
            int min = time.getMinutes();
            int sec = time.getSeconds();

            // Zero-padded so the text lines up with the thresholds; hour 9, minute 5, second 7
            // becomes 09:05:07.
            String currentTime = (hrs < 10 ? "0" : "") + hrs +
                    ":" + (min < 10 ? "0" : "") + min +
                    ":" + (sec < 10 ? "0" : "") + sec;

            currentTimeText.setText(currentTime + " ");
            // Read back from the view and trimmed to drop the trailing space.
            String str = currentTimeText.getText().toString().trim() ;

            try {
                // Each speed-up is matched for a single second or minute, and a faster stage is
                // kept. When a check is missed, delayMs keeps its earlier value.
                if (str.equals(threshold3s)) {
                    delayMs = 3000;
                }

                if (str.substring(0, 5).equals(threshold2s)) {
                    delayMs = Math.min(delayMs, 2000);
                }

                if (str.equals(threshold1s)) {
                    delayMs = 1000;
                }

                if (str.substring(0, 5).equals(threshold500ms)) {
                    delayMs = Math.min(delayMs, 500);
                }

                if (str.equals(threshold200ms)) {
                    delayMs = 200;
                }

                // The rotator takes the new duration at once; DigitRoller picks it up on its next
                // post.
                rotator.setDuration(delayMs);
            }
            catch(Exception e)
            {
            }

            // The draw is reached when HH:mm equals winnerTime; for 11:05, the first tick showing
            // 11:05:xx triggers it.
            if(str.substring(0,5).equals(winnerTime)) {
                // The winner request is sent once. Clearing the handler then stops both the clock
                // and the digit roll, and a holding image replaces the digits.
                new ServerTask(CheckResultActivity.this,"winner", false).execute("winner",slotNo);
                clockRunning = false ;

                try {
                    handler.removeCallbacksAndMessages(null);
                }
                catch(Exception e)
                {
                }

                AppUtils.showTimedDialog(CheckResultActivity.this, "Winner Number is ... ", 2).show();
                numberImage.setImageResource(R.drawable.coin_wait1) ;
            }
            else
            {
                time.setTime(time.getTime() + 1000);
                // Otherwise the clock moves forward one second and this ticker reposts itself.
                handler.postDelayed(this, 1000);
            }
        }
    }
}
