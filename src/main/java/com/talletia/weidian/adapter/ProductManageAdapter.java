/*
 * Shows a product list with two products per row, feeding an org.json array into item_myshop_goods
 * rows that each hold a left and a right product slot. getCount turns the product count into a row
 * count, and getView maps row n to product index 2n. addViewShopGood inflates or reuses the row,
 * fills it through setItemViewData, and wires its clicks through initItemViewListener. Every
 * clickable view gets the flat product index as its tag and the host BaseActivity as its listener,
 * so the activity works out from the tag which product was tapped. Price colour and rebate
 * visibility follow the agency flag and the hide_profit preference.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.util.SharedPreferencesUtil;
import com.talletia.weidian.util.UILApplication;
import com.talletia.weidian.util.WeiApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ProductManageAdapter
 * @Description:商品管理界面商品列表适配器
 */
public class ProductManageAdapter extends BaseAdapter
{
    private Context mContext = null;
    /**
     * The activity serves both as the context and as the click listener for every product image
     * and action button.
     */
    private BaseActivity mActivity;
    private LayoutInflater mInflater;
    private JSONArray productJsonArray;

    public ProductManageAdapter(BaseActivity activity, JSONArray jsonArray)
    {
        this.mContext = activity;
        mActivity = activity;
        productJsonArray = jsonArray;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount()
    {
        // Rounds up so an odd last product still gets its own row: 4 products give 2 rows, 5 give
        // 3, and a null or empty array gives 0.
        int count = 0;
        if (null != productJsonArray)
        {
            if (productJsonArray.length() == 0)
            {
                count = 0;
            }
            else
            {
                int nums = productJsonArray.length();
                if (nums % 2 == 0)
                {
                    count = nums / 2;
                }
                else
                {
                    count = nums / 2 + 1;
                }
            }
        }
        else
        {
            count = 0;
        }
        return count;
    }

    @Override
    public Object getItem(int position)
    {
        // Rows are not looked up through getItem; click handlers read the product index from view
        // tags instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Only called for rows that getCount reported, so the array is non-null here. Row 2, for
        // example, is bound to products 4 and 5.
        if (productJsonArray.length() > 0)
        {
            convertView = addViewShopGood(convertView, position * 2);
        }
        return convertView;
    }

    private View addViewShopGood(View convertView, int position)
    {
        GoodItemView itemView_left;
        // One GoodItemView per inflated row holds the views of both slots and is saved in the tag,
        // so a recycled row skips the findViewById lookups.
        if (convertView == null)
        {
            itemView_left = new GoodItemView();
            convertView = mInflater.inflate(R.layout.item_myshop_goods, null);
            generateItemViewMember(convertView, itemView_left);
            convertView.setTag(itemView_left);
        }
        else
        {
            itemView_left = (GoodItemView) convertView.getTag();
        }
        // Data is bound before listeners are wired. Both calls take the left product's index, and
        // the right slot uses index + 1.
        setItemViewData(itemView_left, position);
        initItemViewListener(itemView_left, position);
        return convertView;

    }

    private void generateItemViewMember(View convertView, GoodItemView itemView)
    {
        // Each slot view is looked up once per inflated row. The ids must exist in
        // item_myshop_goods, or the later binding throws a NullPointerException.
        itemView.img_left = (ImageView) convertView.findViewById(R.id.img_left);
        itemView.img_right = (ImageView) convertView.findViewById(R.id.img_right);

        itemView.tv_left_goodsname = (TextView) convertView.findViewById(R.id.tv_myshop_left_goodsname);
        itemView.tv_right_goodsname = (TextView) convertView.findViewById(R.id.tv_myshop_right_goodsname);

        itemView.tv_left_price = (TextView) convertView.findViewById(R.id.tv_left_price);
        itemView.tv_right_price = (TextView) convertView.findViewById(R.id.tv_right_price);

        itemView.tv_left_rebate = (TextView) convertView.findViewById(R.id.tv_left_rebate);
        itemView.tv_right_rebate = (TextView) convertView.findViewById(R.id.tv_right_rebate);

        itemView.ll_goods_left_changeprice = (LinearLayout) convertView.findViewById(R.id.ll_goods_left_changeprice);
        itemView.ll_goods_right_changeprice = (LinearLayout) convertView.findViewById(R.id.ll_goods_right_changeprice);

        itemView.ll_goods_left_delete = (LinearLayout) convertView.findViewById(R.id.ll_goods_left_delete);
        itemView.ll_goods_right_delete = (LinearLayout) convertView.findViewById(R.id.ll_goods_right_delete);

        itemView.rl_left_goods = (RelativeLayout) convertView.findViewById(R.id.rl_left_goods);
        itemView.rl_right_goods = (RelativeLayout) convertView.findViewById(R.id.rl_right_goods);
    }

    private void setItemViewData(GoodItemView itemView, int position)
    {
        // org.json getString throws JSONException when a key is missing. The catch only logs it,
        // so the remaining fields of the row keep whatever a recycled view showed before.
        try
        {
            // 左边
            JSONObject leftJson = productJsonArray.getJSONObject(position);
            String leftproductinfoid = leftJson.getString("id");
            String leftimgurl = leftJson.getString("productImage");
            String leftprice = leftJson.getString("productPrice");
            String leftrebate = leftJson.getString("rebates");
            String leftgoodsname = leftJson.getString("productName");

            itemView.tv_left_goodsname.setText(leftgoodsname);
            itemView.tv_left_price.setText("￥" + leftprice);
            itemView.tv_left_rebate.setText("分红￥" + leftrebate);

            DisplayImageOptions options = UILApplication.setOptions(0);
            ImageLoader.getInstance().displayImage(leftimgurl, itemView.img_left, options);
            itemView.img_left.setOnClickListener(mActivity);
            // The tag is the flat product index, which the activity reads when the image is
            // tapped.
            itemView.img_left.setTag(position);

            // 右边
            if (position + 1 != productJsonArray.length())
            {
                itemView.rl_right_goods.setVisibility(View.VISIBLE);
                JSONObject jo = productJsonArray.getJSONObject(position + 1);
                String rightgoodsname = jo.getString("productName");
                String rightproductinfoid = jo.getString("id");
                String rightimgurl = jo.getString("productImage");
                String rightprice = jo.getString("productPrice");
                String rightrebate = jo.getString("rebates");
                int rightstatus = jo.optInt("levelNo");
                itemView.tv_right_goodsname.setText(rightgoodsname);
                itemView.tv_right_price.setText("￥" + rightprice);
                itemView.tv_right_rebate.setText("分红￥" + rightrebate);
                DisplayImageOptions options1 = UILApplication.setOptions(0);
                ImageLoader.getInstance().displayImage(rightimgurl, itemView.img_right, options1);
                itemView.img_right.setOnClickListener(mActivity);
                itemView.img_right.setTag(position + 1);
            }
            else
            {
                itemView.rl_right_goods.setVisibility(View.INVISIBLE);
            }

            boolean isxiaoshou = false;// 默认为零售
            // The agency flag from WeiApplication decides the styling: agency mode shows red
            // prices and names over two lines, while other modes show black prices.
            isxiaoshou = WeiApplication.getInstance().isAgency();
            if (isxiaoshou)
            {
                itemView.tv_left_price.setTextColor(mContext.getResources().getColor(R.color.red));
                itemView.tv_right_price.setTextColor(mContext.getResources().getColor(R.color.red));
                itemView.tv_left_goodsname.setSingleLine(false);
                itemView.tv_left_goodsname.setLines(2);
                itemView.tv_right_goodsname.setSingleLine(false);
                itemView.tv_right_goodsname.setLines(2);
            }
            else
            {
                itemView.tv_left_price.setTextColor(mContext.getResources().getColor(R.color.black));
                itemView.tv_right_price.setTextColor(mContext.getResources().getColor(R.color.black));
            }

            // 判断是否显示分红
            SharedPreferencesUtil config = SharedPreferencesUtil.getInstance(mContext);
            // The hide_profit preference is read on every bind, so a change to it takes effect at
            // the next refresh. When it is set, both rebate labels are hidden.
            boolean hideprofit = config.getBooleanValue("hide_profit");
            if (hideprofit)
            {
                itemView.tv_left_rebate.setVisibility(View.GONE);
                itemView.tv_right_rebate.setVisibility(View.GONE);
            }
            else
            {
                itemView.tv_left_rebate.setVisibility(View.VISIBLE);
                itemView.tv_right_rebate.setVisibility(View.VISIBLE);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    private void initItemViewListener(GoodItemView itemView, int position)
    {
        // Tags are set on every bind because the row may be reused for another pair of products;
        // the activity uses them to know which product to reprice or delete.
        itemView.ll_goods_left_changeprice.setTag(position);
        itemView.ll_goods_left_delete.setTag(position);
        itemView.ll_goods_left_changeprice.setOnClickListener(mActivity);
        itemView.ll_goods_left_delete.setOnClickListener(mActivity);
        // Uses the same last-product test as setItemViewData. When there is no right product, the
        // right slot's buttons get no new tag or listener.
        if (position + 1 == productJsonArray.length())
        {
            itemView.rl_right_goods.setVisibility(View.INVISIBLE);
        }
        else
        {
            itemView.ll_goods_right_changeprice.setTag(position + 1);
            itemView.ll_goods_right_delete.setTag(position + 1);
            itemView.ll_goods_right_changeprice.setOnClickListener(mActivity);
            itemView.ll_goods_right_delete.setOnClickListener(mActivity);
        }
    }

    /**
     * Holder for the views of both slots in one row.
     */
    private class GoodItemView
    {
        ImageView img_left;
        ImageView img_right;
        TextView tv_left_goodsname;
        TextView tv_right_goodsname;
        TextView tv_left_price;
        TextView tv_right_price;
        TextView tv_left_rebate;
        TextView tv_right_rebate;
        LinearLayout ll_goods_left_changeprice;
        LinearLayout ll_goods_right_changeprice;
        LinearLayout ll_goods_left_delete;
        LinearLayout ll_goods_right_delete;
        RelativeLayout rl_left_goods;
        RelativeLayout rl_right_goods;

    }

    public void setProductJsonArray(JSONArray productdata)
    {
        // Replaces the array reference without notifying the list. The caller must call
        // notifyDataSetChanged, and getCount then picks up the new size.
        this.productJsonArray = productdata;
    }

    public JSONArray getProductJsonArray()
    {
        // Returns the adapter's own array, not a copy, so changes made through it appear in the
        // list after a refresh.
        return this.productJsonArray;
    }
}
