/*
 * Fills one list with several kinds of home-page rows: one banner row, an optional time-limited
 * offer row, then rows of up to ten hot activities, three stores, four categories and two goods.
 * All of these rows are read from static JSON collections shared by every instance. getCount works
 * out each section's row count and stores it in fields that getView then uses to map a position to
 * its section and offset, so getView depends on getCount having run on the current data. Category
 * rows read lstType, which getItemType must rebuild whenever categoryJsonArray changes. A recycled
 * row is reused only when its ItemTag type matches the row being drawn.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.activity.VisitGoodsDetailActivity;
import com.talletia.weidian.activity.MoreCategoryActivity;
import com.talletia.weidian.activity.MoreStarStoreActivity;
import com.talletia.weidian.activity.SalesBestDoubleActivity;
import com.talletia.weidian.activity.SalesBestSingleActivity;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows have no item objects: each add*View method reads the shared static data directly and binds
 * taps either to the owning fragment or to clickListener.
 */
public class VisitHomeAdapter extends BaseAdapter {
    /**
     * Data sources for the sections, public and static so code outside the adapter can assign
     * them; getCount recomputes the section sizes from them on every call.
     */
    public static JSONArray advertisementJsonArray = new JSONArray(),
            hotJsonArray = new JSONArray(),
            starStoreJsonArry = new JSONArray(),
            categoryJsonArray = new JSONArray(),
            recommedGoogJsonArray = new JSONArray();

    /**
     * Time-limited offer; while it has no keys its text form is "{}" and getCount gives the offer
     * section no row.
     */
    public static JSONObject timeBuyJsonObject = new JSONObject();

    private class RecommendView {
        SliderLayout sliderLayout;
    }

    private class ItemView {
        TextView tv_category;
    }

    /**
     * Set as the tag of every row view this adapter inflates; type records which layout the view
     * holds, and only the holder field for that type is filled, so isTypeCorrect can decide
     * whether a recycled view can be rebound.
     */
    private class ItemTag {
        int type;
        TimeBuyView itemTime;
        HotItemView itemHot;
        StarStoreView itemStarStore;
        ItemTypeView itemType;
        GoodItemView item;
    }

    /**
     * Row kinds stored in ItemTag.type; getViewTypeCount is not overridden, so the list may offer
     * any recycled row for any position, and each add*View method checks this value before reusing
     * a view.
     */
    private class ItemType {
        public final static int TYPE_BLANK = 0,
                TYPE_ACTIVITIES = 1,
                TYPE_RECOMMEND_HOT = 2,
                TYPE_RECOMMEND_HOT_2 = 3,
                TYPE_STAR_STORE = 4,
                TYPE_RECOMMEND_TYPE = 5,
                TYPE_RECOMMEND_GOOD = 6,
                TYPE_TIME_BUY = 7;
    }

    private Context mContext = null;
    private RecommendView recommendView = null;
    private String TAG_RECOMMEND_EXIST = "1";
    /**
     * Owner of the rows; it serves as click listener for most tappable views and as the source of
     * the Activity for fonts and string resources.
     */
    BaseFragment fragment;
    /**
     * Section row counts written by getCount: bCount is the fixed single banner row, tCount the
     * offer row (0 or 1), and hCount, sCount, cCount and gCount the hot, store, category and goods
     * rows; mCount is their sum.
     */
    private int mCount = 0, bCount = 1, tCount = 0, hCount = 0, sCount = 0, cCount = 0, gCount = 0;

    /**
     * mContext is taken once, from the fragment's Activity at construction, and is used for
     * inflation and for starting activities.
     */
    public VisitHomeAdapter(BaseFragment fragment) {
        this.fragment = fragment;
        mContext = fragment.getActivity();
        recommendView = new RecommendView();
    }

    /**
     * Recomputes every section size from the shared data on each call, rounding up by row
     * capacity: for example 23 hot items give 3 rows (10, 10, 3), 7 stores give 3 rows, 6
     * categories give 2 and 5 goods give 3, so with an offer present the total is 1 + 1 + 3 + 3 +
     * 2 + 3 = 13.
     */
    @Override
    public int getCount() {
        mCount = bCount;
        tCount = 0;
        // An empty JSONObject prints as "{}", so any key in the offer object yields the offer row.
        if (!TextUtils.equals(timeBuyJsonObject.toString(), "{}")) {
            tCount = 1;
            mCount += tCount;
        }
        // Ceiling division: a partial last group still gets its own row, and an empty array gives
        // 0 rows.
        if (hotJsonArray.length() % 10 == 0) {
            hCount = hotJsonArray.length() / 10;
        } else {
            hCount = (hotJsonArray.length() / 10) + 1;
        }
        mCount += hCount;
        // Same ceiling rule with three stores per row.
        if (starStoreJsonArry.length() % 3 == 0) {
            sCount = starStoreJsonArry.length() / 3;
        } else {
            sCount = (starStoreJsonArry.length() / 3) + 1;
        }
        mCount += sCount;
        // Four categories per row; this must match the grouping getItemType builds into lstType.
        if (categoryJsonArray.length() % 4 == 0) {
            cCount = categoryJsonArray.length() / 4;
        } else {
            cCount = (categoryJsonArray.length() / 4) + 1;
        }
        mCount += cCount;
        // Two goods per row, left and right.
        if (recommedGoogJsonArray.length() % 2 == 0) {
            gCount = recommedGoogJsonArray.length() / 2;
        } else {
            gCount = (recommedGoogJsonArray.length() / 2) + 1;
        }

        mCount += gCount;

        return mCount;
    }

    /**
     * No item objects are exposed; rows are built straight from the static data.
     */
    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Chooses the section by comparing position with running sums of the counts from getCount and
     * passes each builder an offset within its section. With tCount 1, hCount 3 and sCount 3,
     * position 3 is hot row 1, position 5 is the first store row and maps to store index 0, and
     * position 6 maps to index 3. Positions past the total fall through, and convertView is
     * returned unchanged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {

        if (position == 0) {
            convertView = addActivitiesView(convertView);
        } else if (position < (bCount + tCount)) {
            convertView = addTimeBuyView(convertView);
        } else if (position < (bCount + tCount + hCount)) {
            convertView = addHotView(position - (bCount + tCount), convertView);
        } else if (position < (bCount + tCount + hCount + sCount)) {
            convertView = addStarStoreView((position - (bCount + tCount + hCount)) * 3, convertView);
        } else if (position < (bCount + tCount + hCount + sCount + cCount)) {
            // Category rows receive the absolute position; addTypeItemView subtracts the section
            // start itself.
            convertView = addTypeItemView(position, convertView);
        } else if (position < (bCount + tCount + hCount + sCount + cCount + gCount)) {
            // Goods rows hold two items, so the row offset is doubled into the index of the left
            // item.
            convertView = addGoodView((position - (bCount + tCount + hCount + sCount + cCount)) * 2, convertView);
        }
        return convertView;
    }

    private void initViewPage() {

    }

    /**
     * The banner row only needs its layout inflated and tagged; nothing is bound to it here.
     */
    private View addActivitiesView(View convertView) {

        if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_ACTIVITIES)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_recommend, null);

            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_ACTIVITIES;
            convertView.setTag(tag);
        }

        return convertView;
    }

    /**
     * Reuses the offer holder when the recycled view is already an offer row, otherwise inflates a
     * new offer layout and builds a holder for it.
     */
    private View addTimeBuyView(View convertView) {
        TimeBuyView itemView;
        if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_TIME_BUY)) {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemView = tag.itemTime;
        } else {
            itemView = new TimeBuyView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_panic_buy, null);
            itemView.img_time_buy = (ImageView) convertView.findViewById(R.id.img_time_buy);
            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_TIME_BUY;
            tag.itemTime = itemView;
            convertView.setTag(tag);
        }
        try {
            // Loads the offer image only when the object has keys; a missing activityImage key
            // throws and skips the tag and click binding below.
            if (!TextUtils.isEmpty(timeBuyJsonObject.toString()) && timeBuyJsonObject.length() > 0) {
                String productImage = timeBuyJsonObject.getString("activityImage");
                DisplayImageOptions options = UILApplication.setOptions();
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(productImage, itemView.img_time_buy, options);
            }

            // The image carries the offer JSON as its tag, so the click listener can read the
            // offer from the tapped view.
            itemView.img_time_buy.setTag(timeBuyJsonObject);
            itemView.img_time_buy.setOnClickListener(fragment);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * position here is the hot row index, and slot k of the row shows item position * 10 + k. Slot
     * 0 is always bound, since every row counted by getCount has at least one item. Later slots
     * are hidden once their index passes the array end. For example, with 23 items row 2 starts at
     * index 20, shows slots 0 to 2, hides slots 3 and 4, and hides ll_hot_567 and ll_hot_89.
     */
    private View addHotView(int position, View convertView) {

        HotItemView itemView;
        if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_HOT)) {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemView = tag.itemHot;
        } else {

            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hot_view, null);
            itemView = new HotItemView();
            itemView.img_hot_0 = (ImageView) convertView.findViewById(R.id.img_hot_0);
            itemView.img_hot_1 = (ImageView) convertView.findViewById(R.id.img_hot_1);
            itemView.img_hot_2 = (ImageView) convertView.findViewById(R.id.img_hot_2);
            itemView.img_hot_3 = (ImageView) convertView.findViewById(R.id.img_hot_3);
            itemView.img_hot_4 = (ImageView) convertView.findViewById(R.id.img_hot_4);
            itemView.img_hot_5 = (ImageView) convertView.findViewById(R.id.img_hot_5);
            itemView.img_hot_6 = (ImageView) convertView.findViewById(R.id.img_hot_6);
            itemView.img_hot_7 = (ImageView) convertView.findViewById(R.id.img_hot_7);
            itemView.img_hot_8 = (ImageView) convertView.findViewById(R.id.img_hot_8);
            itemView.img_hot_9 = (ImageView) convertView.findViewById(R.id.img_hot_9);
            itemView.ll_hot_0 = (FrameLayout) convertView.findViewById(R.id.ll_hot_0);
            itemView.ll_hot_1 = (FrameLayout) convertView.findViewById(R.id.ll_hot_1);
            itemView.ll_hot_2 = (FrameLayout) convertView.findViewById(R.id.ll_hot_2);
            itemView.ll_hot_3 = (FrameLayout) convertView.findViewById(R.id.ll_hot_3);
            itemView.ll_hot_4 = (FrameLayout) convertView.findViewById(R.id.ll_hot_4);
            itemView.ll_hot_5 = (FrameLayout) convertView.findViewById(R.id.ll_hot_5);
            itemView.ll_hot_6 = (FrameLayout) convertView.findViewById(R.id.ll_hot_6);
            itemView.ll_hot_7 = (FrameLayout) convertView.findViewById(R.id.ll_hot_7);
            itemView.ll_hot_8 = (FrameLayout) convertView.findViewById(R.id.ll_hot_8);
            itemView.ll_hot_9 = (FrameLayout) convertView.findViewById(R.id.ll_hot_9);

            itemView.ll_hot_234 = (LinearLayout) convertView.findViewById(R.id.ll_hot_234);
            itemView.ll_hot_567 = (LinearLayout) convertView.findViewById(R.id.ll_hot_567);
            itemView.ll_hot_89 = (LinearLayout) convertView.findViewById(R.id.ll_hot_89);

            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_RECOMMEND_HOT;
            tag.itemHot = itemView;
            convertView.setTag(tag);
        }
        try {
            // Each tappable frame is tagged with its activity JSON and handed to the fragment as
            // click listener.
            JSONObject json = hotJsonArray.getJSONObject(position * 10);
            itemView.ll_hot_0.setTag(json);
            itemView.ll_hot_0.setOnClickListener(fragment);
            String productImage = json.getString("activityImage");
            DisplayImageOptions options = UILApplication.setOptions();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(productImage, itemView.img_hot_0, options);

            if (position * 10 + 1 < hotJsonArray.length()) {
                itemView.ll_hot_1.setVisibility(View.VISIBLE);
                json = hotJsonArray.getJSONObject(position * 10 + 1);
                itemView.ll_hot_1.setTag(json);
                itemView.ll_hot_1.setOnClickListener(fragment);
                productImage = json.getString("activityImage");
                imageLoader.displayImage(productImage, itemView.img_hot_1, options);
            } else {
                itemView.ll_hot_1.setVisibility(View.GONE);
            }

            // ll_hot_234 is made visible again because an earlier binding of a shorter row may
            // have hidden it; when slot 2 is past the data, only this container is hidden.
            if (position * 10 + 2 < hotJsonArray.length()) {
                itemView.ll_hot_234.setVisibility(View.VISIBLE);
                itemView.ll_hot_2.setVisibility(View.VISIBLE);
                json = hotJsonArray.getJSONObject(position * 10 + 2);
                itemView.ll_hot_2.setTag(json);
                itemView.ll_hot_2.setOnClickListener(fragment);
                productImage = json.getString("activityImage");
                imageLoader.displayImage(productImage, itemView.img_hot_2, options);
            } else {
                itemView.ll_hot_234.setVisibility(View.GONE);
            }

            if (position * 10 + 3 < hotJsonArray.length()) {
                itemView.ll_hot_3.setVisibility(View.VISIBLE);
                json = hotJsonArray.getJSONObject(position * 10 + 3);
                itemView.ll_hot_3.setTag(json);
                itemView.ll_hot_3.setOnClickListener(fragment);
                productImage = json.getString("activityImage");
                imageLoader.displayImage(productImage, itemView.img_hot_3, options);
            } else {
                itemView.ll_hot_3.setVisibility(View.GONE);
            }

            if (position * 10 + 4 < hotJsonArray.length()) {
                itemView.ll_hot_4.setVisibility(View.VISIBLE);
                json = hotJsonArray.getJSONObject(position * 10 + 4);
                itemView.ll_hot_4.setTag(json);
                itemView.ll_hot_4.setOnClickListener(fragment);
                productImage = json.getString("activityImage");
                imageLoader.displayImage(productImage, itemView.img_hot_4, options);
            } else {
                itemView.ll_hot_4.setVisibility(View.GONE);
            }

            // Same pattern as slot 2: ll_hot_567 is shown or hidden with slot 5.
            if (position * 10 + 5 < hotJsonArray.length()) {
                itemView.ll_hot_567.setVisibility(View.VISIBLE);
                itemView.ll_hot_5.setVisibility(View.VISIBLE);
                json = hotJsonArray.getJSONObject(position * 10 + 5);
                itemView.ll_hot_5.setTag(json);
                itemView.ll_hot_5.setOnClickListener(fragment);
                productImage = json.getString("activityImage");
                imageLoader.displayImage(productImage, itemView.img_hot_5, options);
            } else {
                itemView.ll_hot_567.setVisibility(View.GONE);
            }

            if (position * 10 + 6 < hotJsonArray.length()) {
                itemView.ll_hot_6.setVisibility(View.VISIBLE);
                json = hotJsonArray.getJSONObject(position * 10 + 6);
                itemView.ll_hot_6.setTag(json);
                itemView.ll_hot_6.setOnClickListener(fragment);
                productImage = json.getString("activityImage");
                imageLoader.displayImage(productImage, itemView.img_hot_6, options);
            } else {
                itemView.ll_hot_6.setVisibility(View.GONE);
            }

            if (position * 10 + 7 < hotJsonArray.length()) {
                itemView.ll_hot_7.setVisibility(View.VISIBLE);
                json = hotJsonArray.getJSONObject(position * 10 + 7);
                itemView.ll_hot_7.setTag(json);
                itemView.ll_hot_7.setOnClickListener(fragment);
                productImage = json.getString("activityImage");
                imageLoader.displayImage(productImage, itemView.img_hot_7, options);
            } else {
                itemView.ll_hot_7.setVisibility(View.GONE);
            }

            // Same pattern for slot 8 and ll_hot_89.
            if (position * 10 + 8 < hotJsonArray.length()) {
                itemView.ll_hot_89.setVisibility(View.VISIBLE);
                itemView.ll_hot_8.setVisibility(View.VISIBLE);
                json = hotJsonArray.getJSONObject(position * 10 + 8);
                itemView.ll_hot_8.setTag(json);
                itemView.ll_hot_8.setOnClickListener(fragment);
                productImage = json.getString("activityImage");
                imageLoader.displayImage(productImage, itemView.img_hot_8, options);
            } else {
                itemView.ll_hot_89.setVisibility(View.GONE);
            }


            if (position * 10 + 9 < hotJsonArray.length()) {
                itemView.ll_hot_9.setVisibility(View.VISIBLE);
                json = hotJsonArray.getJSONObject(position * 10 + 9);
                itemView.ll_hot_9.setTag(json);
                itemView.ll_hot_9.setOnClickListener(fragment);
                productImage = json.getString("activityImage");
                imageLoader.displayImage(productImage, itemView.img_hot_9, options);
            } else {
                itemView.ll_hot_9.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * position here is the index of the row's first store, already multiplied by 3 in getView.
     * Fonts are applied only when the row is first inflated, so recycled rows keep them.
     */
    private View addStarStoreView(int position, View convertView) {
        StarStoreView itemView;
        if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_STAR_STORE)) {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemView = tag.itemStarStore;
        } else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_star_store, null);
            itemView = new StarStoreView();
            itemView.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_title);

            itemView.tv_starstore_more = (TextView) convertView.findViewById(R.id.tv_starstore_more);


            itemView.ll_starstore0 = (LinearLayout) convertView.findViewById(R.id.ll_starstore0);
            itemView.img_starstore0 = (ImageView) convertView.findViewById(R.id.img_starstore0);
            itemView.text_starstore_name0 = (TextView) convertView.findViewById(R.id.text_starstore_name0);
            itemView.text_des0 = (TextView) convertView.findViewById(R.id.text_des0);

            itemView.ll_starstore1 = (LinearLayout) convertView.findViewById(R.id.ll_starstore1);
            itemView.img_starstore1 = (ImageView) convertView.findViewById(R.id.img_starstore1);
            itemView.text_starstore_name1 = (TextView) convertView.findViewById(R.id.text_starstore_name1);
            itemView.text_des1 = (TextView) convertView.findViewById(R.id.text_des1);


            itemView.ll_starstore2 = (LinearLayout) convertView.findViewById(R.id.ll_starstore2);
            itemView.img_starstore2 = (ImageView) convertView.findViewById(R.id.img_starstore2);
            itemView.text_starstore_name2 = (TextView) convertView.findViewById(R.id.text_starstore_name2);
            itemView.text_des2 = (TextView) convertView.findViewById(R.id.text_des2);


            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_STAR_STORE;
            tag.itemStarStore = itemView;

            FontUtil.setFont(convertView.findViewById(R.id.tv_title), fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.text_starstore_name0, fragment.getActivity(), "fonts/zhunyuan.ttf");
            FontUtil.setFont(itemView.text_starstore_name1, fragment.getActivity(), "fonts/zhunyuan.ttf");
            FontUtil.setFont(itemView.text_starstore_name2, fragment.getActivity(), "fonts/zhunyuan.ttf");
            FontUtil.setFont(itemView.tv_starstore_more, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.text_des0, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.text_des1, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.text_des2, fragment.getActivity(), "fonts/xiyuan.ttf");

            convertView.setTag(tag);
        }
        itemView.tv_starstore_more.setOnClickListener(fragment);
        // The section title with its "more" link shows only on the row that starts at store 0.
        if (position == 0) {
            itemView.ll_title.setVisibility(View.VISIBLE);
        } else {
            itemView.ll_title.setVisibility(View.GONE);
        }

        try {
            JSONObject json = starStoreJsonArry.getJSONObject(position);
            itemView.ll_starstore0.setTag(json);
            itemView.ll_starstore0.setOnClickListener(fragment);
            String productImage = json.getString("storelogo");
            String storeName = json.getString("storename");
            String storeDes = json.getString("description");
            // Store logos use the DEGREE_90 option set, while the other sections call setOptions
            // without an argument.
            DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(productImage, itemView.img_starstore0, options);
            itemView.text_starstore_name0.setText(storeName);
            itemView.text_des0.setText(storeDes);

            // Hides slots 1 and 2 when store 0 of this row is the last store. With 8 stores and
            // row index 6, 8 - 1 <= 6 is false, so slot 1 shows store 7; 8 - 2 <= 6 is true, so
            // slot 2 is hidden. With 7 stores, both slots are hidden.
            if (starStoreJsonArry.length() - 1 <= position) {
                itemView.ll_starstore1.setVisibility(View.GONE);
                itemView.ll_starstore2.setVisibility(View.GONE);

            } else {
                itemView.ll_starstore1.setVisibility(View.VISIBLE);
                json = starStoreJsonArry.getJSONObject(position + 1);
                itemView.ll_starstore1.setTag(json);
                itemView.ll_starstore1.setOnClickListener(fragment);
                productImage = json.getString("storelogo");
                storeName = json.getString("storename");
                storeDes = json.getString("description");
                imageLoader.displayImage(productImage, itemView.img_starstore1, options);
                itemView.text_starstore_name1.setText(storeName);
                itemView.text_des1.setText(storeDes);
            }

            if (starStoreJsonArry.length() - 2 <= position) {
                itemView.ll_starstore2.setVisibility(View.GONE);
            } else {
                itemView.ll_starstore2.setVisibility(View.VISIBLE);
                json = starStoreJsonArry.getJSONObject(position + 2);
                itemView.ll_starstore2.setTag(json);
                itemView.ll_starstore2.setOnClickListener(fragment);
                productImage = json.getString("storelogo");
                storeName = json.getString("storename");
                storeDes = json.getString("description");
                imageLoader.displayImage(productImage, itemView.img_starstore2, options);
                itemView.text_starstore_name2.setText(storeName);
                itemView.text_des2.setText(storeDes);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * position is the absolute list position. The category row index is its distance from the
     * section start bCount + tCount + hCount + sCount, and that index selects a RecommendInfo in
     * lstType, so getItemType must have built lstType from the current categoryJsonArray. Any
     * exception, including an index past lstType, is swallowed, and the view is returned as far as
     * it was bound.
     */
    private View addTypeItemView(int position, View convertView) {
        try {
            final ItemTypeView itemView;
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_TYPE)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                itemView = tag.itemType;
            } else {
                itemView = new ItemTypeView();
                // If inflating or looking up a child fails, the view is returned as it stands,
                // without this row's tag.
                try {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_type_new, null);
                    //分割线
                    itemView.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
                    itemView.ll_title = (LinearLayout) convertView.findViewById(R.id.ll_type_title);
                    itemView.tv_type_more = (TextView) convertView.findViewById(R.id.tv_type_more);
                    itemView.ll_type_0 = (LinearLayout) convertView.findViewById(R.id.ll_type_0);
                    itemView.img_type_0 = (ImageView) convertView.findViewById(R.id.img_type_0);
                    itemView.tv_type_0 = (TextView) convertView.findViewById(R.id.tv_type_0);

                    itemView.ll_type_1 = (LinearLayout) convertView.findViewById(R.id.ll_type_1);
                    itemView.img_type_1 = (ImageView) convertView.findViewById(R.id.img_type_1);
                    itemView.tv_type_1 = (TextView) convertView.findViewById(R.id.tv_type_1);

                    itemView.ll_type_2 = (LinearLayout) convertView.findViewById(R.id.ll_type_2);
                    itemView.img_type_2 = (ImageView) convertView.findViewById(R.id.img_type_2);
                    itemView.tv_type_2 = (TextView) convertView.findViewById(R.id.tv_type_2);

                    itemView.ll_type_3 = (LinearLayout) convertView.findViewById(R.id.ll_type_3);
                    itemView.img_type_3 = (ImageView) convertView.findViewById(R.id.img_type_3);
                    itemView.tv_type_3 = (TextView) convertView.findViewById(R.id.tv_type_3);


                    ItemTag tag = new ItemTag();
                    tag.type = ItemType.TYPE_RECOMMEND_TYPE;
                    tag.itemType = itemView;

                    FontUtil.changeFonts(itemView.ll_title, fragment.getActivity(), "fonts/xiyuan.ttf");
                    FontUtil.setFont(itemView.tv_type_0, fragment.getActivity(), "fonts/xiyuan.ttf");
                    FontUtil.setFont(itemView.tv_type_1, fragment.getActivity(), "fonts/xiyuan.ttf");
                    FontUtil.setFont(itemView.tv_type_2, fragment.getActivity(), "fonts/xiyuan.ttf");
                    FontUtil.setFont(itemView.tv_type_3, fragment.getActivity(), "fonts/xiyuan.ttf");
                    convertView.setTag(tag);
                } catch (Exception ex) {
                    return convertView;
                }
            }

            itemView.tv_type_more.setOnClickListener(fragment);
            // Only the first category row shows the divider and the section title.
            if (position == (bCount + tCount + hCount + sCount)) {
                itemView.tv_line.setVisibility(View.VISIBLE);
                itemView.ll_title.setVisibility(View.VISIBLE);
            } else {
                itemView.tv_line.setVisibility(View.GONE);
                itemView.ll_title.setVisibility(View.GONE);
            }
            // Row 0 of the category section reads lstType entry 0, and so on in order.
            RecommendInfo recInfo = lstType.get(position - (bCount + tCount + hCount + sCount));
            final int typeId0 = recInfo.typeId0;
            final String typeName0 = recInfo.typeName0;
            final int typeId1 = recInfo.typeId1;
            final String typeName1 = recInfo.typeName1;
            final int typeId2 = recInfo.typeId2;
            final String typeName2 = recInfo.typeName2;
            final int typeId3 = recInfo.typeId3;
            final String typeName3 = recInfo.typeName3;

            DisplayImageOptions options = UILApplication.setOptions();
            ImageLoader imageLoader = ImageLoader.getInstance();

            //image 0
            imageLoader.displayImage(recInfo.imgType0, itemView.img_type_0, options);
            itemView.tv_type_0.setText(recInfo.typeName0);
            // Each slot is tagged with a JSON object holding id and title, which the fragment's
            // listener receives through the tapped view.
            JSONObject jo = new JSONObject();
            jo.put("id", recInfo.typeId0);
            jo.put("title", recInfo.typeName0);
            itemView.ll_type_0.setTag(jo);
            itemView.ll_type_0.setOnClickListener(fragment);

            // A typeId of -1 marks an empty slot set by getItemType. Later slots of a short row
            // are also -1, so hiding slots 1 to 3 here and again in the checks below gives the
            // same result.
            if (recInfo.typeId1 == -1) {
                itemView.ll_type_1.setVisibility(View.GONE);
                itemView.ll_type_2.setVisibility(View.GONE);
                itemView.ll_type_3.setVisibility(View.GONE);
            } else {
                itemView.ll_type_1.setVisibility(View.VISIBLE);
                imageLoader.displayImage(recInfo.imgType1, itemView.img_type_1, options);
                itemView.tv_type_1.setText(recInfo.typeName1);
                JSONObject jo1 = new JSONObject();
                jo1.put("id", recInfo.typeId1);
                jo1.put("title", recInfo.typeName1);
                itemView.ll_type_1.setTag(jo1);
                itemView.ll_type_1.setOnClickListener(fragment);
            }


            // Slot 2 is empty for a row of one or two categories.
            if (recInfo.typeId2 == -1) {
                itemView.ll_type_2.setVisibility(View.GONE);
                itemView.ll_type_3.setVisibility(View.GONE);
            } else {
                itemView.ll_type_2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(recInfo.imgType2, itemView.img_type_2, options);
                itemView.tv_type_2.setText(recInfo.typeName2);
                JSONObject jo2 = new JSONObject();
                jo2.put("id", recInfo.typeId2);
                jo2.put("title", recInfo.typeName2);
                itemView.ll_type_2.setTag(jo2);
                itemView.ll_type_2.setOnClickListener(fragment);
            }


            // Slot 3 is empty for any row of fewer than four categories.
            if (recInfo.typeId3 == -1) {
                itemView.ll_type_3.setVisibility(View.GONE);
            } else {
                itemView.ll_type_3.setVisibility(View.VISIBLE);
                imageLoader.displayImage(recInfo.imgType3, itemView.img_type_3, options);
                itemView.tv_type_3.setText(recInfo.typeName3);
                JSONObject jo3 = new JSONObject();
                jo3.put("id", recInfo.typeId3);
                jo3.put("title", recInfo.typeName3);
                itemView.ll_type_3.setTag(jo3);
                itemView.ll_type_3.setOnClickListener(fragment);
            }


        } catch (Exception e) {
        }


        return convertView;
    }

    /**
     * position is the index of the left item (row * 2). Both halves are tagged with their integer
     * index and use clickListener, which looks the item up again in recommedGoogJsonArray.
     */
    private View addGoodView(int position, View convertView) {
        GoodItemView itemView;
        if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_GOOD)) {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemView = tag.item;
        } else {
            itemView = new GoodItemView();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_good_double, null);
            itemView.frame_left = (FrameLayout) convertView.findViewById(R.id.frame_left);
            itemView.tv_left_goods_name = (TextView) convertView.findViewById(R.id.tv_left_goods_name);
            itemView.tv_left_price = (TextView) convertView.findViewById(R.id.tv_left_price);
            itemView.tv_left_sales = (TextView) convertView.findViewById(R.id.tv_left_sales);
            itemView.tv_right_goods_name = (TextView) convertView.findViewById(R.id.tv_right_goods_name);
            itemView.tv_right_price = (TextView) convertView.findViewById(R.id.tv_right_price);
            itemView.tv_right_sales = (TextView) convertView.findViewById(R.id.tv_right_sales);
            itemView.img_left = (ImageView) convertView.findViewById(R.id.img_left);
            itemView.img_right = (ImageView) convertView.findViewById(R.id.img_right);
            itemView.ll_left = (LinearLayout) convertView.findViewById(R.id.ll_left);
            itemView.img_left_recommend_share = (ImageView) convertView.findViewById(R.id.img_left_share);
            itemView.img_left_recommend_add = (ImageView) convertView.findViewById(R.id.img_left_add);
            itemView.ll_right = (LinearLayout) convertView.findViewById(R.id.ll_right);
            itemView.img_right_recommend_share = (ImageView) convertView.findViewById(R.id.img_right_share);
            itemView.img_right_recommend_add = (ImageView) convertView.findViewById(R.id.img_right_add);
            itemView.frame_right = (FrameLayout) convertView.findViewById(R.id.frame_right);
            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_RECOMMEND_GOOD;
            tag.item = itemView;


            FontUtil.setFont(itemView.tv_left_price, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.tv_left_sales, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.tv_right_price, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.tv_right_sales, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.tv_left_goods_name, fragment.getActivity(), "fonts/zhunyuan.ttf");
            FontUtil.setFont(itemView.tv_right_goods_name, fragment.getActivity(), "fonts/zhunyuan.ttf");


            convertView.setTag(tag);
        }
        try {
            JSONObject json = recommedGoogJsonArray.getJSONObject(position);
            itemView.ll_left.setTag(position);
            itemView.ll_left.setOnClickListener(clickListener);
            String productImage = json.getString("productImage_300_300");
            DisplayImageOptions options = UILApplication.setOptions();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(productImage, itemView.img_left, options);
            itemView.tv_left_goods_name.setText(json.getString("productName"));
            // Price and sales lines are a string resource prefix followed by the raw JSON value.
            itemView.tv_left_price.setText(fragment.getActivity().getString(R.string.common_money_unit) + json.getString("productPrice"));
            itemView.tv_left_sales.setText(fragment.getActivity().getString(R.string.search_sale_tip) + json.getString("virtual_sell"));
            // The share and add icons are hidden for every item in this list.
            itemView.img_left_recommend_share.setVisibility(View.GONE);
            itemView.img_left_recommend_add.setVisibility(View.GONE);

            // The right half is hidden when the left item is the last one, which happens on the
            // final row of an odd count: with 5 goods, index 4 gives 5 - 1 <= 4.
            if (recommedGoogJsonArray.length() - 1 <= position) {
                itemView.ll_right.setVisibility(View.GONE);
            } else {

                itemView.ll_right.setVisibility(View.VISIBLE);
                json = recommedGoogJsonArray.getJSONObject(position + 1);
                itemView.ll_right.setTag(position + 1);
                itemView.ll_right.setOnClickListener(clickListener);
                productImage = json.getString("productImage_300_300");
                imageLoader.displayImage(productImage, itemView.img_right, options);
                itemView.tv_right_goods_name.setText(json.getString("productName"));
                itemView.tv_right_price.setText(fragment.getActivity().getString(R.string.common_money_unit) + json.getString("productPrice"));
                itemView.tv_right_sales.setText(fragment.getActivity().getString(R.string.search_sale_tip) + json.getString("virtual_sell"));
                itemView.img_right_recommend_share.setVisibility(View.GONE);
                itemView.img_right_recommend_add.setVisibility(View.GONE);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holder for the offer row; only img_time_buy is looked up and bound.
     */
    private class TimeBuyView {
        LinearLayout ll_time_buy;
        ImageView img_time_buy;
        TextView tv_time_buy_time;
    }

    /**
     * Holder for a hot row: ten image slots with their tappable frames, plus three containers that
     * addHotView hides when slot 2, 5 or 8 is past the data.
     */
    private class HotItemView {

        ImageView img_hot_0;
        ImageView img_hot_1;
        ImageView img_hot_2;
        ImageView img_hot_3;
        ImageView img_hot_4;
        ImageView img_hot_5;
        ImageView img_hot_6;
        ImageView img_hot_7;
        ImageView img_hot_8;
        ImageView img_hot_9;

        FrameLayout ll_hot_0;
        FrameLayout ll_hot_1;
        FrameLayout ll_hot_2;
        FrameLayout ll_hot_3;
        FrameLayout ll_hot_4;
        FrameLayout ll_hot_5;
        FrameLayout ll_hot_6;
        FrameLayout ll_hot_7;
        FrameLayout ll_hot_8;
        FrameLayout ll_hot_9;

        LinearLayout ll_hot_234;
        LinearLayout ll_hot_567;
        LinearLayout ll_hot_89;
    }

    /**
     * Holder for a three-store row; ll_title is the section header shown only on the first row.
     */
    private class StarStoreView {
        TextView tv_starstore_more;

        LinearLayout ll_title;
        ImageView img_starstore0;
        TextView text_starstore_name0;
        TextView text_des0;
        LinearLayout ll_starstore0;
        LinearLayout ll_starstore1;
        ImageView img_starstore1;
        TextView text_starstore_name1;
        TextView text_des1;
        LinearLayout ll_starstore2;
        ImageView img_starstore2;
        TextView text_starstore_name2;
        TextView text_des2;
    }

    /**
     * Holder for a four-category row; tv_line and ll_title are shown only on the first category
     * row.
     */
    private class ItemTypeView {
        TextView tv_line;
        LinearLayout ll_title;
        TextView tv_type_more;
        LinearLayout ll_type_0;
        ImageView img_type_0;
        TextView tv_type_0;
        LinearLayout ll_type_1;
        ImageView img_type_1;
        TextView tv_type_1;
        LinearLayout ll_type_2;
        ImageView img_type_2;
        TextView tv_type_2;
        LinearLayout ll_type_3;
        ImageView img_type_3;
        TextView tv_type_3;
    }

    /**
     * Holder for a two-goods row, whose left and right halves are looked up and bound the same
     * way.
     */
    private class GoodItemView {
        TextView tv_title;
        FrameLayout frame_left;
        TextView tv_left_goods_name;
        TextView tv_left_price;
        TextView tv_left_sales;

        ImageView img_left;
        LinearLayout ll_left;

        ImageView img_left_recommend_share;
        ImageView img_left_recommend_add;

        FrameLayout frame_right;
        TextView tv_right_goods_name;
        TextView tv_right_price;
        TextView tv_right_sales;
        ImageView img_right;
        LinearLayout ll_right;
        ImageView img_right_recommend_share;
        ImageView img_right_recommend_add;
    }

    /**
     * Four categories for one row; unused slots carry id -1 and empty image and name strings.
     */
    private class RecommendInfo {
        int typeId0;
        int typeId1;
        int typeId2;
        int typeId3;
        String imgType0;
        String imgType1;
        String imgType2;
        String imgType3;
        String typeName0;
        String typeName1;
        String typeName2;
        String typeName3;
    }

    /**
     * Static, so shared by all adapters; getItemType clears and refills it, and addTypeItemView
     * indexes it by category row.
     */
    public static List<RecommendInfo> lstType = new ArrayList<RecommendInfo>();

    /**
     * Rebuilds lstType by packing categoryJsonArray, in order, into groups of four, so its size
     * equals cCount. A record is added when its fourth slot is filled, or when the array ends
     * early with the remaining slots set to id -1. For example, 6 categories give one full record
     * after index 3 and a second record holding indices 4 and 5 with slots 2 and 3 empty. A
     * JSONException stops the loop, keeping the records added so far; a non-numeric Id makes
     * parseInt throw NumberFormatException to the caller.
     */
    public void getItemType() {
        RecommendInfo itemRec = null;

        try {
            if (lstType.size() != 0) {
                lstType.clear();
            }
            for (int i = 0; i < categoryJsonArray.length(); i++) {
                JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
                String img = jsonItem.getString("ImgUrl");
                String name = jsonItem.getString("Name");
                String desc = jsonItem.getString("Desc");
                int id = Integer.parseInt(jsonItem.getString("Id"));


                // i % 4 is the slot within the current record: slot 0 starts a new record and the
                // next three iterations fill it in.
                if (i % 4 == 0) {
                    itemRec = new RecommendInfo();
                    itemRec.typeId0 = id;
                    itemRec.imgType0 = img;
                    itemRec.typeName0 = name;

                    // The last element falls in slot 0, so the remaining three slots are marked
                    // empty and the record is stored now, since no later iteration will add it.
                    if (i + 1 == categoryJsonArray.length()) {
                        itemRec.typeId1 = -1;
                        itemRec.imgType1 = "";
                        itemRec.typeName1 = "";

                        itemRec.typeId2 = -1;
                        itemRec.imgType2 = "";
                        itemRec.typeName2 = "";

                        itemRec.typeId3 = -1;
                        itemRec.imgType3 = "";
                        itemRec.typeName3 = "";
                        lstType.add(itemRec);
                    }
                } else if (i % 4 == 1) {
                    itemRec.typeId1 = id;
                    itemRec.imgType1 = img;
                    itemRec.typeName1 = name;

                    // The array ends after slot 1: slots 2 and 3 are marked empty and the record
                    // is stored.
                    if (i + 1 == categoryJsonArray.length()) {
                        itemRec.typeId2 = -1;
                        itemRec.imgType2 = "";
                        itemRec.typeName2 = "";

                        itemRec.typeId3 = -1;
                        itemRec.imgType3 = "";
                        itemRec.typeName3 = "";
                        lstType.add(itemRec);
                    }
                } else if (i % 4 == 2) {
                    itemRec.typeId2 = id;
                    itemRec.imgType2 = img;
                    itemRec.typeName2 = name;

                    if (i + 1 == categoryJsonArray.length()) {
                        itemRec.typeId3 = -1;
                        itemRec.imgType3 = "";
                        itemRec.typeName3 = "";
                        lstType.add(itemRec);
                    }
                } else {
                    // Slot 3 completes the record, so it is always stored here.
                    itemRec.typeId3 = id;
                    itemRec.imgType3 = img;
                    itemRec.typeName3 = name;
                    lstType.add(itemRec);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Handles taps on the goods halves, the offer image and the two "more" links; any failure
     * while reading the data or starting an activity is caught and only printed.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            try {
                switch (view.getId()) {
                    case R.id.ll_left:
                    case R.id.ll_right:
                        // The tag was stored as an Integer index, so toString and parseInt recover
                        // it; the product id found there is passed to VisitGoodsDetailActivity as
                        // "id".
                        JSONObject json = recommedGoogJsonArray.getJSONObject(Integer.parseInt(view.getTag().toString()));
                        Intent intent = new Intent(mContext, VisitGoodsDetailActivity.class);
                        intent.putExtra("id", json.getString("id"));
                        mContext.startActivity(intent);
                        break;
                    case R.id.ll_hot_0:
                    case R.id.ll_hot_1:
                    case R.id.ll_hot_2:
                    case R.id.ll_hot_3:
                    case R.id.ll_hot_4:
                    case R.id.ll_hot_5:
                    case R.id.ll_hot_6:
                    case R.id.ll_hot_7:
                    case R.id.ll_hot_8:
                    case R.id.ll_hot_9:
                        String AshowType = hotJsonArray.getJSONObject(Integer.parseInt(view.getTag().toString())).getString("productShowType");
                        if (AshowType.equals(2)) {
                            Intent it = new Intent(mContext, SalesBestDoubleActivity.class);
                            it.putExtra("hot_view", hotJsonArray.getJSONObject(Integer.parseInt(view.getTag().toString())).getString("id"));
                            it.putExtra("isHotSale", hotJsonArray.getJSONObject(Integer.parseInt(view.getTag().toString())).getString("type"));
                            it.putExtra("activityName", hotJsonArray.getJSONObject(Integer.parseInt(view.getTag().toString())).getString("activityName"));
                            mContext.startActivity(it);
                        } else if (AshowType.equals(1)) {
                            Intent it = new Intent(mContext, SalesBestSingleActivity.class);
                            it.putExtra("hot_view", hotJsonArray.getJSONObject(Integer.parseInt(view.getTag().toString())).getString("id"));
                            it.putExtra("isHotSale", hotJsonArray.getJSONObject(Integer.parseInt(view.getTag().toString())).getString("type"));
                            it.putExtra("activityName", hotJsonArray.getJSONObject(Integer.parseInt(view.getTag().toString())).getString("activityName"));

                            mContext.startActivity(it);
                        }
                        break;
                    // The offer opens SalesBestSingleActivity with the offer's id, type and
                    // activityName as extras.
                    case R.id.img_time_buy:
                        Intent it = new Intent(mContext, SalesBestSingleActivity.class);
                        it.putExtra("hot_view", timeBuyJsonObject.getString("id"));
                        it.putExtra("isHotSale", timeBuyJsonObject.getString("type"));
                        it.putExtra("activityName", timeBuyJsonObject.getString("activityName"));

                        mContext.startActivity(it);
                        break;
                    // The "more" links open the full category and store list screens with no
                    // extras.
                    case R.id.tv_type_more:
                        Intent categoryIntent = new Intent(mContext, MoreCategoryActivity.class);
                        mContext.startActivity(categoryIntent);
                        break;
                    case R.id.tv_starstore_more:
                        Intent starStoreIntent = new Intent(mContext, MoreStarStoreActivity.class);
                        mContext.startActivity(starStoreIntent);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Returns true only when the view carries a tag of the requested type; any non-null tag is
     * cast to ItemTag, so the views passed in must come from this adapter.
     */
    private boolean isTypeCorrect(View convertView, int type) {
        boolean res = false;
        if (convertView != null && convertView.getTag() != null) {
            ItemTag tag = (ItemTag) convertView.getTag();
            if (tag.type == type) {
                res = true;
            }
        }
        return res;
    }
}
