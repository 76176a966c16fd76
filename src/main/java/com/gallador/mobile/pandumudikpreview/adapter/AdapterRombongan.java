/*
 * Shows each group as a row of its name, member summary and member count, backed directly by the
 * list passed in. getTitle gives the name at an index for callers that need the label without
 * building a view.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallador.db.model.Rombongan;
import com.gallador.mobile.pandumudikpreview.R;

import java.util.ArrayList;

public class AdapterRombongan extends BaseAdapter {
	
	Context context;
	ArrayList<Rombongan> rombonganArrayList;
	
	public AdapterRombongan(ArrayList<Rombongan> rombonganArrayList, Context context) {
		this.context = context;
		this.rombonganArrayList = rombonganArrayList;
	}

	@Override
	public int getCount() {
		return rombonganArrayList.size();
	}

	@Override
	public Rombongan getItem(int position) {
		return rombonganArrayList.get(position);
	}
	
	/**
	 * Same bounds as getItem: i must lie in 0..getCount()-1, or the list throws
	 * IndexOutOfBoundsException.
	 */
	public String getTitle(int i) { 
        return rombonganArrayList.get(i).getRombonganName();
    }	

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater =
		        (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		View row =
		        inflater.inflate( R.layout.list_rombongan, parent, false );
		
		// Each call inflates a new row and fills all three fields from the group at that position.
		TextView textViewName = (TextView) row.findViewById(R.id.header_rombongan);
		TextView textViewDesc = (TextView) row.findViewById(R.id.desc_rombongan);
		TextView textViewMemberCount = (TextView) row.findViewById(R.id.count_rombongan);
		
		Rombongan rombongan = rombonganArrayList.get(position);
		textViewName.setText(rombongan.getRombonganName());
		textViewDesc.setText(rombongan.getMemberSummary());
		textViewMemberCount.setText(rombongan.getMemberCount());
		
		return row;
	}

}
