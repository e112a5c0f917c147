package com.velvalin.hzphcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.db.CityInfo;

/**
 * Search results: cached cities from the database, one name per row, without letter headers.
 */
public class DbCityInfoAdapter extends BaseAdapterEx<CityInfo> {

    private Context context;

    public DbCityInfoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Same row as the full city list; its letter header stays hidden here.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_list_view_city, null);
            holder = new ViewHolder();
            holder.tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
            convertView.findViewById(R.id.tv_sort_key).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_city_name.setText(items.get(position).getCityName());
        return convertView;
    }

    private class ViewHolder {
        TextView tv_city_name;
    }
}
