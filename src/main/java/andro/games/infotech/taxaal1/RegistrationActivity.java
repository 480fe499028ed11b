/*
 * Collects the player's registration details and sends them to the server. The single tab hosts
 * PersonalActivity, and saveDetails reads the input views through AppUtils.personalActivity, so
 * that reference must point at the activity holding them. The checks run in order and the first
 * failure is shown in a timed "Error !!!" dialog; if all pass, ServerTask sends a "registration"
 * request.
 */
package andro.games.infotech.taxaal1;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;

public class RegistrationActivity extends TabActivity {
	TabHost tabHost;


		public void close(View v){
			finish();
		}
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_registration);
			getActionBar().hide();
			tabHost = (TabHost) findViewById(android.R.id.tabhost);
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {		 
				@Override
				public void onTabChanged(String tabId) {
					if(tabId.equals("1")){
					}
				}
			});
			tabHost.setup();
			TabHost.TabSpec spec = tabHost.newTabSpec("1");
			spec.setIndicator("Taxaal Player Registration");
			Intent in = new Intent(this, PersonalActivity.class);
			spec.setContent(in);
			tabHost.addTab(spec);
		}
		public void saveDetails(View v){
			try{
				EditText name = (EditText) AppUtils.personalActivity.findViewById(R.id.etname);
				EditText mobile = (EditText) AppUtils.personalActivity.findViewById(R.id.etmobile);
				EditText email = (EditText) AppUtils.personalActivity.findViewById(R.id.etemail);
				Button country = (Button) AppUtils.personalActivity.findViewById(R.id.btcc);
				EditText password1 = (EditText) AppUtils.personalActivity.findViewById(R.id.etpin1);
				EditText password2 = (EditText) AppUtils.personalActivity.findViewById(R.id.etpin2);
				EditText referer = (EditText) AppUtils.personalActivity.findViewById(R.id.etref);
				CheckBox   tnc = (CheckBox) AppUtils.personalActivity.findViewById(R.id.cbtnc);
				
				String nam = name.getText().toString().trim();
				String mob = mobile.getText().toString().trim();
				String ema = email.getText().toString().trim();
				String cou = country.getText().toString().trim();
				
				String pwd1 = password1.getText().toString().trim();
				String pwd2 = password2.getText().toString().trim();
				
				// The button's placeholder label counts as no country chosen.
				if(cou.equals("Select Country / Currency"))cou="";
				// Password emptiness is tested on the raw text, so spaces alone pass here and then
				// fail the six-digit check after trimming.
				if(nam.length()==0 || mob.length()==0 || ema.length()==0 || cou.length()==0 || password1.getText().length()==0 || password2.getText().length()==0)throw new Exception("Please fill all details");
			// The name needs three letters and then at least one more letter or space ("Ann B"
			// passes, "Al" fails). The mobile number needs ten digits not starting with 0, and the
			// PIN must be exactly six digits. In the request the mobile number is sent twice and
			// several fields are empty strings.
			if(!nam.matches("[A-Za-z]{3}[A-Za-z ]+"))throw new Exception("Name is too short / invalid");
			else	if(!mob.matches("[1-9][0-9]{9}"))throw new Exception("Mobile No - 10 Digits Required"); 
			else	if(!ema.matches("[a-zA-Z0-9_.]+@([a-zA-Z0-9]+[.])+[a-zA-Z]{2,}"))throw new Exception("Invalid Email"); 
			else	if(!pwd1.matches("[0-9]{6}"))throw new Exception("6 Digit Password required");
			else	if(!pwd1.equals(pwd2))throw new Exception("Password's do not match");
			else	if(!tnc.isChecked())throw new Exception("Please Accept Terms & Conditions");
				else new ServerTask(this,"Registration under progress").execute("registration",nam,"","",mob,ema,"","","","","",mob,cou,pwd1,referer.getText().toString().trim());
		} catch(Throwable e){AppUtils.showTimedDialog(this, "Error !!! \n\n"+e.getMessage(),5).show();}
		}		 		
	}
