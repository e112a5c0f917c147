/*
 * Binds hot-card CardInfo items into rows with an image, name, apply count, apply text, tag chips,
 * feature lines and an optional divider. getView follows the ViewHolder pattern: it rebinds only
 * when a different CardInfo object lands in the row and then remembers that object in the holder.
 * On rebind every field is overwritten or cleared, and tags and infos are rebuilt as child views,
 * so nothing from the previous item remains. The divider is on by default and can be turned off
 * per item only through the nine-argument constructor.
 */
package com.velvalin.hzphcard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.util.ImageLoadUtil;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.Serializable;
import java.util.List;

public class HotCardInfoAdapter extends BaseAdapterEx<HotCardInfoAdapter.CardInfo> {

    private Context context;

    public HotCardInfoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        if (null == v) {
            v = LayoutInflater.from(context).inflate(R.layout.item_list_view_hot_card_info, null);
            holder = new ViewHolder();
            holder.iv_card_img = (ImageView) v.findViewById(R.id.iv_card_img);
            holder.tv_card_name = (TextView) v.findViewById(R.id.tv_card_name);
            holder.fl_card_tags = (FlowLayout) v.findViewById(R.id.fl_card_tags);
            holder.ll_card_infos = (LinearLayout) v.findViewById(R.id.ll_card_infos);
            // Looked up as a plain View because only its visibility is changed.
            holder.v_seperate = v.findViewById(R.id.v_seperate);
            holder.tv_apply_num = (TextView) v.findViewById(R.id.tv_apply_num);
            holder.tv_apply_text = (TextView) v.findViewById(R.id.tv_apply_text);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        final CardInfo bean = items.get(position);
        // CardInfo does not override equals, so this compares identity. A fresh holder has a null
        // bean and always binds, while in-place edits to the bound object are not redrawn here.
        if (!bean.equals(holder.bean)) {
            // The icon string, this row's image view and the bg_btn_solid_gray drawable id are
            // handed to ImageLoadUtil on each rebind.
            ImageLoadUtil.loadImageSU(bean.icon, holder.iv_card_img, R.drawable.bg_btn_solid_gray);
            // 卡名
            holder.tv_card_name.setText(bean.cardName);
            // 申请条数
            if (!Strings.isNullOrEmpty(bean.cardApplyNum)) {
                holder.tv_apply_num.setText(bean.cardApplyNum);
            } else {
                // Cleared so a recycled row does not keep the previous card's count.
                holder.tv_apply_num.setText("");
            }
            // 申请文字
            if (!Strings.isNullOrEmpty(bean.applyText)) {
                holder.tv_apply_text.setText(bean.applyText);
            } else {
                // Cleared for the same reason, when this card has no apply text.
                holder.tv_apply_text.setText("");
            }
            // 流式标签
            // Clear first, because the row may be recycled. Otherwise the previous item's tags
            // would stay and the new ones would be appended after them.
            holder.fl_card_tags.removeAllViews();
            if (bean.tags != null && bean.tags.size() > 0) {
                for (final String tag : bean.tags) {
                    // One chip per tag string on every rebind, so two tags give two chips in list
                    // order.
                    LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.content_hot_card_tag, null);
                    TextView tv = (TextView) layout.findViewById(R.id.tv_card_tag);
                    tv.setText(tag);
                    holder.fl_card_tags.addView(layout);
                }
            }
            // 特点
            // Same clearing rule as the tags, applied to the feature lines.
            holder.ll_card_infos.removeAllViews();
            if (bean.infos != null && bean.infos.size() > 0) {
                for (final String info : bean.infos) {
                    // Feature lines use content_hot_card_info, one inflated line per string.
                    LinearLayout layout = (LinearLayout) View.inflate(context, R.layout.content_hot_card_info, null);
                    TextView tv = (TextView) layout.findViewById(R.id.tv_card_info);
                    tv.setText(info);
                    holder.ll_card_infos.addView(layout);
                }
            }
            // 分割线
            if (bean.showDividingLine) {
                // Both branches set visibility because a recycled row may carry the other state.
                // GONE also removes the divider's space.
                holder.v_seperate.setVisibility(View.VISIBLE);
            } else {
                holder.v_seperate.setVisibility(View.GONE);
            }
            holder.bean = bean;
        }
        return v;
    }

    public static class CardInfo implements Serializable {
        private Integer id;
        private String icon;
        private String cardName;
        private String cardUrl;
        private String cardApplyNum;
        /**
         * Shown in tv_apply_text; null or empty shows blank.
         */
        private String applyText;
        private List<String> infos;
        private List<String> tags;
        /**
         * Defaults to true, so the no-argument and eight-argument constructors show the divider.
         * No setter exists, so only the nine-argument constructor can turn it off.
         */
        private boolean showDividingLine = true;

        public CardInfo() {

        }

        /**
         * tags come before infos in the parameters, and showDividingLine keeps its default of
         * true.
         */
        public CardInfo(Integer id, String icon, String cardName, String cardUrl, String cardApplyNum, String applyText, List<String> tags, List<String> infos) {
            this.id = id;
            this.icon = icon;
            this.cardApplyNum = cardApplyNum;
            this.cardName = cardName;
            this.applyText = applyText;
            this.cardUrl = cardUrl;
            this.tags = tags;
            this.infos = infos;
        }

        public CardInfo(Integer id, String icon, String cardName, String cardUrl, String cardApplyNum, String applyText, List<String> tags, List<String> infos, boolean showDividingLine) {
            this.id = id;
            this.cardApplyNum = cardApplyNum;
            this.showDividingLine = showDividingLine;
            this.applyText = applyText;
            this.icon = icon;
            this.cardName = cardName;
            this.cardUrl = cardUrl;
            this.tags = tags;
            this.infos = infos;
        }

        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getCardUrl() {
            return cardUrl;
        }

        public void setCardUrl(String cardUrl) {
            this.cardUrl = cardUrl;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getCardName() {
            return cardName;
        }

        public void setCardName(String cardName) {
            this.cardName = cardName;
        }

        public List<String> getTags() {
            return tags;
        }

        public void setTags(List<String> tags) {
            this.tags = tags;
        }

        public List<String> getInfos() {
            return infos;
        }

        public void setInfos(List<String> infos) {
            this.infos = infos;
        }

        public String getApplyText() {
            return applyText;
        }

        public void setApplyText(String applyText) {
            this.applyText = applyText;
        }

        /**
         * Leaves out id, cardApplyNum, applyText and showDividingLine.
         */
        @Override
        public String toString() {
            return "CardInfo{" +
                    "icon='" + icon + '\'' +
                    ", cardName='" + cardName + '\'' +
                    ", cardUrl='" + cardUrl + '\'' +
                    ", tags=" + tags +
                    ", infos=" + infos +
                    '}';
        }

    }

    /**
     * Caches the row's views plus the CardInfo last bound, which getView compares before
     * rebinding.
     */
    private class ViewHolder {
        CardInfo bean;
        // 卡片简略信息
        ImageView iv_card_img;
        TextView tv_card_name;
        FlowLayout fl_card_tags;
        LinearLayout ll_card_infos;
        View v_seperate;
        // 申请条数
        TextView tv_apply_num;
        TextView tv_apply_text;

    }
}
