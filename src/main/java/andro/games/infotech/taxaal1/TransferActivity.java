/*
 * Plays a coin-transfer animation in which the shown balance counts up from the "balance" extra to
 * balance plus the "won" extra, then closes itself.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

public class TransferActivity extends Activity {
int wonAmount,balance;
	/**
	 * Back is ignored so the animation cannot be cut short.
	 */
	@Override
	public void onBackPressed() {
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transfer);
		
		try{wonAmount = getIntent().getExtras().getInt("won");
		balance = getIntent().getExtras().getInt("balance");
		}
		catch (Exception e) {
			// Without extras, the animation runs with 100 won on a balance of 10.
			wonAmount = 100;
			balance = 10;
		}
		
		final TextView amountView = (TextView) findViewById(R.id.tvamount);
		amountView.setText(balance+"  ");
		amountView.setTypeface(Typeface.createFromAsset(getAssets(),"font/k.ttf"));
		final Handler handler = new Handler();
		
		// Animates the coins flying in while the shown balance counts up to balance + won amount
		Runnable counter = new Runnable() {
			int frame =1;
			// frame starts at 1, so the ten images cycle from fly02. After 149 ticks of 100 ms
			// (about 15 s), frame reaches 150 and the activity finishes.
			int frames[] = {R.drawable.fly01,R.drawable.fly02,R.drawable.fly03,R.drawable.fly04,R.drawable.fly05,R.drawable.fly06,R.drawable.fly07,R.drawable.fly08,R.drawable.fly09,R.drawable.fly10};
			@Override
			public void run() {
				(( ImageView) findViewById(R.id.imageView1)).setImageResource(frames[frame%10]);
				// Each tick adds ceil(won / 100) to the value read back from the view. With won
				// 250 the step is 3, so 10 becomes 13, 16 and so on until it is capped at 260.
				int shown = (int) (Math.ceil((0.0+wonAmount)/100)+ Integer.parseInt(amountView.getText().toString().trim()));
				if(shown>(balance+wonAmount))shown = balance+wonAmount;
				amountView.setText(shown+"  ");				
				frame++;
				if(frame==150){finish();return;}
				handler.postDelayed(this,100);
			}
		};
		handler.postDelayed(counter,100);
	}
	
}
