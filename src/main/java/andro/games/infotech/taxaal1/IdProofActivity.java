/*
 * Shows the ID proof layout and keeps the live instance in AppUtils.idProofActivity, set on create
 * and cleared to null on destroy.
 */
package andro.games.infotech.taxaal1;

import android.app.Activity;
import android.os.Bundle;

public class IdProofActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_id_proof);
        AppUtils.idProofActivity=this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.idProofActivity=null;
    }
}
