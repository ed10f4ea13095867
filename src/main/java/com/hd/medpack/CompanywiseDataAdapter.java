/*
 * List adapter that turns MedicineSetGet entries into rows showing id, name, company and packing
 * text plus a form icon. The list is taken from Temp.Med_list once, in the constructor. The
 * adapter shares that list object, so reassigning Temp.Med_list later leaves it on the old list.
 * getView recycles rows through a ViewHolder and picks the icon by substring tests on Med_form.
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

public class CompanywiseDataAdapter extends BaseAdapter {

	ArrayList<MedicineSetGet> medicineList;
	MedicineSetGet currentMedicine;

	Context context;

	public CompanywiseDataAdapter(Context c) {
		context = c;
		medicineList = Temp.Med_list;
	}

	@Override
	public int getCount() {
		return medicineList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer, not the medicine; a caller needing the
		// entry must index medicineList.
		return position;

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// currentMedicine is a field reused by every call, and it holds the last row bound.
		currentMedicine = medicineList.get(position);

		// A new row is inflated only when there is none to recycle. Its views are found once and
		// stored in a ViewHolder tag, and recycled rows read them back.
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.medicine_data_row, null);

			holder.m_id = (TextView) convertView.findViewById(R.id.txt_medicine_id);
			holder.m_name = (TextView) convertView.findViewById(R.id.txt_medicine_name);
			holder.m_company = (TextView) convertView.findViewById(R.id.txt_medicine_company);
			holder.m_price = (TextView) convertView.findViewById(R.id.txt_medicine_price);

			holder.img = (ImageView) convertView.findViewById(R.id.img_type);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.m_id.setText(currentMedicine.Med_id);
		holder.m_name.setText(currentMedicine.Med_name);
		holder.m_company.setText(currentMedicine.Med_company);

		// The price view shows the packing text, and Med_price is not displayed in the row.
		holder.m_price.setText(currentMedicine.Med_Packing);

		// Tests run in order and the first match wins. contains is case-sensitive, so each
		// spelling needs its own entry. Example: "amp. KIT" matches KIT in this first test and
		// gets the tablet icon, not the injection one. "EAR DPS" misses "dps" and matches only
		// through its own entry.
		if ((currentMedicine.Med_form.contains("Tablet")) || (currentMedicine.Med_form.contains("KIT"))
				|| (currentMedicine.Med_form.contains("combikit"))) {
			holder.img.setImageResource(R.drawable.ic_tablet); // TABLET
		} else if ((currentMedicine.Med_form.contains("drop")) || (currentMedicine.Med_form.contains("drp"))
				|| (currentMedicine.Med_form.contains("dps")) || (currentMedicine.Med_form.contains("drops"))
				|| (currentMedicine.Med_form.contains("pad")) || (currentMedicine.Med_form.contains("EAR DPS"))) {
			holder.img.setImageResource(R.drawable.ic_drops); // DROPS
		} else if ((currentMedicine.Med_form.contains("vial")) || (currentMedicine.Med_form.contains("amp."))
				|| (currentMedicine.Med_form.contains("INJECT")) || (currentMedicine.Med_form.contains("VACCINE"))) {
			holder.img.setImageResource(R.drawable.ic_injection); // INJEC
		} else if (currentMedicine.Med_form.contains("jar")) {
			holder.img.setImageResource(R.drawable.ic_jar); // JAR
		} else if ((currentMedicine.Med_form.contains("POW")) || (currentMedicine.Med_form.contains("pouch"))
				|| (currentMedicine.Med_form.contains("sachet")) || (currentMedicine.Med_form.contains("sac"))) {
			holder.img.setImageResource(R.drawable.ic_powder); // POWDER

		} else if (currentMedicine.Med_form.contains("bar")) {
			holder.img.setImageResource(R.drawable.ic_soap); // SOAP

		} else if ((currentMedicine.Med_form.contains("SYP")) || (currentMedicine.Med_form.contains("liq"))
				|| (currentMedicine.Med_form.contains("syr")) || (currentMedicine.Med_form.contains("tonic"))
				|| (currentMedicine.Med_form.contains("susp")) || (currentMedicine.Med_form.contains("suspention"))
				|| (currentMedicine.Med_form.contains("exp")) || (currentMedicine.Med_form.contains("expt"))
				|| (currentMedicine.Med_form.contains("LIQUID")) || (currentMedicine.Med_form.contains("SUSP"))
				|| (currentMedicine.Med_form.contains("SYR"))) {
			holder.img.setImageResource(R.drawable.ic_syrup); // SYRUP
		} else if ((currentMedicine.Med_form.contains("GEL")) || (currentMedicine.Med_form.contains("crm"))
				|| (currentMedicine.Med_form.contains("oint")) || (currentMedicine.Med_form.contains("cream"))
				|| (currentMedicine.Med_form.contains("paste")) || (currentMedicine.Med_form.contains("CR GM"))) {
			holder.img.setImageResource(R.drawable.ic_tube); // TUBES
		} else if ((currentMedicine.Med_form.contains("CAP")) || (currentMedicine.Med_form.contains("ROTACAP"))
				|| (currentMedicine.Med_form.contains("CAPSULES")) || (currentMedicine.Med_form.contains("EASECAP"))) {
			holder.img.setImageResource(R.drawable.ic_capsule); // CAPSULE
		} else if ((currentMedicine.Med_form.contains("shampoo")) || (currentMedicine.Med_form.contains("oil"))
				|| (currentMedicine.Med_form.contains("CLEANSER")) || (currentMedicine.Med_form.contains("WASH"))
				|| (currentMedicine.Med_form.contains("LOT"))) {
			holder.img.setImageResource(R.drawable.ic_shampoo); // OIL
		} else if ((currentMedicine.Med_form.contains("SPRAY")) || (currentMedicine.Med_form.contains("INH"))) {
			holder.img.setImageResource(R.drawable.ic_spray); // SPRAY

		} else {
			// Forms that match none of the tests, including empty text, get the default icon.
			holder.img.setImageResource(R.drawable.ic_noicon); // DEFAULT
		}

		return convertView;
	}

	/**
	 * Holds the row's views so that a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView m_id;
		TextView m_name;
		TextView m_company;
		TextView m_price;
		ImageView img;

	}

}
