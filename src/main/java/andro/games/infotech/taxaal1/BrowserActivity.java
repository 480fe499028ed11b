/*
 * Shows either a server notification or a web page in a WebView. onCreate reads "url" and
 * "notification" from the intent extras. A notification string is rendered as inline HTML;
 * otherwise the URL is loaded with headers carrying an encrypted "regno@mobile" value and app
 * strings from resources. The WebViewClient shows a progress dialog on each page start, posts a
 * 20-second timeout check, and dismisses the dialog when the page finishes. URLs containing
 * "videos" stop the player's background music and reveal a button that calls vlist.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class BrowserActivity extends Activity {
    WebView webView ;
    /**
     * Hex text of the encrypted "regno@mobile" pair, sent as the "sender" header.
     */
    String encryptedUser ;
    ProgressDialog progressDialog ;

    public void close(View view)
    {
        finish() ;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
             // Created before the try, so the WebViewClient callbacks always have a dialog to work
             // with.
             progressDialog = new ProgressDialog(this) ;

        try {
            setContentView(R.layout.activity_browser);


            getActionBar().hide();

            // Both extras come from the launching intent; any failure in this block is caught by
            // the outer catch, which only prints it.
            String url = getIntent().getExtras().getString("url");
            String notification = getIntent().getExtras().getString("notification");

            if (url.contains("videos")) {
                // The null check comes first because bgMusic is a static field that may not be
                // set.
                if (PlayerActivity.bgMusic != null)
                    if (PlayerActivity.bgMusic.isPlaying())
                        PlayerActivity.bgMusic.stop();
                Button listButton = (Button) findViewById(R.id.blist);
                listButton.setVisibility(View.VISIBLE);
            }

            try {
                encryptedUser = Profile.getProfileValue("regno") + "@" + Profile.getProfileValue("mobile");
                encryptedUser = CryptoHelper.toHex(new CryptoHelper().encrypt(encryptedUser));
            } catch (Exception e) {
                // If the profile cannot be read or encrypted, the player screen is closed, but
                // this screen goes on setting up and loading.
                Toast.makeText(this, "User Profile could not be loaded", Toast.LENGTH_LONG).show();
                AppUtils.playerActivity.finish();
            }


            webView = (WebView) findViewById(R.id.webView1);

            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setSupportMultipleWindows(true);

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                }

                @Override
                public void onCloseWindow(WebView window) {
                    super.onCloseWindow(window);
                    // When a page closes its window from script, WalletActivity.lastStatus is set
                    // to "refresh".
                    WalletActivity.lastStatus = "refresh";
                }
            });


            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Links are loaded inside this WebView instead of being passed to another app.
                    view.loadUrl(url);
                    return false;
                }

                // Starts true and is set false on the first onPageFinished, and nothing sets it
                // back. As a result, a timeout check can only close the screen while the first
                // page is still loading.
                boolean loading = true;

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    progressDialog.dismiss();
                    // Replaces the failed page with an inline error message and makes the view
                    // visible.
                    view.loadData("<br><br><br><center><H1 style='color:red'>Network Error <br><br>Try Later</center></H1>", "text/html", "UTF-8");
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressDialog.setMessage("Please wait ....");
                    Handler handler = new Handler() ;
                    Runnable timeOutChecker = new Runnable() {
                        @Override
                        public void run() {
                            if (loading == true) {
                                AppUtils.showCustomToast(BrowserActivity.this, "Response Timeout");
                                progressDialog.dismiss();
                                finish() ;
                            }
                        }

                    } ;

                    // Each page start posts its own check 20000 ms later; if loading is still true
                    // then, a toast is shown and the screen is closed.
                    handler.postDelayed(timeOutChecker,20000) ;
                    progressDialog.show();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    try {
                        // Any error from dismiss is ignored, so loading is still cleared below.
                        progressDialog.dismiss();
                    } catch (Throwable throwable) {
                    }
                    loading = false;
                }
            });


            // A notification takes priority over the url, and its text is placed into the HTML
            // unchanged.
            if (notification != null) {
                webView.loadData("<center><big>Server Notification</big><br><br><br><font color=blue>" + notification + "</font></center>", "text/html", "utf-8");
            } else {
                Map<String, String> additionalHeaders = new HashMap<String, String>();
                // The identity header plus "version", "appnam" and "browser" taken from string
                // resources.
                additionalHeaders.put("sender", encryptedUser);
                additionalHeaders.put("version", getResources().getString(R.string.version));
                additionalHeaders.put("appnam", getResources().getString(R.string.appnam));
                additionalHeaders.put("browser", getResources().getString(R.string.browser));

                webView.loadUrl(url, additionalHeaders);
            }
        }
        catch(Throwable throwable) {
            System.out.println(throwable);
            if(throwable != null)
            System.out.println(throwable.getMessage());
        }

    }


    public void vlist(View view)
    {
        // endpoints[17] is joined to the server URL with a slash and loaded without the extra
        // headers that onCreate sends.
        String vlist = ServerTask.getServerUrl() + "/" + ServerTask.endpoints[17] ;
        webView.loadUrl(vlist);
    }

}
