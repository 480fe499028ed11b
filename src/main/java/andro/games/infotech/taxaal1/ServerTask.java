/*
 * Runs one HTTP POST to the API on a background thread and routes the reply back to the screen
 * that started it. The first parameter names the operation, which picks an entry of the static
 * endpoints array and the form fields built from the remaining parameters. doInBackground returns
 * either the response text or the Throwable that stopped it. onPreExecute builds an encrypted
 * sender header from Profile and may show a progress dialog. onPostExecute dismisses the dialog
 * and dispatches the result by the calling activity's class and the constructor's progress
 * message.
 */
package andro.games.infotech.taxaal1;

import android.accounts.NetworkErrorException;
import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Raw AsyncTask: params and result are plain Object, so callers mix strings and a Map, and the
 * result is either a String or a Throwable.
 */
public class ServerTask extends AsyncTask {

	Dialog progressDialog;

	Activity activity;
	String response;
	/**
	 * Static and overwritten by every constructor call, so they hold the most recently built
	 * task's addresses; endpoints is static too and is indexed by operation, e.g. endpoints[23]
	 * for forgot_password.
	 */
	public static String serverUrl;
	public static String apiUrl;
	public static String[] endpoints;
	String progressMessage = "";

	public final String serverAddress;
	public final String apiBaseUrl;


	public static String getServerUrl() {
		return serverUrl;
	}

	public static String getApiUrl() {
		return apiUrl;
	}

	/**
	 * No message and no dialog. The message also selects the result handler in onPostExecute, so
	 * it must match one of the strings tested there.
	 */
	public ServerTask(Activity act)
	{
		this(act, "", false);
	}
	
	public ServerTask(Activity act, String msg)
	{
		this(act,msg,true);	
	}

	public ServerTask(Activity act, String msg, boolean showProgress)
	{
		this.showProgress = showProgress;
		activity = act;
		progressMessage = msg;
		// The dialog is always created here, even when showProgress is false; it is only shown in
		// onPreExecute.
		progressDialog = AppUtils.showDialogNoAutoDismiss(activity,msg);


		serverAddress = act.getResources().getString(R.string.server);
		String api = act.getResources().getString(R.string.api);
		try
		{

			CryptoHelper cr = new CryptoHelper();
			// If decrypting throws, the stack trace is printed and the raw resource string becomes
			// the path part of apiBaseUrl.
			api = new String(cr.decrypt(api)).trim();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		apiBaseUrl = serverAddress + api;

		ServerTask.serverUrl = serverAddress;
		ServerTask.apiUrl = apiBaseUrl;
	}




	/**
	 * When non-null, onPostExecute passes every result to AppUtils.showJsonMessage and skips the
	 * activity dispatch.
	 */
	Service service;
	boolean showProgress;




	/**
	 * Set in onPreExecute and sent as the sender request header.
	 */
	String sender = "";



	@Override
	protected void onPreExecute()
	{

		try{
			sender = Profile.getProfileValue("regno") + "@" + Profile.getProfileValue("mobile");
			CryptoHelper cr = new CryptoHelper();
			sender = CryptoHelper.toHex(cr.encrypt(sender));
		}
		catch(Exception e)
		{


			if (AppUtils.appContext != null)
			{
				Toast.makeText(AppUtils.appContext, "User Profile could not be loaded", Toast.LENGTH_LONG).show();
			}

			AppUtils.playerActivity.finish();
			// Returning skips only the progress dialog; the AsyncTask is not cancelled, so
			// doInBackground and onPostExecute still run.
			return;
		}

		try{
			// A failure to show the dialog is ignored so the request still proceeds.
			if(showProgress){progressDialog.show();}

		}
		catch(Throwable te){}

	}






	@Override
	protected Object doInBackground(Object[] params) {

		URL url = null;
		String wparams = "";
		Object ret = "";

		try
		{
			// Indices follow the trailing comment: country is params[12], pin params[13] and ref
			// params[14]. A shorter array yields an ArrayIndexOutOfBoundsException as the result.
			if(params[0].equals("registration"))	//name,gen,dob,mobile,email,ahn,bn,br,ifsc,accno,pan,country,pin,referrer
			{
				url = new URL(apiBaseUrl + endpoints[0]);
				wparams = "name=" + URLEncoder.encode(params[1].toString()) + "&"
						+ "gen=" + URLEncoder.encode(params[2].toString()) + "&"
						+ "dob=" + URLEncoder.encode(params[3].toString()) + "&"
						+ "mobile=" + URLEncoder.encode(params[4].toString()) + "&"
						+ "email=" + URLEncoder.encode(params[5].toString()) + "&"
						+ "country=" + URLEncoder.encode(params[12].toString()) + "&"
						+ "ahn=" + URLEncoder.encode(params[6].toString()) + "&"
						+ "bn=" + URLEncoder.encode(params[7].toString()) + "&"
						+ "br=" + URLEncoder.encode(params[8].toString()) + "&"
						+ "ifsc=" + URLEncoder.encode(params[9].toString()) + "&"
						+ "accno=" + URLEncoder.encode(params[10].toString()) + "&"
						+ "pan=" + URLEncoder.encode(params[11].toString()) + "&"
						+ "ref=" + URLEncoder.encode(params[14].toString()) + "&"
						+ "pin=" + URLEncoder.encode(params[13].toString());
			}

			// Same endpoint and fields as registration plus otp from params[15], so 16 entries are
			// needed.
			if(params[0].equals("registration_otp"))	//name,gen,dob,mobile,email,ahn,bn,br,ifsc,accno,pan,country,pin,referrer,otp
			{
				url = new URL(apiBaseUrl + endpoints[0]);
				wparams = "name=" + URLEncoder.encode(params[1].toString()) + "&"
						+ "gen=" + URLEncoder.encode(params[2].toString()) + "&"
						+ "dob=" + URLEncoder.encode(params[3].toString()) + "&"
						+ "mobile=" + URLEncoder.encode(params[4].toString()) + "&"
						+ "email=" + URLEncoder.encode(params[5].toString()) + "&"
						+ "country=" + URLEncoder.encode(params[12].toString()) + "&"
						+ "ahn=" + URLEncoder.encode(params[6].toString()) + "&"
						+ "bn=" + URLEncoder.encode(params[7].toString()) + "&"
						+ "br=" + URLEncoder.encode(params[8].toString()) + "&"
						+ "ifsc=" + URLEncoder.encode(params[9].toString()) + "&"
						+ "accno=" + URLEncoder.encode(params[10].toString()) + "&"
						+ "pan=" + URLEncoder.encode(params[11].toString()) + "&"
						+ "ref=" + URLEncoder.encode(params[14].toString()) + "&"
						+ "otp=" + URLEncoder.encode(params[15].toString()) + "&"
						+ "pin=" + URLEncoder.encode(params[13].toString());
			}
			if(params[0].equals("bankdetails"))	//regno,ahn,bn,br,ifsc,accno,email,mobile
			{
				url = new URL(apiBaseUrl + endpoints[1]);
				wparams = "regno=" + URLEncoder.encode(params[1].toString()) + "&"
						+ "ahn=" + URLEncoder.encode(params[2].toString()) + "&"
						+ "bn=" + URLEncoder.encode(params[3].toString()) + "&"
						+ "br=" + URLEncoder.encode(params[4].toString()) + "&"
						+ "ifsc=" + URLEncoder.encode(params[5].toString()) + "&"
						+ "accno=" + URLEncoder.encode(params[6].toString()) + "&"
						+ "email=" + URLEncoder.encode(params[7].toString()) + "&"
						+ "mobile=" + URLEncoder.encode(params[8].toString());
			}

			if(params[0].equals("login"))	 //mobile,pan
			{
				url = new URL(apiBaseUrl + endpoints[2]);
				wparams = "mobile=" + URLEncoder.encode(params[1].toString()) + "&"
						+ "pan=" + URLEncoder.encode(params[2].toString());
			}

			if(params[0].equals("forgot_password"))	 //mobile
			{
				url = new URL(apiBaseUrl + endpoints[23]);
				wparams = "mobile=" + URLEncoder.encode(params[1].toString());
			}

			if(params[0].equals("lock"))	//mobile
			{
				url = new URL(apiBaseUrl + endpoints[3]);
				wparams = "mobile=" + URLEncoder.encode(params[1].toString());
			}

			if(params[0].equals("checkValidity"))	//regno
			{
				url = new URL(apiBaseUrl + endpoints[4]);
				wparams = "regno=" + URLEncoder.encode(params[1].toString());
			}

			if(params[0].equals("getcoins"))	//regno
			{
				url = new URL(apiBaseUrl + endpoints[5]);
				wparams = "regno=" + URLEncoder.encode(params[1].toString());
			}

			// No fields are set: wparams stays "", so the POST body is empty.
			if(params[0].equals("getsdt"))
			{
				url = new URL(apiBaseUrl + endpoints[6]);
			}

			if(params[0].equals("purchasecoins"))			//regno,amount,remarks
			{
				url = new URL(apiBaseUrl + endpoints[7]);
				wparams = "regno=" + URLEncoder.encode(params[1].toString()) + "&"
						+ "amount=" + URLEncoder.encode(params[2].toString()) + "&"
						+ "remarks=" + URLEncoder.encode(params[3].toString());
			}

			if(params[0].equals("redeemcoins"))			//regno,amount,remarks
			{
				url = new URL(apiBaseUrl + endpoints[8]);
				wparams = "regno=" + URLEncoder.encode(params[1].toString()) + "&"
						+ "amount=" + URLEncoder.encode(params[2].toString()) + "&"
						+ "remarks=" + URLEncoder.encode(params[3].toString());
			}


			if(params[0].equals("getwinnercoins"))						//regno,slotid
			{
				url = new URL(apiBaseUrl + endpoints[9]);
				wparams = "regno=" + URLEncoder.encode(params[1].toString()) + "&"
						+ "slotid=" + URLEncoder.encode(params[2].toString());
			}



			// params[1] is sent as slotid and params[2] as regno, the reverse of getwinnercoins.
			if(params[0].equals("getroom"))						//slotid,regno
			{
				url = new URL(apiBaseUrl + endpoints[10]);
				wparams = "regno=" + URLEncoder.encode(params[2].toString()) + "&"
						+ "slotid=" + URLEncoder.encode(params[1].toString());
			}

			if(params[0].equals("getslot"))			//slotid
			{
				url = new URL(apiBaseUrl + endpoints[11]);
				wparams = "slotid=" + URLEncoder.encode(params[1].toString());
			}

			if(params[0].equals("getslots"))
			{
				url = new URL(apiBaseUrl + endpoints[12]);
			}
			// Uses the getslots endpoint with active=0 and the profile's regno in the query
			// string; the body stays empty.
			if(params[0].equals("getslots0"))
			{
				url = new URL(apiBaseUrl + endpoints[12] + "?active=0&regno=" + Profile.getProfileValue("regno"));
			}

			if(params[0].equals("prediction"))			//regno,slotno,predictions(map),room
			{
				url = new URL(apiBaseUrl + endpoints[13]);
				StringBuffer sb = new StringBuffer();
				// An empty map makes substring(0, -1) throw, which is returned to onPostExecute as an
				// error. For example, {1=5, 2=7} becomes "1,5;2,7" after the trailing ';' is dropped.
				Map map = (Map)params[3];
				// Pairs are sent in the passed Map's own iteration order.
				Object keys[] = map.keySet().toArray();
				for(int i = 0; i < keys.length; i++)
				{
					sb.append(keys[i] + "," + map.get(keys[i]) + ";");
				}
				String slots = sb.substring(0, sb.length() - 1);

				wparams = "regno=" + URLEncoder.encode(params[1].toString()) + "&"
						+ "slotno=" + URLEncoder.encode(params[2].toString()) + "&"
						+ "room=" + URLEncoder.encode(params[4].toString()) + "&"
						+ "predictions=" + URLEncoder.encode(slots.trim());
			}
			if(params[0].equals("winner"))			//slotid
			{
				url = new URL(apiBaseUrl + endpoints[14]);
				wparams = "slotid=" + URLEncoder.encode(params[1].toString());
			}

			// Needs only the operation name, since regno comes from Profile; the URL and body are
			// printed to standard output.
			if(params[0].equals("notification"))
			{
				url = new URL(apiBaseUrl + endpoints[15]);
				String regno = Profile.getProfileValue("regno");
				System.out.println("NF\n" + url + "\nProfile " + regno);
				wparams = "regno=" + URLEncoder.encode(regno);
				System.out.println("params ......  " + wparams);
			}

			// regno and mobile come from Profile; params 1 to 5 hold name, email, bn, ifsc and
			// accno in that order.
			if(params[0].equals("profile_update"))			//name,email,bn,ifsc,accno
			{
				url = new URL(apiBaseUrl + endpoints[24]);
				String regno = Profile.getProfileValue("regno");
				String mobile = Profile.getProfileValue("mobile");
				wparams =
						"regno=" + URLEncoder.encode(regno) + "&"
								+ "mobile=" + URLEncoder.encode(mobile) + "&"
								+ "name=" + URLEncoder.encode(params[1].toString()) + "&"
								+ "bn=" + URLEncoder.encode(params[3].toString()) + "&"
								+ "ifsc=" + URLEncoder.encode(params[4].toString()) + "&"
								+ "accno=" + URLEncoder.encode(params[5].toString()) + "&"
								+ "email=" + URLEncoder.encode(params[2].toString());
			}


			// Connectivity is checked only when an activity is attached; the thrown message
			// reaches the user as a toast via onPostExecute.
			if(this.activity != null)
			{
				if(!(AppUtils.isNetworkAvailable(this.activity)))
				{
					throw (new NetworkErrorException("Internet connection lost"));
				}
			}

			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			String browser,version,appnam;

			// Header values come from AppUtils.appContext, not the task's activity; if it is null,
			// the resulting NullPointerException becomes the result.
			Context context = AppUtils.appContext;
			Resources resources = context.getResources();
			browser = resources.getString(R.string.browser);
			version = resources.getString(R.string.version);
			appnam = resources.getString(R.string.appnam);

			// Both timeouts are in milliseconds: 20 s to connect and 30 s per read. Either one
			// raises SocketTimeoutException, reported as lost connectivity.
			connection.setReadTimeout(30000);
			connection.setConnectTimeout(20000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("browser",browser);
			connection.setRequestProperty("version",version);
			connection.setRequestProperty("sender",sender);
			connection.setRequestProperty("appnam",appnam);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.connect();

			OutputStreamWriter writer =  new OutputStreamWriter(connection.getOutputStream());

			writer.write(wparams);

			writer.flush();

			BufferedReader buffer = new BufferedReader(new InputStreamReader(connection.getInputStream()));


			// collected in the field so a partial response survives an EOFException
			this.response = "";
			String s = "";
			// Every line gets a trailing newline, so a one-line reply OK arrives as "OK\n" and
			// callers must trim before comparing.
			while((s = buffer.readLine()) != null)
			{
				this.response += s + "\n";
			}
			connection.disconnect();
			ret = response;

		}
		catch(Throwable e)
		{
			// Errors are returned, not thrown, so onPostExecute can report them. An EOFException
			// returns the text read so far instead, which is null if it struck before reading
			// began.
			ret = e;
			if(ret instanceof EOFException){ret = response;}
		}

		return ret;
	}

	@Override
	protected void onPostExecute(Object o)
	{

		// A null result is treated as an empty reply and reaches the activity dispatch at the end.
		if(o == null){o = "";}
		if(showProgress)
		{
			try{progressDialog.dismiss();}catch(Exception e){}
		}


		// The text checks below run on o.toString(). A Throwable whose message contains
		// "Unauthorized" therefore takes that branch, since toString includes the message, rather
		// than the error toasts.
		if(this.service != null)
		{
			AppUtils.showJsonMessage(o, this.service);

		}
		else if(o.toString().trim().contains("Unauthorized"))
		{

			final String s = o.toString();
			Dialog d = AppUtils.showTimedDialog(this.activity, s, 5);
			d.show();
			Handler h = new Handler();

			// After 5000 ms, finishes both this activity and the player screen; an error from
			// either finish, such as a null playerActivity, is caught and ignored.
			h.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try{activity.finish();}catch(Throwable te){}
					try{AppUtils.playerActivity.finish();}catch(Throwable te){}
				}

			},5000);

		}

		else if(o.toString().trim().startsWith("Offline"))
		{
			// Same shutdown as for "Unauthorized", for replies whose trimmed text starts with
			// "Offline".
			final String s = o.toString();

			Dialog d = AppUtils.showTimedDialog(this.activity, s, 5);
			d.show();
			Handler h = new Handler();
			h.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					try{activity.finish();}catch(Throwable te){}
					try{AppUtils.playerActivity.finish();}catch(Throwable te){}
				}

			},5000);

		}
		else if (o instanceof Throwable)
		{
			// Each error type gets its own toast, and every error branch then finishes the calling
			// activity.
			Throwable t = (Throwable)o;
			if(t instanceof NullPointerException)
			{
				AppUtils.showCustomToast(this.activity, "Please Try Again !!! ");
			}
			else if(t instanceof NetworkErrorException)
			{
				AppUtils.showCustomToast(this.activity, t.getMessage());
			}
			else if((t instanceof ConnectException) || (t instanceof SocketTimeoutException))
			{
				AppUtils.showCustomToast(this.activity, "Internet connectivity lost.");
			}
			else
			{
				AppUtils.showCustomToast(this.activity, "Error : " + t.getClass() + " : " + t.getMessage());
			}
			
			this.activity.finish();
			return;
		}

		else
		{
			if(this.activity != null)
			{
				// This test is a separate if, so the else-if chain below is still evaluated
				// afterwards.
				if(this.activity instanceof PersonalActivity){((PersonalActivity) this.activity).showResult(o);}
				// Within one activity class, the order of the substring tests decides the handler.
				// "Validating Redeem Eligibility" also contains "Redeem", so it must be tested
				// before the plain "Redeem" case. LoginActivity matches "Login" and "Account
				// Locked" exactly, but "Sending Password" by substring. A message matching no test
				// is dropped silently.
				if(this.activity instanceof BankDetailsActivity){((BankDetailsActivity) this.activity).onUpdateResponse(o);}
				else if((this.activity instanceof LoginActivity) && this.progressMessage.equals("Login")){System.out.println("LA " + o);((LoginActivity) this.activity).onLoginResult(o);}
				else if((this.activity instanceof LoginActivity) && this.progressMessage.contains("Sending Password")){((LoginActivity) this.activity).showError(o);}
				else if ((this.activity instanceof LoginActivity) && this.progressMessage.equals("Account Locked")){((LoginActivity) this.activity).onAccountLocked(o);}
				else if((this.activity instanceof ListSlotActivity) && this.progressMessage.contains("Loading")){((ListSlotActivity) this.activity).showSlots(o);}
				else if((this.activity instanceof ListSlotActivity) && this.progressMessage.contains("Checking")){((ListSlotActivity) this.activity).openSlotResult(o);}
				else if((this.activity instanceof WalletActivity) && this.progressMessage.contains("Balance")){((WalletActivity) this.activity).showBalance(o);}
				else if((this.activity instanceof WalletActivity) && this.progressMessage.contains("Purchasing")){((WalletActivity) this.activity).onTransactionStatus(o);}
				else if((this.activity instanceof RedeemCoinsActivity) && this.progressMessage.contains("Balance")){((RedeemCoinsActivity) this.activity).setBalance(o);}
				else if((this.activity instanceof RedeemCoinsActivity) && this.progressMessage.contains("Validating Redeem Eligibility")){((RedeemCoinsActivity) this.activity).onRedeemResponse(o);}
				else if((this.activity instanceof RedeemCoinsActivity) && this.progressMessage.contains("Redeem")){((RedeemCoinsActivity) this.activity).onTransactionStatus(o);}
				else if((this.activity instanceof PredictAndWinActivity) && this.progressMessage.contains("Balance")){((PredictAndWinActivity) this.activity).onBalanceLoaded(o);}
				else if((this.activity instanceof PredictAndWinActivity) && this.progressMessage.contains("Slot")){((PredictAndWinActivity) this.activity).onSlotInfoLoaded(o);}
				else if((this.activity instanceof PredictAndWinActivity) && this.progressMessage.contains("Submitting")){((PredictAndWinActivity) this.activity).onPredictionsSaved(o);}
				else if((this.activity instanceof PredictAndWinActivity) && this.progressMessage.contains("Synchronizing")){((PredictAndWinActivity) this.activity).onServerTimeLoaded(o);}
				else if((this.activity instanceof PlayerActivity)){((PlayerActivity) this.activity).showBalance(o);}
				else if((this.activity instanceof CheckResultActivity) && this.progressMessage.contains("Slot")){((CheckResultActivity) this.activity).onSlotLoaded(o);}
				else if((this.activity instanceof CheckResultActivity) && this.progressMessage.contains("winner")){((CheckResultActivity) this.activity).onWinnerResult(o);}
				else if((this.activity instanceof CheckResultActivity) && this.progressMessage.contains("Synchronizing")){((CheckResultActivity) this.activity).onServerTime(o);}
				else if((this.activity instanceof WinnerDisplayActivity)){((WinnerDisplayActivity) this.activity).showWinner(o);}
				else if((this.activity instanceof SelectRoomActivity)){((SelectRoomActivity) this.activity).setBalance(o);}
				else if((this.activity instanceof UpdateProfileActivity)){((UpdateProfileActivity) this.activity).showUpdateResult(o);}
			}
		}

	}

}
