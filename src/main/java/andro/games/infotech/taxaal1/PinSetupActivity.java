/*
 * Shows the PIN setup layout with an underlined terms link that opens the bundled terms page in
 * ReportViewActivity; AppUtils.pinSetupActivity holds this instance from onCreate until onDestroy
 * clears it.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

public class PinSetupActivity extends Activity {
	TextView termsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin_setup);
		AppUtils.pinSetupActivity = this;
		termsView = (TextView) findViewById(R.id.txttnc);
		termsView.setText(Html
				.fromHtml("<u style='color:blue'>Terms And Conditions</u>"));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static field does not keep pointing at a destroyed activity.
		AppUtils.pinSetupActivity = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.pin_setup, menu);
		return true;
	}

	public void tnc(View v) {
		Bundle b = new Bundle();
		b.putString("url", "file:///android_asset/pages/tandc.html");
		b.putString("title", "Loading Terms & Conditions");
		AppUtils.startActivityWithBundle(this, ReportViewActivity.class, b);
	}

}
