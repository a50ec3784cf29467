package com.talletia.weidian.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.StringUtils;
import com.talletia.weidian.util.UILApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists private message conversations. An empty array still shows one placeholder row saying there
 * are no messages.
 */
public class PrivateMessageAdapter extends BaseAdapter
{

    private Context mContext;
    /**
     * Must not be null: getCount and getView call length() without a check.
     */
    private JSONArray messageJsonArray;
    private static final String TAG = "PrivateMessageAdapter";

    public PrivateMessageAdapter(Context context, JSONArray jsonArray)
    {
        this.mContext = context;
        this.messageJsonArray = jsonArray;
    }

    /**
     * Only swaps the reference; the caller has to call notifyDataSetChanged.
     */
    public void updateGoodsData(JSONArray jsonarray)
    {
        this.messageJsonArray = jsonarray;
    }

    private int mCount = 0;
    private ShopListAdapter.ShopGoodNullView mShopGoodNullView = null;

    @Override
    public int getCount()
    {
        // An empty array reports one row so the placeholder view can be shown.
        if (messageJsonArray.length() == 0)
        {
            mCount = 1;
        }
        else
        {
            mCount = messageJsonArray.length();
        }
        return mCount;
    }

    @Override
    public Object getItem(int position)
    {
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
        // The two branches inflate different layouts, so a recycled view may come from the other
        // kind of row.
        if (messageJsonArray.length() > 0)
        {
            convertView = getMessageView(position, convertView);
        }
        else if (messageJsonArray.length() == 0)
        {
            convertView = initShopGoodNullView(convertView);
        }
        return convertView;
    }

    private View getMessageView(int position, View convertView)
    {
        ItemMessageView messageview;

        Map<String, Object> ret = null;
        if (convertView == null)
        {
            // The holder and the new view come back together in a map; the convertView argument is
            // not used by generateMessageView.
            ret = generateMessageView(convertView);
            messageview = (ItemMessageView) ret.get("itemview");
            convertView = (View) ret.get("convertview");
        }
        else
        {
            messageview = (ItemMessageView) convertView.getTag();
            // A recycled placeholder row has no ItemMessageView tag, so a message layout is
            // inflated in its place.
            if (null == messageview)
            {
                ret = generateMessageView(convertView);
                messageview = (ItemMessageView) ret.get("itemview");
                convertView = (View) ret.get("convertview");
            }

        }

        try
        {
            JSONObject jo = messageJsonArray.getJSONObject(position);
            String imageurl = jo.getString("ImgUrl");
            DisplayImageOptions options = UILApplication.setOptions(180);
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage(imageurl, messageview.iv_head, options);

            String content = jo.getString("Content");
            SpannableString codestr = StringUtils.getOrginSign(mContext, content);

            FontUtil.setFont(messageview.tv_chat_content, mContext, "fonts/xiyuan.ttf");
            FontUtil.setFont(messageview.tv_chat_time, mContext, "fonts/xiyuan.ttf");
            FontUtil.setFont(messageview.tv_name, mContext, "fonts/xiyuan.ttf");

            messageview.tv_chat_content.setText(codestr);
            messageview.tv_chat_time.setText(jo.getString("DateTime"));
            messageview.tv_name.setText(jo.getString("StoreName"));

            String num = jo.getString("NotReadCount");
            // The unread badge is hidden for an empty value or "0", and shows the count text
            // otherwise.
            if (num == null || num.equals("") || num.equals("0"))
            {
                messageview.tv_not_read.setVisibility(View.GONE);
            }
            else
            {
                messageview.tv_not_read.setVisibility(View.VISIBLE);
                messageview.tv_not_read.setText(num);
            }

        }
        catch (JSONException e)
        {
            // If a key is missing, the row keeps whatever fields were set before the exception.
            Log.e(TAG, e.toString());
        }

        return convertView;
    }

    private Map<String, Object> generateMessageView(View convertView)
    {
        Map<String, Object> hashret = new HashMap<String, Object>();
        ItemMessageView messageview = new ItemMessageView();
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_privatemessage, null);
        messageview.iv_head = (ImageView) convertView.findViewById(R.id.iv_message_head);
        messageview.tv_name = (TextView) convertView.findViewById(R.id.tv_message_name);
        messageview.tv_chat_content = (TextView) convertView.findViewById(R.id.tv_message_content);
        messageview.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_message_time);
        messageview.tv_not_read = (TextView) convertView.findViewById(R.id.tv_not_read);
        convertView.setTag(messageview);

        hashret.put("itemview", messageview);
        hashret.put("convertview", convertView);

        return hashret;

    }

    /**
     * Always inflates a new view and sets no tag, which is why getMessageView checks for a null
     * tag. It reuses the shop's empty-goods layout, showing the add section with the add button
     * hidden and the no-message text.
     */
    private View initShopGoodNullView(View convertView)
    {
        convertView = LayoutInflater.from(mContext).inflate(R.layout.view_shop_good_null, null);
        Log.i("zy", convertView == null ? "true" : "false");
        mShopGoodNullView = new ShopListAdapter.ShopGoodNullView();
        mShopGoodNullView.ll_null_add = (LinearLayout) convertView.findViewById(R.id.ll_null_add);
        mShopGoodNullView.ll_null = (LinearLayout) convertView.findViewById(R.id.ll_null_good);
        mShopGoodNullView.ll_null_add.setVisibility(View.VISIBLE);
        mShopGoodNullView.ll_null.setVisibility(View.GONE);

        Button btn_addproduct = (Button) convertView.findViewById(R.id.btn_add_product);
        btn_addproduct.setVisibility(View.GONE);
        String privatemessage = mContext.getString(R.string.no_private_message);
        mShopGoodNullView.tv_add_info = (TextView) convertView.findViewById(R.id.tv_add_info);
        mShopGoodNullView.tv_add_info.setText(privatemessage);
        mShopGoodNullView.tv_add_info.setVisibility(View.VISIBLE);

        return convertView;
    }

    /**
     * Holder for one message row, stored as the row view's tag.
     */
    private class ItemMessageView
    {
        ImageView iv_head;
        TextView tv_name;
        TextView tv_chat_content;
        TextView tv_chat_time;
        TextView tv_not_read;
    }

}
