/*
 * Fetches the stockists for the company in Temp.Company from a SOAP service and lists their names;
 * a tap opens StockistFullDetails. onCreate sets up the views and the click handler.
 * haveNetworkConnection then starts a GetData task only when Wi-Fi or mobile data is connected.
 * GetData's onPostExecute parses the JSON "Table" rows into the parallel ItemId and ItemCmp
 * arrays. It then shows either the list or the empty-state text. The chosen name passes to the
 * next screen through the static Temp.stockist_name.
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

public class GetStokistListBycompany extends Activity {

	private static final String SOAP_ACTION = "http://tempuri.org/GetStockistListByCompany";
	private static final String OPERATION_NAME = "GetStockistListByCompany";
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ADDRESS = Temp.URL;

	ListView lv;
	TextView tv, tv1;
	String[] ItemId, ItemCmp;

	JSONArray list_array = null;
	GetData getData;
	UserPrefs up ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.getgtokistlistbycompany);
		up = new UserPrefs(getApplicationContext());
		tv = (TextView) findViewById(R.id.txt_bycmp_name);
		tv.setText(Temp.Company);
		tv1 = (TextView) findViewById(R.id.txt_no_getlist);
		lv = (ListView) findViewById(R.id.list_bycmp_stockistlist);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Indexing ItemCmp by list position works because the adapter shows ItemCmp's
				// first n entries in order. No tap can come before a load fills it, since the list
				// has no adapter until then.
				Temp.stockist_name = ItemCmp[position];
				startActivity(new Intent(getApplicationContext(), StockistFullDetails.class));
			}
		});
		haveNetworkConnection();
	}

	public void haveNetworkConnection() {
		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mNetwork = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// Offline, no task is created and getData stays null, which onDestroy checks before
			// cancelling.
			if (!(mWifi != null && mWifi.isConnected())
					&& !(mNetwork != null && mNetwork.isConnected())) {
				Toast.makeText(getApplicationContext(),
						"Connect to internet and try again", Toast.LENGTH_LONG)
						.show();
			} else {
				getData = new GetData();
				getData.execute();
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
			pDialog = new ProgressDialog(GetStokistListBycompany.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			String response = null;
			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
					OPERATION_NAME);
			// Sends the company and the stored phone number; any failure in the call below leaves
			// response null.
			request.addProperty("company", Temp.Company);
			request.addProperty("phone", up.getMobile());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

			try {
				httpTransport.call(SOAP_ACTION, envelope);
				Object result = envelope.getResponse();
				response = result.toString();
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// The service call failed; there is nothing to parse
			if (result == null) {
				// Unlike the empty-table case, the list and the empty-state view are left as they
				// were.
				Toast.makeText(getApplicationContext(), "Connect to internet and try again", Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
				return;
			}
			JSONObject jso;
			try {
				jso = new JSONObject(result);
				list_array = jso.getJSONArray("Table");
				if (list_array.length() > 0) {
					// Both arrays are sized to the row count. A row missing a key is skipped, so
					// the first n slots line up with list positions 0 to n-1.
					ItemId = new String[list_array.length()];
					ItemCmp = new String[list_array.length()];
					int n = 0;

					for (int j = 0; j < list_array.length(); j++) {
						try {
							JSONObject c = list_array.getJSONObject(j);
							// Example: for rows A, B (no "Stockist") and C, ItemId[1] gets B's ID,
							// then the throw leaves n at 1, and C overwrites slot 1, so the list
							// shows A and C at positions 0 and 1.
							ItemId[n] = c.getString("ID");
							ItemCmp[n] = c.getString("Stockist");
							n++;
						} catch (Exception e) {
						}
					}
					lv.setVisibility(View.VISIBLE);
					tv1.setVisibility(View.GONE);
					// Arrays.copyOf drops the unused tail slots, which would otherwise show as
					// null rows.
					lv.setAdapter(new ArrayAdapter<String>(
							getApplicationContext(), R.layout.spn_row, Arrays.copyOf(ItemCmp, n)));
				} else {
					// An empty Table hides the list and shows the empty-state text instead.
					lv.setVisibility(View.GONE);
					tv1.setVisibility(View.VISIBLE);
					lv.setAdapter(null);
				}
			} catch (JSONException e) {
				// Malformed JSON or a missing "Table" leaves the screen as it was.
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
