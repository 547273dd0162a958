/*
 * Backs a spinner-style list with rows from a JSONArray, each showing a name and an icon picked by
 * the object's integer "type". Types 1 and 3 show "nest_name" with a location icon, and type 0
 * shows "name" with a trending icon. When an object has no readable "type", EXTERNAL_TYPE from the
 * three-argument constructor is used instead; the two-argument constructor leaves it at 0, the
 * channel type.
 */
package com.melterio.app.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melterio.app.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONAdapter extends BaseAdapter {

    JSONArray data;
    private final LayoutInflater inflater;
    Context context;
    public int TYPE_CHANNEL = 0;
    public int TYPE_PERCH = 1;
    public int TYPE_PLACE_SUGGEST = 3;
    /**
     * Fallback type for objects lacking "type"; 0 unless set by the constructor.
     */
    public int EXTERNAL_TYPE;

    public JSONAdapter(Context context, JSONArray data){

        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(this.context);
    }

    public JSONAdapter(Context context, JSONArray data, int TYPE){

        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(this.context);
        this.EXTERNAL_TYPE = TYPE;
    }

    @Override
    public int getCount() {
        return data.length();
    }

    @Override
    public JSONObject getItem(int position) {

        // Stays null when the index is outside the array or the entry is not a JSON object.
        JSONObject jsonObject = null;
        try {
            jsonObject = data.getJSONObject(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;

    }

    @Override
    public long getItemId(int position) {
        // The row index doubles as its id.
        return position;
    }

    @Override
    public boolean isEmpty() {
        return this.data == null || this.data.length() == 0;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        int type;

        // Inflates and caches the child views only for new rows; recycled rows reuse the holder
        // stored in the tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.list_item_discover_spinner, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nestName = (TextView) convertView.findViewById(android.R.id.text1);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon_discover_spinner_list_item);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            type = getItem(position).getInt("type");
        } catch (JSONException e) {
            e.printStackTrace();
            type = EXTERNAL_TYPE;
        }
        // A missing "nest_name" or "name" is caught here and leaves the row's earlier text and
        // icon in place.
        try {
            if (type == TYPE_PERCH || type == TYPE_PLACE_SUGGEST){
                viewHolder.nestName.setText(getItem(position).getString("nest_name"));
                viewHolder.icon.setImageResource(R.drawable.ic_location_on_black_24dp);
            } else if (type == TYPE_CHANNEL){
                viewHolder.nestName.setText(getItem(position).getString("name"));
                viewHolder.icon.setImageResource(R.drawable.ic_trending_up_black_24dp);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    private class ViewHolder{
        TextView nestName;
        ImageView icon;
    }
}
