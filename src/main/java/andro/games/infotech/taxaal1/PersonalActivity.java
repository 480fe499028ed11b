/*
 * Drives player registration on one screen. onCreate shows an info dialog whose negative button
 * closes the screen. saveDetails validates the form and sends a "registration" request through
 * ServerTask, and showResult turns a reply text into a dialog. A reply starting "Please Enter OTP"
 * opens a keypad dialog whose submit button resends the same fields with the OTP as
 * "registration_otp"; other non-failure replies show a status dialog that leads to a bonus screen
 * or straight to LoginActivity. Form views are looked up through the static
 * AppUtils.personalActivity set in onCreate, and the step field carries the status dialog's state
 * from showResult to its button.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class PersonalActivity extends Activity {
	/**
	 * True while the PIN text is shown in clear; onCreate starts the field unmasked to match, and
	 * show_hide flips it after each toggle.
	 */
	boolean pinVisible = true;
	TextView termsView;
	/**
	 * The first PIN field, found lazily in onCreate, show_hide or saveDetails, whichever runs
	 * first.
	 */
	EditText pinField;
	/**
	 * Set by showResult before its status dialog is shown: 1 when the reply ends with "...", which
	 * makes the button clear the form and show the bonus text; 2 otherwise, which makes it go
	 * straight to LoginActivity.
	 */
	int step = 0;

	/**
	 * The byes button just closes the dialog, while the bno button also finishes the activity;
	 * setCancelable(false) keeps back or outside taps from skipping that choice.
	 */
	public void showRegInfoDialog() {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.reg_info);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Button bok = (Button) dialog.findViewById(R.id.byes);
		bok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		Button bno = (Button) dialog.findViewById(R.id.bno);
		bno.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Maps a reply to UI by its prefix: null or empty text gives a timeout message, "Registration
	 * Failed" shows the reason, "Please Enter OTP" opens the OTP keypad, and anything else is
	 * treated as a status message.
	 */
	public void showResult(Object text) {


		if (text == null || text.toString().length() == 0) {
			AppUtils.showTimedDialog(this,
					"Please try again !!! Server Connection timed out", 5)
					.show();
			return;
		}

		if (text.toString().trim().startsWith("Registration Failed")) {
			// The "Registration Failed : " prefix is swapped for a line break so the reason sits
			// in its own paragraph; a reply without that exact colon-space form is shown
			// unchanged.
			AppUtils.showTimedDialog(
					this,
					text.toString().replace("Registration Failed : ",
							"Registration Failed !!! \n\n"), 5).show();

		} else if (text.toString().trim().startsWith("Please Enter OTP")) {

			// only the last four digits of the mobile number are shown
			String num = ((EditText) (AppUtils.personalActivity
					.findViewById(R.id.etmobile))).getText().toString().trim();
			// For a 10-digit number such as 9876543210, substring(6) keeps 3210, which the OTP
			// dialog prints after six X characters.
			num = num.substring(6);
			showOtpDialog(num);

		} else {

			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_register);
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			Button b = (Button) dialog.findViewById(R.id.byes);
			// Underscores in the reply act as paragraph breaks, so "Done_Login now" shows as two
			// paragraphs.
			final String fs = text.toString().trim().replace("_", "\n\n");
			TextView tv = (TextView) dialog.findViewById(R.id.tvstatus);
			tv.setText(fs);

			if (text.toString().trim().endsWith("...")) {
				step = 1;
			} else {
				step = 2;
			}
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (step == 1) {

						EditText etname = (EditText) (AppUtils.personalActivity
								.findViewById(R.id.etname));
						EditText etmobile = (EditText) (AppUtils.personalActivity
								.findViewById(R.id.etmobile));
						EditText etemail = (EditText) (AppUtils.personalActivity
								.findViewById(R.id.etemail));
						Button bt = (Button) (AppUtils.personalActivity
								.findViewById(R.id.btcc));

						// The form is emptied here because this press leads on to the bonus text
						// and then to LoginActivity.
						etname.setText("");
						etmobile.setText("");
						etemail.setText("");
						bt.setText("Select Country / Currency");

						// The same dialog gets a new layout, so the old byes button is gone and a
						// listener must be attached to the new one found below.
						dialog.setContentView(R.layout.dialog_bonus);
						TextView tvstatus = (TextView) dialog
								.findViewById(R.id.tvstatus);

						tvstatus.setText("Congratulations!!!!\n\n"
								+ "You get 20 Taxaal Bonus Coins to play.\n"
								+ "Get extra coins by sharing this game with your friends using 'Share App' option.\n"
								+ "On sharing automated referral code will be sent\n"
								+ "to ur friend. If your friend download & register \n"
								+ "successfully using your code then you will immediately get 10 Taxaal Coins "
								+ "as bonus for each n every successful sharing.\n\n"
								+ "Note: The Bonus and Referrals Virtual Taxaal Coins are "
								+ "only for playing. You can not redeem until you play and win ....!!!!");
						// step becomes 2, though the bonus layout's button carries its own
						// listener that dismisses and opens LoginActivity.
						step++;
						Button b = (Button) dialog.findViewById(R.id.byes);
						b.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								AppUtils.startActivity(PersonalActivity.this,
										LoginActivity.class);
								finish();

							}
						});
					} else if (step == 2) {
						dialog.dismiss();
						AppUtils.startActivity(PersonalActivity.this,
								LoginActivity.class);
						finish();
					}
				}
			});
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	/**
	 * Builds an on-screen keypad for the OTP: the system keyboard is asked to stay hidden, and the
	 * ten digit buttons, the reset button and the back arrow edit the text.
	 */
	public void showOtpDialog(String num) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_otp);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		Button bp = (Button) dialog.findViewById(R.id.bp);
		final EditText otpText = (EditText) dialog.findViewById(R.id.tp);
		TextView tvotp = (TextView) dialog.findViewById(R.id.tvotp);
		tvotp.setText("Enter OTP Received on XXXXXX" + num);

		int[] bids = new int[] { R.id.b01, R.id.b02, R.id.b03, R.id.b04,
				R.id.b05, R.id.b06, R.id.b07, R.id.b08, R.id.b09, R.id.b10 };
		// Each digit button appends its own label to the OTP text, so the labels in the layout
		// decide which digits are typed.
		for (int bid : bids) {
			final Button b = (Button) dialog.findViewById(bid);
			b.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					otpText.setText(otpText.getText().toString() + b.getText().toString());
				}
			});
		}

		bp.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String otp = otpText.getText().toString().trim();
					// Exactly six characters are required; a six-character entry that is not a
					// number fails parseInt below and lands in the catch with the valid-number
					// toast.
					if (otp.length() != 6) {
						AppUtils.showCustomToast(PersonalActivity.this,
								"Please enter 6 Digit OTP");
						return;
					}
					Integer uotp = Integer.parseInt(otp);

					EditText etname = (EditText) (AppUtils.personalActivity
							.findViewById(R.id.etname));
					EditText etmobile = (EditText) (AppUtils.personalActivity
							.findViewById(R.id.etmobile));
					EditText etemail = (EditText) (AppUtils.personalActivity
							.findViewById(R.id.etemail));
					Button bt = (Button) (AppUtils.personalActivity
							.findViewById(R.id.btcc));
					EditText etpin1 = (EditText) (AppUtils.personalActivity
							.findViewById(R.id.etpin1));
					EditText etpin2 = (EditText) (AppUtils.personalActivity
							.findViewById(R.id.etpin2));
					EditText etref = (EditText) (AppUtils.personalActivity
							.findViewById(R.id.etref));
					CheckBox cbtnc = (CheckBox) (AppUtils.personalActivity
							.findViewById(R.id.cbtnc));

					String name = etname.getText().toString().trim();
					String mobileno = etmobile.getText().toString().trim();
					String email = etemail.getText().toString().trim();
					String cc = bt.getText().toString().trim();
					String pin = etpin1.getText().toString().trim();

					// The button still shows its placeholder label when no country was picked;
					// that label is sent as an empty value.
					if (cc.equals("Select Country / Currency"))
						cc = "";

					ServerTask task = new ServerTask(PersonalActivity.this,
							"Completing Player Registration");
					// Arguments follow the same order as the "registration" call in saveDetails,
					// with the parsed OTP appended last; the mobile number appears twice in both.
					task.execute("registration_otp", name, "", "",
							mobileno, email, "", "", "", "", "", mobileno, cc,
							pin, etref.getText().toString().trim(), uotp);

				} catch (Throwable t) {
					AppUtils.showCustomToast(PersonalActivity.this,
							"Please enter valid number");
				}
			}
		});
		Button bc = (Button) dialog.findViewById(R.id.bc);
		bc.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		Button br = (Button) dialog.findViewById(R.id.br);
		br.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				otpText.setText("");

			}
		});
		Button back = (Button) dialog.findViewById(R.id.backarrow);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					String s = otpText.getText().toString();
					// Drops the last character; on an empty field substring throws and the catch
					// leaves the text as it is.
					s = s.substring(0, s.length() - 1);
					otpText.setText(s);
				} catch (Exception e) {
				}

			}
		});
		dialog.setCancelable(false);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		dialog.show();
	}

	public void close(View v) {
		finish();
	}

	public void ins_pass(View v) {
		AppUtils.showDialogWithCloseButton(this, "" + "Password creation policy"
				+ "\n" + "--------------------------------------------------"
				+ "\n" + "1. Min Password Length :   8        " + "\n"
				+ "2. Max Password Length : 12       " + "\n"
				+ "3. Include upper case letters        " + "\n"
				+ "4. Include lower case letters         " + "\n"
				+ "5. Include numbers                         " + "\n"
				+ "6. Any 1 character from given list" + "\n"
				+ "                   @ # $ ! _ & ~                   " + "\n")
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		AppUtils.personalActivity = this;
		termsView = (TextView) findViewById(R.id.txttnc);
		termsView.setText(Html
				.fromHtml("<u style='color:blue'>Terms And Conditions</u>"));
		getActionBar().hide();

		showRegInfoDialog();

		// The PIN starts unmasked with HideReturnsTransformationMethod, matching the initial true
		// of pinVisible.
		if (pinField == null)
			pinField = ((EditText) AppUtils.personalActivity
					.findViewById(R.id.etpin1));
		pinField.setTransformationMethod(HideReturnsTransformationMethod
				.getInstance());

	}

	/**
	 * Checks run in a fixed order and stop at the first failure: each throws an Exception whose
	 * message the catch shows in a timed error dialog, and only when all pass is the
	 * "registration" request sent.
	 */
	public void saveDetails(View v) {
		try {

			EditText etname = (EditText) (AppUtils.personalActivity
					.findViewById(R.id.etname));
			EditText etmobile = (EditText) (AppUtils.personalActivity
					.findViewById(R.id.etmobile));
			EditText etemail = (EditText) (AppUtils.personalActivity
					.findViewById(R.id.etemail));
			Button bt = (Button) (AppUtils.personalActivity
					.findViewById(R.id.btcc));
			EditText etpin1 = (EditText) (AppUtils.personalActivity
					.findViewById(R.id.etpin1));
			pinField = etpin1;
			EditText etpin2 = (EditText) (AppUtils.personalActivity
					.findViewById(R.id.etpin2));
			EditText etref = (EditText) (AppUtils.personalActivity
					.findViewById(R.id.etref));
			CheckBox cbtnc = (CheckBox) (AppUtils.personalActivity
					.findViewById(R.id.cbtnc));

			String name = etname.getText().toString().trim();
			String mobileno = etmobile.getText().toString().trim();
			String email = etemail.getText().toString().trim();
			String cc = bt.getText().toString().trim();
			String pin = etpin1.getText().toString().trim();
			String confirmPin = etpin2.getText().toString().trim();

			if (cc.equals("Select Country / Currency"))
				cc = "";

			if (name.length() == 0 || mobileno.length() == 0
					|| email.length() == 0 || cc.length() == 0
					|| etpin1.length() == 0 || etpin2.length() == 0) {
				throw new Exception("Please fill all details");
			}
			// A letter first, then letters and spaces, 1 to 30 characters in all: "Ann Lee"
			// passes, "3Ann" fails.
			if (!name.matches("[A-Za-z][A-Za-z ]{0,29}")) {
				throw new Exception("Invalid Name");
			}
			// Ten digits with no leading zero: 9876543210 passes, 0876543210 fails.
			if (!mobileno.matches("[1-9][0-9]{9}")) {
				throw new Exception("Invalid Mobile No - 10 Digits Required");
			}
			if (!email.matches("[a-zA-Z0-9_.]+@([a-zA-Z0-9]+[.])+[a-zA-Z]{2,}")) {
				throw new Exception("Invalid Email");
			}

			// Length is measured on the trimmed text, so 8 characters with surrounding spaces
			// still pass.
			if (pin.length() < 4 || pin.length() > 8) {
				throw new Exception("Password must be 4 - 8 characters long");
			}
			if (!pin.equals(confirmPin)) {
				throw new Exception("Password's do not match");
			}

			if (!cbtnc.isChecked()) {
				throw new Exception("Please Accept Terms & Conditions");
			}

			ServerTask task = new ServerTask(PersonalActivity.this,
					"Registration under progress");
			task.execute("registration", name, "", "", mobileno, email,
					"", "", "", "", "", mobileno, cc, pin, etref.getText()
							.toString().trim());

		} catch (Throwable t) {
			AppUtils.showTimedDialog(this, "Error !!! \n\n" + t.getMessage(), 5).show();
		}
	}

	/**
	 * The chosen entry is written into the btcc button label, which saveDetails and the OTP submit
	 * later read as the country value.
	 */
	public void selectcc(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(R.array.cc, new CountryChoiceListener());
		builder.setTitle("Select Country / Currency");
		builder.create().show();
	}

	/**
	 * When pinVisible is true the field is masked, otherwise unmasked, and the flag is flipped
	 * afterwards so it reflects the new state.
	 */
	public void show_hide(View v) {
		if (pinField == null)
			pinField = ((EditText) AppUtils.personalActivity
					.findViewById(R.id.etpin1));

		if (pinVisible) {
			pinField.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
		} else {
			pinField.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
		}
		pinVisible = !pinVisible;
	}

	/**
	 * Opens the bundled terms page through ReportViewActivity, passing the page address under
	 * "url" and the loading text under "title".
	 */
	public void tnc(View v) {
		Bundle b = new Bundle();
		b.putString("url", "file:///android_asset/pages/tandc.html");
		b.putString("title", "Loading Terms & Conditions");
		AppUtils.startActivityWithBundle(this, ReportViewActivity.class, b);
	}

	/**
	 * which indexes the same R.array.cc the dialog was built from, so the label matches the tapped
	 * entry.
	 */
	class CountryChoiceListener implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface arg0, int which) {
			((Button) findViewById(R.id.btcc)).setText(getResources()
					.getStringArray(R.array.cc)[which]);
		}
	}

}
