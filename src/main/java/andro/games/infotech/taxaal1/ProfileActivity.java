/*
 * Shows the stored profile read-only: each value is read from Profile by key and written to its
 * text view, and close finishes the screen.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ProfileActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		getActionBar().hide();
		
		// The timed "Loading Profile" dialog is only shown; the fields below fill at once from
		// Profile.
		AppUtils.showTimedDialog(this, "Loading Profile",2).show();
		((TextView)findViewById(R.id.tvcc)).setText(Profile.getProfileValue("country"));
		// An account number of "0" is shown as blank; any other value is shown as is.
		if(Profile.getProfileValue("accountno").trim().equals("0"))
			((TextView)findViewById(R.id.tvacc)).setText("");
		else
			((TextView)findViewById(R.id.tvacc)).setText(Profile.getProfileValue("accountno"));
		((TextView)findViewById(R.id.tvdob)).setText(Profile.getProfileValue("dob"));
		((TextView)findViewById(R.id.tvid)).setText(Profile.getProfileValue("regno"));
		((TextView)findViewById(R.id.tvifsc)).setText(Profile.getProfileValue("ifsc"));
		((TextView)findViewById(R.id.tvmail)).setText(Profile.getProfileValue("email"));
		((TextView)findViewById(R.id.tvmob)).setText(Profile.getProfileValue("mobile"));
		((TextView)findViewById(R.id.tvnm)).setText(Profile.getProfileValue("name"));
		((TextView)findViewById(R.id.tvahn)).setText(Profile.getProfileValue("account_name"));
		((TextView)findViewById(R.id.tvbn)).setText(Profile.getProfileValue("bank_name"));
		((TextView)findViewById(R.id.tvbr)).setText(Profile.getProfileValue("branch_name"));
	}
	
	public void close(View view){
		finish();
	}

}
