/*
 * Shows a splash screen and, after SPLASH_TIME milliseconds, decides where the app goes. With no
 * Wi-Fi or mobile connection it shows a retry alert; with no stored mobile number it opens
 * MedPackRegistration. Otherwise GetData sends the number and a device id to the chkLogin SOAP
 * operation: a non-empty "Table" stores the returned registration code and opens MainActivity, an
 * empty one shows an authorization dialog with contact links. The device id comes from
 * TelephonyManager, or ANDROID_ID when that is null.
 */
package com.hd.medpack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.splunk.mint.Mint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Splash extends Activity {

	/**
	 * Delay in milliseconds before the network check starts.
	 */
	private static final int SPLASH_TIME = 3000;
	private static final String SOAP_ADDRESS = Temp.URL;
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ACTION = "http://tempuri.org/chkLogin";
	private static final String OPERATION_NAME = "chkLogin";

	Dialog diag;
	Button btn_ok;
	TextView t_email, t_mobile;
	UserPrefs up;
	JSONArray list_array = null;

	/**
	 * Set in onCreate before the delayed check is posted, so it is set when GetData reads it.
	 */
	String devid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		up = new UserPrefs(getApplicationContext());

		diag = new Dialog(this);
		diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		diag.setContentView(R.layout.authorizationdialog);
		btn_ok = (Button) diag.findViewById(R.id.btn_diag_auth_ok);
		t_email = (TextView) diag.findViewById(R.id.txt_auth_email);
		// The contact lines are underlined through Html; the listeners below make them open an
		// email chooser and the dialer.
		t_email.setText(Html.fromHtml("<u>contact@mail.example</u>"));
		t_mobile = (TextView) diag.findViewById(R.id.txt_auth_mobile);
		t_mobile.setText(Html.fromHtml("<u>5550100123</u>"));
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// OK ends the splash, so an unauthorized user leaves the app here.
				finish();
			}
		});
		t_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri
						.fromParts("mailto", "contact@mail.example", null));
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
				startActivity(Intent.createChooser(emailIntent, "Send email..."));
			}
		});

		t_mobile.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String phone = "5550100123";
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts(
						"tel", phone, null));
				startActivity(intent);

			}
		});

		TelephonyManager mTelephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mTelephony.getDeviceId() != null) {
			devid = mTelephony.getDeviceId();
		} else {
			devid = Settings.Secure.getString(getApplicationContext()
					.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		// Created on the main thread, so run() and the AsyncTask launch both happen on the UI
		// thread after 3000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				haveNetworkConnection();
			}
		}, SPLASH_TIME);

	}

	@Override
	public void onStart() {
		super.onStart();
		Mint.startSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Mint.closeSession(this);
	}

	public class GetData extends AsyncTask<String, String, String> {

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String responseText = null;
			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
					OPERATION_NAME);

			// Sent as "phone" and "andid"; both values were fixed before the task started.
			request.addProperty("phone", up.getMobile());
			request.addProperty("andid", devid);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);

			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE se = new HttpTransportSE(SOAP_ADDRESS);
			try {
				se.call(SOAP_ACTION, envelope);
				Object response = envelope.getResponse();
				responseText = response.toString();
			} catch (Exception exception) {
			}
			return responseText;
		}

		@Override
		protected void onPostExecute(String result) {
			// Stays "" when no row has PT_REGCODE; otherwise the loop keeps the last row's value,
			// so rows "A" then "B" store "B".
			String regCode = "";
			try {
				JSONObject jso = new JSONObject(result);
				list_array = jso.getJSONArray("Table");
				if (list_array.length() > 0) {

					for (int j = 0; j < list_array.length(); j++) {

						try {
							JSONObject c = list_array.getJSONObject(j);
							regCode = c.getString("PT_REGCODE");

						} catch (Exception e) {
						}

					}

					// Stores the code under the same mobile number that was sent.
					up.storeAccessToken(up.getMobile(), regCode);

					startActivity(new Intent(getApplicationContext(),
							MainActivity.class));
					// Finishing keeps Back from returning to the splash.
					finish();
				} else {

					// An empty table keeps the splash open behind the authorization dialog.
					diag.show();
				}

			} catch (JSONException e) {
				// Invalid JSON or no "Table" key only logs, leaving the splash with nothing shown.
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}

	public void haveNetworkConnection() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifiNetwork = cm
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobileNetwork = cm
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if ((wifiNetwork != null && wifiNetwork.isConnected())
					|| (mobileNetwork != null && mobileNetwork.isConnected())) {
				// A null or empty stored number counts as not registered.
				if (up.getMobile() != null && !up.getMobile().equals("")) {
					new GetData().execute();
				} else {

					startActivity(new Intent(getApplicationContext(),
							MedPackRegistration.class));
					finish();
				}

			} else {
				// No connection skips the login call entirely and asks the user.
				AlertMsg();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void AlertMsg() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle("Alert!!");
		// Not cancelable, so Back cannot dismiss it; one of the two buttons must be chosen.
		alertDialogBuilder
				.setMessage(
						"No Internet Connection!\nConnect to internet and try again.")
				.setCancelable(false)
				.setPositiveButton("Try Again",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								// Re-runs the full check, which can show another alert when still
								// offline.
								haveNetworkConnection();
								dialog.dismiss();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
								// Closes the splash after the alert is cancelled.
								finish();
							}
						});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

}
