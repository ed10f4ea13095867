/*
 * Binds each member in the shared Temp.Member_list to a memberwise_row row showing a name and an
 * area line, reusing rows through a ViewHolder tag as the medicine adapter does. The name gets a
 * suffix by member type, and the area shows a dash when the value is missing.
 */
package com.hd.medpack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MemberDataAdapter extends BaseAdapter{

	Context context;
    ArrayList<MemberSetGet> memberList=Temp.Member_list;
    MemberSetGet currentMember=null; 
    
    static class ViewHolder{
    	TextView m_name,m_area;
    }
    
	public MemberDataAdapter(Context context)
	{
		this.context=context;
		
	}
	public View getView(int position,View convertView,ViewGroup parent)
	{
		currentMember=memberList.get(position);
		
		ViewHolder holder=null;
		
		if(convertView==null)
		{
			holder=new ViewHolder();
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView=inflater.inflate(R.layout.memberwise_row, null);
			holder.m_name=(TextView)convertView.findViewById(R.id.txt_member_name);
			holder.m_area=(TextView)convertView.findViewById(R.id.txt_member_area);
						
			convertView.setTag(holder);
		}
		else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		// Only the literal text "null" counts as missing and becomes "-"; an empty line is shown
		// as empty.
		if(currentMember.line.equals("null"))
		{
		holder.m_area.setText("-");
		}
		else
		{
			holder.m_area.setText(currentMember.line);
		}
		
		// Exact match on Type, so a name N of type "Retailer" shows as "N (R)", "Wholesaler" as "N
		// (W)" and "Both" as "N (B)"; any other type, the empty default included, shows N alone.
		if(currentMember.Type.equals("Retailer"))
		{
			holder.m_name.setText(currentMember.Name+" (R)");
		}
		else if(currentMember.Type.equals("Wholesaler"))
		{
			 holder.m_name.setText(currentMember.Name+" (W)");
		}
		else if(currentMember.Type.equals("Both"))
		{
			 holder.m_name.setText(currentMember.Name+" (B)");
		}
		else
		{
			holder.m_name.setText(currentMember.Name);
		}
		
		return convertView;
	}
    @Override
    public int getCount()
    {
    	return memberList.size();
    }
    
    @Override
    public Object getItem(int pos)
    {
    	return pos;
    }
    
    @Override
    public long getItemId(int pos)
    {
    	return pos;
    }
	
}
