/*
 * Shows the result of one draw: the slot number, room, date and time, plus an image of the winning
 * number that grows in over five seconds on a looping firework background, with a sound played
 * once. The draw arrives as JSON in the "winner" intent extra, and the room code picks which
 * winner field applies. onCreate then sends a "getwinnercoins" request, and showWinner takes a
 * JSON reply with a "won" field, shows the message and sets winFlag on a win. When the scale
 * animation ends with winFlag set, a congratulations dialog is shown and TransferActivity is
 * opened three seconds later. The handler runs both the firework loop and that delayed step, so
 * clearing it stops both.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WinnerDisplayActivity extends Activity {

    TextView  slotText,dateText,timeText,winText;

    /**
     * First character of the room extra; 'S', 'G' and 'P' choose both the room label and which
     * winner field of the draw is read.
     */
    char room;

    /**
     * Only a placeholder; onCreate's finally block releases it and puts the player built from the
     * sound resource in its place.
     */
    MediaPlayer player = new MediaPlayer();

    Handler handler = new Handler();
    /**
     * Callbacks are removed before finish so the endless firework loop and any pending move to
     * TransferActivity do not run after the screen closes.
     */
    public void close(View v)
    {
        handler.removeCallbacksAndMessages(null);
        finish();
    }

    ImageView winnerImage ;

    /**
     * Width grows from 0 to full while height goes from fromY to toY, both about the view's
     * centre, over 5000 ms; fill-after keeps the final size instead of snapping back.
     */
    public void startScaleAnimation(View view, float fromY, float toY)
    {
        ScaleAnimation scale  = new ScaleAnimation(0f,1f,fromY,toY, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillAfter(true);
        scale.setDuration(5000);

        scale.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {


                // winFlag is set only by showWinner, so the dialog appears only if a winning reply
                // was handled before the five-second animation ended.
                if(winFlag)
                {
                    final Dialog dialog = new Dialog(WinnerDisplayActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    dialog.setContentView(R.layout.dialog_congrats);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialog.show();


                    // The dialog stays up for 3000 ms, then this runnable closes it and opens the
                    // transfer screen.
                    handler.postDelayed(new Runnable() {

                        int step  = 1;

                        @Override
                        public void run() {

                            // step is raised after the first run, so the dismissal and screen
                            // start can happen at most once even if the runnable ran again.
                            if(step==1) {

                                dialog.dismiss();

                               Bundle b = new Bundle();
                                // Passes the current game balance under "balance" and the coins
                                // won under "won".
                                b.putInt("balance",AppUtils.gameBalance);
                                b.putInt("won",won);


                                AppUtils.startActivityWithBundle(WinnerDisplayActivity.this,TransferActivity.class,b);

                                step++;


                            }
                        }
                    } , 3000);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(scale);

    }

    /**
     * Copy of the slot and room text, appended to the win notification.
     */
    String slotLabel;

    /**
     * Coins won, parsed from the reply only when it is not "0".
     */
    int won;

    boolean winFlag = false;

    /**
     * Expects the reply text to be a JSON object with a string "won"; a null or empty reply,
     * missing field or parse error all end in the loss message.
     */
    public void showWinner(Object result)
    {
        String message = "You didn't predict on the Winning Number";

        try
        {
            // Throwing here sends empty input down the same path as bad JSON.
            if(result == null || result.toString().length()==0 )
            {
                throw new Exception();
            }

            JSONObject obj = new JSONObject(result.toString());
            String wonText = obj.getString("won");

            System.out.println(" won .............. " + wonText);

            // Trimmed comparison, so " 0 " also counts as no win.
            if (wonText.trim().equals("0")) message = "You didn't predict on the Winning Number";
            else {
                message = "Congrats !!! You have won " + wonText + " coins";
                System.out.println();
                winFlag = true;
                won = Integer.parseInt(wonText);
                // The notification id is random in 0 to 9999, so successive wins will mostly get
                // separate notifications instead of replacing one.
                NotificationHelper.showNotification(this, "Congrats !!! You have won " + wonText + " coins : "+ slotLabel, (int) (Math.random() * 10000));
            }
        }
        catch(Throwable t)
        {
            message = "You didn't predict on the Winning Number";
        }

        winText.setText(message);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();


        // Wrapped because the completion listener may already have released the player, and stop
        // on a released MediaPlayer throws IllegalStateException.
        try {
            handler.removeCallbacksAndMessages(null);

            player.stop();
            player.release();
            player = null;

        }
        catch(Throwable t)
        {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner_display);

        try {

            Typeface tf = Typeface.createFromAsset(getAssets(), "font/k.ttf");

            getActionBar().hide();

            slotText    = findViewById(R.id.tvslot);
            dateText    = findViewById(R.id.tvslotdt);
            timeText    = findViewById(R.id.tvslottm);
            winText    = findViewById(R.id.tvyw);

            slotText.setTypeface(tf);
            dateText.setTypeface(tf);
            timeText.setTypeface(tf);
            winText.setTypeface(tf);

            JSONObject winners = null;

            String extra = null;

            // Any missing extra or bad JSON here falls through to the sample draw and the Silver
            // room.
            try {
                extra = getIntent().getExtras().getString("winner");
                winners = new JSONObject(extra.trim());

                extra = getIntent().getExtras().getString("room");
            } catch (Exception w) {
                System.out.println("WDA ....... " + w);

                // Fallback sample data when the intent extras are missing or invalid
                winners = new
                        JSONObject("{\"dt\":\"2018-09-14\",\"active\":\"1\",\"winner_s\":\"1\",\"winner_g\":\"2\",\"winner_p\":\"3\",\"tm\":\"23:45\",\"sno\":\"14\"}");

                extra = "S";
            }

            // The room extra may be a JSON object with a "room" field or a plain code string;
            // either way only its first character is kept.
            try {
                room = new JSONObject(extra).getString("room").charAt(0);
            } catch (Exception e) {
                room = extra.charAt(0);
            }

            // Turns the draw date from year-month-day into day, short month name and two-digit
            // year for display.
            Date drawDate = new SimpleDateFormat("yyyy-MM-dd").parse(winners.getString("dt"));
            String shownDate = new SimpleDateFormat("dd-MMM-yy").format(drawDate);

            String str = "Slot No : " + winners.getString("sno") + " - Room ";

            // A room code other than S, G or P adds no room name, leaving the label ending in
            // "Room ".
            if (room == 'S') str += " Silver ";
            else if (room == 'G') str += " Gold ";
            else if (room == 'P') str += " Platinum ";

            slotText.setText(str);
            dateText.setText(shownDate + " ");
            timeText.setText(winners.getString("tm") + " ");

            slotLabel = str;


            // Indexed directly by the winning number, so index n shows digit n for 0 to 9, and
            // index 10 is the last entry.
            int numbers[] = {
                    R.drawable.n0,
                    R.drawable.n1,
                    R.drawable.n2,
                    R.drawable.n3,
                    R.drawable.n4,
                    R.drawable.n5,
                    R.drawable.n6,
                    R.drawable.n7,
                    R.drawable.n8,
                    R.drawable.n9,
                    R.drawable.nn,
            };

            winnerImage = findViewById(R.id.imgWinner);

            int winner = -1;

            // With any other room code winner stays -1, the array access below throws, and the
            // outer catch skips the animation and the server request.
            if (room == 'S') winner = Integer.parseInt(winners.getString("winner_s"));
            if (room == 'P') winner = Integer.parseInt(winners.getString("winner_p"));
            if (room == 'G') winner = Integer.parseInt(winners.getString("winner_g"));

            winnerImage.setImageResource(numbers[winner]);

            startScaleAnimation(winnerImage, 0, 1);

            // The request carries the command name, the stored registration number, the slot
            // number and the winning number.
            ServerTask task = new ServerTask(this);
            task.execute("getwinnercoins",Profile.getProfileValue("regno"),winners.getString("sno"),winner);

        } catch (Throwable e) {

            System.out.println("A6 " + e.getClass());
            System.out.println(" exp xxxx   " + e.getMessage());
        } finally {

            // Each step can fail, for example if the player cannot be created, so media errors are
            // caught here and only logged.
            try {
                player.release();
                player = MediaPlayer.create(this, R.raw.win);

                // Frees the player once the sound ends, so the sound plays once per screen.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        player.release();
                    }
                });

                player.start();

            } catch (Throwable t) {
                System.out.println("Media error " + t);
            }
        }

        // Starts after one second and reposts itself every 60 ms until the handler is cleared in
        // close or onDestroy.
        handler.postDelayed(new Runnable(){

            boolean flag = true;

            int frame = 0;

            View winnerArea = findViewById(R.id.winnerarea);

            @Override
            public void run() {



                // Frame n shows drawable fw(n+1), so frame 0 shows fw01 and frame 31 shows fw32.
                if(frame == 0)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw01);
                }
                else if(frame == 1)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw02);
                }
                else if(frame == 2)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw03);
                }
                else if(frame == 3)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw04);
                }
                else if(frame == 4)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw05);
                }
                else if(frame == 5)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw06);
                }
                else if(frame == 6)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw07);
                }
                else if(frame == 7)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw08);
                }
                else if(frame == 8)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw09);
                }
                else if(frame == 9)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw10);
                }
                else if(frame == 10)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw11);
                }
                else if(frame == 11)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw12);
                }
                else if(frame == 12)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw13);
                }
                else if(frame == 13)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw14);
                }
                else if(frame == 14)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw15);
                }
                else if(frame == 15)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw16);
                }
                else if(frame == 16)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw17);
                }
                else if(frame == 17)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw18);
                }
                else if(frame == 18)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw19);
                }
                else if(frame == 19)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw20);
                }
                else if(frame == 20)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw21);
                }
                else if(frame == 21)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw22);
                }
                else if(frame == 22)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw23);
                }
                else if(frame == 23)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw24);
                }
                else if(frame == 24)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw25);
                }
                else if(frame == 25)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw26);
                }
                else if(frame == 26)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw27);
                }
                else if(frame == 27)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw28);
                }
                else if(frame == 28)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw29);
                }
                else if(frame == 29)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw30);
                }
                else if(frame == 30)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw31);
                }
                else if(frame == 31)
                {
                    winnerArea.setBackgroundResource(R.drawable.fw32);
                }

                frame++;

                // Wrapping at 32 loops the 32 images; one full cycle takes 32 × 60 ms, about 1.9
                // seconds.
                if(frame == 32) frame = 0;

                handler.postDelayed(this,60);
            }
        },1000);

    }
}
