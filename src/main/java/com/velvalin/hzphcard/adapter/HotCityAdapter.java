/*
 * Binds a list of HotCity entries, each an id and a name, to grid cells. getView inflates
 * item_grid_view_hot_city only for a new cell and keeps its TextView in a ViewHolder set as the
 * view's tag. On every call it writes the name of the entry at that position; the id is carried
 * but never shown.
 */
package com.velvalin.hzphcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalin.hzphcard.R;

/**
 * Grid of city names, used for both the hot cities and the history cities.
 */
public class HotCityAdapter extends BaseAdapterEx<HotCityAdapter.HotCity> {

    private Context context;

    public HotCityAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // A recycled cell already holds its ViewHolder in its tag, so findViewById runs only when
        // a cell is first inflated.
        if (null == v) {
            v = LayoutInflater.from(context).inflate(R.layout.item_grid_view_hot_city, null);
            holder = new ViewHolder();
            holder.tv_city_name = (TextView) v.findViewById(R.id.tv_city_name);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        holder.tv_city_name.setText(items.get(position).name);
        return v;
    }

    public static class HotCity {
        private Integer id;
        private String name;

        public HotCity(Integer id, String name) {
            this.id = id;
            this.name = name;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }

    private class ViewHolder {
        TextView tv_city_name;
    }
}
