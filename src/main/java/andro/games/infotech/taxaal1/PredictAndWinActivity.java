/*
 * Runs one prediction round: the player stakes coins on the digits 0 to 9 for a slot, within the
 * balance and a per-room range, then saves or submits the stakes before the slot closes. Startup
 * is a chain: onCreate requests the slot, onSlotInfoLoaded sets the close time and requests server
 * time, onServerTimeLoaded starts the clock and requests the balance, and onBalanceLoaded fills
 * the list from stored stakes. The predictions map and the balance shown in balanceText are shared
 * state, and each stake edit moves coins between them. At close time ClockTicker submits and opens
 * the results screen.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PredictAndWinActivity extends Activity {

	TextView balanceText;
	TextView slotText;
	TextView dtText;
	TextView closeText;
	TextView roomText;
	TextView slotNumberText;
	ListView numberList;
	/**
	 * Stake in coins per digit 0 to 9; loadNumbers and allNumbersZero put 0 for any absent digit.
	 */
	Map<Integer, Integer> predictions;
	String serverTime;
	GifImageView coinGif;
	private String slotNumber;
	/**
	 * True while the last submit left every stake at zero; together with allNumbersZero it lets
	 * submitDetails skip sending all zeros again.
	 */
	boolean allEmpty = true;
	/**
	 * Goes false on the first unsaved edit and true again after saveDetails or a successful
	 * submit; while false, back and wallet are blocked.
	 */
	boolean predictionsSaved = true;
	/**
	 * Close time as "HH:mm", compared by ClockTicker with the first five characters of the clock;
	 * stays empty until slot info parses.
	 */
	String closeTime = "";
	/**
	 * Set once the slot closes; it stops both ClockTicker and PawAnimator from rescheduling
	 * themselves.
	 */
	boolean clockStopped = false;
	Handler handler = new Handler();
	int pawFrame = 0;
	final int walletRequestCode = 98765;
	/**
	 * Player for room and reset sounds; playSound releases it before replacing it, so only one
	 * such sound plays at a time.
	 */
	MediaPlayer player = new MediaPlayer();

	// ##########################################################
	// loader methods
	// ##########################################################

	/**
	 * The private file holding this player's predictions for this slot: kind "predict" is a saved
	 * draft, "submitted" what the server accepted.
	 */
	private String predictionFile(String kind) {
		return kind+"_"+slotNumber+"_"+Profile.getProfileValue("regno");
	}

	private ArrayList<NumberEntry> loadNumbers() {
		ArrayList<NumberEntry> entries = new ArrayList<>();
		// read saved or submitted predictions if any 
		try {
			// Predictions live in private files keyed by slot number and registration number, so
			// each user and slot pair has its own; a saved draft is newer than the submitted file,
			// as a submit deletes it. A missing file throws and leaves predictions as they were.
			String draft = predictionFile("predict");
			FileInputStream fis = openFileInput(getFileStreamPath(draft).exists() ? draft : predictionFile("submitted"));
			ObjectInputStream ois = new ObjectInputStream(fis);
			// The cast is unchecked; the file holds the serialized map that saveDetails or
			// onPredictionsSaved wrote.
			predictions = (Map<Integer, Integer>) ois.readObject();
			ois.close();
			fis.close();
		}
		catch (Exception e) {/*happens if nothing is submitted yet*/}
		if(predictions == null)
			predictions = new HashMap<Integer, Integer>();
		// Builds exactly ten entries in digit order, so a list position equals its digit;
		// onItemClick relies on this when it looks up predictions by index.
		for(int i = 0;i<=9;i++){
			Integer value = predictions.get(i);
			if(value == null){
				value = 0;
				predictions.put(i, value);
			}
			entries.add(new NumberEntry(i+"",value+""));
		}
		return entries;	
	}
	// ##########################################################
	// server communication methods
	// ##########################################################
	public boolean allNumbersZero(){
		// As a side effect, absent digits are stored as 0; the result is true only if no digit
		// holds a positive stake.
		boolean allZero = true;
		for(int i = 0;i<=9;i++){
			Integer value = predictions.get(i);
			if(value == null){
				value = 0;
				predictions.put(i, value);
			}
			else
				allZero = value > 0?false:allZero;
		}
		return allZero;
	}
	public void refreshList(){
		// Reloads stakes from the stored files and rebuilds the adapter, then wires each row to a
		// stake dialog for that digit.
		ArrayList<NumberEntry> entries = loadNumbers();
		numberList.setAdapter(new NumberEntryAdapter(PredictAndWinActivity.this, R.layout.number_entry, entries));
		numberList.setOnItemClickListener(new ListView.OnItemClickListener() {

			@Override
			public void onItemClick(
					AdapterView<?> adapter, View view,
					int index, long id) {

				final NumberEntry entry = (NumberEntry) adapter.getItemAtPosition(index);
				final Dialog dialog = new Dialog(PredictAndWinActivity.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.add_coin_dialog);
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

				Button bu = (Button)dialog.findViewById(R.id.bu);
				final EditText coinInput = (EditText)dialog.findViewById(R.id.tc);  
				TextView tv_number = (TextView)dialog.findViewById(R.id.tv_number);
				tv_number.setText(index+"");

				
				// set  initial data
				Integer value = predictions.get(index);
				
				// The stake already placed counts as available again when it is changed, so it is
				// added back in the balance check and the new balance.
				final Integer oldCoin = value == null?0:value; 
				
				if(oldCoin == 0)
					coinInput.setText("");
				else 
					coinInput.setText(oldCoin.toString());
				
				
				// wire numeric buttons
				int[] ids = {
						R.id.b01,R.id.b02,R.id.b03,R.id.b04,R.id.b05,
						R.id.b06,R.id.b07,R.id.b08,R.id.b09,R.id.b10, };

				for(int buttonId : ids)
					dialog.findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
						private Button b;

						@Override
						public void onClick(View v) {
							// A lone "0", as set by the reset key, is replaced, so pressing 5 next
							// gives "5" rather than "05".
							if(coinInput.getText().toString().equals("0"))
								coinInput.setText("");
							coinInput.setText(coinInput.getText().toString()+b.getText().toString());
						}

						// init hands the button to the anonymous listener, which has no
						// constructor, so onClick can append that button's label.
						public View.OnClickListener init(Button button) {
							b = button;
							return this;
						}
					}.init((Button) dialog.findViewById(buttonId)));

				bu.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try{
							// The balance is read back from the displayed text, which already
							// reflects earlier stake edits on this screen.
							Integer currentBalance = Integer.parseInt(balanceText.getText().toString());
							String input = coinInput.getText().toString().trim();
							if(input.length()==0)
								throw new Exception("Please enter valid value");
							Integer newCoins = Integer.parseInt(input.trim());

							if(newCoins%10!=0)
								throw new Exception("Please enter in multiples of 10");

							// Example: balance 500 and old stake 100 allow up to 600; a new stake
							// of 300 leaves 500 + 100 - 300 = 300.
							if(newCoins > currentBalance + oldCoin)
								throw new Exception("Insufficent Coin Balance");


							// A zero stake skips the room check, so in any room entering 0 clears
							// a digit and refunds its coins.
							if(newCoins!=0){
								// Room S caps stakes at 9990, room G needs 10000 to 99990, and any
								// other room code needs at least 100000; the multiple-of-10 rule
								// still applies.
								if(AppUtils.room == 'S'){
									if(newCoins > 9990)
										throw new Exception("Silver Room\nRange\n10 - 9990");
								}
								else if(AppUtils.room == 'G'){
									if(newCoins < 10000 || newCoins > 99990)
										throw new Exception("Gold Room\nRange\n10000 - 99990");
								}
								else if(newCoins < 100000)
									throw new Exception("Platinum Room\nRange\n100000 & above");
							}

							balanceText.setText("" + (currentBalance + oldCoin - newCoins));
							predictions.put(index, newCoins);

							// view is the clicked row, so the new stake and the coin animation
							// appear on that row right away.
							final TextView tv_coin = (TextView)view.findViewById(R.id.tvcoinpredict);
							tv_coin.setText(input);
							entry.setValue(input);
							coinGif = (GifImageView)view.findViewById(R.id.GifImageView);
							coinGif.setVisibility(View.VISIBLE);
							dialog.dismiss();
							Handler btHandler = new Handler();
							btHandler.postDelayed(new Runnable() {


								@Override
								public void run() {
									coinGif.setVisibility(View.INVISIBLE);

								}
							}, 2000);
							predictionsSaved = false;
							playAsset("money_machine.mp3");
							((ArrayAdapter<NumberEntry>) numberList.getAdapter()).notifyDataSetChanged();
						}
						catch(Throwable t){
							// Each check above throws with the message to show; input that does
							// not parse as a number also ends here.
							AppUtils.showCustomToast(PredictAndWinActivity.this, t.getMessage());
							playAsset("error.mp3");
						}
					}
				});

				dialog.findViewById(R.id.bc).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.findViewById(R.id.br).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						coinInput.setText("0");
					}
				});	

				dialog.setCancelable(false);
				dialog.findViewById(R.id.backarrow).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try{
							String text = coinInput.getText().toString();
							// On an empty input substring(0, -1) throws, and the catch below
							// absorbs it.
							text = text.substring(0,text.length() - 1);
							coinInput.setText(text);
						}
						catch(Exception e){/*might be empty string*/}
					}
				});	
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				dialog.show();
			} // end of onclick
		});
	} // end of refresh
	
	public void onBalanceLoaded(Object result) {
		refreshList();
		// The server balance becomes AppUtils.gameBalance and is shown; later stake edits subtract
		// from this displayed value.
		int balance = Integer.parseInt(result.toString().trim());
		AppUtils.gameBalance = balance;
		balanceText.setText(""+AppUtils.gameBalance);
		// total of predicted coins
		int predictionTotal = 0;
		for(Integer predictVal:predictions.values())
			predictionTotal += predictVal;
		
		balanceText.setText(""+AppUtils.gameBalance);
		// Plays the room's intro sound; an unknown room code plays none.
		switch(AppUtils.room){
			case 'G': playSound(R.raw.room_gold);break;
			case 'P': playSound(R.raw.room_platinum);break;
			case 'S': playSound(R.raw.room_silver);break;
		}
	}

	public void onSlotInfoLoaded(Object input) {
		try{
			JSONObject json = new JSONObject(input.toString().trim());
			// An "active" value of "-1" marks the slot closed; after the alert, no close time is
			// set and no server-time request follows.
			if(json.getString("active").equals("-1")){
				AppUtils.showAlert(this, "Slot Closed","Taxaal Server Says", true);
				return;
			}
			String date = json.getString("dt");
			Date gotDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
			date = new SimpleDateFormat("dd-MMM-yyyy").format(gotDate);
			

			slotText.setText("Open: "+json.getString("tm"));
			AppUtils.setActionBarTitle(this, "Taxaal - Slot Number "+json.getString("sno"));
			// The server's slot number replaces the one from the intent, so the prediction files
			// follow the server's value.
			slotNumber = json.getString("sno");

			// setup close time
			String[] openTime = json.getString("tm").split(":");
			String hr = openTime[0];
			String min = openTime[1];
			int h = Integer.parseInt(hr);
			int m = Integer.parseInt(min);
			
			// plus 14min
			m = m+14;
			if(m>=60){
				m =m-60;
				h++;
				if(h == 24) h = 0;
			}

			hr = ""+(h<10?"0":"")+h;
			min = ""+(m<10?"0":"")+m;
			
			closeTime = hr+":"+min;
			closeText.setText("Close: "+closeTime);

		}
		catch (Exception e) {}
		// After a parse failure closeTime stays empty, which no clock text matches, yet the
		// server-time request still goes out.
		new ServerTask(this,"Synchronizing Device Date Time").execute("getsdt");
	}
	public void onServerTimeLoaded(Object input) {
		// Expected as "HH:mm:ss"; the ClockTicker constructor parses it, so it must be set before
		// the ticker is created.
		serverTime = input.toString().trim();
		handler.post(new ClockTicker());
		new ServerTask(PredictAndWinActivity.this,"Please wait !!! Loading Wallet Balance").execute("getcoins",Profile.getProfileValue("regno"));
	}

	public void close(View view){
		finish();
	}
	/**
	 * Only the exact response "submitted" counts as success; then the stakes are written as the
	 * submitted file and the draft is deleted, so loadNumbers reads the submitted copy next time.
	 */
	public void onPredictionsSaved(Object object){
		((ArrayAdapter<NumberEntry>) numberList.getAdapter()).notifyDataSetChanged();
		try{
			String response = object.toString().trim();
			if(!response.equals("submitted"))
				throw new Exception("Error Saving Predictions");
			// save object in save file / if success transaction
			try {
				FileOutputStream fos = openFileOutput(predictionFile("submitted"), MODE_PRIVATE);
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(predictions);
				oos.flush();
				oos.close();
				fos.close();
				// now remove predicted file as it is fully submitted
				deleteFile(predictionFile("predict"));
			}
			catch (Exception e) {
				// If writing fails, the success message is not shown and predictionsSaved and
				// allEmpty keep their values.
				AppUtils.showTimedDialog(this,"Predictions not Submitted\nTry Again", 3).show();
				return;				
			}
			AppUtils.showTimedDialog(this,"Predictions Updated Successfully", 5).show();
			playAsset("success.mp3");
			predictionsSaved = true;
			// Records whether the submitted stakes are all zero, for the skip check in
			// submitDetails.
			allEmpty = allNumbersZero();
		}
		catch(Throwable t){
			Toast.makeText(this, t.getMessage(), Toast.LENGTH_LONG).show();
		}
		

	}


	/** Plays a sound from the assets once; a missing file is ignored. */
	void playAsset(String fileName){
		// A new player for each call lets effects overlap with the room sound in player, and each
		// one releases itself on completion.
		MediaPlayer mp = new MediaPlayer();
		try {
			AssetFileDescriptor afd = getAssets().openFd(fileName);
			mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			afd.close();
			mp.prepare();
			mp.setOnCompletionListener(MediaPlayer::release);
			mp.start();
		}
		catch(Exception e){/*file may not be found*/}
	}

	public void playSound(int id){
		// Frees the previous room sound before the field is replaced by a player for the given raw
		// resource.
		player.release();
		player = MediaPlayer.create(PredictAndWinActivity.this, id);
		player.start();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The balance comes from AppUtils.walletBalance after any returning activity, whatever the
		// request or result code.
		balanceText.setText("" + AppUtils.walletBalance);
	}
	@Override
	public void onBackPressed() {
		// Leaving is blocked until the stakes are saved or submitted.
		if(!predictionsSaved)
			AppUtils.showTimedDialog(this, "Please save your predictions",3).show();
		else
			finish();
	}
	// ##########################################################
	// UI handlers
	// ##########################################################
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_predict_and_win);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getActionBar().hide();
		try{
			slotNumber = ""+getIntent().getExtras().getInt("sno");
		}
		catch (Exception e) {
			AppUtils.showToast(this, e.getMessage());
			finish();
		}
		try {
			// Subscribes to the messaging topic "SLOT" plus the slot number; any failure is
			// ignored.
			com.google.firebase.messaging.FirebaseMessaging.getInstance().subscribeToTopic("SLOT"+slotNumber);
		}catch(Exception e){}
		predictions = new HashMap<Integer, Integer>();
		balanceText = (TextView)findViewById(R.id.tvbalance);
		slotText = (TextView)findViewById(R.id.tvslot);
		dtText = (TextView)findViewById(R.id.tvdt1);
		closeText = (TextView)findViewById(R.id.tvclose);
		roomText = (TextView)findViewById(R.id.tvroom);
		slotNumberText = (TextView)findViewById(R.id.tvslotnumber);
		numberList = (ListView)findViewById(R.id.listView1);
		// First request in the load chain; the list stays empty until the balance arrives.
		new ServerTask(PredictAndWinActivity.this,"Loading Slot").execute("getslot",slotNumber);
		// The paw animation starts after 100 ms and then advances once per second.
		handler.postDelayed(new PawAnimator() , 100);
		
		if(AppUtils.room == 'S')
			roomText.setText("Silver Room");
		else if(AppUtils.room == 'G')
			roomText.setText("Gold Room");
		else if(AppUtils.room == 'P')
			roomText.setText("Platinum Room");
		slotNumberText.setText(slotNumber);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			// Removing pending callbacks keeps ClockTicker and PawAnimator from running after the
			// activity is gone.
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
		catch (Exception e) {handler = null;}
		try {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Exception e) {/*ignore*/}
		if(player != null)
			player.release();
	}

	public void resetDetails(final View h) {
		// Asks for confirmation; on yes, every stake is zeroed, their sum is refunded to the
		// displayed balance, and the result is submitted.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.confirm_reset);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button yesButton = (Button)dialog.findViewById(R.id.byes);
		yesButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayAdapter<NumberEntry> adapter = (ArrayAdapter<NumberEntry>) numberList.getAdapter();
				int sum = 0;
				for(int i= 0;i<=9;i++){
					int value = predictions.get(i);
					System.out.println("................. Value  "+i+" = "+value);

					sum+=value;
					predictions.put(i, 0);
					// Marking the stakes as unsaved and not all empty lets the following
					// submitDetails pass its skip check even though every stake is now zero.
					predictionsSaved = false;
					allEmpty = false;
					((NumberEntry)numberList.getItemAtPosition(i)).setValue("0");
				}
				System.out.println(" ............... Sum = "+sum);
				adapter.notifyDataSetChanged();
				try {
					System.out.println(" ............... try = "+sum);
					Integer balance = Integer.parseInt(balanceText.getText().toString().trim());
					// Example: stakes of 100 and 50 with 350 displayed give a sum of 150 and a
					// shown balance of 500.
					balanceText.setText(""+(balance+sum));
					System.out.println(" ............... done  = "+sum);
				}
				catch (Exception e) {
					System.out.println(" ............... Exp = "+e);
					// If the displayed balance does not parse, it is fetched from the server
					// instead.
					new ServerTask(PredictAndWinActivity.this,"Please wait !!! Loading Wallet Balance").execute("getcoins",Profile.getProfileValue("regno"));
				}
				submitDetails(h);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.bno).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
			}
		});
		
		dialog.setCancelable(false);
		dialog.show();
		try {

			System.out.println("ps4");
			if(player != null)
				player.release();
			player = new MediaPlayer();
			player.release();
			player = MediaPlayer.create(this, R.raw.warn_reset);
			player.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
					SharedPreferences settings = getSharedPreferences("music", MODE_PRIVATE);
					if(settings.getBoolean("play", false))
						PlayerActivity.bgMusic.start();
				}
			});
			// Background music pauses for the warning and resumes on completion only if the "play"
			// setting in the "music" preferences is true.
			PlayerActivity.bgMusic.pause();

			player.start();
		}
		catch (Exception e) {
			System.out.println("Media Error : "+e.getMessage());
			e.printStackTrace();
		}

	}
	public void saveDetails(View v){
		try {
			// Writes the stakes as this slot's draft file, which loadNumbers prefers over the
			// submitted file.
			FileOutputStream fos = openFileOutput(predictionFile("predict"), MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(predictions);
			oos.flush();
			oos.close();
			fos.close();
		} catch (Exception e) {}
		predictionsSaved = true;
		AppUtils.showToast(this,"Predictions Saved");
	}

	public void submitDetails(View g){
		try{
			// A submit is skipped when nothing changed since the last submit (no edit and no saved
			// draft waiting), or when all stakes were and still are zero.
			if((predictionsSaved && !getFileStreamPath(predictionFile("predict")).exists()) || (allEmpty && allNumbersZero())) {
				AppUtils.showTimedDialog(this, "You have not done any changes",3).show();
				return;
			}
			// Checks each stake against the room range again, because stakes loaded from files
			// never passed through the dialog's checks.
			for(int i = 0;i<=9;i++) {
				Integer value = predictions.get(i);
				if (value == null) {
					value = 0;
					predictions.put(i, value);
				}
				else if (value != 0) {
					if (AppUtils.room == 'S') {
						if (value > 9990)
							throw new Exception("Silver Room\nEnsure coins in range\n0 - 9990");
					}
					else if (AppUtils.room == 'G') {
						if (value < 10000 || value > 99990)
							throw new Exception("Gold Room\nEnsure coins in range\n10000 - 99990");
					}
					else if (value < 100000)
						throw new Exception("Platinum  Room\nEnsure coins in range\n100000 & above");
				}
			}

			try {
				// The request carries the registration number, slot, the whole stake map and the
				// room code.
				new ServerTask(PredictAndWinActivity.this,"Submitting Details").execute("prediction" ,Profile.getProfileValue("regno"), slotNumber, predictions, AppUtils.room);
			}catch(Exception e){}
			
		}
		catch(Exception e) {
			AppUtils.showCustomToast(this, e.getMessage());
			playAsset("error.mp3");
		}
	}
	public void wallet(View v){
		// The wallet opens only when the stakes are saved; on return, onActivityResult rewrites
		// the shown balance.
		if(predictionsSaved)
			AppUtils.startActivityForResult(this, WalletActivity.class, walletRequestCode);
		else
			AppUtils.showCustomToast(this, "Kindly save changes first");
	}
	/**
	 * A local clock seeded from server time that advances one second per tick until the slot
	 * closes.
	 */
	class ClockTicker implements Runnable{

		Date time = new Date();

		/**
		 * Only the time of day is set; the date part stays the device's current date, which the
		 * "HH:mm" comparison ignores.
		 */
		public ClockTicker(){
			String parts[] = serverTime.split(":");
			time.setHours(Integer.parseInt(parts[0]));
			time.setMinutes(Integer.parseInt(parts[1]));
			time.setSeconds(Integer.parseInt(parts[2]));
		}

		@Override
		public void run() {
			int hour = time.getHours();
			int min = time.getMinutes();
			int sec = time.getSeconds();

			String clock = ""+(hour<10?"0":"")+hour+":"+(min<10?"0":"")+min+":"+(sec<10?"0":"")+sec;
			// The first five characters, "HH:mm", are compared with closeTime; at 10:14:00 with
			// closeTime "10:14" the round ends.
			dtText.setText(clock);
			// check for slot close time
			if(dtText.getText().toString().trim().substring(0, 5).trim().equals(closeTime.trim())){
				
				clockStopped = true;
				try{
					handler.removeCallbacksAndMessages(null);
					handler = null;
				}
				catch (Exception e) {}
				AppUtils.showCustomToast(PredictAndWinActivity.this, "Slot has been Closed.\nRedirecting to Results Screen");
				// Submits pending stakes; if nothing changed, submitDetails shows its message and
				// returns.
				submitDetails(null);
				Bundle b = new Bundle();
				b.putInt("sno", Integer.parseInt(slotNumber));
				// Passes the slot and the displayed balance to the results screen.
				b.putInt("balance", Integer.parseInt(balanceText.getText().toString().trim()));
				AppUtils.startActivityWithBundle(PredictAndWinActivity.this, CheckResultActivity.class, b);
				finish();
				handler = null;
			}
			else if(!clockStopped){
				// Adds one second, so 23:59:59 becomes 00:00:00 and the string comparison still
				// works across midnight.
				time.setTime(time.getTime()+1000);
				handler.postDelayed(this, 1000);
			}
		}
	}
	class PawAnimator implements Runnable{
		@Override
		public void run() {
			ImageView  pawView = (ImageView)findViewById(R.id.ipaw);
			int[] frames = {
					R.drawable.taxaal_blue_s,
					R.drawable.paw1,
					R.drawable.paw2,
					R.drawable.paw3,
					R.drawable.paw4,
					R.drawable.paw5,
					R.drawable.paw6,
			};
			try{
				// After frame 6 the index 7 is out of range; the catch resets it to 0, so that
				// tick leaves the image unchanged and the next one shows frame 0.
				pawView.setImageResource(frames[pawFrame++]);
			}
			catch(Exception e){pawFrame = 0;}

			if(!clockStopped)
				handler.postDelayed(this, 1000);
		}
	}


}
