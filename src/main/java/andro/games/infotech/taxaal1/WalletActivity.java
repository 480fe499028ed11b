/*
 * Shows the player's coin balance and starts coin purchases. Balance requests go out as getcoins
 * calls through ServerTask from onCreate, onStart and onTransactionStatus. showBalance displays a
 * numeric balance and copies it into AppUtils.walletBalance. purchaseDialog collects an amount and
 * a payment mode, then openPaymentGateway builds the gateway form URL from the profile and opens
 * it in BrowserActivity. The text after the first slash of the profile's country value drives both
 * the rate label and the block on international payments.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;

@SuppressWarnings("unused")
public class WalletActivity extends Activity {
static String lastTransaction="";
static String lastStatus="";
/**
 * Replaced each time help_wallet plays the announcement, and released in onDestroy.
 */
MediaPlayer announcePlayer=new MediaPlayer();	
TextView coinsView,infoView;
public void showBalance(Object obj)
	{
		try
		{
		// The text is set before parsing, so a non-numeric value such as an error message is
		// displayed briefly, then the parse throws and the screen finishes; a null value finishes
		// it too.
		coinsView.setText(obj.toString().trim());
		// Also stores the balance in AppUtils.walletBalance, then marks the result as OK for the
		// screen that opened this one.
		AppUtils.walletBalance=Integer.parseInt(obj.toString().trim());
		setResult(RESULT_OK);
		}
		catch(Exception ex){this.finish();}
		
	}

public void openPaymentGateway(String amount,int mode)
{
	String[] paymodes={"","cc","dc","upi","nb","wallet"};
	String[] paymodesCca={"","cc","dc","upi","nb","wallet","cca"};

	try{
		// Country is the text after the first slash, e.g. "X/INR" gives "INR"; a value with no
		// slash throws, and the catch drops the request silently.
		String country=Profile.getProfileValue("country").split("/")[1].trim();
		String url=getResources().getString(R.string.server)+"/payment/gateway/form.php?";
		url+="&amt="+amount;
		// mode is the spinner position; position 0 maps to an empty entry, but purchaseDialog
		// rejects it before calling here, and position 6 gives "cca".
		url+="&mode="+paymodesCca[mode];
	
		// Name, email and country are URL-encoded; mobile and registration number are appended as
		// stored.
		url+="&cn="+URLEncoder.encode(Profile.getProfileValue("name"));
		url+="&ce="+URLEncoder.encode(Profile.getProfileValue("email"));
		url+="&cp="+Profile.getProfileValue("mobile");
		url+="&pi="+Profile.getProfileValue("regno");
		url+="&cc="+URLEncoder.encode(country);
		
		 Bundle options=new Bundle();
		 options.putString("url", url);
		 AppUtils.startActivityWithBundle(WalletActivity.this, BrowserActivity.class, options);
	}
	catch(Throwable ex){}
}

public void onTransactionStatus(Object obj)
{
AppUtils.showTimedDialog(this, "Transaction Status \n\n"+obj.toString(),5).show();
// After showing the status, asks for a fresh balance so the display reflects the transaction.
new ServerTask(WalletActivity.this,"Refreshing Wallet Balance").execute("getcoins",Profile.getProfileValue("regno"));

}
	
	public void close(View v)
	    {
	    this.finish();
	    }	
	
	public void help_wallet(View v)
	{
		// Passes 22 as the timing argument, against 5 for the shorter messages in this screen.
		AppUtils.showTimedDialog(this, "Dear Player !!!! \n\nYou need taxaal coins in your wallet to enter and play the prediction game. Kindly add coins to your wallet as per your room choice. You need atleast\n10 coins for SILVER room\n10000 coins for GOLD room\n100000 coins for PLATINUM room.",22).show();
		try{
			 // Pauses the shared background track during the announcement; the completion listener
			 // restarts it only when the "music" preferences have play set to true.
			 if(PlayerActivity.bgMusic.isPlaying()) PlayerActivity.bgMusic.pause();
			 // Releases the previous announcement player before creating a new one, so repeated
			 // taps don't pile up players.
			 announcePlayer.release();
			 announcePlayer=MediaPlayer.create(this,R.raw.announce);
			 	announcePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						
						@Override
						public void onCompletion(MediaPlayer arg0) {
							if(getSharedPreferences("music",MODE_PRIVATE).getBoolean("play",false)) PlayerActivity.bgMusic.start();
						}
					});
			 	
			     announcePlayer.start();
				}
		catch(Exception ex){
					}
		}
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wallet);
		getActionBar().hide();
		Typeface wfont=Typeface.createFromAsset(getAssets(), "font/k.ttf");
		coinsView=(TextView)findViewById(R.id.tvcoins);
		coinsView.setTypeface(wfont);
		infoView=(TextView)findViewById(R.id.tvinfo);
		try
		{
		// If the profile or its slash is missing, a persistent dialog asks the player to sign in
		// again, and the return skips the balance request here; onStart still sends one.
		String country=Profile.getProfileValue("country").split("/")[1].trim();
		infoView.setText("1 "+country+" = 1 Coin");
		}catch(Exception e){AppUtils.showDialogNoAutoDismiss(this, "Error Reading Profile\n\nPlease signout & login once again").show();return;}
		// onStart runs right after onCreate, so the first display of this screen sends two balance
		// requests.
		new ServerTask(WalletActivity.this,"Loading Wallet Balance").execute("getcoins",Profile.getProfileValue("regno"));

	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		try{
			
			announcePlayer.release();
			announcePlayer=null;
			}
			catch(Exception ex){
				
						}

		
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// Refreshes the balance on every return to this screen, e.g. after the payment browser
		// closes.
		new ServerTask(WalletActivity.this,"Refreshing Wallet Balance").execute("getcoins",Profile.getProfileValue("regno"));
	}
	
public void play(View v)
	{
	SharedPreferences settings=this.getSharedPreferences("settings", MODE_PRIVATE);
	boolean skip=settings.getBoolean("skip",false);
	// Reads the flag stored by TutorialActivity.skip: unset or false opens the tutorial first, and
	// true goes straight to the slot list.
	if(!skip)AppUtils.startActivity(this,TutorialActivity.class);
	else
		AppUtils.startActivity(this,ListSlotActivity.class);
	this.finish();
	}
	
	public void purchaseDialog(View v)
	{
		final Dialog dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.purchase_coin_dialog);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final Button bp=(Button)dialog.findViewById(R.id.bp);
		final EditText amountText=(EditText)dialog.findViewById(R.id.tp);
		final Spinner modeSpinner=(Spinner)dialog.findViewById(R.id.cbpaymode);
		
		// Each of the ten keypad buttons appends its own label to the amount field; with the soft
		// keyboard kept hidden, these keys plus the back arrow and reset are the entry path.
		final int idbuttons[]={R.id.b01,R.id.b02,R.id.b03,R.id.b04,R.id.b05,R.id.b06,R.id.b07,R.id.b08,R.id.b09,R.id.b10};
		for(int i: idbuttons)
		{
			final Button b=(Button)dialog.findViewById(i);
			b.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						amountText.setText((amountText.getText().toString()) +b.getText().toString());
					
				}
			});
		}
		
		bp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				try{
					
					// Position 0 is taken as the unselected prompt.
					if(modeSpinner.getSelectedItemPosition()==0)
					{
						AppUtils.showDialog(WalletActivity.this, "Please select payment mode");
						return;
						
					}
					String country=Profile.getProfileValue("country").split("/")[1].trim();
					// For an INR profile the last spinner entry is refused; the check uses the
					// adapter's count, so it follows whatever entry is last.
					if(country.equals("INR") && modeSpinner.getSelectedItemPosition()==modeSpinner.getAdapter().getCount()-1)
					{
						AppUtils.showDialog(WalletActivity.this, "International Payments not allowed on your profile");
						return;
					}
					
					String amount=amountText.getText().toString().trim();
					// Parses once just so that empty or non-numeric text lands in the catch;
					// values beyond int range fail the same way.
					Integer.parseInt(amount);
					
						// The amount must be a nonzero multiple of 10: 250 passes, while 255 and 0
						// are rejected and the dialog stays open.
						if(Integer.parseInt(amount) !=0&& Integer.parseInt(amount)%10==0)
						{
							openPaymentGateway(amount,modeSpinner.getSelectedItemPosition());
							dialog.dismiss();
						}
						else
						{
							AppUtils.showDialog(WalletActivity.this, "Please enter amount in multiples of 10 only");	
						}
					}
					catch(Throwable ex)
					{
						AppUtils.showDialog(WalletActivity.this, "Please enter valid amount");
					}
				}

		});

final Button bc=(Button)dialog.findViewById(R.id.bc);
bc.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View arg0) {
		dialog.dismiss();
		
	}
});

final Button back=(Button)dialog.findViewById(R.id.backarrow);
back.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View arg0) {
		try{
			String data=amountText.getText().toString();
			// Drops the last character; on an empty field substring(0, -1) throws, and the catch
			// leaves the field empty.
			amountText.setText(data.substring(0,data.length()-1));
				
		}
		catch(Exception ex){}
		
	}
});

final Button br=(Button)dialog.findViewById(R.id.br);
br.setOnClickListener(new View.OnClickListener() {
	
	@Override
	public void onClick(View arg0) {
		amountText.setText("");
		
	}
});

	// Not cancelable, so the dialog closes only through the cancel button or a valid purchase.
	dialog.setCancelable(false);
	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	dialog.show();
	
	
	
	
	}


	

	
}
