/*
 * Loads the medicines for the drug name in Temp.drug_name from a SOAP service, shows them in a
 * list, and opens ProductSubsDetails for the row tapped. onCreate builds the views, then calls
 * haveNetworkConnection. That method starts a GetData task only when Wi-Fi or mobile data is
 * connected. GetData shows a progress dialog and calls the service off the main thread. Back on
 * the main thread, it parses the JSON reply into Temp.Med_list and builds a DrugwiseDataAdapter
 * over that list. Data moves to the next screen through static Temp fields, not intent extras.
 */
package com.hd.medpack;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.ListView;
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

public class DrugWiseCompanyList extends Activity {

	private static final String SOAP_ACTION = "http://tempuri.org/GetDPL";
	private static final String OPERATION_NAME = "GetDPL";
	private static final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
	private static final String SOAP_ADDRESS = Temp.URL;

	ListView lv;
	TextView txt_name;

	JSONArray list_array = null;
	JSONArray product_array = null;

	UserPrefs up;
	Dialog detail_diag;
	TextView d_brand, d_form, d_mrp, d_pack, d_comp, d_withbrand, d_strength,
			d_content;
	ImageView detail_close;
	int Count = 0;
	DrugwiseDataAdapter adap;
	ArrayList<MedicineSetGet> medicineList;
	GetData getData;
	MedicineSetGet selectedMedicine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drugwisecompanylist);
		up = new UserPrefs(getApplicationContext());

		// Builds the detail dialog and finds its text views once; the close icon only dismisses
		// it, so the same dialog can be shown again.
		detail_diag = new Dialog(this);
		detail_diag.requestWindowFeature(Window.FEATURE_NO_TITLE);
		detail_diag.setContentView(R.layout.details_dialog);
		d_brand = (TextView) detail_diag.findViewById(R.id.txt_details_pname);
		d_form = (TextView) detail_diag.findViewById(R.id.txt_details_form);
		d_mrp = (TextView) detail_diag.findViewById(R.id.txt_details_mrp);
		d_pack = (TextView) detail_diag.findViewById(R.id.txt_details_packing);
		d_comp = (TextView) detail_diag.findViewById(R.id.txt_details_company);
		d_withbrand = (TextView) detail_diag
				.findViewById(R.id.txt_details_withbrand);
		d_strength = (TextView) detail_diag
				.findViewById(R.id.txt_details_strength);
		d_content = (TextView) detail_diag
				.findViewById(R.id.txt_details_content);
		detail_close = (ImageView) detail_diag
				.findViewById(R.id.image_detail_close);

		detail_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				detail_diag.dismiss();
			}
		});

		lv = (ListView) findViewById(R.id.list_drugs_company);
		txt_name = (TextView) findViewById(R.id.txt_drugname);

		txt_name.setText(Temp.drug_name);
		// Runs after lv exists because the task's onPostExecute writes to it; offline, no task
		// starts and getData stays null, which onDestroy checks.
		haveNetworkConnection();

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter's list is the same Temp.Med_list object filled by the last load, so
				// position indexes the row shown. A tap needs an adapter with rows, so adap is set
				// here.
				medicineList = adap.medicineList;
				selectedMedicine = medicineList.get(position);

				// The next screen reads these static fields, so all are written before
				// startActivity; Med_form holds the row's "img" value.
				Temp.subs_product = selectedMedicine.Med_name;
				Temp.subs_company = selectedMedicine.Med_company;
				Temp.subs_form = selectedMedicine.Med_form;
				Temp.subs_mrp = selectedMedicine.Med_price;
				Temp.subs_packing = selectedMedicine.Med_Packing;
				Temp.subs_content = selectedMedicine.Med_Drug;
				Temp.subs_saltinfo = selectedMedicine.SALTINFORMATION;
				Temp.subs_interaction = selectedMedicine.INTERACTIONS;
				Temp.subs_MSrNo = selectedMedicine.Med_id;
				Temp.subs_imgdata = selectedMedicine.imgbyte;
				startActivity(new Intent(getApplicationContext(),
						ProductSubsDetails.class));
			}
		});
	}

	public void haveNetworkConnection() {
		try {
			// Only Wi-Fi and mobile are checked; if neither is connected a toast is shown and
			// nothing is fetched, and any exception is printed and swallowed so onCreate still
			// finishes.
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mNetwork = connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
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
			// pDialog is set whenever getData is, because execute() runs onPreExecute on the main
			// thread before it returns.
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
			pDialog = new ProgressDialog(DrugWiseCompanyList.this,
					ProgressDialog.THEME_HOLO_LIGHT);
			pDialog.setMessage("Please Wait ...");
			pDialog.setIndeterminate(false);
			// Cancelable only lets the user hide the dialog; the task keeps running.
			pDialog.setCancelable(true);
			pDialog.show();
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... arg0) {

			String response = null;
			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE,
					OPERATION_NAME);
			request.addProperty("dw", Temp.drug_name);
			request.addProperty("phone", up.getMobile());

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
			// dotNet makes ksoap2 write the parameters in the form .NET-style services expect.
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			HttpTransportSE httpTransport = new HttpTransportSE(SOAP_ADDRESS);

			try {
				httpTransport.call(SOAP_ACTION, envelope);
				// A network error, a SOAP fault or a null response all leave response null, which
				// onPostExecute treats as no connection.
				Object result = envelope.getResponse();
				response = result.toString();
			} catch (Exception e) {
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			pDialog.dismiss();
			// Replaced first, so even a failed load empties Temp.Med_list, while an existing
			// adapter keeps its own reference to the old list.
			Temp.Med_list = new ArrayList<MedicineSetGet>();
			// The service call failed; there is nothing to parse
			if (result == null) {
				lv.setAdapter(null);
				Toast.makeText(getApplicationContext(), "Connect to internet and try again", Toast.LENGTH_LONG).show();
				super.onPostExecute(result);
				return;
			}
			JSONObject jso;
			try {
				jso = new JSONObject(result);
				list_array = jso.getJSONArray("Table");
				// Example: for 3 rows where row 1 lacks "imgData", that getString throws before
				// the add, so Temp.Med_list gets rows 0 and 2 and the list shows 2 items.
				if (list_array.length() > 0) {
					for (int j = 0; j < list_array.length(); j++) {
						MedicineSetGet busobj = new MedicineSetGet();
						try {
							JSONObject c = list_array.getJSONObject(j);

							busobj.Med_id = c.getString("MSrNo");
							busobj.Med_name = c.getString("itemname");
							busobj.Med_company = c
									.getString("itemmanufacturer");
							busobj.Med_price = c.getString("mrp");
							busobj.Med_form = c.getString("img");
							busobj.Med_Packing = c.getString("itempack");
							busobj.Med_Drug = c.getString("Composition");
							busobj.SALTINFORMATION = c
									.getString("SALTINFORMATION");
							busobj.INTERACTIONS = c.getString("INTERACTIONS");
							busobj.imgbyte = c.getString("imgData");
							Temp.Med_list.add(busobj);
						} catch (Exception e) {
						}
					}

					// The adapter captures Temp.Med_list in its constructor, so it must be built
					// after the loop fills the list.
					adap = new DrugwiseDataAdapter(getApplicationContext());
					lv.setAdapter(adap);
				} else {
					lv.setAdapter(null);
				}
			} catch (JSONException e) {
				// A reply that is not JSON or has no "Table" lands here and leaves the list's
				// current adapter in place.
				e.printStackTrace();
			}
			super.onPostExecute(result);
		}
	}
}
