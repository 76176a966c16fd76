/*
 * Turns each tracking record into a row of member name, "lat, lng" coordinates, optional place
 * description, relative report time and location source label. The adapter reads the list it was
 * given directly, so the caller changes that list and then notifies the adapter.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallador.db.model.RombonganTracking;
import com.gallador.mobile.pandumudikpreview.R;
import com.gallador.mobile.pandumudikpreview.util.CustomDateUtils;

import java.util.ArrayList;

public class AdapterInfoRombongan extends BaseAdapter {
	
	Context context;
	ArrayList<RombonganTracking> rombonganTrackings;
	
	public AdapterInfoRombongan(ArrayList<RombonganTracking> rombonganTrackings, Context context) {
		this.context = context;
		this.rombonganTrackings = rombonganTrackings;
	}

	@Override
	public int getCount() {
		return rombonganTrackings.size();
	}

	@Override
	public RombonganTracking getItem(int position) {
		return rombonganTrackings.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater =
		        (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		// Each call inflates a fresh row, so hiding the description view for one record does not
		// carry over to the next.
		View row =
		        inflater.inflate( R.layout.list_info_rombongan, parent, false );

		//debug
		Log.d(null, "rombonganTRACKING di adapter info: " + rombonganTrackings.toString());
		
		TextView name = (TextView) row.findViewById(R.id.textViewNameInfoRombongan);
		TextView locationLatLng = (TextView) row.findViewById(R.id.textViewLocationInfoLatLngRombongan);
		TextView locationDesc = (TextView) row.findViewById(R.id.textViewLocationInfoDescRombongan);
		TextView time = (TextView) row.findViewById(R.id.textViewTimeInfoRombongan);
		TextView type = (TextView) row.findViewById(R.id.textViewNetworkTypeInfoRombongan);
		
		RombonganTracking rombonganTracking = rombonganTrackings.get(position);
		name.setText(rombonganTracking.getName());
		locationLatLng.setText(rombonganTracking.getLat() + ", " + rombonganTracking.getLng());
		// An absent or empty description removes its view entirely rather than leaving a blank
		// line.
		if (rombonganTracking.getLocationDescription() != null && !rombonganTracking.getLocationDescription().equals(""))
		{
			locationDesc.setText(rombonganTracking.getLocationDescription());
		}
		else
		{
			locationDesc.setVisibility(View.GONE);
		}
		// Tracking time is in seconds, and multiplying by 1000 gives milliseconds: "60" becomes
		// 60000. A value that does not parse as a long throws NumberFormatException out of
		// getView.
		time.setText(CustomDateUtils.getRelativeDate(Long.parseLong(rombonganTracking.getTrackingTime())*1000));
		// Provider "1" shows Network and "2" shows GPS; null or any other code leaves the label
		// empty.
		String networkType = "";
		if(rombonganTracking.getLocationProvider() != null) {
			switch(rombonganTracking.getLocationProvider()) {
			case "1":
				networkType = "Network";
				break;
			case "2":
				networkType = "GPS";
				break;
			}
		}
		
		type.setText(networkType);
		
		return row;
	}
	
	

}
