/*
 * Builds a list of game slots from a JSON array and sets up one shared status button for the next
 * step. onCreate sends a "getslots" ServerTask. showSlots renders each slot as four caption/value
 * pairs. Depending on a slot's "active" flag, it jumps into a room already joined, offers Play
 * Now, or offers a result check that sends a "getroom" task. openSlotResult takes a JSON object
 * with "sno" and "room", stores the room letter in AppUtils.room and opens CheckResultActivity.
 * Each path that moves on also finishes this screen.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ListSlotActivity extends Activity {

    /**
     * Expects the JSON text of an array of slot objects with "sno", "dt", "tm" and "active"; blank
     * input closes the screen with a toast. Any exception, such as a missing key or an unparsable
     * date, is swallowed. Slots before the failing one stay on screen and the rest are dropped.
     */
    public void showSlots(Object json) {
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.llslots);
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            if( json.toString().trim().equals("") ) {
                AppUtils.showCustomToast(this, "No Active Slots");
                finish();
            } else {
                JSONArray slots = new JSONArray(json.toString());
                int count = slots.length();
                for (int i = 0; i < count; i++) {
                    JSONObject slot = slots.getJSONObject(i);
                    String dt = slot.getString("dt");
                    // Reading through get(...).toString() lets "active" arrive as a JSON number or
                    // a string, and trimming makes padded values compare equal.
                    String active = slot.get("active").toString().trim();
                    // The yyyy-MM-dd server date is reparsed and shown as day, full month name and
                    // year; a date that fails to parse ends the whole loop through the catch.
                    final Date date = new SimpleDateFormat("yyyy-MM-dd").parse(dt);
                    String dtFormatted = new SimpleDateFormat("dd-MMMM-yyyy").format(date);
                    // tv1 to tv4 are small blue captions and tv5 to tv8 the large red values shown
                    // under them, so each slot adds eight views plus a spacer.
                    final TextView tv1 = new TextView(this);
                    tv1.setTextSize(12);
                    tv1.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv1.setText("\nSlot No ");
                    tv1.setTextColor(Color.BLUE);
                    tv1.setLayoutParams(lp);
                    final TextView tv2 = new TextView(this);
                    tv2.setTextSize(10);
                    tv2.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv2.setText("\nDate");
                    tv2.setTextColor(Color.BLUE);
                    tv2.setLayoutParams(lp);
                    final TextView tv3 = new TextView(this);
                    tv3.setTextSize(10);
                    tv3.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv3.setText("\nTime");
                    tv3.setTextColor(Color.BLUE);
                    tv3.setLayoutParams(lp);
                    final TextView tv4 = new TextView(this);
                    tv4.setTextSize(10);
                    tv4.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv4.setText("\nStatus");
                    tv4.setTextColor(Color.BLUE);
                    tv4.setLayoutParams(lp);
                    final TextView tv5 = new TextView(this);
                    tv5.setTextSize(30);
                    tv5.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv5.setText(slot.getString("sno"));
                    tv5.setTextColor(Color.RED);
                    tv5.setLayoutParams(lp);
                    final TextView tv6 = new TextView(this);
                    tv6.setTextSize(30);
                    tv6.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv6.setText(dtFormatted);
                    tv6.setTextColor(Color.RED);
                    tv6.setLayoutParams(lp);
                    final TextView tv7 = new TextView(this);
                    tv7.setTextSize(30);
                    tv7.setGravity(Gravity.CENTER_HORIZONTAL);
                    tv7.setText(slot.getString("tm"));
                    tv7.setTextColor(Color.RED);
                    tv7.setLayoutParams(lp);
                    final TextView tv8 = new TextView(this);
                    tv8.setTextSize(30);
                    tv8.setGravity(Gravity.CENTER_HORIZONTAL);
                    // Only "-1" reads as Closed; "1" and any other value read as Open.
                    tv8.setText((active.equals("-1")) ? "Closed" : "Open");
                    tv8.setTextColor(Color.RED);
                    tv8.setLayoutParams(lp);
                    // The font is loaded from assets again for every slot and applied only to the
                    // four value views.
                    Typeface font = Typeface.createFromAsset(getAssets(), "font/k.ttf");
                    tv5.setTypeface(font);
                    tv6.setTypeface(font);
                    tv7.setTypeface(font);
                    tv8.setTypeface(font);
                    // bstatus is a single button from the layout, not one per slot. Every slot
                    // whose flag is "1" or "-1" overwrites its text and listener, so the last such
                    // slot in the array decides what it does.
                    final Button btnSub = (Button) findViewById(R.id.bstatus);
                    // A final alias so the anonymous click listeners below can capture this
                    // iteration's slot.
                    final JSONObject slot1 = slot;
                    if (active.equals("1")) {
                        // A saved room file for this slot means the player already joined it
                        try
                        {
                            // Only the first matching file counts, checked in the order S, G, P.
                            // That letter becomes the room that the next screens read.
                            boolean sfile = getFileStreamPath(Integer.parseInt(slot.getString("sno"))+"_s.txt").exists();
                            boolean gfile = getFileStreamPath(Integer.parseInt(slot.getString("sno"))+"_g.txt").exists();
                            boolean pfile = getFileStreamPath(Integer.parseInt(slot.getString("sno"))+"_p.txt").exists();
                            if(sfile) AppUtils.room = 'S';
                            else if(gfile) AppUtils.room = 'G';
                            else if(pfile) AppUtils.room = 'P';
                            else AppUtils.room = '\0';
                            // '\0' means no saved file was found. When a room is found, the player
                            // goes straight to PredictAndWinActivity with the slot number. The
                            // return ends showSlots, so no later slots are listed.
                            if(AppUtils.room != '\0')
                            {
                                Bundle bundle = new Bundle();
                                bundle.putInt("sno", Integer.parseInt(slot.getString("sno")));
                                AppUtils.startActivityWithBundle(ListSlotActivity.this, PredictAndWinActivity.class, bundle);
                                finish();
                                return;
                            }
                        }
                        catch(Exception ex){}
                        // Reached when no room file exists or when the file check threw, for
                        // example on a non-numeric "sno"; the notification line is cleared for an
                        // open slot.
                        btnSub.setText("       Play Now      ");
                        TextView tvnot = (TextView)findViewById(R.id.tvnotification);
                        tvnot.setText("");
                        // Play Now hands the slot number to SelectRoomActivity and closes the
                        // list; if "sno" is not numeric the tap does nothing.
                        btnSub.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                try {

                                    Bundle bundle = new Bundle();
                                    bundle.putInt("sno", Integer.parseInt(slot1.getString("sno")));
                                    AppUtils.startActivityWithBundle(ListSlotActivity.this, SelectRoomActivity.class, bundle);
                                    finish();
                                } catch (Exception ex) {
                                }
                            }
                        });
                    }
                    else if(active.equals("-1"))
                    {
                        btnSub.setText("   Check Result   ");
                        // The next slot opens 15 minutes after this one
                        String[] time = slot.getString("tm").split(":");
                        int hour = Integer.parseInt(time[0]);
                        int minute = Integer.parseInt(time[1]);
                        // Example: "10:30" gives minute 45, so the text becomes "10:45"; "10:45"
                        // gives 60, which rolls over to hour 11 with "00", giving "11:00".
                        minute = minute+15;
                        if(minute==60)
                        {
                            hour=hour+1;
                            time[1]="00";
                        }
                        else time[1] = minute + "";
                        // Hour 24 (reached from "23:45") or 0 is written as "00", and a
                        // single-digit hour such as 9 gets a leading zero, giving "09".
                        if( hour==24 || hour==0 )time[0]= "00";
                        else time[0] = hour + "";
                        if(time[0].length()==1) time[0]="0"+time[0];
                        TextView tvnot = (TextView)findViewById(R.id.tvnotification);
                        tvnot.setText("Next Slot opens at " + time[0] + ":" + time[1]);
                        btnSub.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    // Check Result asks the server for this player's room in the
                                    // slot, sending the slot number and the profile's "regno".
                                    ServerTask task = new ServerTask(ListSlotActivity.this,"Checking Room",true);
                                    task.execute("getroom",slot1.getString("sno"),Profile.getProfileValue("regno"));
                                }
                                catch (Exception ex){};
                            }
                        });
                    }
                    // Views go in as caption/value pairs for slot number, date, time and status,
                    // followed by a blank spacer before the next slot.
                    linearLayout.addView(tv1);
                    linearLayout.addView(tv5);
                    linearLayout.addView(tv2);
                    linearLayout.addView(tv6);
                    linearLayout.addView(tv3);
                    linearLayout.addView(tv7);
                    linearLayout.addView(tv4);
                    linearLayout.addView(tv8);
                    TextView tv9 = new TextView(this);
                    tv9.setText("   ");
                    linearLayout.addView(tv9);
                }
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Expects a JSON object with "sno" and "room". The first character of "room" becomes the
     * room played. A missing or empty field lands in the catch, which is treated as the
     * player not having played this slot.
     */
    public void openSlotResult(Object json)
    {
        try
        {
            Bundle bundle = new Bundle();
            JSONObject slot = new JSONObject(json.toString().trim());
            bundle.putInt("sno", Integer.parseInt(slot.getString("sno")));
            // AppUtils.walletBalance is passed to the result screen under the "balance" key.
            bundle.putInt("balance", AppUtils.walletBalance);
            // The room letter travels through AppUtils.room rather than the bundle, and it is set
            // before the result screen starts.
            AppUtils.room = slot.getString("room").charAt(0);
            AppUtils.startActivityWithBundle(ListSlotActivity.this, CheckResultActivity.class, bundle);
            finish();
        }
        catch(Exception ex) {
            AppUtils.createProgressDialog(this, "Dear Player !!! \n\nYou have not played in this slot.", true, true, 5).show();
        }
    }

    /**
     * Finishes the screen; the View parameter matches the signature Android needs for a layout
     * onClick handler.
     */
    public void close(View v)
    {
        finish();
    }

    /**
     * Hides the action bar and starts the "getslots" request with a loading message.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_slot);
        getActionBar().hide();
        new ServerTask(this, "Loading Slots").execute("getslots");
    }
}
