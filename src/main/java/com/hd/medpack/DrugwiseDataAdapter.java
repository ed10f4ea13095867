/*
 * Turns each MedicineSetGet in Temp.Med_list into a list row with id, name, company, the packing
 * string and an icon chosen from the form text. The list is taken by reference when the adapter is
 * built, so later replacing Temp.Med_list does not change what this adapter shows. getView reuses
 * recycled rows through the ViewHolder kept in each view's tag.
 */
package com.hd.medpack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class DrugwiseDataAdapter extends BaseAdapter {

	ArrayList<MedicineSetGet> medicineList;
	Context context;
	MedicineSetGet currentMedicine;
	
	public DrugwiseDataAdapter(Context applicationContext) {
		this.context = applicationContext;
		medicineList = Temp.Med_list;
	}

	@Override
	public int getCount() {
		return medicineList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the medicine; callers read medicineList directly
		// for row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		currentMedicine = medicineList.get(position);

		ViewHolder holder = null;
		// A row is inflated only when no recycled view is given. A recycled view already carries
		// its holder in the tag. Every text field and the icon are set again below, so no old data
		// stays on a reused row.
		if (convertView == null) {

			holder = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.medicine_data_row, null);

			holder.m_id = (TextView) convertView
					.findViewById(R.id.txt_medicine_id);
			holder.m_name = (TextView) convertView
					.findViewById(R.id.txt_medicine_name);
			holder.m_company = (TextView) convertView
					.findViewById(R.id.txt_medicine_company);
			holder.m_price = (TextView) convertView
					.findViewById(R.id.txt_medicine_price);
			holder.img = (ImageView) convertView.findViewById(R.id.img_type);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.m_id.setText(currentMedicine.Med_id);
		holder.m_name.setText(currentMedicine.Med_name);
		holder.m_company.setText(currentMedicine.Med_company);
		holder.m_price.setText(currentMedicine.Med_Packing);

		// The icon is picked by the first match in a chain of case-sensitive substring tests, so
		// order matters. Example: "ROTACAP" matches nothing earlier and gets the capsule icon.
		// "soap bar" gets the soap icon. Lowercase "tablet" matches no test and falls through to
		// ic_noicon. Med_form comes from JSONObject.getString, so rows added by the loader never
		// hold null here.
		if (currentMedicine.Med_form.contains("Tablet")
				|| currentMedicine.Med_form.contains("KIT")
				|| currentMedicine.Med_form.contains("combikit")) {
			holder.img.setImageResource(R.drawable.ic_tablet);
		} else if (currentMedicine.Med_form.contains("drop")
				|| currentMedicine.Med_form.contains("drp")
				|| currentMedicine.Med_form.contains("dps")
				|| currentMedicine.Med_form.contains("drops")
				|| currentMedicine.Med_form.contains("pad")
				|| currentMedicine.Med_form.contains("EAR DPS")) {
			holder.img.setImageResource(R.drawable.ic_drops);
		} else if (currentMedicine.Med_form.contains("vial")
				|| currentMedicine.Med_form.contains("amp.")
				|| currentMedicine.Med_form.contains("INJECT")
				|| currentMedicine.Med_form.contains("VACCINE")) {
			holder.img.setImageResource(R.drawable.ic_injection);
		} else if (currentMedicine.Med_form.contains("jar")) {
			holder.img.setImageResource(R.drawable.ic_jar);
		} else if (currentMedicine.Med_form.contains("POW")
				|| currentMedicine.Med_form.contains("pouch")
				|| currentMedicine.Med_form.contains("sachet")
				|| currentMedicine.Med_form.contains("sac")) {
			holder.img.setImageResource(R.drawable.ic_powder);
		} else if (currentMedicine.Med_form.contains("bar")) {
			holder.img.setImageResource(R.drawable.ic_soap);
		} else if (currentMedicine.Med_form.contains("SYP")
				|| currentMedicine.Med_form.contains("liq")
				|| currentMedicine.Med_form.contains("syr")
				|| currentMedicine.Med_form.contains("tonic")
				|| currentMedicine.Med_form.contains("susp")
				|| currentMedicine.Med_form.contains("suspention")
				|| currentMedicine.Med_form.contains("exp")
				|| currentMedicine.Med_form.contains("expt")
				|| currentMedicine.Med_form.contains("LIQUID")
				|| currentMedicine.Med_form.contains("SUSP")
				|| currentMedicine.Med_form.contains("SYR")) {
			holder.img.setImageResource(R.drawable.ic_syrup);
		} else if (currentMedicine.Med_form.contains("GEL")
				|| currentMedicine.Med_form.contains("crm")
				|| currentMedicine.Med_form.contains("oint")
				|| currentMedicine.Med_form.contains("cream")
				|| currentMedicine.Med_form.contains("paste")
				|| currentMedicine.Med_form.contains("CR GM")) {
			holder.img.setImageResource(R.drawable.ic_tube);
		} else if (currentMedicine.Med_form.contains("CAP")
				|| currentMedicine.Med_form.contains("ROTACAP")
				|| currentMedicine.Med_form.contains("CAPSULES")
				|| currentMedicine.Med_form.contains("EASECAP")) {
			holder.img.setImageResource(R.drawable.ic_capsule);
		} else if (currentMedicine.Med_form.contains("shampoo")
				|| currentMedicine.Med_form.contains("oil")
				|| currentMedicine.Med_form.contains("CLEANSER")
				|| currentMedicine.Med_form.contains("WASH")
				|| currentMedicine.Med_form.contains("LOT")) {
			holder.img.setImageResource(R.drawable.ic_shampoo);
		} else if (currentMedicine.Med_form.contains("SPRAY")
				|| currentMedicine.Med_form.contains("INH")) {
			holder.img.setImageResource(R.drawable.ic_spray);
		} else {
			holder.img.setImageResource(R.drawable.ic_noicon);
		}
		return convertView;
	}

	/**
	 * Holds a row's views so getView looks them up once per inflated row, not on every bind.
	 */
	static class ViewHolder {
		TextView m_id, m_name, m_company, m_price;
		ImageView img;
	}
}
