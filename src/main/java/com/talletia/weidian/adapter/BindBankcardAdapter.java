/*
 * Lists bound bank cards from a JSONArray. When at least one card exists and the saved status
 * key_isbank is 2, it appends a tip row with an amount field and a confirm button. Confirm starts
 * ValidBindBankTask for the first card's id and the entered amount. When the reply is accepted,
 * the handler saves status 4 and refreshes, which removes the tip row. The status is read from
 * preferences on each call, so every card row shows the same status.
 */
package com.talletia.weidian.adapter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.ValidBindBankTask;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已绑定的银行卡。卡处于验证中（key_isbank为2）时，末尾多一行填写打款验证金额
 */
public class BindBankcardAdapter extends BaseAdapter {

	/**
	 * Two view types keep recycling from handing a card row's view to the tip row or the other way
	 * round.
	 */
	private static final int TYPE_CARD = 0;
	private static final int TYPE_TIP = 1;
	private BaseActivity mActivity;
	private LayoutInflater mInflater;
	private JSONArray mJsonArray;
	private ValidBindBankTask validBindBankTask = null;

	public BindBankcardAdapter(BaseActivity activity, JSONArray jsonArray) {
		mActivity = activity;
		mInflater = LayoutInflater.from(activity);
		mJsonArray = jsonArray;
	}

	public void setData(JSONArray jsonArray) {
		mJsonArray = jsonArray;
	}

	private int getIsbank() {
		return SharedPreferencesUtil.getInstance(mActivity).getIntegerValue("key_isbank");
	}

	private boolean hasTip() {
		// For example, one card with status 2 gives a count of 2, with position 1 as the tip; with
		// status 4 the count is 1.
		return mJsonArray.length() > 0 && getIsbank() == 2;
	}

	@Override
	public int getCount() {
		return mJsonArray.length() + (hasTip() ? 1 : 0);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Any position at or past the array length is the tip row.
		return position < mJsonArray.length() ? TYPE_CARD : TYPE_TIP;
	}

	@Override
	public Object getItem(int position) {
		// For the tip position, optJSONObject returns null.
		return mJsonArray.optJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_TIP) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_wallet_bankcard_tip, null);
			}
			final EditText et_validMoney = (EditText) convertView.findViewById(R.id.et_validMoney);
			// The listener is set again on each bind so it captures the EditText of the row being
			// bound.
			convertView.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onValid(et_validMoney.getText().toString().trim());
				}
			});
			return convertView;
		}
		ItemView itemView;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_wallet_bankcard, null);
			itemView = new ItemView();
			itemView.tv_bankName = (TextView) convertView.findViewById(R.id.tv_bankName);
			itemView.tv_bankType = (TextView) convertView.findViewById(R.id.tv_bankType);
			itemView.tv_bankCardcode = (TextView) convertView.findViewById(R.id.tv_bankCardcode);
			itemView.tv_isIdentity = (TextView) convertView.findViewById(R.id.tv_isIdentity);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemView) convertView.getTag();
		}
		JSONObject jo = mJsonArray.optJSONObject(position);
		itemView.tv_bankName.setText(jo.optString("bankName"));
		itemView.tv_bankType.setText(jo.optString("bankType"));
		itemView.tv_bankCardcode.setText(jo.optString("bankCardcode"));
		// The status comes from preferences, not from the card's JSON, so all rows show the same
		// text.
		itemView.tv_isIdentity.setText(getBankStatus(getIsbank()));
		return convertView;
	}

	// 与钱包页相同：1审核中 2验证中 3失败 4成功
	private int getBankStatus(int key) {
		switch (key) {
		case 1:
			return R.string.validate_approve_ongoing;
		case 2:
			return R.string.validate_ongoing;
		case 3:
			return R.string.validate_fail;
		case 4:
			return R.string.validate_succeed_bank;
		default:
			// Any other value, including an unset key, shows the no-bank text.
			return R.string.validate_no_bank;
		}
	}

	private void onValid(String validMoney) {
		if (TextUtils.isEmpty(validMoney)) {
			mActivity.showToast(R.string.bankcard_validMoney_null);
		} else if (validBindBankTask == null) {
			LoadingDialog.showProgressDialog(mActivity, mHandler);
			validBindBankTask = new ValidBindBankTask(mActivity, mHandler);
			// Only the first card's id is sent; the tip row appears only when the array is
			// non-empty, so index 0 exists.
			validBindBankTask.execute(mJsonArray.optJSONObject(0).optString("id"), validMoney);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is closed and the field cleared for every reply, so the user can submit
			// again after a failure.
			LoadingDialog.dismissProgressDialog();
			validBindBankTask = null;
			switch (msg.what) {
			case 403:
				if (mActivity.handleHttpResult2(msg.obj, false, true)) {
					mActivity.showToast(R.string.validate_succeed_bank);
					// Saving 4 makes hasTip false, so the following notifyDataSetChanged drops the
					// tip row and updates each row's status text.
					SharedPreferencesUtil.getInstance(mActivity).putIntegerValue("key_isbank", 4);
					notifyDataSetChanged();
				}
				break;
			case 0:
				mActivity.showToast(R.string.common_network_timeout);
				break;
			}
		}
	};

	private static class ItemView {
		TextView tv_bankName;
		TextView tv_bankType;
		TextView tv_bankCardcode;
		TextView tv_isIdentity;
	}
}
