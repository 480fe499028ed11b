/*
 * Runs the main screen for a signed-in player. onCreate builds a navigation drawer whose item
 * labels double as commands, shows the player name, starts a paw-image loop on a Handler, starts
 * looping background music when the saved preference allows, subscribes to messaging topics and,
 * outside legacy mode, starts MyService. A static MediaPlayer, bgMusic, is shared by
 * playBackgroundMusic, the drawer's music toggle, onResume and onDestroy, so each of them either
 * checks it for null or swallows the exception a null causes. onStart runs a ServerTask "getcoins"
 * request on each start, and showBalance writes a balance into the tvbal label and
 * AppUtils.walletBalance. Drawer clicks open other activities, build report URLs from the server
 * URL plus a decrypted path, build a referral code for sharing, or sign out by clearing stored
 * profile data.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;

import java.net.URLEncoder;
import java.util.HashMap;

public class PlayerActivity extends Activity {
    private String[] menuTitles;
    LinearLayout leftDrawerContainer;
    private DrawerLayout drawerLayout;
    private ListView drawerList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Static, so one player is shared by every instance of this activity; onDestroy releases it
     * and sets it to null, which every later user has to allow for.
     */
    static MediaPlayer bgMusic = new MediaPlayer();


    static PlayerActivity instance = null;

    boolean musicOn = false;
    Handler handler;
    /**
     * Index into PawAnimator's frame array; it is allowed to run one past the last frame and is
     * put back to 0 by PawAnimator's catch.
     */
    int pawIndex = 0;
    /**
     * Holds the most recent coin sound; help_wallet releases it before creating the next one, so
     * only one player exists at a time.
     */
    MediaPlayer walletSound = new MediaPlayer();

    /**
     * Restarts the music from the beginning: any current player is released and replaced with a
     * new looping one built from R.raw.bgsoundtrack_oct08. A null field is first filled with a
     * fresh player only so that release has something to act on. If create returns null,
     * setLooping throws, the catch swallows it and bgMusic stays null.
     */
    void playBackgroundMusic()
    {
        try {

            if(bgMusic==null) bgMusic = new MediaPlayer();
            bgMusic.release();
            bgMusic = null;

            bgMusic = MediaPlayer.create(this, R.raw.bgsoundtrack_oct08);
            bgMusic.setLooping(true);
            bgMusic.start();

        }catch (Exception e){

        }
    }


    /**
     * Public so that code outside this class can push a balance into the label. With a null
     * argument, o.toString() throws inside the try, and the catch then shows "Refresh" followed by
     * "null", because string concatenation accepts null.
     */
    public void showBalance(Object o)
    {
        TextView view = (TextView) findViewById(R.id.tvbal);
        // The label is set before parsing, and a non-numeric value drops into the catch. For input
        // " 120 ", the label shows "120" and walletBalance becomes 120. For "error", walletBalance
        // keeps its old value and the label reads "Refresh".
        try{
            view.setText("Wallet Balance\n"+ o.toString().trim());
            AppUtils.walletBalance=Integer.parseInt(o.toString().trim());
        }catch (Exception e){

            view.setText("Refresh\n"+o);
        }


    }


    /**
     * Asks for confirmation before signing out. The dialog uses the confirm_signout layout with a
     * transparent window background, so only the layout's own shape is visible.
     */
    public void showSignOutDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.confirm_signout);

        Button yes = (Button)dialog.findViewById(R.id.byes);

        yes .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    // Must run before the profile is cleared, because the topic name is built from
                    // the stored mobile value; it undoes the per-player subscription made in
                    // onCreate.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("T" + Profile.getProfileValue("mobile"));
                }
                catch (Exception e)
                {

                }

                // Clearing the profile, the shared profile JSON and the "player1" file together
                // leaves no saved session for the next launch.
                Profile.setProfileJson("");

                AppUtils.profileJson="";

                PlayerActivity.this.deleteFile("player1");
                AppUtils.showCustomToast(PlayerActivity.this, "Successfully signed out");
                // Ends this screen once the session data is gone, returning to whatever activity
                // lies below it in the task.
                finish();
            }
        });
        Button no = (Button)dialog.findViewById(R.id.bno);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Back presses and outside taps are ignored, so only the byes and bno handlers above close
        // the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    public void close(View v)
    {
        finish();
    }



    /**
     * Plays the coin sound from the start on each call. The previous player is released first, so
     * rapid calls don't pile up players. The first call releases the idle player created with the
     * field.
     */
    public void help_wallet(){


                try {
                    walletSound.release();
                    walletSound = MediaPlayer.create(this, R.raw.add_coins);
                    walletSound.start();


                } catch (Exception e) {

                }

    }


    public void menu(View v)
    {

        drawerLayout.openDrawer(leftDrawerContainer);

    }

    public void menu1(View v)
    {

        drawerLayout.closeDrawer(leftDrawerContainer);

    }
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // drawerToggle is created in onCreate; this method and onPostCreate forward lifecycle
        // events to it so the drawer indicator stays in step with the drawer.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // Publishes this instance in a static AppUtils field, giving other classes a way to reach
        // the live screen.
        AppUtils.playerActivity = this;
        getActionBar().hide();

        try {

            menuTitles = getResources().getStringArray(R.array.menuItems);


            drawerList = (ListView) findViewById(R.id.left_drawer);
            // Each label is also a command key: DrawerItemClickListener compares the clicked
            // item's text with equals or contains, so renaming a label here means changing its
            // branch there too.
            PairHolder[] items = {
                    new PairHolder(R.drawable.manage, "My Profile"),
                    new PairHolder(R.drawable.manage, "Profile Update"),
                    new PairHolder(R.drawable.help, "Help 24 X 7"),
                    new PairHolder(R.drawable.noti, "News & Updates"),
                    new PairHolder(R.drawable.currency, "Manage Wallet"),
                    new PairHolder(R.drawable.redeem1, "Redeem / Encash Coins"),
                    new PairHolder(R.drawable.reading, "Wallet History - Last 7 Days"),
                    new PairHolder(R.drawable.menu2, "Prediction History - Last 7 Days"),
                    new PairHolder(R.drawable.win, "Winning History - Last 7 Days"),
                    new PairHolder(R.drawable.win, "Player Reports - Custom Dates"),
                    new PairHolder(R.drawable.win, "Winning Numbers List"),
                    new PairHolder(R.drawable.tac, "Terms & Conditions"),
                   new PairHolder(R.drawable.music, "Switch Music On/Off"),
                new PairHolder(R.drawable.faq, "FAQ"),

                    new PairHolder(R.drawable.about, "About"),
                    new PairHolder(R.drawable.videos, "How to Play Videos"),
                    new PairHolder(R.drawable.idea, "Prediction Hints"),
                    new PairHolder(R.drawable.share, "Share App"),
                    new PairHolder(R.drawable.key, "Sign Out")};


            MenuAdapter adapter = new MenuAdapter(PlayerActivity.this, R.layout.listview_item_row, items);

            leftDrawerContainer = (LinearLayout) findViewById(R.id.left_drawer1);
            drawerList.setAdapter(adapter);
            drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.drawable.ic_drawer1, R.string.drawer_open, R.string.drawer_close);
            drawerLayout.setDrawerListener(drawerToggle);
            drawerList.setOnItemClickListener(new DrawerItemClickListener());

            TextView tvname = (TextView) findViewById(R.id.tvPlayerName);
            tvname.setText(Profile.getProfileValue("name") + "  ");
            Typeface fc = Typeface.createFromAsset(getAssets(),"font/k.ttf");
            tvname.setTypeface(fc);

            handler = new Handler();
            handler.postDelayed(new PawAnimator(), 100);

            SharedPreferences prefs = getSharedPreferences("music", Context.MODE_PRIVATE);
            // Defaults to true, so music starts on first launch and keeps starting until the
            // drawer toggle saves false.
            boolean play = prefs.getBoolean("play", true);
            if(play) playBackgroundMusic();

            // Topic subscriptions only happen when the screen was set up without errors
            try {
                FirebaseMessaging.getInstance().subscribeToTopic("T" + Profile.getProfileValue("mobile"));
            }
            catch (Exception ex)
            {

            }

            try {
                FirebaseMessaging.getInstance().subscribeToTopic("agi");
            }catch (Exception ex){

            }

        }

        catch (Exception e)
        {

        }


        // Placed outside the try, so the welcome dialog appears even when drawer setup failed part
        // way.
        AppUtils.showDialog(PlayerActivity.this, "Welcome on board \n\n" + Profile.getProfileValue("name") + " ", false).show();

        // The notification polling service is started only outside legacy mode.
        if(!AppUtils.isLegacyMode(this))
        startService(new Intent(PlayerActivity.this, MyService.class));

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the PawAnimator loop; without this, the runnable would keep reposting itself every
        // second after the activity is gone.
        if(handler != null) handler.removeCallbacksAndMessages(null);

        try{

            walletSound.release();
            walletSound = null;
            // Because bgMusic is static, this also stops the music for any other instance. The
            // null it leaves behind is handled by the checks in playBackgroundMusic and the music
            // toggle.
            bgMusic.release();
            bgMusic = null;

        }catch (Exception e)
        {

        }

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // bgMusic can be null here when an earlier instance's onDestroy cleared the shared
            // field and music is switched off, so the call sits inside the catch.
            bgMusic.setVolume(10, 10);
        }catch (Exception ex){

        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every start, not only after onCreate, so the coin request is repeated each time
        // the screen becomes visible again.
        new ServerTask(this).execute("getcoins", Profile.getProfileValue("regno"));

    }

    @Override
    protected void onStop() {
        super.onStop();



    }

    public void pickSlot(View v)
    {
        // skip defaults to false, so the tutorial opens first until true is stored under "skip" in
        // the "settings" preferences.
        boolean skip = getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("skip", false);
        if(!skip)AppUtils.startActivity(this, TutorialActivity.class);
        else AppUtils.startActivity(this, ListSlotActivity.class);
    }

    public void wallet(View v)
    {


        AppUtils.startActivity(this, WalletActivity.class);
    }

    /**
     * Routes each drawer click by the clicked PairHolder's text. Any exception thrown by a branch
     * ends up in the toast at the bottom, and the drawer closes afterwards in every case.
     */
    private class DrawerItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {

            String serverUrl = ServerTask.getServerUrl();
            String apppath = getResources().getString(R.string.api);

            try {
                // If decryption throws, the stack trace is printed and apppath keeps the raw
                // resource string, which then goes into the report URLs below.
                apppath = new String(new CryptoHelper().decrypt(apppath)).trim();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Built on every click, even for items that never use it.
            String api = serverUrl + apppath;
            try {
                PairHolder holder = (PairHolder) parent.getItemAtPosition(position);
                // Branches are tested from top to bottom and the first match wins; a contains test
                // matches any label holding that word, so a new label containing an earlier
                // keyword would be caught by that earlier branch.
                if (holder.getText().equals("Sign Out")) {
                    showSignOutDialog();
                }

                else

                if(holder.getText().contains("Music"))
                {
                    if(bgMusic ==null) bgMusic = new MediaPlayer();
                    // Acts on the player's current state rather than on the saved flag: when it is
                    // playing, false is saved and playback stops; otherwise true is saved and
                    // playBackgroundMusic builds a new player.
                    if(bgMusic.isPlaying() ) {
                        SharedPreferences.Editor editor = getSharedPreferences("music", MODE_PRIVATE).edit();
                        editor.putBoolean("play", false);
                        // commit writes synchronously, so the saved choice is already stored
                        // before the next onCreate reads it.
                        editor.commit();
                      bgMusic.stop();
                    }
                    else
                    {
                        SharedPreferences.Editor editor = getSharedPreferences("music",MODE_PRIVATE).edit();
                        editor.putBoolean("play",true);
                        editor.commit();

                        playBackgroundMusic();

                    }
                }

                else

                if (holder.getText().equals("Share App")) {

                    // Referral code: each digit of the mobile number is mapped to another character
                    String mobile = Profile.getProfileValue("mobile");
                    HashMap<Character,Character> referralChars = new HashMap<>();
                    referralChars.put('0', 'A');
                    referralChars.put('1', 'B');
                    referralChars.put('2', 'C');
                    referralChars.put('3', 'D');
                    referralChars.put('4', 'E');
                    referralChars.put('5', 'F');
                    referralChars.put('6', '0');
                    referralChars.put('7', '1');
                    referralChars.put('8', '2');
                    referralChars.put('9', '3');
                    // Example: mobile "9876543210" maps digit by digit through the table to
                    // "3210FEDCBA"; digits 0 to 5 become letters and digits 6 to 9 become other
                    // digits.
                    char[] chars = mobile.toCharArray();
                    String codeText = "";
                     for(char c:chars)
                     {
                            // A character with no entry in the map, such as '+', makes get return
                            // null, and toString then throws; the outer catch shows the error
                            // toast and no dialog opens. A null mobile fails the same way at
                            // toCharArray.
                            codeText = codeText.concat(referralChars.get(c).toString());
                     }

                    final String code = codeText;

                    final Dialog dialog = new Dialog(PlayerActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_bonus);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    final Button yes = (Button)dialog.findViewById(R.id.byes);

                    TextView status = (TextView)dialog.findViewById(R.id.tvstatus);
                    status.setText("Dear Player!!!! \n\nOn sharing this game an automated referral code will be sent to your friend. \nReferral Bonus of 10 coins will  be added to your wallet when \na) Friend registers successfully using your referral code. \nNote: Referral Coins can not be redeemed directly it unless n until you play & win");

                    yes .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent it = new Intent();
                            it.setAction(Intent.ACTION_SEND);
                            it.putExtra(Intent.EXTRA_TEXT, "World's most awaited game TAXAAL is now available on Google Play Store. If you think  you are good at predictions then this games is really meant for you. Just Use the link provided below  to Install TAXAAL and use my referral code  " +
                                    code +
                                    " while registration.  https://play.google.com/store/apps/details?id=andro.games.infotech.taxaal1   Let's Predict,Enjoy & Earn ..... ");
                            it.setType("text/plain");
                            startActivity(Intent.createChooser(it, "Share Using"));

                        }
                    });





                    // Back presses and outside taps don't close it; the byes listener dismisses it
                    // before opening the share chooser.
                    dialog.setCancelable(false);
                    dialog.show();


                } else if (holder.getText().contains("News")) {
                    Bundle b = new Bundle();
                    b.putString("title", "Notifications");
                    // Opens the report in ReportViewActivity through the title and url extras; the
                    // history branches below follow the same pattern with other endpoints.
                    b.putString("url", api + ServerTask.endpoints[16] + "?regno=" + Profile.getProfileValue("regno"));
                    AppUtils.startActivityWithBundle(PlayerActivity.this, ReportViewActivity.class, b);


                } else if (holder.getText().equals("Manage Wallet")) {
                    AppUtils.startActivity(PlayerActivity.this, WalletActivity.class);


                } else if (holder.getText().contains("Encash")) {
                    // A null or blank ifsc counts as missing bank details, and that sends the
                    // player to BankDetailsActivity instead of the redeem screen.
                    if (Profile.getProfileValue("ifsc") != null && Profile.getProfileValue("ifsc").trim().length() != 0)
                        AppUtils.startActivity(PlayerActivity.this, RedeemCoinsActivity.class);
                    else {

                        AppUtils.showTimedDialog(PlayerActivity.this, "Bank Account Details required to activate \n\nRedeem Coins Screen\n\nLoading ... Please Wait", 4).show();
                        // Posted on a new Handler rather than the handler field, so the cleanup in
                        // onDestroy does not cancel it, and BankDetailsActivity opens 5000 ms
                        // later even if this screen has closed.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppUtils.startActivity(PlayerActivity.this, BankDetailsActivity.class);
                            }
                        }, 5000);
                    }


                } else if (holder.getText().equals("My Profile")) {

                    AppUtils.startActivity(PlayerActivity.this, ProfileActivity.class);

                } else if (holder.getText().equals("Profile Update")) {
                    AppUtils.startActivity(PlayerActivity.this, UpdateProfileActivity.class);


                } else if (holder.getText().equals("Predict & Win")) {

                    AppUtils.startActivity(PlayerActivity.this, SelectRoomActivity.class);

                } else if (holder.getText().equals("Terms & Conditions")) {


                    Bundle b = new Bundle();
                    // Local HTML pages are read from the app's assets through the android_asset
                    // URL scheme, so these branches need no server.
                    b.putString("url", "file:///android_asset/pages/tandc.html");
                    b.putString("title", "Loading Terms & Conditions");
                    AppUtils.startActivityWithBundle(PlayerActivity.this, ReportViewActivity.class, b);


                } else if (holder.getText().equals("FAQ")) {


                    Bundle b = new Bundle();
                    b.putString("url", "file:///android_asset/pages/faq.html");
                    b.putString("title", "Loading Help");
                    AppUtils.startActivityWithBundle(PlayerActivity.this, ReportViewActivity.class, b);


                } else if (holder.getText().contains("Email")) {

                    AppUtils.showDialogWithCloseButton(PlayerActivity.this, "You can email us on \n\nsupport@mail.example").show();


                } else if (holder.getText().contains("How to Play")) {

                    Bundle b = new Bundle();
                    // Unlike the other server reports, this URL leaves out the decrypted app path,
                    // adds the slash itself and opens in BrowserActivity.
                    b.putString("url", ServerTask.getServerUrl() + "/" + ServerTask.endpoints[17]);
                    b.putString("title", "Videos List");
                    AppUtils.startActivityWithBundle(PlayerActivity.this, BrowserActivity.class, b);
                } else if (holder.getText().contains("Numbers List")) {


                    Bundle b = new Bundle();
                    b.putString("url", api + ServerTask.endpoints[18]);
                    b.putString("title", "Winners List");
                    AppUtils.startActivityWithBundle(PlayerActivity.this, ReportViewActivity.class, b);


                } else if (holder.getText().equals("Prediction Hints")) {


                    Bundle b = new Bundle();
                    b.putString("url", "file:///android_asset/pages/hints.html");
                    b.putString("title", "Loading Hints");
                    AppUtils.startActivityWithBundle(PlayerActivity.this, ReportViewActivity.class, b);


                } else if (holder.getText().equals("Wallet History - Last 7 Days")) {

                    Bundle b = new Bundle();
                    b.putString("title", "Player Wallet History");
                    b.putString("url", api + ServerTask.endpoints[19] + "?regno=" + Profile.getProfileValue("regno"));
                    AppUtils.startActivityWithBundle(PlayerActivity.this, ReportViewActivity.class, b);


                } else if (holder.getText().equals("Prediction History - Last 7 Days")) {


                    Bundle b = new Bundle();
                    b.putString("title", "Prediction History");
                    b.putString("url", api + ServerTask.endpoints[20] + "?regno=" + Profile.getProfileValue("regno"));
                    AppUtils.startActivityWithBundle(PlayerActivity.this, ReportViewActivity.class, b);


                } else if (holder.getText().equals("Winning History - Last 7 Days")) {


                    Bundle b = new Bundle();
                    b.putString("title", "Winning History");
                    b.putString("url", api + ServerTask.endpoints[21] + "?regno=" + Profile.getProfileValue("regno"));
                    AppUtils.startActivityWithBundle(PlayerActivity.this, ReportViewActivity.class, b);


                } else if (holder.getText().contains("Help")) {


                    Bundle b = new Bundle();
                    // The one-argument URLEncoder.encode uses the platform default charset. Each
                    // of the four profile values is encoded into the i, n, e and m parameters, and
                    // a null value throws and ends in the error toast.
                    b.putString("url", api + ServerTask.endpoints[22] + "?i=" + URLEncoder.encode(Profile.getProfileValue("regno")) + "&n=" + URLEncoder.encode(Profile.getProfileValue("name")) + "&e=" + URLEncoder.encode(Profile.getProfileValue("email")) + "&m=" + URLEncoder.encode(Profile.getProfileValue("mobile")));
                    AppUtils.startActivityWithBundle(PlayerActivity.this, ReportViewActivity.class, b);


                } else if (holder.getText().contains("Custom Dates")) {
                    Bundle b = new Bundle();
                    // An empty Bundle is passed, so DateRangeActivity gets no extras from this
                    // screen.
                    AppUtils.startActivityWithBundle(PlayerActivity.this, DateRangeActivity.class, b);


                } else if (holder.getText().equals("About")) {
                    AppUtils.startActivity(PlayerActivity.this, TutorialActivity.class);
                }
            } catch (Exception e) {
                // Covers every branch above, including a failed referral mapping or URL encoding,
                // so a bad menu action shows a message instead of crashing.
                AppUtils.showCustomToast(PlayerActivity.this, "Some Exception occurred " + e.getMessage());
            }

            // Outside the try, so the drawer closes after every click, including failed actions
            // and the sign-out dialog.
            drawerLayout.closeDrawer(leftDrawerContainer);
        }
    }


    /**
     * Cycles the ipaw image once a second on the handler field, driven by pawIndex.
     */
    class PawAnimator implements Runnable {

        @Override
        public void run() {
            ImageView view = (ImageView) PlayerActivity.this.findViewById(R.id.ipaw);
            try {
                int resIds[] = {R.drawable.paw1, R.drawable.paw2, R.drawable.paw3, R.drawable.paw4, R.drawable.paw5, R.drawable.paw6};
                // pawIndex 0 to 5 shows paw1 to paw6. At 6, the array access throws, the catch
                // resets the index to 0 and paw6 stays on screen for that tick, so a full cycle
                // takes seven seconds.
                view.setImageResource(resIds[pawIndex++]);
            } catch (Exception e) {
                pawIndex = 0;
            }
            // Reposts itself every 1000 ms until onDestroy removes it. The first run comes 100 ms
            // after onCreate.
            handler.postDelayed(this, 1000);
        }
    }

}
