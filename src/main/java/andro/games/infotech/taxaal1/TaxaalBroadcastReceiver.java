/*
 * Loads the saved player profile when a broadcast arrives: the first line of the private file
 * "player1" is decrypted, trimmed and stored in Profile and AppUtils.profileJson. Any failure,
 * such as a missing file, is swallowed.
 */
package andro.games.infotech.taxaal1;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class TaxaalBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {  
		try {
			InputStream in = context.openFileInput("player1");
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			String s = br.readLine();
			in.close();
			CryptoHelper crypto = new CryptoHelper();
			String profile = new String(crypto.decrypt(s)).trim();
			Profile.setProfileJson(profile); 
			AppUtils.profileJson = profile;
			System.out.println("Loaded Profile ........ ");
		} catch (Exception e) {
			 
		}	
	}

}
