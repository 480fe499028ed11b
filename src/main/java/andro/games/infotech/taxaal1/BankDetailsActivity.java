/*
 * Lets a signed-in player enter bank account details, validates them with regular expressions,
 * asks for confirmation and passes them to a ServerTask with the "bankdetails" command. onCreate
 * fills in the holder name from the profile and locks it. updateBank validates all five fields and
 * opens the confirmation dialog, whose yes button starts the request. onUpdateResponse handles a
 * result: text starting with "Success:" schedules a sign-out that clears the cached profile,
 * deletes the "player1" file and closes both this screen and AppUtils.playerActivity; any other
 * text is shown as an error dialog.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class BankDetailsActivity extends Activity {
    /**
     * result must be non-null, since toString is called on it directly.
     */
    public void onUpdateResponse(Object result)
    {
        System.out.println(1) ;
        // The check uses the trimmed text, so leading whitespace in the reply is ignored; the
        // prefix match is case-sensitive.
        if(result.toString().trim().startsWith("Success:"))
        {
            System.out.println(2) ;
            System.out.println(result) ;
            Dialog dialog = AppUtils.showTimedDialog(this, result.toString() + "\n\nSign in once again for Profile Updation" + "\n\nSign out in progress",5) ;
            dialog.show();
            Handler handler = new Handler() ;

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Clears the cached profile, the shared profile JSON and the stored "player1" file
                    // so the next sign-in must fetch the updated profile.
                    Profile.setProfileJson("");
                    AppUtils.profileJson = "" ;

                    boolean deleted = deleteFile("player1");
                    System.out.println("Deleted "+deleted) ;

                    AppUtils.showCustomToast(BankDetailsActivity.this, "Successfully signed out") ;
                    finish() ;
                    // AppUtils.playerActivity must still be set when the delayed sign-out runs, or
                    // this call throws.
                    AppUtils.playerActivity.finish() ;
                }
            } ;

            // Sign-out runs 5000 ms later so the dialog can be read first. The Handler is built
            // without a Looper argument, so this method must run on a thread that has one, such as
            // the UI thread.
            handler.postDelayed(runnable, 5000) ;
        }
        else {
            System.out.println(3) ;
            AppUtils.showTimedDialog(this, result.toString(),5).show();
        }
        System.out.println(4) ;
    }

    /**
     * The argument order after "bankdetails" is regno, the five validated fields, then email and
     * mobile; regno, email and mobile are read from Profile at the moment yes is tapped.
     */
    public void showConfirmDialog(final String holderName,final String bankName,final String branchName,final String ifsc,final String accountNo)
    {
        final Dialog dialog = new Dialog(this) ;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new
                ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.confirm_account);
        Button yes = (Button) dialog.findViewById(R.id.byes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                new ServerTask(BankDetailsActivity.this, "Updating Bank Details").execute("bankdetails", Profile.getProfileValue("regno"),holderName,bankName,branchName,ifsc,accountNo,Profile.getProfileValue("email"),Profile.getProfileValue("mobile"));
            }
        });
        Button no = (Button) dialog.findViewById(R.id.bno);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Back presses and outside taps cannot dismiss the dialog; only the two buttons close it.
        dialog.setCancelable(false);
        dialog.show() ;
    }
    public void close(View view)
    {
        finish() ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_details);
        // Registers this screen in AppUtils so other code can reach it.
        AppUtils.bankDetailsActivity = this ;
        getActionBar().hide() ;

        EditText etahname = (EditText) findViewById(R.id.etahname) ;
        etahname.setText(Profile.getProfileValue("name"));
        // The profile name is locked, but updateBank still validates it, so a profile name
        // containing digits or punctuation blocks every update.
        etahname.setEnabled(false);
    }

    public void updateBank(View view)
    {
        try {
            EditText etahname = (EditText) findViewById(R.id.etahname);
            EditText etbname = (EditText) findViewById(R.id.etbname) ;
            EditText etbranch = (EditText) findViewById(R.id.etbranch) ;
            EditText etifsc = (EditText) findViewById(R.id.etifsc) ;
            EditText etaccno = (EditText) findViewById(R.id.etaccno) ;


            String holderName = etahname.getText().toString().trim();
            String bankName = etbname.getText().toString().trim();
            String branchName = etbranch.getText().toString().trim();
            String ifsc = etifsc.getText().toString().trim();
            String accountNo = etaccno.getText().toString().trim();

            // The pattern requires a letter followed by at least one letter or space, so a single
            // character fails: "A" is rejected and "Al" is accepted.
            if(!holderName.matches("[A-Za-z][A-Za-z ]+"))
                throw new RuntimeException("Invalid Account Holder Name ") ;

            if(!bankName.matches("[A-Za-z][A-Za-z ]+"))
                throw new RuntimeException("Invalid Bank Name ") ;

            if(!branchName.matches("[A-Za-z][A-Za-z ]+"))
                throw new RuntimeException("Invalid Branch Name ") ;

            // Accepts letters and digits of any length from one; no specific IFSC, IBAN or Swift
            // format is enforced.
            if(!ifsc.matches("[A-Za-z0-9]+"))
                throw new RuntimeException("Invalid IFSC/IBAN/Swift Code ") ;

            // Digits only, so spaces or dashes inside the number cause a rejection.
            if(!accountNo.matches("[0-9]+"))
                throw new RuntimeException("Invalid Account No. ") ;

            showConfirmDialog(holderName,bankName,branchName,ifsc,accountNo) ;
        }
        catch(Exception exception)
        {
            // Each check throws with its own message, so only the first failing field is reported.
            AppUtils.showTimedDialog(this,"Error !!! \n\n" + exception.getMessage(),5).show();
        }
    }


}
