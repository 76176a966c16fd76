/*
 * Lists emergency contact entries read from a bundled JSON asset. The constructor calls
 * refreshData, which reads nomor_penting.json through loadJSONFromAsset. Each element of the
 * "datas" array becomes an Info holding a title, a number and a drawable resource id, and
 * observers are notified afterwards. getView reuses rows through an InformationHolder stored as
 * the view tag and fills them in mapDataToView.
 */
package com.gallador.mobile.pandumudikpreview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallador.mobile.pandumudikpreview.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoPentingAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<Info> listInfo = new ArrayList<Info>();

    public InfoPentingAdapter(Context mContext) {
        super();
        // mContext must be set before refreshData runs, because reading the asset goes through it.
        this.mContext = mContext;
        refreshData();
    }

    /**
     * Parsed entries are appended to whatever listInfo already holds, and nothing is cleared
     * first. A JSONException stops the loop at the failing element; entries added before it stay
     * in the list, and observers are still notified.
     */
    public void refreshData() {

        try {
            JSONObject FeedObject = new JSONObject(loadJSONFromAsset());
            JSONArray arrayResult = FeedObject.getJSONArray("datas");

            for (int i = 0; i < arrayResult.length(); i++) {
                JSONObject obj_data = arrayResult.getJSONObject(i);

                Info information = new Info();
                // Each element needs the string fields nama, nomor and icon; if any is missing,
                // getString throws and parsing ends at that element.
                information.title = obj_data.getString("nama");
                information.no = obj_data.getString("nomor");
                information.setIcon(obj_data.getString("icon"));

                listInfo.add(information);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listInfo.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the entry's number string rather than the Info object, so a caller gets the same
        // value the row shows after "Nomor : ".
        return listInfo.get(position).no;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        InformationHolder holder = null;

        // A new row is inflated and its three views are cached in a holder only when no recycled
        // view is passed in; a recycled row gets its holder back from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).
                    inflate(R.layout.adapter_info_penting, null, false);

            holder = new InformationHolder();
            holder.infoImageIV = (ImageView) convertView.findViewById(R.id.imageview_info_penting);
            holder.infoTitleTV = (TextView) convertView.findViewById(R.id.textview_title_info_penting);
            holder.infoNomorTV = (TextView) convertView.findViewById(R.id.textview_number_info_penting);

            convertView.setTag(holder);

        } else {
            holder = (InformationHolder) convertView.getTag();
        }

        mapDataToView(holder, position);

        return convertView;
    }

    private void mapDataToView(InformationHolder holder, int position) {

        Info info = listInfo.get(position);

        // info.icon is the drawable id that Info.setIcon chose from the JSON icon name.
        holder.infoImageIV.setImageDrawable(mContext.getResources().getDrawable(info.icon));
        holder.infoTitleTV.setText(info.title);
        holder.infoNomorTV.setText("Nomor : " + info.no);

    }

    private class InformationHolder {

        private TextView infoTitleTV;
        private ImageView infoImageIV;
        private TextView infoNomorTV;
    }

    /**
     * Sizes the buffer from available(), fills it with a single read and decodes the bytes as
     * UTF-8. On an IOException it prints the trace and returns null.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {

            InputStream is = mContext.getAssets().open("nomor_penting.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }


    private class Info {

        String title;
        String no;
        int icon;

        /**
         * Maps the JSON icon name to a drawable id by exact, case-sensitive match. Any other name,
         * such as "Polisi", falls back to image_not_available.
         */
        void setIcon(String drawable) {

            switch (drawable) {
                case "polisi" :
                    this.icon = R.drawable.polri;
                    break;
                case "ambulan" :
                    this.icon = R.drawable.ambulan;
                    break;
                case "pemadam" :
                    this.icon = R.drawable.damkar;
                    break;
                case "sar" :
                    this.icon = R.drawable.basarnas;
                    break;
                case "bencana" :
                    this.icon = R.drawable.bnpb;
                    break;
                default:
                    this.icon = R.drawable.image_not_available;
                    break;
            }

        }
    }


}
