/*
 * Lets the player redeem wallet coins and shows the current balance. onStart and
 * onTransactionStatus request "getcoins" through ServerTask, and setBalance puts the reply in
 * coinsText and AppUtils.walletBalance. redeemValidity requests "checkValidity", and
 * onRedeemResponse opens redeemDialog unless the reply starts with "Error". The dialog's keypad
 * builds an amount, which is checked against the balance shown in coinsText before redeem sends
 * "redeemcoins".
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
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class RedeemCoinsActivity extends Activity {
	/**
	 * redeemDialog reads coinsText back as the most that may be redeemed, so its text must stay a
	 * plain integer.
	 */
	TextView  coinsText,infoText;
	MediaPlayer player = new MediaPlayer();
	public void redeem(Integer amount){
		try {
			// The last argument is a reference made of "TXL", regno, "PO", the current time in
			// milliseconds and "P", so regno 42 at time 1000 gives "TXL42PO1000P". Any exception
			// here is swallowed and the user gets no message.
			new ServerTask(this,"Redeeming Coins").execute("redeemcoins",Profile.getProfileValue("regno"),amount,"TXL"+Profile.getProfileValue("regno")+"PO"+System.currentTimeMillis()+"P");
		} catch (Throwable e) {
		 
		}
	}
public void setBalance(Object result){
	// The reply is shown first; if it is not an integer, parseInt then throws before walletBalance
	// and setResult are reached.
	coinsText.setText(result.toString().trim());
	AppUtils.walletBalance = Integer.parseInt(result.toString().trim()); 
	setResult(RESULT_OK);
 }

public void onRedeemResponse(Object result){
	String msg = result.toString().trim();
	if(msg.startsWith("Error"))AppUtils.showTimedDialog(this, msg.replace("_", "\n\n"), 5).show();
	else redeemDialog(findViewById(R.id.bredeem));
}
public void onTransactionStatus(Object result){
	AppUtils.showDialogWithCloseButton(this, "Transaction Status \n\n" + result.toString()).show();
	new ServerTask(this,"Refreshing Wallet Balance").execute("getcoins",Profile.getProfileValue("regno"));
}

	public void close(View v){
		finish();
	}
	public void help_wallet(View v){

		AppUtils.showTimedDialog(this,"Dear Player !!!! \n\nYou need taxaal coins in your wallet to enter the play the prediction game. \n\nKindly add coins to your wallet as per your room choice. \n\nYou need atleast 10 coins for silver room\n\n10000 for gold room and \n\n100000 for platinum room.",32).show();		 
		try {	 
			PlayerActivity.bgMusic.pause();
			player.release();player=null;
			player = MediaPlayer.create(RedeemCoinsActivity.this, R.raw.announce);
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer mp) {
						PlayerActivity.bgMusic.start();
					 
				}
			});
			player.start();}catch(Exception e){
				
			}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redeem_coins);
		getActionBar().hide();
		 Typeface tf = Typeface.createFromAsset(getAssets(),"font/k.ttf");
		 coinsText = (TextView) findViewById(R.id.tvcoins);
		 coinsText.setTypeface(tf);
		 infoText = (TextView) findViewById(R.id.tvinfo);
		 String country = "";
		 // The country value is split on "/" and the second part is trimmed, so "A / B" gives "B".
		 // With no "/" the activity is finished, but onCreate still runs on and shows "1  = 1
		 // Coin".
		 try{country = Profile.getProfileValue("country").split("/")[1].trim();}
		 catch (Exception e) {
			finish();
		}
		 infoText.setText("1 "+country+" = 1 Coin");
		 

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{player.release();player=null;}catch(Exception e){}
	}
	@Override
	protected void onStart() {
		super.onStart();
		new ServerTask(this,"Refreshing Wallet Balance").execute("getcoins",Profile.getProfileValue("regno"));
	}
 
 
 
	public void redeemDialog(View v){
		
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.redeem_coin_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button    pay = (Button) dialog.findViewById(R.id.bp);
		final EditText amount = (EditText) dialog.findViewById(R.id.tp);
		
		int btns[] = {R.id.b01,R.id.b02,R.id.b03,R.id.b04,R.id.b05,R.id.b06,R.id.b07,R.id.b08,R.id.b09,R.id.b10};
		for(int b:btns){
			final Button numButton = (Button) dialog.findViewById(b);
			numButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					amount.setText(amount.getText().toString()+numButton.getText().toString());
				}
			});
		}
		 
		pay.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
					try{
						// Empty text, non-digits or a value past the int range throw here and end
						// in the "valid amount" toast.
						Integer coins = Integer.parseInt(amount.getText().toString().trim());
						// Zero and amounts not divisible by 10 are refused: 25 is rejected and 30
						// is accepted.
						if(coins ==0 || coins%10!=0)AppUtils.showCustomToast(RedeemCoinsActivity.this, "Please enter amount in multiples of 10 only");
						else {
							Integer available= Integer.parseInt(coinsText.getText().toString());
							// With 50 shown and 60 entered, the toast reads "Max Redeemable Coins
							// - 50". Each refusal leaves the dialog open; it closes here only
							// after redeem is called.
							if(coins > available)AppUtils.showCustomToast(RedeemCoinsActivity.this, "Max Redeemable Coins  - "+available);
							else {
								redeem(coins);dialog.dismiss();
							}
						}
					}catch(Throwable t){
						AppUtils.showCustomToast(RedeemCoinsActivity.this, "Please enter valid amount");	
					}
			}
		});
		Button cancel = (Button) dialog.findViewById(R.id.bc);
		cancel.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) { 
				dialog.dismiss();
			}
		});
		Button clear = (Button) dialog.findViewById(R.id.br);
		clear.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) { 
				amount.setText("");
			}
		});
		Button backarrow = (Button) dialog.findViewById(R.id.backarrow);
		backarrow.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) { 
				try{
				String s = amount.getText().toString();
				// On an empty field substring(0, -1) throws, and the ignored exception leaves the
				// field empty.
				amount.setText(s.substring(0,s.length()-1));}
				catch (Exception e) {
				
				}
			}
		});
		// Back or an outside tap does not close the dialog; the cancel button or a successful pay
		// does.
		dialog.setCancelable(false);
		dialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.show();
		 
	}
	public void redeemValidity(View v){
		   
		new ServerTask(this,"Validating Redeem Eligibility").execute("checkValidity",Profile.getProfileValue("regno"));
	}
}
