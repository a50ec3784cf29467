/*
 * Builds the scrolling home page as rows of a ListView, using JSON arrays held in public static
 * fields that the adapter itself only reads. getCount turns each array into a row count by ceiling
 * division: 10 hot activities, 3 stores, 4 categories or 2 goods per row, plus single rows for the
 * header, the flash sale and the broadcast strip. getView maps a position back to its section by
 * comparing it with running sums of those counts, so the counts from the latest getCount call
 * decide every row. Each add* method reuses a recycled view only when its ItemTag has the matching
 * type, and otherwise inflates the layout and caches its children in a holder. Clickable children
 * get the fragment as listener and a JSON object or index as tag. The broadcast row feeds a
 * ViewPager that a Handler advances every few seconds, and category rows read lstType, which
 * getItemType must rebuild from categoryJsonArray first.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.talletia.weidian.ui.widget.DirectionalViewPager;
import com.talletia.weidian.ui.widget.image.CircleImageViewNew;
import com.talletia.weidian.util.Contents;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.UILApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance reads the same static section data, so whatever fills those fields drives all
 * adapters at once; the instance fields only hold per-list view and animation state.
 */
public class FirstPageAdapter extends BaseAdapter {

    private static final String TAG = "FirstPageAdapter";
    /**
     * Serves two roles: it supplies the Activity for fonts and string resources, and it is the
     * OnClickListener on every clickable child, so BaseFragment must implement
     * View.OnClickListener.
     */
    BaseFragment fragment;
    /**
     * Captured once in the constructor from fragment.getActivity() and used for every
     * LayoutInflater.from call and for loading the level drawables.
     */
    private Context mContext = null;

    /**
     * Milliseconds between automatic page advances of the broadcast pager, because the delay is
     * passed straight to sendEmptyMessageDelayed.
     */
    private static final int ANIMATION_DELAY  = 4000;

    /**
     * The section sources are static and shared. Of the ones listed here, only lstType is written
     * by this class, in getItemType; the others are only read.
     */
    public static JSONArray advertisementJsonArray = new JSONArray();
    /**
     * Produces one flash-sale row when it is non-null and is not serialized as the empty object
     * "{}". Any key at all makes the row appear.
     */
    public static JSONObject timeBuyJsonObject = new JSONObject();
    /**
     * Hot activities are laid out ten per row. Each element is expected to carry an
     * "activityImage" string.
     */
    public static JSONArray hotJsonArray = new JSONArray();
    /**
     * Stores are laid out three per row. Each element needs "storelogo", "storename",
     * "description" and an integer "levelno".
     */
    public static JSONArray starStoreJsonArry = new JSONArray();
    /**
     * Categories are grouped four per row, but rows are drawn from lstType, so getItemType must
     * run after this array changes.
     */
    public static JSONArray categoryJsonArray = new JSONArray();
    /**
     * Recommended goods are laid out two per row and read by index in addGoodView. Clicks report
     * that index rather than the JSON object.
     */
    public static JSONArray recommedGoogJsonArray = new JSONArray();
    /**
     * Produces one broadcast row when it is non-empty. Its entries become pager pages in
     * getMessgeList.
     */
    public static JSONArray broadcastJsonArray = new JSONArray();
    /**
     * Holds one RecommendInfo per group of four categories. addTypeItemView indexes it by the
     * row's offset inside the category section, so its size must match cCount.
     */
    public static List<RecommendInfo> lstType = new ArrayList<RecommendInfo>();

    /**
     * Compared with each product's "flage" string: a match shows the share icon and hides the add
     * icon, and any other value does the reverse.
     */
    private String TAG_RECOMMEND_EXIST = "1";

    /**
     * Replaced with a new instance on every addMessage bind, and refreshed by the
     * MSG_GETDATA_SUCCEED handler.
     */
    private ScrollMsgAdapter mAdapter;
    /**
     * Holds the page views of the broadcast pager. getMessgeList clears and refills it, and
     * startAnimation schedules nothing while it is empty.
     */
    private List<View> mScrollMessageViews = new ArrayList<View>();
    /**
     * The page the auto-scroll moves to next. getMessgeList does not reset it, so a rebuilt pager
     * continues from the index reached before.
     */
    private int mIndex = 0;
    /**
     * Set by startAnimation and cleared by stopAnimation. The handler checks it before each tick,
     * so a tick already being handled after a stop does nothing.
     */
    private boolean isAnimation = false;
    /**
     * Holder of the broadcast row that was bound most recently. The animation tick scrolls
     * whichever pager this points to at that moment.
     */
    private MessageView itemMessageView = null;
    /**
     * What codes for mHandler: a scheduled scroll tick, or "pages rebuilt", which refreshes the
     * pager adapter and starts ticking.
     */
    private static final int MSG_ANIMATION = 0;
    private static final int MSG_GETDATA_SUCCEED = 1;

    /**
     * These values go into ItemTag.type to record which layout a row view holds. getViewTypeCount
     * and getItemViewType are not overridden here, so the ListView may pass back a view of any
     * kind, and every add* method checks the tag before reusing it.
     */
    public class ItemType {
        public static final int TYPE_BLANK = 0;
        public static final int TYPE_ACTIVITIES = 1;
        public static final int TYPE_RECOMMEND_HOT = 2;
        public static final int TYPE_RECOMMEND_HOT_2 = 3;
        public static final int TYPE_STAR_STORE = 4;
        public static final int TYPE_RECOMMEND_TYPE = 5;
        public static final int TYPE_RECOMMEND_GOOD = 6;
        public static final int TYPE_MESSAGE = 7;
        public static final int TYPE_TIME_BUT = 8;
    }

    /**
     * Row counts per section, rewritten by getCount and read by getView and addTypeItemView.
     * bCount stays 1 for the header row at position 0, and mCount is the total.
     */
    private int mCount = 0;
    private int bCount = 1;
    private int nCount = 0;
    private int tCount = 0;
    private int hCount = 0;
    private int sCount = 0;
    private int cCount = 0;
    private int gCount = 0;

    /**
     * Keeps the fragment and takes its Activity as the context, so the fragment should already be
     * attached when the adapter is built.
     */
    public FirstPageAdapter(BaseFragment firstPageFragment) {
        fragment = firstPageFragment;
        mContext = fragment.getActivity();
    }

    @Override
    public int getCount() {
        // Starts from the fixed header row and adds each section's row count in the same order
        // that getView checks them.
        mCount = bCount;
        // tCount and nCount are only set inside conditions, so they are zeroed first. Otherwise a
        // section that just became empty would keep its old row.
        tCount = 0;
        nCount = 0;

        // 抢购活动
        if (timeBuyJsonObject != null) {
            // An object with no keys serializes to "{}", so this string comparison is how an empty
            // flash-sale payload is skipped.
            if (!TextUtils.equals(timeBuyJsonObject.toString(), "{}")) {
                tCount = 1;
                mCount += tCount;
            }
        }

        // The broadcast strip takes exactly one row however many entries it has; the entries
        // become pager pages instead of list rows.
        if (broadcastJsonArray.length() > 0) {
            nCount = 1;
            mCount += nCount;
        }

        // Ceiling division by 10. For example, 23 elements gives 23 % 10 = 3, so 2 + 1 = 3 rows,
        // while 20 gives 2 rows and an empty array gives 0 rows.
        if (hotJsonArray.length() % 10 == 0) {
            hCount = hotJsonArray.length() / 10;
        } else {
            hCount = hotJsonArray.length() / 10 + 1;
        }
        mCount += hCount;

        // Ceiling division by 3: 7 stores give 7 / 3 + 1 = 3 rows, whose first elements are 0, 3
        // and 6.
        if (starStoreJsonArry.length() % 3 == 0) {
            sCount = starStoreJsonArry.length() / 3;
        } else {
            sCount = starStoreJsonArry.length() / 3 + 1;
        }
        mCount += sCount;

        // Ceiling division by 4, which matches the number of RecommendInfo groups getItemType
        // builds. For example, 9 categories give 3 rows.
        if (categoryJsonArray.length() % 4 == 0) {
            cCount = categoryJsonArray.length() / 4;
        } else {
            cCount = categoryJsonArray.length() / 4 + 1;
        }
        mCount += cCount;

        // Ceiling division by 2: 5 goods give 5 / 2 + 1 = 3 rows, the last with only a left item.
        if (recommedGoogJsonArray.length() % 2 == 0) {
            gCount = recommedGoogJsonArray.length() / 2;
        } else {
            gCount = recommedGoogJsonArray.length() / 2 + 1;
        }
        mCount += gCount;
        // Worked total: with a flash sale, 2 broadcasts, 23 hot, 7 stores, 9 categories and 5
        // goods, the count is 1+1+1+3+3+3+3 = 15.
        return mCount;
    }

    @Override
    public Object getItem(int arg0) {
        // Rows are not backed by item objects; each add* method reads the static data directly.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0, so the ListView gets no stable ids from this adapter.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        // Each branch is a band of positions, bounded by the running sum of counts. With the
        // counts from the getCount example, the bands are: 0 header, 1 flash sale, 2 broadcast,
        // 3–5 hot, 6–8 stores, 9–11 categories and 12–14 goods.
        if (position == 0) {
            convertView = addActivitiesView(convertView);
        } else if (position < tCount + bCount) {
            convertView = addTimeBuyView(convertView);
        } else if (position < tCount + nCount + bCount) {
            convertView = addMessage(convertView);
        } else if (position < hCount + tCount + nCount + bCount) {
            // Passes the row index within the hot section, not an element index; addHotView
            // multiplies it by 10 itself.
            convertView = addHotView(position - (tCount + nCount + bCount), convertView);
        } else if (position < sCount + hCount + tCount + nCount + bCount) {
            // Passes the index of the first store in the row. In the example, position 7 gives (7
            // - 6) * 3 = 3.
            convertView = addStarStoreView(
                    (position - (hCount + tCount + nCount + bCount)) * 3,
                    convertView);
        } else if (position < cCount + sCount + hCount + tCount + nCount + bCount) {
            // Unlike the other sections, passes the absolute position; addTypeItemView subtracts
            // the section offset itself.
            convertView = addTypeItemView(position, convertView);
        } else if (position < gCount + cCount + sCount + hCount + tCount + nCount + bCount) {
            // Passes the left item's index. In the example, position 14 gives (14 - 12) * 2 = 4,
            // and with 5 goods that row has no right item.
            convertView = addGoodView(
                    (position - (cCount + sCount + hCount + tCount + nCount + bCount)) * 2,
                    convertView);
        }
        return convertView;
    }

    private void initViewPage() {
    }

    /*
     * 主活动
     */
    private View addActivitiesView(View convertView) {
        // The header row binds no data, so a recycled header view is returned as it is. Only a
        // missing view or one of another type causes an inflate.
        if (convertView == null || !isTypeCorrect(convertView, ItemType.TYPE_ACTIVITIES)) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_recommend, null);
            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_ACTIVITIES;
            convertView.setTag(tag);
        }
        return convertView;
    }

    /**
     * Stored as the tag of every row root. type says which layout it is, and only the holder field
     * for that type is filled.
     */
    public class ItemTag {
        public int type;
        MessageView itemMessageView;
        TimeBuyView itemTime;
        HotItemView itemHot;
        StarStoreView itemStarStore;
        ItemTypeView itemType;
        GoodItemView item;
    }

    /*
     * 滚动消息
     */
    private class MessageView {
        // 显示标题viewpager
        DirectionalViewPager mViewpager;
    }

    /**
     * Binds the broadcast row. It reuses or builds the pager holder, stores it in itemMessageView
     * for the animation handler, then rebuilds all pages and installs a fresh ScrollMsgAdapter on
     * every call.
     */
    private View addMessage(View convertView) {
        if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_MESSAGE)) {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemMessageView = tag.itemMessageView;
        } else {
            itemMessageView = new MessageView();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.view_scroll_broadcast, null);
            itemMessageView.mViewpager = (DirectionalViewPager) convertView
                    .findViewById(R.id.viewpager);
            // The listener consumes every touch, so the pager only moves through the handler's
            // setCurrentItem calls.
            itemMessageView.mViewpager.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;// 返回True，屏蔽手势，不进行任何移动
                }
            });

            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_MESSAGE;
            tag.itemMessageView = itemMessageView;
            convertView.setTag(tag);
        }

        // getMessgeList queues MSG_GETDATA_SUCCEED before mAdapter is replaced below. The message
        // is handled after this method returns, so by then it refreshes the new adapter. If a
        // JSONException occurs, no message is sent and the pager keeps its previous adapter.
        try {
            getMessgeList();
            mAdapter = new ScrollMsgAdapter(mScrollMessageViews);
            itemMessageView.mViewpager.setAdapter(mAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /*
    * 限时抢购
    */
    private class TimeBuyView {
        LinearLayout ll_time_buy;
        TextView tv_time_buy_time;
        ImageView img_time_buy;
    }

    /**
     * Binds the single flash-sale row: it shows the activity image or a default background and
     * makes the image clickable with the whole timeBuyJsonObject as its tag.
     */
    private View addTimeBuyView(View convertView) {
        TimeBuyView itemView;
        if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_TIME_BUT)) {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemView = tag.itemTime;
        } else {
            itemView = new TimeBuyView();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_panic_buy, null);

            // 限时抢购、时间控件
            itemView.img_time_buy = (ImageView) convertView
                    .findViewById(R.id.img_time_buy);
            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_TIME_BUT;
            tag.itemTime = itemView;
            convertView.setTag(tag);
        }

        // 加载限时抢购
        try {
            // getString throws when "activityImage" is absent. The catch then skips the tag and
            // listener below as well, so that bind leaves the image unclickable unless a recycled
            // view already had them.
            if (timeBuyJsonObject != null) {
                String productImage = timeBuyJsonObject.getString("activityImage");
                // An empty image string shows the bundled default drawable as the background
                // instead of loading anything.
                if (TextUtils.isEmpty(productImage)) {
                    itemView.img_time_buy.setBackgroundResource(R.drawable.bg_flash_sale_default);
                } else {
                    DisplayImageOptions options = UILApplication.setOptionsDefaultType(1);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(productImage, itemView.img_time_buy, options);
                }
            } else {
                itemView.img_time_buy.setBackgroundResource(R.drawable.bg_flash_sale_default);
            }

            // The fragment's click handler receives the whole flash-sale object through this tag.
            itemView.img_time_buy.setTag(timeBuyJsonObject);
            itemView.img_time_buy.setOnClickListener(fragment);
        } catch (JSONException exception) {
            exception.printStackTrace();
        }

        return convertView;
    }

    /**
     * * 热门活动
     */
    private class HotItemView {
        /**
         * Ten clickable cells, each a FrameLayout with its image. The three LinearLayouts at the
         * end are toggled together with cells 2, 5 and 8 respectively.
         */
        FrameLayout ll_hot_0;
        ImageView img_hot_0;

        FrameLayout ll_hot_1;
        ImageView img_hot_1;

        FrameLayout ll_hot_2;
        ImageView img_hot_2;

        FrameLayout ll_hot_3;
        ImageView img_hot_3;

        FrameLayout ll_hot_4;
        ImageView img_hot_4;

        FrameLayout ll_hot_5;
        ImageView img_hot_5;

        FrameLayout ll_hot_6;
        ImageView img_hot_6;

        FrameLayout ll_hot_7;
        ImageView img_hot_7;

        FrameLayout ll_hot_8;
        ImageView img_hot_8;

        FrameLayout ll_hot_9;
        ImageView img_hot_9;

        LinearLayout ll_hot_234;
        LinearLayout ll_hot_567;
        LinearLayout ll_hot_89;
    }

    /**
     * Binds one hot row. Element i of row r is hotJsonArray[r*10 + i], and each cell after the
     * first is shown only when that index exists.
     */
    private View addHotView(int position, View convertView) {
        HotItemView itemView;
        if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_HOT)) {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemView = tag.itemHot;
        } else {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_hot_view, null);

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

        // 设置热门活动
        try {
            // Read without a bounds check. Because hCount is a ceiling of length / 10, every row
            // has at least its first element; for example, row 2 of 23 starts at index 20.
            JSONObject json = hotJsonArray.getJSONObject(position * 10);
            itemView.ll_hot_0.setTag(json);
            itemView.ll_hot_0.setOnClickListener(fragment);
            String productImage = json.getString("activityImage");
            DisplayImageOptions options = UILApplication.setOptionsDefaultType(2);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(productImage, itemView.img_hot_0, options);

            // Later cells are shown only when their index is below the length. For row 2 of 23,
            // only indices 20 to 22 exist, so cells 0 to 2 are shown and cells 3 to 9 are hidden.
            if (position * 10 + 1 < hotJsonArray.length()) {
                itemView.ll_hot_1.setVisibility(View.VISIBLE);
                json = hotJsonArray.getJSONObject(position * 10 + 1);
                itemView.ll_hot_1.setTag(json);
                itemView.ll_hot_1.setOnClickListener(fragment);
                productImage = json.getString("activityImage");
                // The options chosen here carry over to cells 2 to 8. Cells 0 and 9 use
                // setOptionsDefaultType(2) instead.
                options = UILApplication.setOptionsDefaultType(3);
                imageLoader.displayImage(productImage, itemView.img_hot_1, options);
            } else {
                itemView.ll_hot_1.setVisibility(View.GONE);
            }

            // When shown, both the ll_hot_234 group and cell 2 are made visible; when missing,
            // only the group is hidden. Each branch sets visibility because a recycled row keeps
            // what the previous bind left.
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

            if (position * 10 + 5 < hotJsonArray.length()) {
                // Cell 5 is paired with the ll_hot_567 group in the same way as cell 2 is with
                // ll_hot_234.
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

            if (position * 10 + 8 < hotJsonArray.length()) {
                // Cell 8 is paired with the ll_hot_89 group in the same way.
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
                options = UILApplication.setOptionsDefaultType(2);
                imageLoader.displayImage(productImage, itemView.img_hot_9, options);
            } else {
                itemView.ll_hot_9.setVisibility(View.GONE);
            }

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
        return convertView;
    }

    /*
     * 明星/热门品牌
     */
    private class StarStoreView {
        /**
         * Holder for a three-store row: a section title with a "more" link, three separator lines
         * and, per store slot, a container, a logo, a level badge, a name and a description.
         */
        LinearLayout ll_title;
        TextView tv_line_top, tv_line_1, tv_line_2;
        TextView tv_starstore_more;

        // 明星品牌0、1、2
        LinearLayout ll_starstore0, ll_starstore1, ll_starstore2;
        CircleImageViewNew img_starstore0, img_starstore1, img_starstore2;
        CircleImageViewNew iv_level0, iv_level1, iv_level2;
        TextView text_starstore_name0, text_starstore_name1, text_starstore_name2;
        TextView text_des0, text_des1, text_des2;
    }

    /**
     * position is the index of the row's first store (0, 3, 6, …). Because the parameter is final,
     * the reused or newly inflated view is kept in the local view, which is what gets returned.
     */
    private View addStarStoreView(int position, final View convertView) {
        StarStoreView itemView = null;
        View view = convertView;
        if (view != null && isTypeCorrect(view, ItemType.TYPE_STAR_STORE)) {
            ItemTag tag = (ItemTag) view.getTag();
            itemView = tag.itemStarStore;
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_star_store, null);
            itemView = new StarStoreView();

            itemView.ll_title = (LinearLayout) view.findViewById(R.id.ll_title);

            // 分割线
            itemView.tv_line_top = (TextView) view.findViewById(R.id.tv_line_top);
            itemView.tv_line_1 = (TextView) view.findViewById(R.id.tv_line_1);
            itemView.tv_line_2 = (TextView) view.findViewById(R.id.tv_line_2);

            // 明星品牌title更多
            itemView.tv_starstore_more = (TextView) view
                    .findViewById(R.id.tv_starstore_more);

            itemView.ll_starstore0 = (LinearLayout) view.findViewById(R.id.ll_starstore0);
            itemView.img_starstore0 = (CircleImageViewNew) view
                    .findViewById(R.id.img_starstore0);
            itemView.iv_level0 = (CircleImageViewNew) view.findViewById(R.id.iv_level0);
            itemView.text_starstore_name0 = (TextView) view
                    .findViewById(R.id.text_starstore_name0);
            itemView.text_des0 = (TextView) view.findViewById(R.id.text_des0);

            itemView.ll_starstore1 = (LinearLayout) view.findViewById(R.id.ll_starstore1);
            itemView.img_starstore1 = (CircleImageViewNew) view
                    .findViewById(R.id.img_starstore1);
            itemView.iv_level1 = (CircleImageViewNew) view.findViewById(R.id.iv_level1);
            itemView.text_starstore_name1 = (TextView) view
                    .findViewById(R.id.text_starstore_name1);
            itemView.text_des1 = (TextView) view.findViewById(R.id.text_des1);

            itemView.ll_starstore2 = (LinearLayout) view.findViewById(R.id.ll_starstore2);
            itemView.img_starstore2 = (CircleImageViewNew) view
                    .findViewById(R.id.img_starstore2);
            itemView.iv_level2 = (CircleImageViewNew) view.findViewById(R.id.iv_level2);
            itemView.text_starstore_name2 = (TextView) view
                    .findViewById(R.id.text_starstore_name2);
            itemView.text_des2 = (TextView) view.findViewById(R.id.text_des2);

            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_STAR_STORE;
            tag.itemStarStore = itemView;

            // Fonts are applied only when the row is inflated, because a recycled view keeps the
            // typefaces set on it.
            FontUtil.setFont(view.findViewById(R.id.tv_title), fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.text_starstore_name0, fragment.getActivity(), "fonts/zhunyuan.ttf");
            FontUtil.setFont(itemView.text_starstore_name1, fragment.getActivity(), "fonts/zhunyuan.ttf");
            FontUtil.setFont(itemView.text_starstore_name2, fragment.getActivity(), "fonts/zhunyuan.ttf");
            FontUtil.setFont(itemView.tv_starstore_more, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.text_des0, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.text_des1, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.text_des2, fragment.getActivity(), "fonts/xiyuan.ttf");

            view.setTag(tag);
        }

        // All three separators are hidden on every bind, whatever state the recycled view had.
        itemView.tv_line_top.setVisibility(View.GONE);
        itemView.tv_line_1.setVisibility(View.GONE);
        itemView.tv_line_2.setVisibility(View.GONE);
        itemView.tv_starstore_more.setOnClickListener(fragment);
        
        // Only the row that starts at store 0 shows the section title.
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

            DisplayImageOptions options = UILApplication.setOptions();
            ImageLoader imageLoader = ImageLoader.getInstance();
            // storelogo is a path appended to Contents.url_image, whereas hot and goods images are
            // loaded from the JSON string as it is.
            imageLoader.displayImage(Contents.url_image + productImage,
                    itemView.img_starstore0, options);
            // setLevelImg only handles levels 0 to 6. Any other value leaves the badge as the
            // recycled view had it.
            int level = json.getInt("levelno");
            setLevelImg(level, itemView.iv_level0);
            itemView.text_starstore_name0.setText(storeName);
            itemView.text_des0.setText(storeDes);

            // The second slot needs index position+1 < length. For example, 7 stores on the row at
            // 6 give 6 <= 6, so slots 1 and 2 are both hidden.
            if (starStoreJsonArry.length() - 1 <= position) {
                itemView.ll_starstore1.setVisibility(View.GONE);
                itemView.ll_starstore2.setVisibility(View.GONE);
            } else {
                itemView.ll_starstore1.setVisibility(View.VISIBLE);
                JSONObject json1 = starStoreJsonArry.getJSONObject(position + 1);
                itemView.ll_starstore1.setTag(json1);
                itemView.ll_starstore1.setOnClickListener(fragment);

                String productImage1 = json1.getString("storelogo");
                String storeName1 = json1.getString("storename");
                String storeDes1 = json1.getString("description");

                imageLoader.displayImage(Contents.url_image + productImage1,
                        itemView.img_starstore1, options);
                int level1 = json1.getInt("levelno");
                setLevelImg(level1, itemView.iv_level1);
                itemView.text_starstore_name1.setText(storeName1);
                itemView.text_des1.setText(storeDes1);
            }

            // The third slot needs index position+2 < length. With 8 stores, the row at 6 shows
            // index 7 in slot 1 but hides slot 2, since 6 <= 6.
            if (starStoreJsonArry.length() - 2 <= position) {
                itemView.ll_starstore2.setVisibility(View.GONE);
            } else {
                itemView.ll_starstore2.setVisibility(View.VISIBLE);
                JSONObject json1 = starStoreJsonArry.getJSONObject(position + 2);
                itemView.ll_starstore2.setTag(json1);
                itemView.ll_starstore2.setOnClickListener(fragment);

                String productImage1 = json1.getString("storelogo");
                String storeName1 = json1.getString("storename");
                String storeDes1 = json1.getString("description");

                imageLoader.displayImage(Contents.url_image + productImage1,
                        itemView.img_starstore2, options);
                int level1 = json1.getInt("levelno");
                setLevelImg(level1, itemView.iv_level2);
                itemView.text_starstore_name2.setText(storeName1);
                itemView.text_des2.setText(storeDes1);
            }
        } catch (JSONException localJSONException) {
            // Unlike the other sections, a missing key here is logged under TAG rather than
            // printed as a stack trace, and the remaining slots of the row stay as they were.
            Log.e(TAG, localJSONException.toString());
        }
        return view;
    }

    private class ItemTypeView {
        LinearLayout ll_title;
        TextView tv_line, tv_type_more;
        // 薇店类型
        LinearLayout ll_type_0, ll_type_1, ll_type_2, ll_type_3;
        ImageView img_type_0, img_type_1, img_type_2, img_type_3;
        TextView tv_type_0, tv_type_1, tv_type_2, tv_type_3;
    }

    /**
     * Binds one category row from lstType. The outer catch returns the view on any exception,
     * including a JSONException from put or an index past the end of lstType.
     */
    private View addTypeItemView(int position, View convertView) {
        try {
            ItemTypeView itemView = null;
            if (convertView != null && isTypeCorrect(convertView, ItemType.TYPE_RECOMMEND_TYPE)) {
                ItemTag tag = (ItemTag) convertView.getTag();
                itemView = tag.itemType;
            } else {
                itemView = new ItemTypeView();
                // If inflating or finding a child throws, the view is returned before setTag runs.
                // It then has no ItemTag, so isTypeCorrect will never reuse it for this type.
                try {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.item_recommend_type_new, null);
                    itemView.tv_line = (TextView) convertView.findViewById(R.id.tv_line);
                    itemView.ll_title = (LinearLayout) convertView
                            .findViewById(R.id.ll_type_title);
                    itemView.tv_type_more = (TextView) convertView
                            .findViewById(R.id.tv_type_more);

                    itemView.ll_type_0 = (LinearLayout) convertView
                            .findViewById(R.id.ll_type_0);
                    itemView.img_type_0 = (ImageView) convertView
                            .findViewById(R.id.img_type_0);
                    itemView.tv_type_0 = (TextView) convertView
                            .findViewById(R.id.tv_type_0);

                    itemView.ll_type_1 = (LinearLayout) convertView
                            .findViewById(R.id.ll_type_1);
                    itemView.img_type_1 = (ImageView) convertView
                            .findViewById(R.id.img_type_1);
                    itemView.tv_type_1 = (TextView) convertView
                            .findViewById(R.id.tv_type_1);

                    itemView.ll_type_2 = (LinearLayout) convertView
                            .findViewById(R.id.ll_type_2);
                    itemView.img_type_2 = (ImageView) convertView
                            .findViewById(R.id.img_type_2);
                    itemView.tv_type_2 = (TextView) convertView
                            .findViewById(R.id.tv_type_2);

                    itemView.ll_type_3 = (LinearLayout) convertView
                            .findViewById(R.id.ll_type_3);
                    itemView.img_type_3 = (ImageView) convertView
                            .findViewById(R.id.img_type_3);
                    itemView.tv_type_3 = (TextView) convertView
                            .findViewById(R.id.tv_type_3);

                    ItemTag tag = new ItemTag();
                    tag.type = ItemType.TYPE_RECOMMEND_TYPE;
                    tag.itemType = itemView;
                    // changeFonts is given the whole title container, while each slot label gets
                    // setFont individually.
                    FontUtil.changeFonts(itemView.ll_title, fragment.getActivity(), "fonts/xiyuan.ttf");
                    FontUtil.setFont(itemView.tv_type_0, fragment.getActivity(), "fonts/xiyuan.ttf");
                    FontUtil.setFont(itemView.tv_type_1, fragment.getActivity(), "fonts/xiyuan.ttf");
                    FontUtil.setFont(itemView.tv_type_2, fragment.getActivity(), "fonts/xiyuan.ttf");
                    FontUtil.setFont(itemView.tv_type_3, fragment.getActivity(), "fonts/xiyuan.ttf");
                    convertView.setTag(tag);
                } catch (Exception e) {
                    return convertView;
                }
            }
            itemView.tv_type_more.setOnClickListener(fragment);
            // The first category row sits at the sum of the counts before it; with the getCount
            // example, that is 1+1+1+3+3 = 9. Only that row shows the title and its separator
            // line.
            if (position == hCount + sCount + bCount + tCount + nCount) {
                itemView.tv_line.setVisibility(View.VISIBLE);
                itemView.ll_title.setVisibility(View.VISIBLE);
            } else {
                itemView.tv_line.setVisibility(View.GONE);
                itemView.ll_title.setVisibility(View.GONE);
            }

            // Turns the absolute position into a group index; in the example, position 10 becomes
            // 1. If lstType was not rebuilt after categoryJsonArray changed, this can go out of
            // range and the outer catch returns the row unbound.
            RecommendInfo recInfo = lstType.get(position - sCount - hCount - bCount - tCount - nCount);

            int typeId0 = recInfo.typeId0;
            String typeName0 = recInfo.typeName0;
            int typeId1 = recInfo.typeId1;
            String typeName1 = recInfo.typeName1;
            int typeId2 = recInfo.typeId2;
            String typeName2 = recInfo.typeName2;
            int typeId3 = recInfo.typeId3;
            String typeName3 = recInfo.typeName3;

            DisplayImageOptions options = UILApplication.setOptions();
            ImageLoader imageLoader = ImageLoader.getInstance();

            imageLoader.displayImage(recInfo.imgType0, itemView.img_type_0, options);
            itemView.tv_type_0.setText(recInfo.typeName0);
            // Category tags are new objects holding only "id" and "title", rather than the source
            // JSON element that other sections pass to the click handler.
            JSONObject jo = new JSONObject();
            jo.put("id", recInfo.typeId0);
            jo.put("title", recInfo.typeName0);
            itemView.ll_type_0.setTag(jo);
            itemView.ll_type_0.setOnClickListener(fragment);

            // getItemType fills slots in order and marks missing ones with id -1, so a missing
            // slot 1 means slots 2 and 3 are missing too. A real category Id of -1 would also hide
            // its slot.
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

            if (recInfo.typeId2 == -1) {
                itemView.ll_type_2.setVisibility(View.GONE);
                itemView.ll_type_3.setVisibility(View.GONE);
            } else {
                itemView.ll_type_2.setVisibility(View.VISIBLE);
                imageLoader.displayImage(recInfo.imgType2, itemView.img_type_2, options);
                itemView.tv_type_2.setText(recInfo.typeName2);
                JSONObject jo1 = new JSONObject();
                jo1.put("id", recInfo.typeId2);
                jo1.put("title", recInfo.typeName2);
                itemView.ll_type_2.setTag(jo1);
                itemView.ll_type_2.setOnClickListener(fragment);
            }

            if (recInfo.typeId3 == -1) {
                itemView.ll_type_3.setVisibility(View.GONE);
            } else {
                itemView.ll_type_3.setVisibility(View.VISIBLE);
                imageLoader.displayImage(recInfo.imgType3, itemView.img_type_3, options);
                itemView.tv_type_3.setText(recInfo.typeName3);
                JSONObject jo1 = new JSONObject();
                jo1.put("id", recInfo.typeId3);
                jo1.put("title", recInfo.typeName3);
                itemView.ll_type_3.setTag(jo1);
                itemView.ll_type_3.setOnClickListener(fragment);
            }
            return convertView;
        } catch (Exception localJSONException) {
            return convertView;
        }
    }

    private class RecommendView {
        SliderLayout sliderLayout;
    }

    private class ItemView {
        TextView tv_category;
    }

    /**
     * Holder for a two-product row. Each side has a clickable container, an image, name, price and
     * sales labels, and share and add icons that are shown one at a time.
     */
    private class GoodItemView {

        LinearLayout ll_left;
        FrameLayout frame_left;
        ImageView img_left;
        ImageView img_left_recommend_share;
        ImageView img_left_recommend_add;
        TextView tv_title;
        TextView tv_left_goods_name, tv_left_price, tv_left_sales;

        LinearLayout ll_right;
        FrameLayout frame_right;
        ImageView img_right;
        ImageView img_right_recommend_share;
        ImageView img_right_recommend_add;
        TextView tv_right_goods_name, tv_right_price, tv_right_sales;
    }

    /**
     * Binds the products at position and position+1. The right half is hidden when the left
     * product is the last one.
     */
    private View addGoodView(final int position, View convertView) {
        GoodItemView itemView;
        View view = convertView;
        if (view != null && isTypeCorrect(view, ItemType.TYPE_RECOMMEND_GOOD)) {
            ItemTag tag = (ItemTag) view.getTag();
            itemView = tag.item;
        } else {
            itemView = new GoodItemView();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_recommend_good_double, null);

            // 预热单品
            itemView.frame_left = (FrameLayout) view.findViewById(R.id.frame_left);
            itemView.tv_left_goods_name = (TextView) view
                    .findViewById(R.id.tv_left_goods_name);
            itemView.tv_left_price = (TextView) view.findViewById(R.id.tv_left_price);
            itemView.tv_left_sales = (TextView) view.findViewById(R.id.tv_left_sales);
            itemView.tv_right_goods_name = (TextView) view
                    .findViewById(R.id.tv_right_goods_name);
            itemView.tv_right_price = (TextView) view.findViewById(R.id.tv_right_price);
            itemView.tv_right_sales = (TextView) view.findViewById(R.id.tv_right_sales);
            itemView.img_left = (ImageView) view.findViewById(R.id.img_left);
            itemView.img_right = (ImageView) view.findViewById(R.id.img_right);

            itemView.ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
            itemView.img_left_recommend_share = (ImageView) view
                    .findViewById(R.id.img_left_share);
            itemView.img_left_recommend_add = (ImageView) view
                    .findViewById(R.id.img_left_add);
            itemView.ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
            itemView.img_right_recommend_share = (ImageView) view
                    .findViewById(R.id.img_right_share);
            itemView.img_right_recommend_add = (ImageView) view
                    .findViewById(R.id.img_right_add);

            itemView.frame_right = (FrameLayout) view.findViewById(R.id.frame_right);

            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_RECOMMEND_GOOD;
            tag.item = itemView;

            FontUtil.setFont(itemView.tv_left_price, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.tv_left_sales, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.tv_right_price, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.tv_right_sales, fragment.getActivity(), "fonts/xiyuan.ttf");
            FontUtil.setFont(itemView.tv_left_goods_name, fragment.getActivity(), "fonts/zhunyuan.ttf");
            FontUtil.setFont(itemView.tv_right_goods_name, fragment.getActivity(), "fonts/zhunyuan.ttf");

            view.setTag(tag);
        }
        try {
            JSONObject json = recommedGoogJsonArray.getJSONObject(position);
            // Clicks on either half or its icons report the Integer index into
            // recommedGoogJsonArray, so the fragment must look the product up by index for this
            // section.
            itemView.ll_left.setTag(position);
            itemView.ll_left.setOnClickListener(fragment);
            itemView.img_left_recommend_add.setTag(position);
            itemView.img_left_recommend_add.setOnClickListener(fragment);
            itemView.img_left_recommend_share.setTag(position);
            itemView.img_left_recommend_share.setOnClickListener(fragment);
            // The 300-by-300 image URL is loaded exactly as it appears in the JSON.
            String productImage = json.getString("productImage_300_300");
            DisplayImageOptions options = UILApplication.setOptions();
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(productImage, itemView.img_left, options);
            // 注意此处使用的图标为300*300
            itemView.tv_left_goods_name.setText(json.getString("productName"));

            // Price and sales labels are a string resource prefix followed by the raw JSON text.
            itemView.tv_left_price
                    .setText(fragment.getActivity().getString(R.string.common_money_unit)
                            + json.getString("productPrice"));
            itemView.tv_left_sales.setText(fragment.getActivity()
                    .getString(R.string.search_sale_tip)
                    + json.getString("sales"));

            // The share and add icons are always toggled as a pair, so exactly one of them is
            // visible for each product.
            if (TAG_RECOMMEND_EXIST.equals(json.getString("flage"))) {
                itemView.img_left_recommend_share.setVisibility(View.VISIBLE);
                itemView.img_left_recommend_add.setVisibility(View.GONE);
            } else {
                itemView.img_left_recommend_share.setVisibility(View.GONE);
                itemView.img_left_recommend_add.setVisibility(View.VISIBLE);
            }

            // The right half needs index position+1 < length. For example, 5 goods on the row at 4
            // give 4 <= 4, so only the left product appears.
            if (recommedGoogJsonArray.length() - 1 <= position) {
                itemView.ll_right.setVisibility(View.GONE);
            } else {
                itemView.ll_right.setVisibility(View.VISIBLE);
                JSONObject json1 = recommedGoogJsonArray.getJSONObject(position + 1);
                itemView.ll_right.setTag(position + 1);
                itemView.ll_right.setOnClickListener(fragment);
                itemView.img_right_recommend_add.setTag(position + 1);
                itemView.img_right_recommend_add.setOnClickListener(fragment);
                itemView.img_right_recommend_share.setTag(position + 1);
                itemView.img_right_recommend_share.setOnClickListener(fragment);
                String productImage1 = json1.getString("productImage_300_300");
                imageLoader.displayImage(productImage1, itemView.img_right, options);
                itemView.tv_right_goods_name.setText(json1.getString("productName"));
                itemView.tv_right_price
                        .setText(fragment.getActivity().getString(R.string.common_money_unit)
                                + json1.getString("productPrice"));
                itemView.tv_right_sales.setText(fragment.getActivity()
                        .getString(R.string.search_sale_tip)
                        + json1.getString("sales"));
                if (TAG_RECOMMEND_EXIST.equals(json1.getString("flage"))) {
                    itemView.img_right_recommend_share.setVisibility(View.VISIBLE);
                    itemView.img_right_recommend_add.setVisibility(View.GONE);
                } else {
                    itemView.img_right_recommend_share.setVisibility(View.GONE);
                    itemView.img_right_recommend_add.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        return view;
    }

    /*
     * 加入消息队列
     */
    private void startAnimation() {
        // The flag is set even when nothing gets scheduled. The hasMessages check stops repeated
        // addMessage binds from stacking extra ticks, and no tick is queued while there are no
        // pages.
        isAnimation = true;
        if (!mHandler.hasMessages(MSG_ANIMATION) && mScrollMessageViews.size() > 0)
            mHandler.sendEmptyMessageDelayed(MSG_ANIMATION, ANIMATION_DELAY);
    }

    /** Stops the broadcast scroll; the owning fragment calls it when it goes. */
    public void stopAnimation() {
        // Only pending ticks are removed. A MSG_GETDATA_SUCCEED that is already queued will still
        // call startAnimation and turn scrolling back on.
        isAnimation = false;
        mHandler.removeMessages(MSG_ANIMATION);
    }

    /**
     * Rebuilds the broadcast pages from broadcastJsonArray and then posts MSG_GETDATA_SUCCEED. A
     * missing key throws JSONException part way through, leaving only the pages built so far and
     * posting nothing.
     */
    public void getMessgeList() throws JSONException{
        mScrollMessageViews.clear();
        // A single entry is repeated on three identical pages.
        if (broadcastJsonArray.length() == 1) {
            for (int i = 0; i < 3; i++) {
                View wishView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_scroll_broadcast, null);
                TextView mMessageView = (TextView) wishView.findViewById(R.id.tv_message);
                ImageView iv_message = (ImageView) wishView.findViewById(R.id.iv_message);
                TextView tv_message_store_name = (TextView) wishView.findViewById(R.id.tv_message_store_name);
                String productImage = broadcastJsonArray.getJSONObject(0).getString("storeLogo");
                // Each page is freshly inflated, so only the empty-logo case needs to touch
                // visibility. An empty storeLogo hides the icon, and any other value is loaded as
                // an image URL.
                if (productImage.equals("")) {
                    iv_message.setVisibility(View.GONE);
                } else {
                    DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(productImage, iv_message, options);
                }
                tv_message_store_name.setText(broadcastJsonArray.getJSONObject(0).getString("storeName"));
                mMessageView.setText(broadcastJsonArray.getJSONObject(0).getString("tipTile"));
                mScrollMessageViews.add(wishView);
            }
        } else if (broadcastJsonArray.length() == 2) {
            // Two entries become four pages. i % 2 alternates them as 0, 1, 0, 1.
            for (int i = 0; i < 4; i++) {
                View wishView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_scroll_broadcast, null);
                TextView mMessageView = (TextView) wishView.findViewById(R.id.tv_message);
                mMessageView.setText(broadcastJsonArray.getJSONObject(i % 2).getString("tipTile"));
                ImageView iv_message = (ImageView) wishView.findViewById(R.id.iv_message);
                TextView tv_message_store_name = (TextView) wishView.findViewById(R.id.tv_message_store_name);
                tv_message_store_name.setText(broadcastJsonArray.getJSONObject(i % 2).getString("storeName"));
                String productImage = broadcastJsonArray.getJSONObject(i % 2).getString("storeLogo");
                if (productImage.equals("")) {
                    iv_message.setVisibility(View.GONE);
                } else {
                    DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(productImage, iv_message, options);
                }
                mScrollMessageViews.add(wishView);
            }
        } else {
            // Three or more entries give one page each, in array order. An empty array leaves the
            // page list empty.
            for (int i = 0; i < broadcastJsonArray.length(); i++) {
                View wishView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_scroll_broadcast, null);
                TextView mMessageView = (TextView) wishView.findViewById(R.id.tv_message);
                mMessageView.setText(broadcastJsonArray.getJSONObject(i).getString("tipTile"));
                ImageView iv_message = (ImageView) wishView.findViewById(R.id.iv_message);
                TextView tv_message_store_name = (TextView) wishView.findViewById(R.id.tv_message_store_name);
                tv_message_store_name.setText(broadcastJsonArray.getJSONObject(i).getString("storeName"));
                String productImage = broadcastJsonArray.getJSONObject(i).getString("storeLogo");
                if (productImage.equals("")) {
                    iv_message.setVisibility(View.GONE);
                } else {
                    DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    imageLoader.displayImage(productImage, iv_message, options);
                }
                mScrollMessageViews.add(wishView);
            }
        }
        // Posted to mHandler's queue rather than handled directly, so the adapter refresh and
        // startAnimation run after the current getView has finished.
        mHandler.sendEmptyMessage(MSG_GETDATA_SUCCEED);
    }

    /**
     * Packs categoryJsonArray into groups of four and appends each group to lstType once it is
     * full or the array ends. Slots after the last category get id -1 and empty strings. For
     * example, 6 categories give two records, the second with slots 2 and 3 set to -1, which
     * matches cCount = 2.
     */
    public void getItemType() {
        RecommendInfo itemRec = null;
        try {
            if (lstType.size() != 0) {
                // The list is rebuilt from scratch each time. An empty category array leaves it
                // empty.
                lstType.clear();
            }
            for (int i = 0; i < categoryJsonArray.length(); i++) {
                JSONObject jsonItem = categoryJsonArray.getJSONObject(i);
                String img = jsonItem.getString("ImgUrl");
                String name = jsonItem.getString("Name");
                // This call requires every category to carry a "Desc" key, although the value is
                // discarded; a missing key ends the loop through the JSONException catch.
                jsonItem.getString("Desc");
                // "Id" must be a decimal string. A NumberFormatException from parseInt is not a
                // JSONException, so it propagates to the caller.
                int id = Integer.parseInt(jsonItem.getString("Id"));

                // Index i goes to slot i % 4. A new record starts at each multiple of four, so
                // itemRec is never null when slots 1 to 3 are written.
                if (i % 4 == 0) {
                    itemRec = new RecommendInfo();
                    itemRec.typeId0 = id;
                    itemRec.imgType0 = img;
                    itemRec.typeName0 = name;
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
                    itemRec.typeId3 = id;
                    itemRec.imgType3 = img;
                    itemRec.typeName3 = name;
                    // The fourth slot completes a group, so the record is added without needing to
                    // pad anything.
                    lstType.add(itemRec);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Up to four categories for one row. Any slot with no category has typeId -1 and empty image
     * and name strings.
     */
    private class RecommendInfo {

        String imgType0;
        String typeName0;
        int typeId0;

        String imgType1;
        String typeName1;
        int typeId1;

        String imgType2;
        String typeName2;
        int typeId2;

        String imgType3;
        String typeName3;
        int typeId3;
    }

    /**
     * Assumes any tag on a row root is an ItemTag. Returns true only when that tag's type matches
     * the section being bound.
     */
    private boolean isTypeCorrect(View convertView, int type) {
        if (convertView == null)
            return false;
        if (convertView.getTag() == null)
            return false;
        ItemTag tag = (ItemTag) convertView.getTag();
        if (tag.type != type)
            return false;
        return true;
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that builds the adapter. Both message kinds are handled on that thread.
     */
    Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ANIMATION:
                // Each tick moves the pager that was most recently bound in addMessage one page
                // forward and then reschedules itself. mIndex only ever increases here, and
                // scrolling continues until stopAnimation clears isAnimation.
                if (isAnimation) {
                    mIndex++;
                    itemMessageView.mViewpager.setCurrentItem(mIndex);
                    mHandler.sendEmptyMessageDelayed(MSG_ANIMATION, ANIMATION_DELAY);
                }
                break;
            // Posted at the end of getMessgeList. It refreshes the newest pager adapter and then
            // schedules the first scroll tick.
            case MSG_GETDATA_SUCCEED:
                mAdapter.notifyDataSetChanged();
                startAnimation();
                break;
            default:
                break;
            }

        };
    };
    /**
     * Maps a store level to its badge drawable: 0 and 1 share the shop icon, and 2 to 6 each have
     * their own. The default branch changes neither the image nor the visibility.
     */
    private void setLevelImg(int i,ImageView v){
        switch (i) {
        case 1:
        case 0:
            v.setVisibility(View.VISIBLE);
            v.setImageDrawable( mContext.getResources().getDrawable(
                    R.drawable.ic_level_shop));
            break;
        case 2:
            v.setVisibility(View.VISIBLE);
            v.setImageDrawable( mContext.getResources().getDrawable(
                    R.drawable.ic_level_copper));
            break;
        case 3:
            v.setVisibility(View.VISIBLE);
            v.setImageDrawable( mContext.getResources().getDrawable(
                    R.drawable.ic_level_silver));
            break;
        case 4:
            v.setVisibility(View.VISIBLE);
            v.setImageDrawable( mContext.getResources().getDrawable(
                    R.drawable.ic_level_gold));
            break;
        case 5:
            v.setVisibility(View.VISIBLE);
            v.setImageDrawable( mContext.getResources().getDrawable(
                    R.drawable.ic_level_diamond));
            break;
        case 6:
            v.setVisibility(View.VISIBLE);
            v.setImageDrawable( mContext.getResources().getDrawable(
                    R.drawable.ic_level_crown));
            break;

        default:
            break;
        }
    }
}
