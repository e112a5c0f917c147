/*
 * Binds Topic entries to grid cells that show an image loaded from imgUrl above the topic name.
 * getView reuses cells through a ViewHolder kept in the view's tag. The holder also remembers the
 * Topic it last showed, so a cell asked to show the same object again skips both the image load
 * and the text update.
 */
package com.velvalin.hzphcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.util.ImageLoadUtil;

/**
 * Grid of card topics: an image above the topic name.
 */
public class TopicAdapter extends BaseAdapterEx<TopicAdapter.Topic> {

    private Context context;

    public TopicAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_view_topic, null);
            holder = new ViewHolder();
            holder.iv_topic_img = (ImageView) convertView.findViewById(R.id.iv_topic_img);
            holder.tv_topic_name = (TextView) convertView.findViewById(R.id.tv_topic_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Topic bean = items.get(position);
        // Identity check, as in the other adapters: the same object is not bound twice.
        if (!bean.equals(holder.bean)) {
            // The placeholder drawable shows while the image loads, and stays when the address is
            // empty or the load fails.
            ImageLoadUtil.loadImageSU(bean.imgUrl, holder.iv_topic_img, R.drawable.bg_btn_solid_gray);
            holder.tv_topic_name.setText(bean.name);
            // Stored only after binding, so the next call with this same object is skipped, while
            // a different Topic object is bound again even if its fields are equal.
            holder.bean = bean;
        }
        return convertView;
    }

    private class ViewHolder {
        Topic bean;
        ImageView iv_topic_img;
        TextView tv_topic_name;
    }

    public static class Topic {
        private Integer id;
        private String name;
        private String imgUrl;
        // Opened directly when the shop feature is on.
        private String collect_apply_url;

        /**
         * A topic without a collect-apply address; getCollect_apply_url then returns null.
         */
        public Topic(Integer id, String name, String imgUrl) {
            this(id, name, imgUrl, null);
        }

        public Topic(Integer id, String name, String imgUrl, String collect_apply_url) {
            this.id = id;
            this.name = name;
            this.imgUrl = imgUrl;
            this.collect_apply_url = collect_apply_url;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCollect_apply_url() {
            return collect_apply_url;
        }
    }
}
