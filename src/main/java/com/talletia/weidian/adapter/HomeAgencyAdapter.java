/*
 * Builds a home-screen list whose row 0 is a banner, row 1 is a grid of star stores, and every row
 * from 2 on is a recommended product taken from recommedGoodsJsonArray at position minus 2. All
 * three row kinds come through one view type, so each builder checks the ItemTag type on the
 * recycled view and inflates a new one when the kind differs. The three arrays are static, so
 * every instance reads and replaces the same data, and the setters and cleanAdapterData change it
 * without redrawing. Clicks on the product action button and the more-stores link are handed to
 * the owning fragment.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.ui.widget.MyGridView;
import com.talletia.weidian.ui.widget.MyListView;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAgencyAdapter extends BaseAdapter {
    private Context mContext;
    private static final String TAG = "FirstPageAgencyAdapter";
    private LayoutInflater inflater;
    /**
     * Static, so a value set through any instance is seen by all of them until it is replaced.
     */
    private static JSONArray advertisementJsonArray = new JSONArray();
    private static JSONArray starStoreJsonArry = new JSONArray();
    private static JSONArray recommedGoodsJsonArray = new JSONArray();
    private BaseFragment fragment = null;

    /**
     * The context comes from fragment.getActivity() at construction, so the fragment must already
     * be attached to an activity.
     */
    public HomeAgencyAdapter(BaseFragment basefragment) {
        fragment = basefragment;
        mContext = fragment.getActivity();
        inflater = LayoutInflater.from(mContext);
    }

    public JSONArray getAdvertisementJsonArray() {
        return advertisementJsonArray;
    }

    public void setAdvertisementJsonArray(JSONArray advertisementJsonArray) {
        this.advertisementJsonArray = advertisementJsonArray;
    }

    public JSONArray getStarStoreJsonArry() {
        return starStoreJsonArry;
    }

    public void setStarStoreJsonArry(JSONArray starStoreJsonArry) {
        this.starStoreJsonArry = starStoreJsonArry;
    }

    public JSONArray getRecommedGoodsJsonArray() {
        return recommedGoodsJsonArray;
    }

    public void setRecommedGoodsJsonArray(JSONArray recommedGoodsJsonArray) {
        this.recommedGoodsJsonArray = recommedGoodsJsonArray;
    }

    @Override
    public int getCount() {
        // The two fixed rows always come first: 3 recommended goods give 5 rows, and an empty
        // array still gives the banner and star-store rows.
        int count = 2 + recommedGoodsJsonArray.length();
        Log.d(TAG, "getCount : " + count);
        return count;
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row kind depends only on position; each builder swaps in a new view when the
        // recycled one is of another kind.
        if (0 == position) {
            convertView = addBannerView(convertView);
        } else if (1 == position) {
            convertView = addStarStoreView(convertView);
        } else if (position >= 2) {
            convertView = addGoodsView(convertView,position);
        }
        return convertView;
    }

    private View addGoodsView(View convertView, int position) {
        GoodItemViewNew itemView = null;
        // Reuses the row only when its tag says recommended good; a banner or store row handed
        // back by the list is replaced by a new inflation.
        if (convertView != null
                && ((ItemTag) convertView.getTag()).type == ItemType.TYPE_RECOMMEND_GOOD) {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemView = tag.itemGoodViewNew;
        } else {
            itemView = new GoodItemViewNew();
            convertView = inflater.inflate(R.layout.item_goods, null);
            itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
            itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            itemView.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            itemView.tv_rebate = (TextView) convertView.findViewById(R.id.tv_rebate);
            itemView.tv_operate = (TextView) convertView.findViewById(R.id.tv_operate);
            convertView.setTag(itemView);

            // This ItemTag replaces the holder set just above as the view's tag; the reuse check
            // reads the ItemTag, and the holder is reached through tag.itemGoodViewNew.
            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_RECOMMEND_GOOD;
            tag.itemGoodViewNew = itemView;
            convertView.setTag(tag);
        }
        try {
            JSONObject json = null;
            // Row 2 maps to goods index 0, row 3 to index 1, and so on.
            json = recommedGoodsJsonArray.getJSONObject(position - 2);
            String productImage = json.getString("img_url");
            DisplayImageOptions options=UILApplication.setOptions();
            ImageLoader imageLoader= ImageLoader.getInstance();
            imageLoader.displayImage(productImage, itemView.iv_pic,options);
            itemView.tv_name.setText(json.getString("title"));
            // Prices arrive as strings and pass through getUnitMoney before the currency unit
            // string is put in front.
            itemView.tv_price.setText(fragment.getResources().getString(R.string.common_money_unit)
                    +ZteUtil.getUnitMoney(json.getString("sell_price")));
            itemView.tv_rebate.setText(fragment.getResources().getString(R.string.agency_profit, ZteUtil.getUnitMoney(json.getString("level_rebates"))));
            // isshelves 1 shows the share action with its icon on top; any other value shows the
            // put-on-shelf action. Both branches set the text and the drawable, so a reused row
            // never keeps the other state's look.
            if (json.getInt("isshelves") == 1) {
                Drawable img = fragment.getResources().getDrawable(R.drawable.ic_share);
                itemView.tv_operate.setText(R.string.common_share);
                itemView.tv_operate.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            } else {
                Drawable img = fragment.getResources().getDrawable(R.drawable.on_shelve);
                itemView.tv_operate.setText(R.string.agency_on_shelve);
                itemView.tv_operate.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
            }
            // The whole entry is stored as the tag so the fragment's click handler can read the
            // product behind the button.
            itemView.tv_operate.setTag(json);
            itemView.tv_operate.setOnClickListener(fragment);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return convertView;
    }

    /**
     * Puts all recommended goods into one nested list row through GoodsChildAgencyAdapter. It uses
     * the same TYPE_RECOMMEND_GOOD code as the per-product builder but fills itemGoodView instead
     * of itemGoodViewNew.
     */
    private View addGoodsView(View convertView) {
        GoodItemView itemView = null;
        if (convertView == null) {
            itemView = new GoodItemView();
            convertView = inflater.inflate(R.layout.item_recommend_good_agency, null);
            itemView.lv_good_agency = (MyListView) convertView
                    .findViewById(R.id.lv_good_agency);
            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_RECOMMEND_GOOD;
            tag.itemGoodView = itemView;
            convertView.setTag(tag);
        } else {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemView = tag.itemGoodView;
        }

        // A new child adapter is made on every bind, so the nested list always reflects the
        // current static array.
        GoodsChildAgencyAdapter adapter = new GoodsChildAgencyAdapter(fragment,recommedGoodsJsonArray);
        itemView.lv_good_agency.setAdapter(adapter);
        return convertView;

    }

    private View addStarStoreView(View convertView) {
        StarStoreView itemView = null;
        if (convertView != null
                && ((ItemTag) convertView.getTag()).type == ItemType.TYPE_STAR_STORE) {
            ItemTag tag = (ItemTag) convertView.getTag();
            itemView = tag.itemStarStore;
        } else {
            itemView = new StarStoreView();
            convertView = inflater.inflate(R.layout.item_star_store_agency, null);
            itemView.gv_star_store = (MyGridView) convertView.findViewById(R.id.gv_star_store);
            itemView.tv_starstore_more = (TextView) convertView.findViewById(R.id.tv_starstore_more);
            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_STAR_STORE;
            tag.itemStarStore = itemView;
            convertView.setTag(tag);
        }
        // Rebuilt on each bind, which picks up any store array set since the last one.
        StarStoreAdapter adapter = new StarStoreAdapter(fragment,starStoreJsonArry);
        itemView.gv_star_store.setAdapter(adapter);
        // The fragment is passed as the click listener, so BaseFragment has to implement
        // View.OnClickListener.
        itemView.tv_starstore_more.setOnClickListener(fragment);
        return convertView;
    }

    private View addBannerView(View convertView) {
        // The banner row has no holder; its tag only records the type for this reuse check.
        if (convertView == null || ((ItemTag) convertView.getTag()).type != ItemType.TYPE_BANNER) {
            convertView = inflater.inflate(R.layout.view_recommend, null);
            ItemTag tag = new ItemTag();
            tag.type = ItemType.TYPE_BANNER;
            convertView.setTag(tag);
        }
        return convertView;
    }

    private class GoodItemView {
        MyListView lv_good_agency;
    }

    private static class GoodItemViewNew {

        ImageView iv_pic;
        TextView tv_name;
        TextView tv_price;
        TextView tv_rebate;
        TextView tv_operate;

    }

    private class StarStoreView {
        MyGridView gv_star_store;
        TextView tv_starstore_more;
    }

    /**
     * Every row carries one of these. type tells the builders what kind a recycled view is, and
     * only the holder field for that kind is set.
     */
    public class ItemTag {
        public int type;
        GoodItemView itemGoodView;
        GoodItemViewNew itemGoodViewNew;
        StarStoreView itemStarStore;
    }

    /**
     * Values for ItemTag.type. The builders compare them directly, and getViewTypeCount is not
     * overridden, so the list treats all rows as one type.
     */
    public class ItemType {
        public static final int TYPE_STAR_STORE = 1;
        public static final int TYPE_RECOMMEND_GOOD = 2;
        public static final int TYPE_BANNER = 0;
    }

    /**
     * Replaces all three shared arrays with empty ones; after a redraw only the banner row and an
     * empty star-store row remain.
     */
    public void cleanAdapterData() {
        this.setAdvertisementJsonArray(new JSONArray());
        this.setRecommedGoodsJsonArray(new JSONArray());
        this.setStarStoreJsonArry(new JSONArray());
    }
}
