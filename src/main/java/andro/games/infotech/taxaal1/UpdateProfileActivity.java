/*
 * Lets a signed-in player edit name, email and bank details, prefilled from Profile. saveDetails
 * checks each field locally and, only if all checks pass, sends a profile_update request through
 * ServerTask. showUpdateResult turns a status value into a message. A status that is neither empty
 * nor a failure message forces sign-out: the profile and the player1 file are cleared, and both
 * this screen and AppUtils.playerActivity close, so the player must sign in again.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

@SuppressWarnings("unused")
public class UpdateProfileActivity extends Activity {
	public void showUpdateResult(Object status)
	{
		System.out.println("enter profile update "+status+" updating done  "); 
		// A null or empty status is treated as a connection timeout.
		if(status==null || status.toString().length()==0)
		{
			AppUtils.showTimedDialog(this,"Please try again !!! Server Connection timed out",5).show();
		}
		else
		{
			// Whitespace is trimmed before matching the failure prefix, so " Profile Update
			// Failed..." still counts as a failure; any other text is taken as success.
			if(status.toString().trim().startsWith("Profile Update Failed"))
			{
				AppUtils.showTimedDialog(this,status.toString(),5).show();
			}
			else
			{
				final Dialog dlg=new Dialog(this);
				dlg.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dlg.setContentView(R.layout.dialog_register);
				dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				final Button byes=(Button)dlg.findViewById(R.id.byes);
				String message=status.toString().trim()+"\n\nTaxaal reserves all rights to block payments in event of any discrepancy detected in Bank Account Details" ; 
				TextView tvstatus=(TextView)dlg.findViewById(R.id.tvstatus);
				tvstatus.setText(message+"\n\nSign in once again ");
				System.out.println("----- "+message+" ...... ");
				byes.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						dlg.dismiss();
						//clear the profile and delete player1 file
						Profile.setProfileJson("");
						AppUtils.profileJson="";
						deleteFile("player1");
						AppUtils.showDialog(UpdateProfileActivity.this, "Successfully signed out");
						finish();
					    AppUtils.playerActivity.finish();
					}
				});
				// The dialog is not cancelable, so the only way out is the button that signs the
				// player out.
				dlg.setCancelable(false);
				dlg.show();	
				
			}
		}
	}
	public void close(View v)
	    {
	    this.finish();
	    }	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_profile);
		getActionBar().hide();
		EditText etname=(EditText) findViewById(R.id.etname);
		EditText etemail=(EditText) findViewById(R.id.etemail);
		EditText etbname=(EditText) findViewById(R.id.etbname);
		EditText etifsc=(EditText) findViewById(R.id.etifsc);
		EditText etaccno=(EditText) findViewById(R.id.etaccno);
	
		// Prefilling from the profile lets saveDetails send unchanged fields back as they are.
		etname.setText(Profile.getProfileValue("name"));	
		etemail.setText(Profile.getProfileValue("email"));	
		etbname.setText(Profile.getProfileValue("bank_name"));	
		etifsc.setText(Profile.getProfileValue("ifsc"));	
		etaccno.setText(Profile.getProfileValue("accountno"));	
		}
	
	public void saveDetails(View v)
	{
		try{
			
			EditText etname=(EditText) findViewById(R.id.etname);
			EditText etemail=(EditText) findViewById(R.id.etemail);
			EditText etbname=(EditText) findViewById(R.id.etbname);
			EditText etifsc=(EditText) findViewById(R.id.etifsc);
			EditText etaccno=(EditText) findViewById(R.id.etaccno);
		
			String name=etname.getText().toString().trim();
			String email=etemail.getText().toString().trim();
			String bname=etbname.getText().toString().trim();
			String ifsc=etifsc.getText().toString().trim();
			String accno=etaccno.getText().toString().trim();
			// Every field is trimmed first, so whitespace-only input counts as empty; the first
			// failing check throws, and the catch below shows its message.
			if(
			name.length()==0 ||
			email.length()==0||
			bname.length()==0||
			ifsc.length()==0||
			accno.length()==0
			)throw new Exception("Please fill all details");
			
			else if(!name.matches("[A-Za-z][A-Za-z ]{0,29}"))
			{
				// A name must start with a letter and hold only letters and spaces, 1 to 30
				// characters in all; a digit or hyphen anywhere fails. The bank name follows the
				// same rule.
				throw new Exception("Invalid Name");
				}
			else if(!email.matches("[a-zA-Z0-9_.]+@([a-zA-Z0-9]+[.])+[a-zA-Z]{2,}"))
			{
				// The part before @ allows letters, digits, underscore and dot; each domain label
				// is letters and digits followed by a dot, and it ends in two or more letters, so
				// hyphenated domains are rejected.
				throw new Exception("Invalid Email");
			}
			else if (!bname.matches("[A-Za-z][A-Za-z ]{0,29}"))
			{throw new Exception("Invalid Bank Name");}
			else if(ifsc.length()!=11)

			{throw new Exception("Invalid IFSC Code - Min 11 characters required");}
			else if(accno.length()<10)throw new Exception("Invalid Account No - Min 10 digits required");
			else{
				// Reached only when the IFSC has exactly 11 characters and the account number has
				// at least 10 characters of any kind, so 9 fails and 12 passes; the arguments go
				// to profile_update in this order.
				new ServerTask(this,"Executing Profile Update").execute("profile_update",name,email,bname,ifsc,accno);
			}
			
			}
			catch(Throwable ex)
			{
				// Catches both the validation exceptions and any failure starting the task, and
				// shows the message in a timed dialog with 5 as its timing argument.
				AppUtils.showTimedDialog(this, "Error !!! \n\n"+ex.getMessage(),5).show();
			}
		
	}
}
