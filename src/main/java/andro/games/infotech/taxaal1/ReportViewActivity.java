/*
 * Shows a web page whose url, loading title and optional voice asset name come from the intent
 * extras. The page is requested with headers that carry an encrypted "regno@mobile" sender and app
 * string resources. While a page loads, the WebViewClient hides the view and shows loadingDialog;
 * on failure it swaps in a red error page, and it handles all navigation itself. When a voice name
 * is given, background music is paused and the matching mp3 asset plays in voicePlayer, which
 * onDestroy stops and releases.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class ReportViewActivity extends Activity {
	WebView webView;
	String url, title;
	Dialog loadingDialog;
	String sender, voice;
MediaPlayer voicePlayer = new MediaPlayer();
	void playVoice(String fileName) {
		try {
			AssetFileDescriptor afd;

			// The asset is the voice name plus ".mp3", so "intro" opens "intro.mp3". A missing
			// asset ends in a toast with the exception message.
			afd = getAssets().openFd(fileName + ".mp3");
			voicePlayer.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			
			// The descriptor may be closed once setDataSource has returned.
			afd.close();
			
			 voicePlayer.setVolume(10,10);
			voicePlayer.prepare();
			voicePlayer.start();
		} catch (Exception e) {
			AppUtils.showCustomToast(this, e.getMessage());
		}
	}


	public void close(View v){
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
		setContentView(R.layout.activity_report_view);
		getActionBar().hide();
		url = getIntent().getExtras().getString("url");
		title = getIntent().getExtras().getString("title");
		voice = getIntent().getExtras().getString("voice");
		loadingDialog = AppUtils.showDialogNoAutoDismiss(this, title);
		try {
			sender = Profile.getProfileValue("regno") + "@"
					+ Profile.getProfileValue("mobile");
			CryptoHelper crypto = new CryptoHelper();
			// The encrypted bytes are sent as hex in the "sender" header. On failure the code
			// shows a toast and finishes AppUtils.playerActivity, and loading here still goes on.
			sender = CryptoHelper.toHex(crypto.encrypt(sender));
		} catch (Exception e) {
			Toast.makeText(this, "Application Headers could not be set",
					Toast.LENGTH_LONG).show();
			AppUtils.playerActivity.finish();
		}
		webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.setWebViewClient(new WebViewClient() {
			// The flag starts true and turns false when the first page finishes. Each check runs
			// 20 s after a page starts, so the timeout toast appears only if no page has finished
			// by then.
			boolean pageloading = true;
			@Override
			public void onPageFinished(WebView view, String url) {
				webView.setVisibility(View.VISIBLE);
				try {
					loadingDialog.dismiss();
				} catch (Throwable e) {
				}
				pageloading= false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				webView.setVisibility(View.INVISIBLE);
				Runnable timeoutChecker = new Runnable() {
					
					@Override
					public void run() {
						if(pageloading)AppUtils.showCustomToast(ReportViewActivity.this, "Response Timeout");						
					}
				};
				new Handler().postDelayed(timeoutChecker, 20*1000);
				loadingDialog.show();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				try {
					loadingDialog.dismiss();
				} catch (Throwable e) {
				}
				webView.loadData("<br><br><br><center><H1 style='color:red'>Network Error <br><br>Try Later</center></H1>", "text/html", "UTF-8");
				 webView.setVisibility(View.VISIBLE);
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String u) {
				if(u.equals("act://about"))AppUtils.startActivity(ReportViewActivity.this,TutorialActivity.class);
				else if(u.equals("act://howtoplay"))
				{
					Bundle b = new Bundle();
					b.putString("url", ServerTask.getServerUrl()+"/videos.php");
					b.putString("title", "Loading Help");
					AppUtils.startActivityWithBundle(ReportViewActivity.this,BrowserActivity.class,b);
				}
				return true;
			}
		});

		Map<String, String> headers = new HashMap<String, String>();
		headers.put("sender", sender);
		headers.put("version", getResources().getString(R.string.version));
		headers.put("appnam", getResources().getString(R.string.appnam));
		headers.put("browser", getResources().getString(R.string.browser));
		// The extra headers go out with this first request.
		webView.loadUrl(url, headers);
		if (voice != null) {
			PlayerActivity.bgMusic.pause();
			playVoice(voice);
		}}catch(Throwable t){
			// Failures anywhere in setup, such as missing extras, are only printed to standard
			// output.
			System.out.println(7);
			System.out.println(t);
			if(t!=null)System.out.println(t.getMessage());
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		voicePlayer.stop();
		voicePlayer.release(); 
	}

}
