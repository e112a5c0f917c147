/*
 * Binds each preferential entry to a row with an image, a name, a distance and a nested list of
 * sub-offers, plus an arrow that folds the nested list to three entries or unfolds it to show all
 * of them. getView inflates a row once and stores its views and a PreferentialInfoContentAdapter
 * in a ViewHolder kept as the row's tag, so recycled rows reuse them. The nested adapter is filled
 * from the bean's infos. The bean's unfold flag holds the fold state, so a row scrolled away and
 * back keeps it. Clicks on the arrow rewrite the nested list and flip that flag.
 */
package com.velvalin.hzphcard.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvalin.acommon.util.ViewUtils;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.common.util.ImageLoadUtil;
import com.velvalin.hzphcard.common.view.RoundImageView;

import java.io.Serializable;
import java.util.List;

/**
 * Rows come from the inherited items list; this class adds only the binding of each row.
 */
public class PreferentialInfoAdapter extends BaseAdapterEx<PreferentialInfoAdapter.PreferentialInfo> {

    private final static String TAG = "PreferentialInfoAdapter";

    /**
     * Used to inflate rows, build each row's nested adapter and resolve the distance colors.
     */
    private Context context;

    public PreferentialInfoAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // holder is final because the arrow's click listener below captures it, along with bean.
        final ViewHolder holder;
        if (convertView == null) {
            // With a null root, the layout_ attributes on the layout's root view are not applied.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_list_view_preferential_info, null);
            holder = new ViewHolder();
            holder.iv_preferential_img = (RoundImageView) convertView.findViewById(R.id.iv_preferential_img);
            holder.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
            holder.tv_preferential_name = (TextView) convertView.findViewById(R.id.tv_preferential_name);
            holder.lv_preferential_infos = (ListView) convertView.findViewById(R.id.lv_preferential_infos);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
            // Each row gets its own nested adapter, created once and reused for every bean that
            // row shows later.
            holder.adapter = new PreferentialInfoContentAdapter(context);
            holder.lv_preferential_infos.setAdapter(holder.adapter);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PreferentialInfo bean = items.get(position);
        // PreferentialInfo does not override equals, so this checks identity. The whole bind is
        // skipped only when this row already shows this very object, which saves reloading the
        // image and refilling the nested list on repeated getView calls.
        if (!bean.equals(holder.bean)) {
            ImageLoadUtil.loadImageSU(bean.preferentialImg, holder.iv_preferential_img, R.mipmap.icon_img_no_found);
            holder.tv_preferential_name.setText(bean.preferentialName);
            // A distanceType of 1 gives 15dp black text; any other value, or none, gives 12dp gray
            // text.
            if (bean.distanceType != null && bean.distanceType == 1) {//突出显示距离
                holder.tv_distance.setText(bean.distance);
                holder.tv_distance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                holder.tv_distance.setTextColor(ContextCompat.getColor(context, R.color.blackA));
            } else {
                holder.tv_distance.setText(bean.distance);
                holder.tv_distance.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
                holder.tv_distance.setTextColor(ContextCompat.getColor(context, R.color.grayA));
            }
            // The arrow points up while unfolded and down while folded.
            if (!bean.unfold) {
                holder.iv_arrow.setImageResource(R.mipmap.icon_bottom_arrow);
            } else {
                holder.iv_arrow.setImageResource(R.mipmap.icon_top_arrow);
            }
            // The listener is set again on each full bind so that it acts on the current bean and
            // holder. A click acts on the state before it: an unfolded bean is cut back to its
            // first three infos and marked folded, and a folded one gets all its infos and is
            // marked unfolded. With five infos unfolded, one click leaves entries one to three and
            // turns the arrow down.
            holder.iv_arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e(TAG, "onClick");
                    holder.adapter.clear();
                    if (bean.unfold) {
                        // Counts the entries added; the check comes before each add, so the loop
                        // stops once three are in.
                        int showListSizeTag = 0;
                        for (PreferentialInfo.Info info : bean.infos) {
                            if (showListSizeTag == 3)
                                break;
                            ++showListSizeTag;
                            holder.adapter.addItem(new PreferentialInfoContentAdapter.PreferentialInfoContent(
                                    info.getBank(), info.getContent()));
                        }
                        holder.iv_arrow.setImageResource(R.mipmap.icon_bottom_arrow);
                        bean.setUnfold(false);
                    } else {
                        for (PreferentialInfo.Info info : bean.infos) {
                            holder.adapter.addItem(new PreferentialInfoContentAdapter.PreferentialInfoContent(
                                    info.getBank(), info.getContent()));
                        }
                        holder.iv_arrow.setImageResource(R.mipmap.icon_top_arrow);
                        bean.setUnfold(true);
                    }
                    // After the nested contents change, the nested ListView goes to the height
                    // helper, then both the nested adapter and this adapter are notified.
                    ViewUtils.setListViewHeightBasedOnChildren(holder.lv_preferential_infos);
                    holder.adapter.notifyDataSetChanged();
                    notifyDataSetChanged();
                }
            });
            // The list is cleared before refilling because the holder's adapter may still hold
            // entries of the bean this view showed before. A full bind fills three entries, or all
            // of them when the bean is unfolded. For example, five infos show three entries and the
            // arrow, while two infos show both entries and no arrow.
            holder.adapter.clear();
            if (bean.infos != null) {
                // Only more than three infos can be folded, so only then is the arrow shown. With
                // exactly three, folding would change nothing and the arrow stays hidden.
                if (bean.infos.size() > 3) {
                    int showListSizeTag = 0;
                    for (PreferentialInfo.Info info : bean.infos) {
                        // Folded beans stop after three entries; unfolded beans never break and
                        // add every info.
                        if (showListSizeTag == 3 && !bean.unfold)
                            break;
                        ++showListSizeTag;
                        holder.adapter.addItem(new PreferentialInfoContentAdapter.PreferentialInfoContent(
                                info.getBank(), info.getContent()));
                    }
                    holder.iv_arrow.setVisibility(View.VISIBLE);
                } else {
                    for (PreferentialInfo.Info info : bean.infos) {
                        holder.adapter.addItem(new PreferentialInfoContentAdapter.PreferentialInfoContent(
                                info.getBank(), info.getContent()));
                    }
                    holder.iv_arrow.setVisibility(View.GONE);
                }
            } else {
                // A null infos list leaves the nested list empty, since it was cleared above, and
                // hides the arrow.
                holder.iv_arrow.setVisibility(View.GONE);
            }
            ViewUtils.setListViewHeightBasedOnChildren(holder.lv_preferential_infos);
            holder.adapter.notifyDataSetChanged();
            // Recorded last, so the identity check above skips later binds of this same bean on
            // this row.
            holder.bean = bean;
        }
        return convertView;
    }

    /**
     * Row views cached as the convertView tag, plus the bean last bound, which the identity check
     * compares against.
     */
    private class ViewHolder {
        RoundImageView iv_preferential_img;
        ImageView iv_arrow;
        TextView tv_preferential_name;
        TextView tv_distance;
        ListView lv_preferential_infos;
        PreferentialInfoContentAdapter adapter;
        PreferentialInfo bean;
    }

    /**
     * Serializable data for one row. unfold is the only field the adapter writes, and both
     * constructors leave it false, so every row starts folded.
     */
    public static class PreferentialInfo implements Serializable {
        private Integer id;
        private Integer brandId;//品牌ID
        private String preferentialImg;// 优惠图标
        private String preferentialName;// 优惠名称
        private String distance;//距离
        private Integer distanceType;//距离的显示方式：1突出显示
        /**
         * May be null; the bind then shows no sub-offers and hides the arrow.
         */
        private List<Info> infos;//子优惠
        private boolean unfold;//是否展开

        public PreferentialInfo() {
            super();
        }

        public PreferentialInfo(Integer id, Integer brandId, String preferentialImg,
                                String preferentialName, String distance, Integer distanceType, List<Info> infos) {
            super();
            this.id = id;
            this.brandId = brandId;
            this.preferentialImg = preferentialImg;
            this.preferentialName = preferentialName;
            this.distance = distance;
            this.distanceType = distanceType;
            this.infos = infos;
            this.unfold = false;
        }


        public Integer getId() {
            return id;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public String getPreferentialImg() {
            return preferentialImg;
        }

        public void setPreferentialImg(String preferentialImg) {
            this.preferentialImg = preferentialImg;
        }

        public String getPreferentialName() {
            return preferentialName;
        }

        public void setPreferentialName(String preferentialName) {
            this.preferentialName = preferentialName;
        }

        public List<Info> getInfos() {
            return infos;
        }

        public void setInfos(List<Info> infos) {
            this.infos = infos;
        }

        public boolean isUnfold() {
            return unfold;
        }

        public void setUnfold(boolean unfold) {
            this.unfold = unfold;
        }

        public String getDistance() {
            return distance;
        }

        public void setDistance(String distance) {
            this.distance = distance;
        }

        public Integer getDistanceType() {
            return distanceType;
        }

        public void setDistanceType(Integer distanceType) {
            this.distanceType = distanceType;
        }

        public Integer getBrandId() {
            return brandId;
        }

        public void setBrandId(Integer brandId) {
            this.brandId = brandId;
        }

        /**
         * One sub-offer, its bank and its details, copied into a PreferentialInfoContent for the
         * nested list.
         */
        public static class Info {
            /**
             * 发行银行
             */
            private String bank;
            /**
             * 详细信息
             */
            private String content;

            public Info() {
                super();
            }

            public Info(String bank, String content) {
                super();
                this.bank = bank;
                this.content = content;
            }

            public String getBank() {
                return bank;
            }

            public void setBank(String bank) {
                this.bank = bank;
            }

            public String getContent() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

    }

}
