/*
 * Lists label entries from an org.json array, showing each object's BookName in a bold text row,
 * and passes the tapped label's name to EditshopActivity.putSelectSystemLabel. The adapter itself
 * is the click listener for every label view: getView stores the row position in the TextView's
 * tag, and onClick reads it back to look up the same entry in the current array.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.EditshopActivity;
import com.talletia.weidian.typeface.TypefaceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerLabelAdapter extends BaseAdapter implements View.OnClickListener {
    private JSONArray mJsonArray;
    private Context mContext;
    private final static String TAG = "ServerLabelAdapter";

    /**
     * Only swaps the array reference; notifyDataSetChanged is not called here, so shown rows
     * change only when the view next asks the adapter.
     */
    public void updateData(JSONArray listboBookMarks) {
        this.mJsonArray = listboBookMarks;
    }

    public ServerLabelAdapter(Context context, JSONArray jsonArray) {
        this.mContext = context;
        this.mJsonArray = jsonArray;
    }

    @Override
    public int getCount() {
        return mJsonArray.length();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvlabelname;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_editshop_serverlabel, null);
            tvlabelname = (TextView) convertView.findViewById(R.id.tv_labelname);
            // The bold typeface is applied to this newly inflated row.
            TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView, TypefaceHelper.FONT_BOLD);
            // The row view's tag holds its TextView, so reuse skips findViewById.
            convertView.setTag(tvlabelname);
        } else {
            tvlabelname = (TextView) convertView.getTag();
        }
        JSONObject jo;
        try {
            jo = mJsonArray.getJSONObject(position);
            // Rewritten on every bind, so a recycled view reports its current position, not the
            // one it was first built for.
            tvlabelname.setTag(position);
            tvlabelname.setOnClickListener(this);
            tvlabelname.setText(jo.getString("BookName"));
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        // The cast holds because getView sets an Integer position tag before attaching this
        // listener.
        int position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.tv_labelname:
                try {
                    // Reads the name from the array as it is now, so after updateData the position
                    // indexes the new array; the context must be an EditshopActivity for the cast
                    // below.
                    String labelname = mJsonArray.getJSONObject(position).getString("BookName");
                    ((EditshopActivity) mContext).putSelectSystemLabel(labelname);
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
                }
                break;
            default:
                break;
        }
    }
}
