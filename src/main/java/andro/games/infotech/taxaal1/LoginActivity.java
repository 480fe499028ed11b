/*
 * Signs a player in and keeps the session on disk. onCreate first tries the saved encrypted
 * profile in the private file "player1". If it decrypts, the profile is loaded and PlayerActivity
 * opens; otherwise a numeric captcha is drawn. login checks the fields and the captcha before
 * sending a "login" ServerTask. onLoginResult decrypts the reply, saves it to "player1" still
 * encrypted, and moves on. Failures are counted, and from the third one the mobile number is sent
 * for locking.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * Current captcha challenge; login checks it, and a mismatch replaces it.
     */
    CaptchaGenerator captcha;

    /**
     * The reply is the encrypted profile text. Null, empty, a decrypted text containing "locked",
     * or one equal to "-" all count as failures, and the "locked" text itself becomes the shown
     * reason.
     */
    public void onLoginResult(Object result)
    {
        try
        {
            if(result == null) throw new Exception("\n\nInvalid Credentials");
            if(result.equals("")) throw new Exception("\n\nInvalid Credentials");
            CryptoHelper crypt = new CryptoHelper();
            String json = new String(crypt.decrypt(result.toString())).trim();
            if(json.contains("locked")) throw new Exception(json);
            if(json.equals("-")) throw new Exception("Error");
            // Validates that the decrypted response is a JSON object
            JSONObject jobj = new JSONObject(json);
            // The still-encrypted reply is saved rather than the decrypted JSON, because onCreate
            // decrypts the first line of this file on the next launch.
            OutputStream fout = openFileOutput("player1",MODE_PRIVATE);
            PrintWriter writer = new PrintWriter(fout);
            writer.println(result.toString().trim());
            writer.flush();
            writer.close();
            fout.close();
            // Both AppUtils and Profile receive the decrypted JSON before PlayerActivity opens.
            AppUtils.profileJson = json;
            Profile.setProfileJson(json);
            AppUtils.startActivity(this, PlayerActivity.class);
            System.out.println("Login 3");
            finish();
        }
        catch(Exception ex)
        {
            System.out.println("Login ex ");
            // Every failure in this activity instance counts, including server errors. Attempts
            // one and two show a timed dialog with the reason; the third and each later failure
            // send "lock" with the typed mobile number instead.
            failedAttempts++;
            if(failedAttempts<3)
            {
                AppUtils.showTimedDialog(this, "Authentication Failed : "+ex.getMessage(), 3).show();
            }
            else
            {
                EditText etmobile = (EditText) findViewById(R.id.etmobile);
                ServerTask task = new ServerTask(this,"Account Locked");
                task.execute("lock", etmobile.getText().toString().trim());
            }
        }
    }

    public void onAccountLocked(Object result)
    {
        Toast.makeText(this, "Account Locked due to multiple failed login attempts.\n\nContact Support for reactivation", Toast.LENGTH_LONG).show();
        finish();
    }

    public void showError(Object result)
    {
        AppUtils.showCustomToast(this, result.toString());
    }

    /**
     * Not persisted, so it starts again at zero whenever the activity is created.
     */
    int failedAttempts=0;

    public void close(View v)
    {
        finish();
    }

    /**
     * Requires exactly ten characters after trimming that Long.parseLong accepts; otherwise the
     * catch shows one generic prompt. A valid number is sent as "forgot_password".
     */
    public void forgot(View v)
    {
        try {
            EditText etmobile = (EditText) findViewById(R.id.etmobile);

            if(etmobile.getText().toString().trim().length()==10){
                Long.parseLong(etmobile.getText().toString().trim());
            }
            else throw new Exception("10 digit Mobile No required");
            ServerTask task = new ServerTask(this,"Sending Password on Email");
            task.execute("forgot_password", etmobile.getText().toString().trim());
        }
        catch(Throwable tr)
        {
            AppUtils.showCustomToast(this, "Please enter valid Mobile No.\nto recover password");
        }
    }

    /**
     * An empty mobile number or password throws with a message that the catch shows as a toast.
     * The Editable contents of both fields are passed to the "login" task.
     */
    public void login(View v)
    {
        try
        {
            EditText etmobile = (EditText)findViewById(R.id.etmobile);
            EditText etpin = (EditText)findViewById(R.id.etpan);
            if(etmobile.getText().toString().trim().equals("")) throw new Exception("Mobile No Required");
            if(etpin.getText().toString().trim().equals("")) throw new Exception("Password Required");
            EditText etequation = (EditText)findViewById(R.id.etequation);
            if(captcha.verify(etequation.getText().toString().trim()))
            {
                ServerTask task = new ServerTask(this,"Login");
                task.execute("login",etmobile.getText(),etpin.getText());
            }
            else
            {
                etequation.setError("Sorry !!! Captha does not match");
                // After a wrong answer a new challenge with the same settings as onCreate replaces
                // the old one, so each guess faces a fresh captcha.
                captcha = new CaptchaGenerator(500, 150, 4, CaptchaGenerator.CaptchaCharset.NUMBERS_ONLY);
                ImageView ivcaptcha = (ImageView)findViewById(R.id.imageView);
                ivcaptcha.setImageBitmap(captcha.getImage());
            }
        }
        catch (Throwable e)
        {
            AppUtils.showCustomToast(this, e.getMessage());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getActionBar().hide();
        // A saved login skips the login screen
        try
        {
            // Any failure here, such as a missing file, a null first line or a decrypt error,
            // falls to the catch and shows the login form with a captcha.
            InputStream fis = openFileInput("player1");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            CryptoHelper crypt = new CryptoHelper();
            String savedLine= reader.readLine();
            fis.close();
            String profile = new String(crypt.decrypt(savedLine.trim())).trim();
            Profile.setProfileJson(profile);
            AppUtils.startActivity(LoginActivity.this, PlayerActivity.class);
            finish();
        }
        catch(Throwable nf)
        {
            captcha = new CaptchaGenerator(500, 150, 4, CaptchaGenerator.CaptchaCharset.NUMBERS_ONLY);
            ImageView ivcaptcha = (ImageView)findViewById(R.id.imageView);
            ivcaptcha.setImageBitmap(captcha.getImage());
        }
    }
}
