/*
 * Shows the game's tutorial text and plays a tutorial track in place of the shared background
 * track held in PlayerActivity.bgMusic. It pauses that shared track on open and restarts it in
 * onDestroy. The muted flag links mute with onStart and onStop, so that once muted, the lifecycle
 * calls leave the track alone. Its buttons close the screen, store a flag that WalletActivity.play
 * reads to bypass this screen later, or open the slot list, the hints page or the videos page.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class TutorialActivity extends Activity {
/**
 * Placeholder player that onCreate releases and replaces with one built from the tutorial
 * resource.
 */
MediaPlayer music=new MediaPlayer();
/**
 * Set only by mute; while true, onStart and onStop skip the player.
 */
boolean muted=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		getActionBar().hide();
		/*
		 * Tutorial text
		 */
				try{

					String text1="Hi !!!!  You feel you are good at predictions.\n\nSo Great news for you.\n\nYour prediction skills can make you win exciting prizes.\n\nTaxaal - The Predict and Win Game is the right place for you.\n\nTaxaal  announces a lucky number in every 15 minutes.\n\nYou have to predict number ranging from 0 to 9 by applying Taxaal coins on either single or multiple numbers.\n\nIf your prediction match with the lucky number declared then you will recieve 9 times the amount you used on that respective number. \n\nSay you have used 100 coins on number 1, 200 on number 3 and 150 on number 8 and the lucky number announced is 3 then u will get 1800 coins back in the Taxaal wallet. \n\nThe more you predict more you win .  \n\n";
					String text2="This game is meant for everyone.  \n\nThe game is divided in three rooms Silver Gold and Platinum from which you have select any one according to your wallet budget and prediction skills.\n\nTaxaal is world class 24 X 7 prediction game.\n\nIts 100% legal, safe, secure.\n\nIt features free registration, instant wallet recharge, fast withdrawls.\n\nSo !!!  Start Predicting and win";
					((TextView)findViewById(R.id.text1)).setText(text1);
					((TextView)findViewById(R.id.text2)).setText(text2);
					// Any failure in this inner block is only printed, so the tutorial text stays
					// shown; the outer catch instead puts a text-setting error message into the
					// first text view.
					try{
						PlayerActivity.bgMusic.pause();
						music.release();
						music=MediaPlayer.create(TutorialActivity.this, R.raw.tutorial);
						music.start();
						}
				catch(Exception ex){ex.printStackTrace();}
				}catch(Exception ex){((TextView)findViewById(R.id.text1)).setText(ex.getMessage());}	
				
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tutorial, menu);
		return true;
	}
	

public void close(View v)
	    {
	    this.finish();
	    }

public void mute(View v)
{
	// Stops the track for the rest of this screen's life; muted then keeps onStart from starting
	// it again and onStop from pausing it.
	music.stop();
	muted=true;
	}

public void skip(View v)
{
// Stores skip=true in the private "settings" preferences; WalletActivity.play reads that key and
// opens the slot list instead of this tutorial.
SharedPreferences settings=this.getSharedPreferences("settings", MODE_PRIVATE);
SharedPreferences.Editor editor=settings.edit();
editor.putBoolean("skip", true);
editor.commit();
System.out.println("Skipped ...... ");
	
	}

public void game(View v)
{
//check is signed in or not
String regno=Profile.getProfileValue("regno");
// A non-empty registration number in the loaded profile counts as signed in; both branches finish
// this screen.
if(regno!=null && !regno.equals(""))
{	
AppUtils.startActivity(this,ListSlotActivity.class);
this.finish();}
else
{
	AppUtils.showDialog(this, "You are not signed in");
	this.finish();
}	
}

public void hints(View v)
{
	Bundle options = new Bundle();
	options.putString("url", "file:///android_asset/pages/hints.html");
	AppUtils.startActivityWithBundle(this, ReportViewActivity.class, options);
}

public void play(View v)
{
Bundle options=new Bundle();
// The videos page address is the ServerTask base URL plus a fixed path, opened in BrowserActivity.
String url=ServerTask.getServerUrl()+"/videos.php";
options.putString("url",url);
AppUtils.startActivityWithBundle(this, BrowserActivity.class, options);
	}


@Override
protected void onDestroy()
{
	// Stops and releases the tutorial player, then resumes the shared background track; any
	// failure in these steps is swallowed so teardown still completes.
	try {
		super.onDestroy();
		music.stop();
		music.release();
		music=null;
		 PlayerActivity.bgMusic.start();
	}
	catch(Exception ex){}
	
}


@Override
protected void onStart()
{
	super.onStart();
	// Restarts the track when the screen returns, after onStop paused it, unless it was muted.
	if(!muted && !music.isPlaying())music.start();
	}




@Override
protected void onStop()
{
	super.onStop();
	// Pauses only when not muted, because a muted player has already been stopped.
	if(!muted)music.pause();
	
	
	}

}
