/*
 * Binds each entry of the shared medicine list Temp.Med_list to a medicine_data_row row of a list
 * view. getView reads the entry at the given position, fills four text views and picks a form icon
 * by exact string match on Med_form, while getCount sizes the list from the same captured list.
 * Rows are recycled through a ViewHolder stored as the view tag, so child lookups happen only when
 * a row is first inflated.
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

public class MedicineDataAdapter extends BaseAdapter{

	Context context;
    /**
     * Captures the list reference once, when the adapter is built. If Temp.Med_list is later
     * pointed at a new list, this adapter keeps the old one, but changes made inside the same list
     * object are seen by later getView and getCount calls.
     */
    ArrayList<MedicineSetGet> medicineList=Temp.Med_list;
    /**
     * Overwritten on every getView call; it only holds the entry of the row being built at that
     * moment.
     */
    MedicineSetGet currentMedicine=null; 
    
    /**
     * Caches the five child views of one row so a recycled row skips findViewById.
     */
    static class ViewHolder{
    	TextView m_id,m_name,m_company,m_price;
    	ImageView img;
    }
    
	public MedicineDataAdapter(Context context)
	{
		this.context=context;
		
	}
	public View getView(int position,View convertView,ViewGroup parent)
	{
		// position must be below getCount(); ArrayList.get throws IndexOutOfBoundsException
		// otherwise.
		currentMedicine=medicineList.get(position);
		
		ViewHolder holder=null;
		
		// A null convertView means no row is free for reuse, so one is inflated and its holder
		// attached with setTag. A reused row must have been built in this branch, because its
		// holder is read back with getTag.
		if(convertView==null)
		{
			holder=new ViewHolder();
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.medicine_data_row, null);
			holder.m_id=(TextView)convertView.findViewById(R.id.txt_medicine_id);
			holder.m_name=(TextView)convertView.findViewById(R.id.txt_medicine_name);
			holder.m_company=(TextView)convertView.findViewById(R.id.txt_medicine_company );
			holder.m_price=(TextView)convertView.findViewById(R.id.txt_medicine_price);
			holder.img=(ImageView)convertView.findViewById(R.id.img_type);
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.m_id.setText(currentMedicine.Med_id);
		holder.m_name.setText(currentMedicine.Med_name);
		holder.m_company.setText(currentMedicine.Med_company);
		holder.m_price.setText(currentMedicine.Med_Packing);
                
                // Matching is exact and case-sensitive: "Eye Drop" gives ic_drop, while "eye drop"
                // or the default empty string fall through to ic_noicon. Every branch, the
                // fallback included, sets an image, so a recycled row never keeps the icon of the
                // entry it showed before. A null Med_form would throw NullPointerException here.
                if(currentMedicine.Med_form.equals("Aerosol"))
                    holder.img.setImageResource(R.drawable.ic_aerosol);
                else if(currentMedicine.Med_form.equals("Bar"))
                    holder.img.setImageResource(R.drawable.ic_bar);
                else if(currentMedicine.Med_form.equals("Capsule") || currentMedicine.Med_form.equals("Inhalation Powder Capsule"))
                    holder.img.setImageResource(R.drawable.ic_capsule);
                else if(currentMedicine.Med_form.equals("Cream"))
                    holder.img.setImageResource(R.drawable.ic_cream);
                else if(currentMedicine.Med_form.equals("Drop")|| currentMedicine.Med_form.equals("Ear Drop") || currentMedicine.Med_form.equals("Eye Drop"))
                    holder.img.setImageResource(R.drawable.ic_drop);
                else if(currentMedicine.Med_form.equals("Device") || currentMedicine.Med_form.equals("Kit"))
                    holder.img.setImageResource(R.drawable.ic_device);
                else if(currentMedicine.Med_form.equals("EA"))
                    holder.img.setImageResource(R.drawable.ic_ea);
                else if(currentMedicine.Med_form.equals("Injection") || currentMedicine.Med_form.equals("Suspension for Injection"))
                    holder.img.setImageResource(R.drawable.ic_injection);
                else if(currentMedicine.Med_form.equals("Jar"))
                    holder.img.setImageResource(R.drawable.ic_jar);
                else if(currentMedicine.Med_form.equals("Patch"))
                    holder.img.setImageResource(R.drawable.ic_patch);
                else if(currentMedicine.Med_form.equals("Dusting powder") || currentMedicine.Med_form.equals("Powder") || currentMedicine.Med_form.equals("Powder for oral suspension") || currentMedicine.Med_form.equals("Powder for Injection"))
                    holder.img.setImageResource(R.drawable.ic_powder);
                else if(currentMedicine.Med_form.equals("Respule"))
                    holder.img.setImageResource(R.drawable.ic_respule);
                else if(currentMedicine.Med_form.equals("Shampoo"))
                    holder.img.setImageResource(R.drawable.ic_shampoo);
                else if(currentMedicine.Med_form.equals("Soap"))
                    holder.img.setImageResource(R.drawable.ic_soap);
                else if(currentMedicine.Med_form.equals("Solution")|| currentMedicine.Med_form.equals("Oral Solution") || currentMedicine.Med_form.equals("Inhalation Solution") || currentMedicine.Med_form.equals("Granules for oral solution"))
                    holder.img.setImageResource(R.drawable.ic_solution);
                else if(currentMedicine.Med_form.equals("Suppository"))
                    holder.img.setImageResource(R.drawable.ic_suppository);
                else if(currentMedicine.Med_form.equals("Syrup"))
                    holder.img.setImageResource(R.drawable.ic_syrup);
                else if(currentMedicine.Med_form.equals("Tablet"))
                    holder.img.setImageResource(R.drawable.ic_tablet);
                else if(currentMedicine.Med_form.equals("Toothpaste"))
                    holder.img.setImageResource(R.drawable.ic_tube);
                else if(currentMedicine.Med_form.equals("Nasal Spray") || currentMedicine.Med_form.equals("Spray"))
                    holder.img.setImageResource(R.drawable.ic_spray);
                else
                    holder.img.setImageResource(R.drawable.ic_noicon);
                
                              
                
		return convertView;
	}
    @Override
    public int getCount()
    {
    	return medicineList.size();
    }
    
    @Override
    public Object getItem(int pos)
    {
    	// Returns the position itself, boxed as an Integer, not the MedicineSetGet at that
    	// position; getItemId likewise returns the position as the id.
    	return pos;
    }
    
    @Override
    public long getItemId(int pos)
    {
    	return pos;
    }
	
}
