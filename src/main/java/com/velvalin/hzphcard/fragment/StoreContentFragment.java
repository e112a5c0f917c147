/*
 * Fills a card-detail view from one activity object and its shop list: discount names become tags
 * in a flow layout, the first shop supplies address, distance, phone and map link, and the
 * activity's HTML content is shown with remote images. newInstance stores the activity, the shop
 * list and a space flag in the arguments, and init reads them back into fields. initView binds the
 * views and sets the title, and lazyLoad runs reload, which fills in the rest. URLImageGetter and
 * URLDrawable let the HTML text show an empty placeholder at once and swap in each bitmap once it
 * has loaded.
 */
package com.velvalin.hzphcard.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalin.acommon.guava.Strings;
import com.velvalin.hzphcard.R;
import com.velvalin.hzphcard.activity.DiscountStoreActivity;
import com.velvalin.hzphcard.activity.MapLocationActivity;
import com.velvalin.hzphcard.common.LazyLoadFragment;
import com.velvalin.hzphcard.common.util.DataHolder;
import com.velvalin.hzphcard.common.view.BaseTagHandler;
import com.velvalin.webservice.response.ShopActDetailInfo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zhy.view.flowlayout.FlowLayout;

import java.io.Serializable;
import java.util.List;

/**
 * Shows one activity's details and its first shop. Build it only through newInstance, because
 * initView and reload dereference act, which comes from the arguments newInstance sets.
 */
public class StoreContentFragment extends LazyLoadFragment {

    private static final String TAG = "StoreContentFragment";

    private View v_space;

    private TextView tv_distance;

    private TextView tv_title;

    private FlowLayout fl_tags;

    private TextView tv_time;

    private TextView tv_address;

    private RelativeLayout rl_location;

    private RelativeLayout rl_other;

    private ImageView iv_call_phone;

    private TextView tv_event_details;

    private ImageView iv_arrow;
    /**
     * 活动对象
     */
    private ShopActDetailInfo.Act act;

    /**
     * 门店的集合
     */
    private List<ShopActDetailInfo.Shop> shops;

    /**
     * Shows v_space when true and hides it when false; reload applies it only inside its non-empty
     * shops branch.
     */
    private boolean showSpace;

    @Override
    protected void init() {
        // getSerializable gives null for an absent key and getBoolean gives false; the cast of the
        // shop list is unchecked.
        act = (ShopActDetailInfo.Act) getArguments().getSerializable("MARK_ACT");
        shops = (List<ShopActDetailInfo.Shop>) getArguments().getSerializable("MARK_SHOPS");
        showSpace = getArguments().getBoolean("MARK_SHOW_SPACE");
    }

    @Override
    protected void initView() {
        // act must already be in the arguments from newInstance, or this line throws.
        Log.e(TAG, "initView: " + act.getId());
        v_space = findViewById(R.id.v_space);

        tv_distance = (TextView) findViewById(R.id.tv_distance);
        tv_title = (TextView) findViewById(R.id.tv_title);
        fl_tags = (FlowLayout) findViewById(R.id.fl_tags);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_address = (TextView) findViewById(R.id.tv_address);
        rl_location = (RelativeLayout) findViewById(R.id.rl_location);
        rl_other = (RelativeLayout) findViewById(R.id.rl_other);
        iv_call_phone = (ImageView) findViewById(R.id.iv_call_phone);
        tv_event_details = (TextView) findViewById(R.id.tv_event_details);
        iv_arrow = (ImageView) findViewById(R.id.iv_arrow);
        // Every space is removed from the title, e.g. "Spring Sale 2" becomes "SpringSale2"; a
        // null or empty title leaves the text blank rather than null.
        String title = "";
        if (!Strings.isNullOrEmpty(act.getTitle())) {
            title = act.getTitle().replace(" ", "");
        }
        tv_title.setText(title);
    }


    @Override
    protected void lazyLoad() {
        // All binding besides the title happens here through reload, not in initView.
        Log.e(TAG, "lazyLoad: " + act.getId());
        reload();
    }

    @Override
    protected int setContentView() {
        return R.layout.fragment_content_store;
    }

    /**
     * The values are stored in the arguments, so a fragment the system builds anew after a
     * rotation or process death has them too. act must be non-null; shops may be null or empty.
     */
    public static StoreContentFragment newInstance(ShopActDetailInfo.Act act, List<ShopActDetailInfo.Shop> shops, boolean showSpace) {
        StoreContentFragment fragment = new StoreContentFragment();
        Bundle args = new Bundle();
        args.putSerializable("MARK_ACT", act);
        // The cast needs a Serializable list class such as ArrayList, otherwise it throws
        // ClassCastException; a null list passes the cast and is stored as null.
        args.putSerializable("MARK_SHOPS", (Serializable) shops);
        args.putBoolean("MARK_SHOW_SPACE", showSpace);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ACTION_DIAL only opens the dialer with the number filled in and the user still places the
     * call, so no call permission is needed.
     */
    private void diallPhone(String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + phone));
        startActivity(intent);
    }

    public void reload() {
        List<ShopActDetailInfo.Discount> discounts = act.getDiscount();
        // Clearing first keeps repeated reload calls from stacking tags, e.g. two calls with three
        // discounts still show three tags, not six.
        fl_tags.removeAllViews();
        if (discounts != null && discounts.size() > 0) {
            for (ShopActDetailInfo.Discount discount : discounts) {
                View view = inflater.inflate(R.layout.content_act_tag, null);

                TextView card_tag = (TextView) view.findViewById(R.id.tv_card_tag);
                card_tag.setText(discount.getName());

                fl_tags.addView(view);
            }

        }
        tv_time.setText("活动时间 " + act.getStart_date() + "～" + act.getEnd_date());
        if (shops != null&&shops.size()>0) {
            // Only the first shop feeds the address, distance, phone and location rows; the whole
            // list matters only for the other-stores row below.
            final ShopActDetailInfo.Shop shop = shops.get(0);
            tv_address.setText(Strings.stringFilter(Strings.ToDBC(shop.getAddress())));
            // A distance type of 2 hides the distance label; any other value shows the raw
            // distance text after a prefix.
            if (shop.getUser_distance_type() == 2) {
                tv_distance.setVisibility(View.GONE);
            } else {
                String user_distance = shop.getUser_distance();
                tv_distance.setText("距离您" + user_distance);
                tv_distance.setVisibility(View.VISIBLE);
            }
            // With no numbers the icon switches to the disabled image and the listener is cleared,
            // so a later reload can't keep dialing a previous shop; otherwise a tap dials only the
            // first number, e.g. ["111","222"] dials 111.
            final List<String> list = shop.getTel();
            if (list == null || list.size() == 0) {
                iv_call_phone.setImageResource(R.mipmap.icon_disabled_phone);
                iv_call_phone.setOnClickListener(null);
            } else {
                iv_call_phone.setImageResource(R.mipmap.icon_phone);
                iv_call_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        diallPhone(list.get(0));
                    }
                });
            }
            final ShopActDetailInfo.CoordinateBean coordinateBean = shop.getCoordinate();
            if (coordinateBean != null) {
                // Both coordinates must be non-empty text before the map row becomes clickable;
                // the click parses them with Double.parseDouble and passes them, with the shop's
                // name and address, to MapLocationActivity.
                if (Strings.isNullOrEmpty(coordinateBean.getLatitude()) || Strings.isNullOrEmpty(coordinateBean.getLongitude())) {
                    rl_location.setOnClickListener(null);
                } else {
                    rl_location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, MapLocationActivity.class);
                            intent.putExtra("MARK_TITLE", shop.getName());
                            intent.putExtra("MARK_ADDRESS", shop.getAddress());
                            intent.putExtra("MARK_LAT", Double.parseDouble(coordinateBean.getLatitude()));
                            intent.putExtra("MARK_LNG", Double.parseDouble(coordinateBean.getLongitude()));
                            startActivity(intent);
                        }
                    });
                }
            }

            // With exactly one shop there is nothing else to browse, so the row does nothing and
            // the arrow is INVISIBLE, which keeps its layout space.
            if (shops.size() == 1) {
                rl_other.setOnClickListener(null);
                iv_arrow.setVisibility(View.INVISIBLE);
            } else {
                rl_other.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The full list goes through DataHolder under MARK_STORE_LIST, so the
                        // intent starting DiscountStoreActivity carries no extras.
                        DataHolder.save("MARK_STORE_LIST", shops);
                        Intent intent = new Intent(mContext, DiscountStoreActivity.class);
                        startActivity(intent);
                    }
                });
                iv_arrow.setVisibility(View.VISIBLE);
            }
            if (showSpace) {
                v_space.setVisibility(View.VISIBLE);
            } else {
                v_space.setVisibility(View.GONE);
            }
        }
        // Each optional section is prepended, so the subject section, added last, ends up first:
        // with content C, way P and subject S the result is "<h5>…</h5><p>S</p><h5>…</h5><p>PC",
        // where the "</p>" opening the way section closes the subject paragraph.
        String htmlStr = act.getContent() == null ? "" : act.getContent();
        if (!Strings.isNullOrEmpty(act.getParticipate_way())) {
            String str = "</p><h5>参与流程：</h5>" + "<p>" + act.getParticipate_way();
            htmlStr = str + htmlStr;
        }
        if (!Strings.isNullOrEmpty(act.getSubject_description())) {
            String str = "<h5>活动对象：</h5>" + "<p>" + act.getSubject_description();
            htmlStr = str + htmlStr;
        }
        Spanned spanned;
        // The flags overload of Html.fromHtml exists only from API 24, and there no tag handler is
        // passed, while older devices use BaseTagHandler; newlines are removed from the markup in
        // both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(htmlStr.replace("\n", ""), Html.FROM_HTML_MODE_LEGACY, new URLImageGetter(tv_event_details), null);
        } else {
            spanned = Html.fromHtml(htmlStr.replace("\n", ""), new URLImageGetter(tv_event_details), new BaseTagHandler());
        }
        tv_event_details.setText(spanned);
        // LinkMovementMethod makes links in the parsed HTML respond to taps.
        tv_event_details.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 用于获取从html中解析得来的图片
     */
    public class URLImageGetter implements Html.ImageGetter {

        /**
         * The view whose text is set again after each image loads, so it lays out anew with the
         * image's size.
         */
        TextView textView;

        /**
         * @param textView 显示图片的文本框
         */
        public URLImageGetter(TextView textView) {
            this.textView = textView;
        }

        @Override
        public Drawable getDrawable(String source) {
            // fromHtml needs a drawable right away, so a placeholder with empty bounds is returned
            // while loading runs asynchronously; on completion the bitmap and its pixel size are
            // stored, e.g. 300x200 gives bounds 0,0,300,200, and setting the same text again makes
            // the view measure the image. Only completion is handled, so a failed load leaves the
            // placeholder empty.
            final URLDrawable urlDrawable = new URLDrawable();
            ImageLoader.getInstance().loadImage(source, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    urlDrawable.bitmap = loadedImage;
                    urlDrawable.setBounds(0, 0, loadedImage.getWidth(), loadedImage.getHeight());

                    textView.setText(textView.getText());
                }
            });
            return urlDrawable;
        }
    }

    /**
     * Placeholder that draws nothing until its bitmap is set, then draws it at its top-left corner
     * with the drawable's paint.
     */
    public class URLDrawable extends BitmapDrawable {

        /**
         * Set by URLImageGetter when loading finishes; null until then.
         */
        protected Bitmap bitmap;

        @Override
        public void draw(Canvas canvas) {
            if (bitmap != null)
                canvas.drawBitmap(bitmap, 0, 0, getPaint());
        }
    }
}
