/*
 * Shows cities in an alphabetic list where the first row of each first-letter group carries a
 * letter header. It implements SectionIndexer so an index can jump to a group. Sections are
 * letters as int values: getSectionForPosition maps a row to its upper-cased first letter, and
 * getPositionForSection scans for the first row with that letter. getView combines the two to
 * decide whether a row starts a group, so the list must already be grouped by first letter.
 */
package com.velvalin.hzphcard.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velvalin.hzphcard.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class CityInfoAdapter extends BaseAdapter implements SectionIndexer { // 城市列表适配器
    private static final String TAG = "CityInfoAdapter";
    private List<CityInfo> cityInfos;      // 城市数据
    private Map<String, Integer> marks; // 首字母对应的集合

    public CityInfoAdapter(List<CityInfo> list) {
        if (list == null) {
            // A null list becomes an empty one, so getCount returns 0 instead of throwing.
            cityInfos = Collections.emptyList();
        } else {
            cityInfos = list;
        }
    }

    /**
     * 更新城市列表.<br/>
     */
    public void updateCityList(List<CityInfo> cityInfoList) {
        // Stored as given, without the constructor's null replacement, and then the list view is
        // told to redraw.
        cityInfos = cityInfoList;
        notifyDataSetChanged();
    }

    /**
     * 根据字母获取postion.<br/>
     * 例如：根据A，获得相对应的item位置索引<br/>
     * 是getSectionForPosition(int position)的反向方法
     */
    @Override
    public int getPositionForSection(int section) {
        // A linear scan that returns the first match, and getView calls it once per row. For
        // example, with letters "A", "A", "b" and section 'B' (66) it returns 2; a letter not in
        // the list gives -1.
        for (int i = 0; i < this.getCount(); i++) {
            String sortStr = cityInfos.get(i).getFirstLetter();
            // Every item needs a non-empty firstLetter, since null or "" throws here; the
            // two-argument constructor leaves it null.
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 根据ListView当前位置获取当前位置分类的首字母的Char ascill值
     */
    @Override
    public int getSectionForPosition(int position) {
        // Upper-cased like the scan in getPositionForSection, so "b" gives 'B' (66) and matches.
        return cityInfos.get(position).getFirstLetter().toUpperCase().charAt(0);
    }

    @Override
    public int getCount() {
        return cityInfos.size();
    }

    @Override
    public Object getItem(int position) {
        // On an empty list this returns null instead of throwing.
        if (cityInfos != null && cityInfos.size() > 0) {
            return cityInfos.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }

    @Override
    public Object[] getSections() {
        // No section objects are supplied; only the position and section mapping is implemented.
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_view_city, null);
            holder = new ViewHolder();
            holder.tv_sort_key = (TextView) convertView.findViewById(R.id.tv_sort_key);
            holder.ll_city_name = (LinearLayout) convertView.findViewById(R.id.ll_city_name);
            holder.tv_city_name = (TextView) convertView.findViewById(R.id.tv_city_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CityInfo cityInfo = cityInfos.get(position);
        // A row shows the letter only when it is the first row of its section. With letters "A",
        // "A", "B", rows 0 and 2 show headers, and row 1 hides it with GONE so it takes no space.
        int section = getSectionForPosition(position);
        int index = getPositionForSection(section);
        if (position == index) {
            // 分组的第一项显示首字母
            holder.tv_sort_key.setVisibility(View.VISIBLE);
            // Shows firstLetter as stored, not upper-cased, although matching uses the upper-case
            // form.
            holder.tv_sort_key.setText(cityInfo.getFirstLetter());
        } else {
            // 不显示
            holder.tv_sort_key.setVisibility(View.GONE);
        }
        holder.tv_city_name.setText(cityInfo.name);
        return convertView;
    }

    private class ViewHolder {
        LinearLayout ll_city_name;
        TextView tv_city_name;
        TextView tv_sort_key;
    }

    public static class CityInfo implements Serializable {
        private Integer id;
        private String name;        // 城市名字
        private String firstLetter; // 拼音简写

        public CityInfo() {

        }

        public CityInfo(Integer id, String name) {
            this.id = id;
            this.name = name;
        }

        public CityInfo(Integer id, String name, String firstLetter) {
            this.id = id;
            this.name = name;
            this.firstLetter = firstLetter;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFirstLetter() {
            return firstLetter;
        }

        public void setFirstLetter(String firstLetter) {
            this.firstLetter = firstLetter;
        }

        @Override
        public String toString() {
            return "CityInfo{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", firstLetter='" + firstLetter + '\'' +
                    '}';
        }
    }
}
