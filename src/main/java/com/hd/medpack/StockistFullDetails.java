/*
 * Shows one stockist's contact details, looked up by the name in Temp.stockist_name. onCreate
 * binds the text views, sets the header from that name and makes the phone, mobile and email
 * fields tappable, then haveNetworkConnection runs GetData when Wi-Fi or mobile data is up.
 * GetData calls GetStockistByName with the name and the user's mobile number on a background
 * thread, then on the UI thread copies fields of the "Table" rows into the string fields and from
 * there into the views. Each response, successful or not, also replaces the shared Temp.Med_list
 * with an empty list.
 */
package com.hd.medpack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class StockistFullDetails extends Activity {

	// WSDL
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ACTION = "http://tempuri.org/GetStockistByName";
	private static final String OPERATION_NAME = "GetStockistByName";
	private static final String SOAP_ADDRESS = Temp.URL;

	LinearLayout lltin, lldlno;
	TextView st_header, st_address, st_city, st_contactperson, st_email,
			st_phone, st_mobile, st_tin, st_dlno;
	UserPrefs up;

	/**
	 * Empty defaults, so any field that no row sets is shown blank.
	 */
	String name = "", address = "", city = "", contactperson = "", email = "",
			phone = "", mobile = "", tin = "", dlno = "";
	JSONArray list_array = null;
	GetData getData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.stockistfulldetails);

		up = new UserPrefs(getApplicationContext());

		lltin = (LinearLayout) findViewById(R.id.ll_tin);
		lldlno = (LinearLayout) findViewById(R.id.ll_dlno);
		// Both rows are made visible here, whatever the layout declares.
		lltin.setVisibility(View.VISIBLE);
		lldlno.setVisibility(View.VISIBLE);

		st_header = (TextView) findViewById(R.id.txt_details_stockist_name);
		st_address = (TextView) findViewById(R.id.txt_details_st_address);
		st_city = (TextView) findViewById(R.id.txt_details_st_city);
		st_contactperson = (TextView) findViewById(R.id.txt_details_st_contactperson);
		st_email = (TextView) findViewById(R.id.txt_details_st_email);
		st_phone = (TextView) findViewById(R.id.txt_details_st_phno);
		st_mobile = (TextView) findViewById(R.id.txt_details_st_mobno);
		st_dlno = (TextView) findViewById(R.id.txt_st_dlno);
		st_tin = (TextView) findViewById(R.id.txt_st_tin);

		// The header comes straight from the value the list screen stored; it is not replaced by
		// the fetched Name.
		st_header.setText(Temp.stockist_name);

		st_phone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in but places no call. The
				// text is read when tapped, so before the fetch completes it is whatever the
				// layout holds.
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
						.fromParts("tel", st_phone.getText().toString(), null));
				startActivity(callIntent);
			}
		});

		st_mobile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri
						.fromParts("tel", st_mobile.getText().toString(), null));
				startActivity(callIntent);
			}
		});

		st_email.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_SENDTO with a mailto URI limits the chooser to apps that handle email;
				// the subject starts empty.
				Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
						"mailto", st_email.getText().toString(), null));
				Email.putExtra(Intent.EXTRA_SUBJECT, "");
				startActivity(Intent.createChooser(Email, "Send email..."));
			}
		});

		haveNetworkConnection();

	}

	/**
	 * Same check as in the list fragment: GetData starts only if Wi-Fi or mobile data reports
	 * connected, otherwise a toast is shown; exceptions are printed and swallowed.
	 */
	public void haveNetworkConnection() {
		try {
			ConnectivityManager connManager = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			NetworkInfo mMobile = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if ((mWifi != null && mWifi.isConnected())
					|| (mMobile != null && mMobile.isConnected())) {
				getData = new GetData();
				getData.execute();
			} else {
				Toast.makeText(getApplicationContext(),
						"Connect to internet and try again", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops a request still running and its dialog; a new screen fetches again in onCreate.
		if (getData != null) {
			getData.cancel(true);
			getData.pDialog.dismiss();
		}
		super.onDestroy();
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
			pDialog = new ProgressDialog(StockistFullDetails.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String response = null;

			// Create request
			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
					OPERATION_NAME);
			// The name sent is the one stored when a row was tapped on the list screen.
			request.addProperty("stockist", Temp.stockist_name);
			request.addProperty("phone", up.getMobile());

			// Create envelope
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			// Create HTTP call object
			HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

			try {
				// Invoke web service
				httpTransport.call(SOAP_ACTION, envelope);
				// Get the response
				Object result = envelope.getResponse();
				response = result.toString();
			} catch (Exception exception) {

			}

			return response;
		}

		@Override
		protected void onPostExecute(String result) {

			pDialog.dismiss();
			// The reset comes before the null check, so even a failed call leaves Temp.Med_list
			// empty.
			Temp.Med_list = new ArrayList<MedicineSetGet>();
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Connect to internet and try again", Toast.LENGTH_LONG).show();
				return;
			}
			try {
				JSONObject jso = new JSONObject(result);
				list_array = jso.getJSONArray("Table");

				// An empty "Table" sets nothing, and the views keep their layout text.
				if (list_array.length() > 0) {

					// Each row overwrites the same fields, so the last row wins. A row missing a
					// key stops partway: for example, one without "City" has already replaced name
					// and address, so the fields can mix values from two rows.
					for (int i = 0; i < list_array.length(); i++) {
						try {
							JSONObject c = list_array.getJSONObject(i);

							name = c.getString("Name");
							address = c.getString("Address");
							city = c.getString("City");
							contactperson = c.getString("ContactPerson");
							email = c.getString("Email");
							phone = c.getString("PHONEO");
							mobile = c.getString("PHONEM");
							tin = c.getString("TIN");
							// The four DL values are joined one per line; empty ones still add
							// their line break, so "A", "B", "", "" give two trailing blank lines.
							dlno = c.getString("DL1") + "\n" + c.getString("DL2")+ "\n" + c.getString("DL3")+ "\n" + c.getString("DL4");															

						} catch (Exception e) {
						}

					}				

					
					st_address.setText(address);
					st_city.setText(city);
					st_contactperson.setText(contactperson);
					// Wrapping in <u> underlines the tappable fields; the click listeners call
					// getText().toString(), which yields the plain text without the tag.
					st_email.setText(Html.fromHtml("<u>"+email+"</u>"));
					st_phone.setText(Html.fromHtml("<u>"+phone+"</u>"));
					st_mobile.setText(Html.fromHtml("<u>"+mobile+"</u>"));
					st_tin.setText(tin);
					st_dlno.setText(dlno);					

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
		}

	}

}
