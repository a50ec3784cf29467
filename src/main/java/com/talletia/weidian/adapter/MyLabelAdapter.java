/*
 * Shows a list of shop labels held in an org.json array. Each row shows the object's "labelname"
 * and a delete icon whose visibility follows the object's "editable" flag. openEditMyLabel and
 * closeEditMyLabel rewrite that flag on every object and store the mode in the adapter's editable
 * field, which addNewLabel copies into each new object. addNewLabel and the delete icon's click
 * handler change the data and refresh the list. getJsonLabels returns the current array, which
 * after a delete is a new array rather than the one passed to the constructor or to updateData.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.CommonDialog;
import com.talletia.weidian.typeface.TypefaceHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyLabelAdapter extends BaseAdapter implements View.OnClickListener {

    private static final String TAG = "MyLabelAdapter";
    private Context mContext;
    private JSONArray mJsonArray;
    /**
     * Edit mode, false at construction; it is the "editable" value that addNewLabel gives each new
     * label.
     */
    private boolean editable=false;

    public MyLabelAdapter(Context context, JSONArray jsonArray){
        mContext=context;
        mJsonArray=jsonArray;
    }
    
    public boolean getEditableState(){
        return editable;
    }
    
    @Override
    public int getCount() {
        // Counts every element of the array, whatever its labeltype.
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
        MyLabel mMyLabel;
        if(convertView==null){
            mMyLabel=new MyLabel();
            convertView=LayoutInflater.from(mContext).inflate(R.layout.item_editshop_label, null);
            mMyLabel.tvlabelname=(TextView) convertView.findViewById(R.id.tv_labelname);
            mMyLabel.ivdeletelabel=(ImageView) convertView.findViewById(R.id.iv_delete_label);
            // The typeface is applied to the new row only when it is inflated, not when a
            // row is recycled.
            TypefaceHelper.getInstance().setTypeface((ViewGroup) convertView, TypefaceHelper.FONT_BOLD);
            convertView.setTag(mMyLabel);
        }else{
            mMyLabel=(MyLabel) convertView.getTag();
        }
        
        // The position is stored on the icon because this adapter is the one listener for every
        // row, and onClick reads the position back from the tag; setting it on each bind keeps a
        // recycled row pointing at its current position.
        mMyLabel.ivdeletelabel.setTag(position);
        mMyLabel.ivdeletelabel.setOnClickListener(this);
        try{
            JSONObject jo=mJsonArray.getJSONObject(position);
            // A missing "labelname" or "editable" key throws JSONException, which is only logged,
            // so the row keeps the text and icon visibility a recycled view last had.
            mMyLabel.tvlabelname.setText(jo.getString("labelname"));
            if(jo.getBoolean("editable")){
                mMyLabel.ivdeletelabel.setVisibility(View.VISIBLE);
            }else{
                mMyLabel.ivdeletelabel.setVisibility(View.GONE);
            }
        }catch(JSONException e){
            Log.e(TAG, e.toString());
        }
        return convertView;
    }

    public void updateData(JSONArray jsonArray){
        // Only swaps the reference; the caller must call notifyDataSetChanged for the list to show
        // the new array.
        mJsonArray=jsonArray;
    }
    
    public void openEditMyLabel(){
        editable=true;
        try{
            for(int i=0;i<mJsonArray.length();i++){
                JSONObject jo=mJsonArray.getJSONObject(i);
                // Removing and putting the key gives each object editable true; if one element is
                // not an object, the loop stops there and later elements keep their old value.
                jo.remove("editable");
                jo.put("editable", true);
            }
        }catch(JSONException e){
            Log.e(TAG, e.toString());
        }
        notifyDataSetChanged();
    }
    
    public void closeEditMyLabel(){
        editable=false;
        try{
            for(int i=0;i<mJsonArray.length();i++){
                JSONObject jo=mJsonArray.getJSONObject(i);
                jo.remove("editable");
                jo.put("editable", false);
            }
        }catch(JSONException e){
            Log.e(TAG, e.toString());
        }
        notifyDataSetChanged();
    }
    
    /**
     * Counts objects whose "labeltype" equals the argument; a JSONException ends the scan and
     * returns the count so far, e.g. a missing key on the third element returns only the matches
     * among the first two.
     */
    public int countLabel(int labeltype){
        int counter=0;
        try{
            for(int i=0;i<mJsonArray.length();i++){
                JSONObject jo=mJsonArray.getJSONObject(i);
                if(jo.getInt("labeltype")==labeltype){
                    counter++;
                }
            }
        }catch(JSONException e){
            Log.e(TAG, e.toString());
        }
        return counter;
    }
    
    public void addNewLabel(String labelname){
        // Checks run in order: three type-1 labels block the add first, then a total of four or
        // more labels, then a duplicate name. Example: with two type-1 labels and two others, the
        // first check passes but the length of 4 shows the mylabeloverflow tip. Every label added
        // here has labeltype 1.
        if(countLabel(1)==3){
            showDialogTip(mContext.getString(R.string.labeloverflow));
        }else{
            if(mJsonArray.length()>=4){
                showDialogTip(mContext.getString(R.string.mylabeloverflow));
            }else{
                JSONObject jo=new JSONObject();
                try{
                    for(int i=0;i<mJsonArray.length();i++){
                        // Names are compared exactly and case-sensitively; on a match the tip is
                        // shown and nothing is added.
                        if(mJsonArray.getJSONObject(i).getString("labelname").equals(labelname)){
                            showDialogTip(mContext.getString(R.string.mylabelduplicate));
                            return;
                        }
                    }
                    
                    
                    jo.put("labelname", labelname);
                    jo.put("labeltype", 1);
                    // A label added while editing therefore shows its delete icon at once.
                    jo.put("editable", editable);
                    mJsonArray.put(jo);
                    this.notifyDataSetChanged();
                }catch(JSONException e){
                    Log.e(TAG, e.toString());
                }
            }
        }
    }
    
    /**
     * Builds a single-button dialog with no header and one line of text; the button only dismisses
     * it.
     */
    private void showDialogTip(String tip){
        final CommonDialog mDialog = new CommonDialog(mContext);
        mDialog.setContainHeadVisi(View.GONE);
        mDialog.setOneContentViewVisi(View.VISIBLE);
        mDialog.setOneContentViewText(tip);
        mDialog.setButtonNum(1);
        mDialog.setPositiveBtnBg(R.drawable.bg_btn_login_red);
        mDialog.setPositiveBtnListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }
    
    public JSONArray getJsonLabels(){
        return mJsonArray;
    }
    
    @Override
    public void onClick(View v) {
        // The tag is the Integer set in getView, so this handler relies on the icon having been
        // bound there.
        int position=(Integer) v.getTag();
        switch(v.getId()){
            case R.id.iv_delete_label:{
                // Every element except the clicked one is copied into a new array that replaces
                // mJsonArray, so an array the caller still holds keeps the deleted label. Example:
                // deleting position 1 of [a, b, c] gives [a, c].
                JSONArray newitem=new JSONArray();
                try{
                    for(int i=0;i<mJsonArray.length();i++){
                        if(i!=position){
                            newitem.put(mJsonArray.get(i));
                        }
                    }
                }catch(JSONException e){
                    Log.e(TAG, e.toString());
                }
                mJsonArray=newitem;
                this.notifyDataSetChanged();
            }
            break;
        }
    }
    
    /**
     * Row holder stored as the inflated row's tag, so recycled rows skip the findViewById lookups.
     */
    class MyLabel{
        TextView tvlabelname;
        ImageView ivdeletelabel;
    }
}
