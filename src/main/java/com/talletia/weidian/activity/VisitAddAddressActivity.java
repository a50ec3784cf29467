/*
 * Form for editing a delivery address that arrives as JSON in the "address" intent extra. initView
 * binds the inputs, the area-picker dialog and a length limit on the detailed address, and
 * initValue then fills the form from the extra. Saving checks that all five inputs are non-empty
 * and sets RESULT_OK. Only when "page_from" is "CommitOrder" does it send the edited address back
 * as JSON under "Data" in the "address" extra. The province, city and county fields are shared:
 * initValue sets them, the dialog opens with them preselected and replaces them on OK, and
 * doAddBook writes them out.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.ChoiseAreaDialog;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.VpAux;

import org.json.JSONObject;

public class VisitAddAddressActivity extends BaseActivity {	
	/**
	 * Upper limit on the detailed-address length that the text watcher enforces.
	 */
	private final static int MAX_CHARACTER_COUNT = 200;
	private TextView tv_consignee_info = null;
	private EditText et_consignee_name = null;
	private EditText et_consignee_phone = null;
	private TextView tv_address = null;
	private EditText et_consignee_address = null;	
	private EditText et_consignee_zip = null;	
	private Button btn_save = null;
	private static final int RESULT_ADD_AREA = 1;
	private CheckBox cb_defult = null;
	private LinearLayout viewTop = null;
	private LinearLayout ll_back = null;
	private TextView tv_top_title = null;	
	private LinearLayout ll_right_title = null;	
	private TextView tv_right_title = null;	
	private Intent editIntent = null;
	private JSONObject value = null;
	private String pageFrom = null;
	/**
	 * The area names start as "" so that the dialog and the saved JSON get empty strings rather
	 * than null if initValue stops before setting them.
	 */
	private String provice = "";
	private String city = "";
	private String county = "";
	/**
	 * These are filled only by the dialog's OK button, and doAddBook saves the names, not the
	 * codes.
	 */
	private String proviceCode = null;
	private String cityCode = null;
	private String countyCode = null;
	private String pay_username = null;
	private String pay_usertel = null;
	private boolean isEdit = false;
	private String receiveUserName = null;
	private String receiveUserTel = null;
	private String deliveryAddress = null;
	private String deliveryZip = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		mContext = this;
		initView();
		initValue();
	}
	
	private void setControlValue() {
		et_consignee_name.setText(receiveUserName);
		CharSequence text = et_consignee_name.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		et_consignee_phone.setText(receiveUserTel);		 
		tv_address.setText(provice + " "+city+" "+county);
		et_consignee_address.setText(deliveryAddress);
		et_consignee_zip.setText(deliveryZip);					
	}
	
	private void initValue() {
		// Fields are filled in order, and a missing extra or key other than deliveryZip throws into the empty catch.
		// Fields set before the failure keep their values, the rest stay blank, and the area parts
		// stay "".
		try {
			editIntent = getIntent();
			pageFrom =editIntent.getStringExtra("page_from");
			value= new JSONObject(editIntent.getStringExtra("address"));
			
			et_consignee_name.setText(value.getString("receiveUserName"));
			CharSequence text = et_consignee_name.getText();
			// Moves the cursor to the end of the loaded name, so typing appends to it.
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			et_consignee_phone.setText(value.getString("receiveUserTel"));
			// The area label is joined with single spaces: provice "A", city "B" and deliveryArea
			// "C" show as "A B C", the same format the dialog's OK produces.
			tv_address.setText(value.getString("provice") + " "+value.getString("city")+" "+value.getString("deliveryArea"));
			et_consignee_address.setText(value.getString("deliveryAddress"));
			et_consignee_zip.setText(value.optString("deliveryZip"));
			
			provice= value.getString("provice");
			if(provice==null){
				provice= "";
			}
			city= value.getString("city");
			if(city==null){
				city= "";
			}
			// The county part is read from the "deliveryArea" key, which is also the key doAddBook
			// writes it back under.
			county= value.getString("deliveryArea");
			if(county==null){
				county= "";
			}
		} catch (Exception e) {
		}
	}

	private void initView() {
	    viewTop = (LinearLayout) findViewById(R.id.view_top);
	    
	    ll_back = (LinearLayout) findViewById(R.id.ll_back); 
	    ll_back.setVisibility(View.VISIBLE);	    
	    ll_back.setOnClickListener(this);
	    
	    tv_top_title = (TextView) findViewById(R.id.tv_top_title);
	    tv_top_title.setText(getString(R.string.my_consignee_address));
	   
	    ll_right_title = (LinearLayout) findViewById(R.id.ll_right_title);
	    
	    cb_defult = (CheckBox) findViewById(R.id.cb_set_defult);
	    cb_defult.setVisibility(View.GONE);	    	    
	    	   
	    btn_save = (Button) findViewById(R.id.btn_save);
	    btn_save.setOnClickListener(this);
	    
	    tv_consignee_info = (TextView) findViewById(R.id.tv_consignee_info);	
	    et_consignee_name = (EditText) findViewById(R.id.et_consignee_name);	   
	    et_consignee_phone = (EditText) findViewById(R.id.et_consignee_phone);
	    tv_address = (TextView) findViewById(R.id.tv_address);  
	    
	    TextView tv_set_defult = (TextView) findViewById(R.id.tv_set_default);
	    tv_set_defult.setVisibility(View.GONE);	 	 
	    
	    tv_address.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A new dialog is built on each tap and preselects the current province, city and
				// county.
				final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(mContext,provice,city,county,true);
				mDialog.setCancelBtnListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						if (mDialog != null) {		
							mDialog.cancel();
						}
					}
				});
				
				mDialog.setOkBtnListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						// OK is accepted only for a complete area. Otherwise a toast appears and
						// the dialog stays open with nothing changed.
						if (!mDialog.isFullArea()) {
                            Toast.makeText(mContext, getString(R.string.choise_full_area),Toast.LENGTH_LONG).show();
                        } else {
                            provice = mDialog.getProvince();
                            city = mDialog.getCity();
                            county = mDialog.getCounty();
                            proviceCode = mDialog.getProvinceCode();
        					cityCode = mDialog.getCityCode();
        					countyCode = mDialog.getCountyCode();
                            String desc = provice;
                            desc = desc + " "+ city;
                            desc = desc + " "+ county;
                            getArea(desc);
                            if (mDialog != null) {
                                mDialog.cancel();
                            }
                        }
					}
				});
				
				mDialog.show();
			}				
		});
	    
	    et_consignee_address= (EditText) findViewById(R.id.et_consignee_address);
	    et_consignee_zip = (EditText) findViewById(R.id.et_consignee_zip);
	    et_consignee_address.addTextChangedListener(new TextWatcher() {
			private Toast mToast = null;

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The selection is read before any edit, and its positions index into s.
				int nSelStart = et_consignee_address.getSelectionStart();
				int nSelEnd = et_consignee_address.getSelectionEnd();
				boolean nOverMaxLength = s.length() > MAX_CHARACTER_COUNT;
				// When the text goes over the limit, the character before the cursor up to the
				// selection end is removed. For example, typing a 201st character at the end gives
				// a selection of 201..201, and delete(200, 201) drops that character. Long-press
				// is also disabled, which blocks its menus at the limit.
				if (nOverMaxLength) {
					et_consignee_address.setLongClickable(false);
					// One toast per watcher is created lazily and reused, so repeated overflows
					// re-show it instead of stacking new toasts.
					if (null == mToast) {
						mToast = Toast.makeText(mContext,
								getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(),
									Toast.LENGTH_SHORT);
					}
					mToast.show();
					s.delete(nSelStart - 1, nSelEnd);
					et_consignee_address.setTextKeepState(s);
				} else if (s.length() == MAX_CHARACTER_COUNT) {
					et_consignee_address.setLongClickable(false);
					if (null == mToast) {
						mToast = Toast.makeText(mContext,
								getResources().getText(R.string.AddWishActivity_character_count_overflow).toString(),
									Toast.LENGTH_SHORT);
					}
					mToast.show();
				} else {
					// Below the limit, long-press is enabled again.
					et_consignee_address.setLongClickable(true);
				}
			}
	    });
	    
	    // Every label and input uses the bundled xiyuan font.
	    FontUtil.setFont(tv_set_defult, mContext, "fonts/xiyuan.ttf");
	    FontUtil.setFont(tv_consignee_info, mContext, "fonts/xiyuan.ttf");
	    FontUtil.setFont(et_consignee_name, mContext, "fonts/xiyuan.ttf");
	    FontUtil.setFont(et_consignee_phone, mContext, "fonts/xiyuan.ttf");
	    FontUtil.setFont(tv_address, mContext, "fonts/xiyuan.ttf");
	    FontUtil.setFont(et_consignee_address, mContext, "fonts/xiyuan.ttf");
	    FontUtil.setFont(et_consignee_zip, mContext, "fonts/xiyuan.ttf");
	    
	}
	
	/**
	 * Only updates the displayed label; the name fields were already set by the dialog's OK
	 * handler.
	 */
	private void getArea(String area) { 
		tv_address.setText(area);
	}

	@Override
	protected void onDestroy() {
		VpAux.destroyView(this);
		super.onDestroy();
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.btn_save:
		    	doAddBook();
		    	break;
		    case R.id.ll_back:
		    	// Finishing here calls no setResult, so the caller gets the default cancelled
		    	// result.
		    	finish();
		}
	}
	
	/**
	 * The checks run in order: name, phone, area label, detailed address, zip. The first one that
	 * is empty after trim shows its own toast and returns false. For example, a name of "  " trims
	 * to length 0 and stops at the name check.
	 */
	private boolean isSatisfyCondition() {
		boolean satisfied = false;
		if (et_consignee_name.getText().toString().trim().length() <= 0) {
			Toast.makeText(mContext, getString(R.string.consignee_name_not_null), Toast.LENGTH_SHORT).show();
			et_consignee_name.setFocusable(true);
			satisfied = false;
		} else if (et_consignee_phone.getText().toString().trim().length() <= 0) {
			Toast.makeText(mContext, getString(R.string.consignee_phone_not_null), Toast.LENGTH_SHORT).show();
			et_consignee_phone.setFocusable(true);
			satisfied = false;
		} else if (tv_address.getText().toString().trim().length() <= 0) {
			Toast.makeText(mContext, getString(R.string.choise_address_not_null), Toast.LENGTH_SHORT).show();
			satisfied = false;
		} else if (et_consignee_address.getText().toString().trim().length() <= 0) {
			Toast.makeText(mContext, getString(R.string.consignee_address_not_null), Toast.LENGTH_SHORT).show();
			et_consignee_address.setFocusable(true);
			satisfied = false;
		} else if (et_consignee_zip.getText().toString().trim().length() <= 0) {
			Toast.makeText(mContext, getString(R.string.consignee_zip_not_null), Toast.LENGTH_SHORT).show();
			et_consignee_zip.setFocusable(true);
			satisfied = false;
		} else {
			satisfied =true;
		}
		return satisfied;
	}
	
	private void doAddBook() {
		try {			
			if (isSatisfyCondition()){
				// The same Intent object is filled in below, and extras added before finish()
				// reach the caller along with RESULT_OK.
				Intent intent = new Intent();
				setResult(RESULT_OK,intent);
				
				if (editIntent.getStringExtra("page_from").equals("CommitOrder")){
					// The keys match those initValue reads, so a caller can pass the returned
					// "Data" object back in as the "address" extra. The result looks like
					// {"Data":{"receiveUserName":...,"deliveryZip":...}}.
					JSONObject jo = new JSONObject();
					jo.put("receiveUserName", et_consignee_name.getText().toString());
					jo.put("receiveUserTel", et_consignee_phone.getText().toString());
					jo.put("provice", provice);
					jo.put("city", city);
					jo.put("deliveryArea", county);
					jo.put("deliveryAddress", et_consignee_address.getText().toString());
					jo.put("deliveryZip", et_consignee_zip.getText().toString());
					JSONObject result = new JSONObject();
					result.put("Data", jo);
					intent.putExtra("address", result.toString());								
				}

				// Reached only with valid input. Failed validation leaves the screen open showing
				// the toast from isSatisfyCondition.
				finish();
			}
		} catch (Exception e) {
		}		
	}
}
