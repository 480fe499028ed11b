/*
 * Lets the player pick a room for the slot number passed in the "sno" extra. onStart requests the
 * balance, and setBalance shows it and hides the lock over each room the balance reaches: 10 for
 * silver, 10000 for gold, 100000 for platinum. Tapping a lock shows a timed notice and plays that
 * room's coin sound. Tapping a room opens a confirm dialog with a warning sound, and "yes" records
 * the room in AppUtils.room, writes a marker file, starts PredictAndWinActivity with the slot and
 * finishes.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.OutputStream;

public class SelectRoomActivity extends Activity {
String slotNo;
int balance;
MediaPlayer player=null;
public void setBalance(Object result){
	// A null or blank reply shows an error toast and closes the screen.
	if(result!=null && !result.toString().trim().equals("")){
	balance = Integer.parseInt(result.toString().trim());
	// This local TextView hides the int field, hence the this.balance references below.
	TextView balance = (TextView) findViewById(R.id.tvbalance); 
	balance.setTypeface(Typeface.createFromAsset(getAssets(),"font/k.ttf"));
	balance.setText(this.balance+" ");
	ImageView silver = (ImageView) findViewById(R.id.lock_silver);
	ImageView gold = (ImageView) findViewById(R.id.lock_gold);
	ImageView platinum = (ImageView) findViewById(R.id.lock_platinum);
	// A balance of 15000 hides the silver and gold locks and keeps the platinum one. A hidden lock
	// is not shown again while this activity lives.
	if(this.balance>=10) silver.setVisibility(View.GONE); 
	if(this.balance>=10000) gold.setVisibility(View.GONE);
	if(this.balance>=100000) platinum.setVisibility(View.GONE);
	} else {
		AppUtils.showCustomToast(this, "Error Reading Balance!!! \n Try Again");
		finish();
	}
}

	public void close(View v){
		finish();
	}

	public void lock_click(View v){
		AppUtils.showTimedDialog(this, "Room Locked. \n\nYou need to add Wallet Balance", 5).show();
		int vid = v.getId();
		 try { 	
			System.out.println("ps4");
			// Any earlier sound is released before the one for the tapped lock is created. Media
			// errors are printed and ignored.
			if(player!=null)player.release();
				player = new MediaPlayer();
				player.release();
				if(vid==R.id.lock_gold)player = MediaPlayer.create(this, R.raw.coins_gold);
				else if(vid==R.id.lock_platinum)player = MediaPlayer.create(this, R.raw.coins_platinum);
				else if(vid==R.id.lock_silver)player = MediaPlayer.create(this, R.raw.coins_silver);
				player.start();} catch (Exception e) {System.out.println("Media Error : " + e.getMessage());e.printStackTrace();}
	}

public void manage_wallet(View v){
	AppUtils.createProgressDialog(this, "Launching Manage Wallet Screen ", false, false, 5);
	// On return from WalletActivity, onStart fetches the balance again and unlocks any room it now
	// covers.
	AppUtils.startActivity(this,WalletActivity.class);
}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_room);
		getActionBar().hide(); 
		TextView currentRooms = (TextView) findViewById(R.id.tvcr);
		currentRooms.setTypeface(Typeface.createFromAsset(getAssets(),"font/k.ttf"));	
		try{
		// Bundle.getInt yields 0 when "sno" is absent. With no extras at all, the toast shows and
		// the activity finishes.
		slotNo = getIntent().getExtras().getInt("sno")+"";
		}catch(Exception e){AppUtils.showToast(this, e.getMessage());finish();}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(player!=null){player.stop();player.release();}
	}
 
	@Override
	protected void onStart() {
		super.onStart();
		new ServerTask(this).execute("getcoins",Profile.getProfileValue("regno"));
	}
	public void p_click(View v){ 
		System.out.println(" ................. Back Click");
	 
	}
	public void pickSlot(final View roomView){
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirm_room);  
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button    yes = (Button) dialog.findViewById(R.id.byes);
		yes.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				int vid = roomView.getId();
				// If roomView matches none of the three ids, AppUtils.room keeps its earlier
				// value.
				if(vid==R.id.gold_room)AppUtils.room='G';
				else if(vid==R.id.platinum_room)AppUtils.room='P';
				else if(vid==R.id.silver_room)AppUtils.room='S';
		 try{
			 // Slot 3 in the gold room gives "3_g.txt". The file gets a single space, and write
			 // failures are ignored.
			 String file = slotNo+"_"+(AppUtils.room+"").toLowerCase()+".txt";
			 OutputStream out = openFileOutput(file, MODE_PRIVATE);
			 out.write(' ');
			 out.flush();
			 out.close();
		 }catch(Exception d){
			 
		 }
				Bundle startBundle = new Bundle();
				startBundle.putInt("sno",Integer.parseInt(slotNo));
				AppUtils.startActivityWithBundle(SelectRoomActivity.this,PredictAndWinActivity.class,startBundle);
				finish(); 
			}
		});
		Button    no = (Button) dialog.findViewById(R.id.bno);
		no.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) { 
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
		try {	
			System.out.println("ps4");
			if(player!=null)player.release();
				player = new MediaPlayer();
				player.release();
				player = MediaPlayer.create(this, R.raw.warn_room);
				 player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() { 
					 
					@Override
					public void onCompletion(MediaPlayer m) {
						// Background music resumes after the warning only when the "play" flag in
						// the "music" preferences is true; the flag defaults to false.
						boolean musicOn = getSharedPreferences("music", MODE_PRIVATE).getBoolean("play", false);
						if(musicOn)
							PlayerActivity.bgMusic.start();					 
					}
				});
				 PlayerActivity.bgMusic.pause();
				player.start();} catch (Exception e) {System.out.println("Media Error : " + e.getMessage());e.printStackTrace();}
		
	}
}
