/*
 * Shows a chat conversation held as a JSONArray of message objects, using a left-aligned or
 * right-aligned row layout for each message. The constructor reads the other store's id from the
 * hosting ChatActivity, so the referenced context must be that activity and still reachable.
 * getItemViewType compares each message's FromStoreId with that id. getView uses the result to
 * pick the layout, then fills in the avatar, sender name and content. updateChatData only swaps
 * the array, so the caller must notify the list afterwards.
 */
package com.talletia.weidian.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talletia.weidian.R;
import com.talletia.weidian.activity.ChatActivity;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.StringUtils;
import com.talletia.weidian.util.UILApplication;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessageAdapter extends BaseAdapter {

	/**
	 * These values double as layout choices and recycle-pool indices. 0 uses the left layout and 1
	 * the right layout, so they must stay within 0 to getViewTypeCount() - 1.
	 */
	public interface IMsgViewType {
		int IMVT_COM_MSG = 0;
		int IMVT_TO_MSG = 1;
	}

	private WeakReference<Context> contextref;
	private JSONArray replyJsonArray;
	private String toStoreid = "";

	public ChatMessageAdapter(WeakReference<Context> context) {
		contextref = context;
		replyJsonArray = new JSONArray();
		// Throws if the referenced context has been collected or is not a ChatActivity.
		toStoreid = ((ChatActivity) contextref.get()).getToStoreId();
	}

	public void updateChatData(JSONArray replArray) {
		replyJsonArray = replArray;
	}

	@Override
	public int getCount() {
		return replyJsonArray.length();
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
	public int getItemViewType(int position) {
		int type = IMsgViewType.IMVT_COM_MSG;
		try {
			String fromStoreId = replyJsonArray.getJSONObject(position)
					.getString("FromStoreId");
			// Example: with toStoreid "12", a message whose FromStoreId is "12" gets type 0 and
			// the left layout, and any other id gets 1. A missing key is caught and leaves the
			// type at 0.
			if (toStoreid.equals(fromStoreId))
				type = IMsgViewType.IMVT_COM_MSG;
			else
				type = IMsgViewType.IMVT_TO_MSG;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return type;
	}

	@Override
	public int getViewTypeCount() {
		// Matches the two types, so the list keeps a separate recycle pool for each. As a result,
		// a left row is never handed back for a right message.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatItemView itemview = null;
		int type = getItemViewType(position);
		// Reusing convertView without checking its layout works because the list only passes back
		// a view built for the same type.
		if (convertView == null) {
			itemview = new ChatItemView();
			if (type == IMsgViewType.IMVT_COM_MSG)
				convertView = LayoutInflater.from(contextref.get()).inflate(
						R.layout.item_chatting_msg_text_left, null);
			else
				convertView = LayoutInflater.from(contextref.get()).inflate(
						R.layout.item_chatting_msg_text_right, null);
			itemview.iv_chat_head = (ImageView) convertView
					.findViewById(R.id.iv_chat_head);
			itemview.tv_username = (TextView) convertView
					.findViewById(R.id.tv_username);
			itemview.tv_chatcontent = (TextView) convertView
					.findViewById(R.id.tv_chatcontent);
			convertView.setTag(itemview);
		} else {
			itemview = (ChatItemView) convertView.getTag();
		}

		try {
			JSONObject jsondata = replyJsonArray.getJSONObject(position);
			String imageurl = jsondata.getString("FromStoreLogo");
			if (imageurl != null && !imageurl.equals("")) {
				DisplayImageOptions options = UILApplication
						.setOptions(180);
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(imageurl, itemview.iv_chat_head,
						options);
			} else {
				// Cancelling the pending load stops an earlier request for this recycled view from
				// later writing another message's avatar into it.
				ImageLoader.getInstance().cancelDisplayTask(itemview.iv_chat_head);
				itemview.iv_chat_head.setImageDrawable(null);
				itemview.iv_chat_head
						.setBackgroundResource(R.drawable.ic_load_default_round);
			}
			itemview.tv_username
					.setText(jsondata.getString("FromStoreName"));
			FontUtil.setFont(itemview.tv_username, contextref.get(),
					"fonts/xiyuan.ttf");
			FontUtil.setFont(itemview.tv_chatcontent, contextref.get(),
					"fonts/xiyuan.ttf");
			String content = jsondata.getString("Content");
			SpannableString codestr = StringUtils.getOrginSign(
					contextref.get(), content);
			itemview.tv_chatcontent.setText(codestr);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private class ChatItemView {
		ImageView iv_chat_head;
		TextView tv_username;
		TextView tv_chatcontent;
		TextView tv_sendtime;
	}

}
