/*
 * Screen that lists the companies a stockist deals with. onCreate shows the stockist name from
 * Temp, checks for Wi-Fi or mobile data and starts GetData. GetData sends a SOAP request with that
 * name and the user's phone number off the main thread, then parses the reply as JSON.
 * onPostExecute fills the ListView with each row's Company value, or shows the empty-state text
 * when the Table array has no rows. onDestroy cancels a pending request.
 */
package com.hd.medpack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CompanyListByStockist extends Activity {

	private static final String SOAP_ACTION = "http://tempuri.org/GetCompanyByStockist";
	private static final String OPERATION_NAME = "GetCompanyByStockist";
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ADDRESS = Temp.URL;

	ListView lv;
	String[] ItemCmp;

	UserPrefs up;

	TextView tv, tv1;

	JSONArray list_array = null;
	GetData getData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Mint.initAndStartSession(CompanyListByStockist.this, "YOUR_MINT_API_KEY");

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getgtokistlistbycompany);

		up = new UserPrefs(getApplicationContext());

		tv = (TextView) findViewById(R.id.txt_bycmp_name);
		tv.setText(Temp.stockist_name);

		tv1 = (TextView) findViewById(R.id.txt_no_getlist);
		lv = (ListView) findViewById(R.id.list_bycmp_stockistlist);

		// Every row opens the same details screen, because the tapped position is not put into the
		// intent.
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {

				Intent get_gen_list = new Intent(getApplicationContext(), StockistFullDetails.class);
				startActivity(get_gen_list);

			}
		});

		haveNetworkConnection();

	}

	/**
	 * This method is used to check whether the network is present or not
	 */
	public void haveNetworkConnection() {
		// Only Wi-Fi and mobile networks count as online, and any other connection type leads to
		// the toast. A failure inside these checks is printed and nothing is fetched.
		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo data_conn = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if ((mWifi != null && mWifi.isConnected())
					|| (data_conn != null && data_conn.isConnected())) {
				getData = new GetData();
				getData.execute();

			} else {
				Toast.makeText(getApplicationContext(), "Connect to internet and try again", Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// getting list

	public class GetData extends AsyncTask<String, String, String> {
		/**
		 * Before starting background thread Show Progress Dialog
		 */
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {

			pDialog = new ProgressDialog(CompanyListByStockist.this, ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// Being cancelable only lets back dismiss the dialog; the task keeps running and
			// onPostExecute still fills the list.
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			String resxml = null;
			SoapObject request;

			request = new SoapObject(WSDL_TARGET_NAMESPACE, OPERATION_NAME);

			request.addProperty("stockist", Temp.stockist_name);
			request.addProperty("phone", up.getMobile());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			// dotNet makes ksoap2 encode the request the way .NET web services expect.
			envelope.dotNet = true;

			envelope.setOutputSoapObject(request);

			HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

			try {
				httpTransport.call(SOAP_ACTION, envelope);

				Object recieved = envelope.getResponse();

				// The response text is used as JSON. Any transport error, SOAP fault or null
				// response lands in the catch and returns null.
				resxml = recieved.toString();

			} catch (Exception exception) {

				resxml = null;

			}

			return resxml;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// A null result means the SOAP call failed, so the list is left as it was.
			if (result == null) {
				Toast.makeText(getApplicationContext(), "Connect to internet and try again", Toast.LENGTH_LONG).show();
				return;
			}

			try {
				JSONObject jso = new JSONObject(result);

				// A reply without a Table array throws JSONException, which is printed, and the
				// list stays unchanged.
				list_array = jso.getJSONArray("Table");

				if (list_array.length() > 0) {

					// Sized to the row count; a row that fails to parse is skipped, and only the
					// first n slots are listed.
					ItemCmp = new String[list_array.length()];
					int n = 0;

					for (int j = 0; j < list_array.length(); j++) {
						try {

							// I have to get the json object at position j

							JSONObject c = list_array.getJSONObject(j);

							// A row without Company throws here before n moves, so the next good
							// row takes this slot. Example: four rows with the third missing
							// Company give n = 3, and three names are listed.
							ItemCmp[n] = c.getString("Company");
							n++;

						} catch (Exception e) {

						}
					}

					lv.setVisibility(View.VISIBLE);
					tv1.setVisibility(View.GONE);

					lv.setAdapter(new ArrayAdapter<String>(getApplicationContext(), R.layout.spn_row,
							Arrays.copyOf(ItemCmp, n)));

				} else {
					// With no rows, the list is hidden and emptied and the no-results text is
					// shown in its place.
					lv.setVisibility(View.GONE);
					tv1.setVisibility(View.VISIBLE);
					lv.setAdapter(null);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			super.onPostExecute(result);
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

		Mint.startSession(CompanyListByStockist.this);

	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the Mint session opened in onStart.
		Mint.closeSession(CompanyListByStockist.this);
	}

}
