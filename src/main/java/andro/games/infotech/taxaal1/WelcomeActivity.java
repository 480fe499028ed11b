/*
 * Splash screen that plays an intro animation and sound, then either restores a saved, encrypted
 * profile and moves on to PlayerActivity, or reveals the sign-in, registration and help controls.
 * onCreate hides those controls, loads the server URL, the API endpoint list and the crypto keys
 * into static fields that help and tryAutoLogin rely on, and posts IntroRunnable. IntroRunnable
 * starts the animation set in scaleRotate; each of its two end listeners sets a done flag and
 * calls tryAutoLogin, which acts only once both flags are true. onDestroy clears the handler that
 * carries the delayed hand-off to PlayerActivity.
 */
package andro.games.infotech.taxaal1;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressWarnings("unused")
public class WelcomeActivity extends Activity {
TextView versionView,newFaqView,helpView;
ImageView logoImage;
Button helpButton;
/**
 * Runs IntroRunnable and the delayed OpenPlayerRunnable on the main thread; onDestroy removes
 * anything still queued.
 */
Handler handler=new Handler();
MediaPlayer welcomePlayer;
{
	// Created per instance; IntroRunnable sets its data source from an asset, and onDestroy stops
	// and releases it.
	welcomePlayer=new MediaPlayer();
}

	public void close(View V)
	{
	finish();	
	}
	public void faq(View v)
	{
	Bundle options=new Bundle();
	options.putString("url", "file:///android_asset/pages/faq.html");	
	options.putString("title", "Loading Frequently Asked Questions");
	AppUtils.startActivityWithBundle(this, ReportViewActivity.class,options);	
	}
	
	public void help(View v)
	{
		new ServerTask(this);
		System.out.println(ServerTask.getApiUrl()+ServerTask.endpoints[22]);
		Bundle options=new Bundle();
		// Appends index 22 of the endpoint array loaded in onCreate to the API base, so the array
		// needs at least 23 entries or this throws.
		options.putString("url", ServerTask.getApiUrl()+ServerTask.endpoints[22]);
		options.putString("title", "Help");
		AppUtils.startActivityWithBundle(this, ReportViewActivity.class,options);
	}
	
	public void test(View v)
	{
		finish();
	}
	public void registration(View v)
	{
		//call registration activity
		AppUtils.startActivity(this, PersonalActivity.class);
		// Finishing here means Back from registration does not return to the splash; login does
		// the same.
		finish();
	}

public void login(View v)
	{
	AppUtils.startActivity(this, LoginActivity.class);
	finish();
	}
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.activity_welcome);
	AppUtils.hostContext=getApplicationContext();
	LinearLayout layout=(LinearLayout)findViewById(R.id.mybuttons);
	// The sign-in buttons, FAQ link, help text and help button all start hidden; tryAutoLogin
	// shows them only when no saved profile can be restored.
	layout.setVisibility(View.INVISIBLE);
	helpView=(TextView)findViewById(R.id.tvhelp);
	newFaqView=(TextView)findViewById(R.id.tvnewfaq);
	helpButton=(Button)findViewById(R.id.bhelp);
	newFaqView.setText(Html.fromHtml("<u style='color:blue'>New User - Learn about Taxaal</u>"));
	newFaqView.setVisibility(View.INVISIBLE);
	helpView.setVisibility(View.INVISIBLE);
	helpButton.setVisibility(View.INVISIBLE);
	
	logoImage=(ImageView) findViewById(R.id.imageView1);
	
	// Posted with zero delay, so the intro runs after onCreate returns rather than inside it.
	handler.postDelayed(new IntroRunnable(), 0);
	logoImage.setVisibility(View.VISIBLE);
	versionView=(TextView) findViewById(R.id.tvVersion);
	versionView.setText("Taxaal Ver. "+ getResources().getString(R.string.version)+"\n"+
	"(c) Bluefern Studio"+"\n");
	// Keys, server URL and endpoints are set here, before any intro callback can reach
	// tryAutoLogin or help.
	CryptoHelper.loadKeys(this);
	ServerTask.serverUrl=getResources().getString(R.string.server);
	ServerTask.endpoints=getResources().getStringArray(R.array.apis);
	try{
	AppUtils.appContext=this.getApplicationContext();
	}catch(Exception ex){}  
	}
	
class IntroRunnable implements Runnable
{
	public void run()
	{
		// Starts the scale-and-spin set; its end listeners drive tryAutoLogin.
		scaleRotate(null);
		/* start audio */
		try
		{
			// Plays the welcome sound from assets; any failure is ignored, so the intro still runs
			// silently.
			AssetFileDescriptor afd=getAssets().openFd("welcomed.mp3");
			welcomePlayer.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
			afd.close();
			welcomePlayer.prepare();
			welcomePlayer.start();
			
		}catch(Exception ex){}
		ObjectAnimator imgRotate=ObjectAnimator.ofFloat(logoImage, "rotationY", 0, 360);
		imgRotate.setDuration(3000).setInterpolator(new LinearInterpolator());
		imgRotate.setRepeatCount(1);
		imgRotate.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				InputStream fis;
				try{
									
				fis = WelcomeActivity.this.openFileInput("player1");
				InputStreamReader insr = new InputStreamReader (fis);
				BufferedReader br = new BufferedReader(insr);					
				String profile=br.readLine();
				CryptoHelper crypto=new CryptoHelper();
				Profile.setProfileJson(new String(crypto.decrypt(profile.trim())).trim());
				fis.close();
				handler.postDelayed(new OpenPlayerRunnable(), 3000);
				}
				catch(Throwable ex)
				{
					LinearLayout layout=(LinearLayout)findViewById(R.id.mybuttons);
					layout.setVisibility(View.VISIBLE);
				}
				return;
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		
		
	}
}


	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		welcomePlayer.stop();
		welcomePlayer.release();
		// Removing every queued callback stops a pending OpenPlayerRunnable from opening
		// PlayerActivity after this screen is gone.
		handler.removeCallbacksAndMessages(null);
	}
	
public void scaleRotate(View v)
{
	// Grows the logo from 10% to full size over 3000 ms, pivoting on its centre as measured at
	// this call; its end sets scaleDone.
	Animation scaleAnim=new ScaleAnimation(
            0.1f, 1f, // Start and end values for the X axis scaling
            0.1f, 1f, // Start and end values for the Y axis scaling
            logoImage.getWidth() / 2.0f, // Pivot point of X scaling
            logoImage.getHeight() / 2.0f); // Pivot point of Y scaling
	
	scaleAnim.setDuration(3000);
	scaleAnim.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            Log.d("WelcomeActivity", "Scale started...");
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Log.d("WelcomeActivity", "Scale ended...");
            scaleDone = true;
            tryAutoLogin();
        }

    });
	
	 RotateAnimation rotateAnim = new RotateAnimation(
             0, 360,
             Animation.ABSOLUTE, logoImage.getWidth() / 2.0f,
             Animation.ABSOLUTE, logoImage.getHeight() / 2.0f);
     
     rotateAnim.setDuration(5000);
     rotateAnim.setInterpolator(this, android.R.interpolator.accelerate_decelerate);
     rotateAnim.setAnimationListener(new Animation.AnimationListener() {

         @Override
         public void onAnimationStart(Animation animation) {
             Log.d("WelcomeActivity", "Rotation started...");
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
             rotateDone = true;
             tryAutoLogin();
         }

     });
     
     
     
     
     AlphaAnimation alphaanim = new AlphaAnimation(0, 1);
     alphaanim.setDuration(10000);
     alphaanim.setInterpolator(new LinearInterpolator());
     
     // Turns the logo twice about its own centre in 5000 ms; its end sets rotateDone.
     RotateAnimation rotateAnim1 = new RotateAnimation(0,720,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
     rotateAnim1.setDuration(5000);
     rotateAnim1.setInterpolator(new LinearInterpolator());
     rotateAnim1.setAnimationListener(new Animation.AnimationListener() {

         @Override
         public void onAnimationStart(Animation animation) {
             Log.d("WelcomeActivity", "Rotation started...");
         }

         @Override
         public void onAnimationRepeat(Animation animation) {
         }

         @Override
         public void onAnimationEnd(Animation animation) {
             rotateDone = true;
             tryAutoLogin();
         }

     });
     
     
     // With true, the children share the set's interpolator instead of the linear one given to
     // rotateAnim1.
     AnimationSet intro=new AnimationSet(true);
     intro.addAnimation(rotateAnim1);
     intro.addAnimation(scaleAnim);
     logoImage.startAnimation(intro);
	 
	}
/**
 * Both flags start false and only the end listeners in scaleRotate set them; tryAutoLogin needs
 * both, so its body runs after the later end, the 5000 ms rotation.
 */
public boolean scaleDone = false;
public boolean rotateDone = false;


// Runs once both intro animations have finished; restores a saved profile or shows the sign-in buttons
void tryAutoLogin() {
    if(scaleDone && rotateDone) {
        try
		{
        // A missing player1 file, or a failure while decrypting, throws and falls to the catch
        // below.
        InputStream fis = WelcomeActivity.this.openFileInput("player1");
	    InputStreamReader insr = new InputStreamReader (fis);
	    BufferedReader br = new BufferedReader(insr);
		
        String profile=br.readLine();
		fis.close();
        CryptoHelper crypto=new CryptoHelper();	
		// Only the first line is read and decrypted; the trimmed result becomes the profile JSON
		// in both Profile and AppUtils.
		profile=new String(crypto.decrypt(profile)).trim();
		Profile.setProfileJson(profile);
		AppUtils.profileJson=profile;
		// Waits 5000 ms before switching to PlayerActivity; onDestroy cancels the switch if this
		// screen closes first.
		handler.postDelayed(new OpenPlayerRunnable(), 5000);
			
		}
	    catch(Throwable ex)
		{
	    	
          // Any failure clears the profile and the shared profile JSON, so no partial sign-in is
          // left, then shows every sign-in and help control.
          Profile.setProfileJson("");
          AppUtils.profileJson="";
          LinearLayout layout=(LinearLayout)findViewById(R.id.mybuttons);
	   	  layout.setVisibility(View.VISIBLE);
	   	  newFaqView.setVisibility(View.VISIBLE);
	   	  helpView.setVisibility(View.VISIBLE);
	   	  helpButton.setVisibility(View.VISIBLE);
	   	             	  
   	
        }
    }
}

class OpenPlayerRunnable implements Runnable
{
	@Override
	public void run()
       {
		   // Finishing right after starting PlayerActivity removes the splash from the back stack.
		   AppUtils.startActivity(WelcomeActivity.this, PlayerActivity.class);
		   WelcomeActivity.this.finish();
		   return;
       }
	
}

}
