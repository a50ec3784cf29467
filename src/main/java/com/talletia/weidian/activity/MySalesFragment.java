/*
 * Shows the seller's rank as a percentage, drawn as a pie-sector chart, along with the total
 * profit and the current month's profit. Each time the page becomes visible, initValue draws the
 * sales and profit JSON cached in SharedPreferences and starts a MyProfitAsyncTask, whose results
 * come back through handler. The handler caches the fresh data and redraws it through the same
 * reflash methods. SALES_JSON, PROFIT_JSON, ordernum and now are shared by these redraws and by
 * the click listener, which passes them to the next screens. When the page is hidden, destroyValue
 * cancels the task and removes the backgrounds that initValue sets again.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.task.MyProfitAsyncTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.MUtil;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.util.SharedPreferencesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MySalesFragment extends Fragment {
	private Context mContext = null;
	private ImageView img_top_back_back,img_top_menu_logo,img_top_preview,img_top_add,img_top_find,img_top_back_logo,img_top_share;
	private RelativeLayout img_ground;
	private ImageView img_sales,img_sales_next,img_customer,img_customer_next,img_bank,img_bank_next,img_search_clear,img_menu,img_my_sales_visible;
	private TextView tv_top_title,tv_sales_profit_total,tv_sales_profit_month,tv_rank;
	
	private LinearLayout ll_month_profit,ll_total_profit,ll_scroll;
	private ImageView img_color,img_rank,img_total,img_month,img_total_next,img_month_next,img_color_ground;
	
	/**
	 * Latest sales and profit payloads. Each stays null until it is read from the cache or
	 * delivered through handler, and the click listener reads both to build its extras.
	 */
	private JSONObject SALES_JSON = null,PROFIT_JSON = null;
	/**
	 * The rank percentage as last shown in tv_rank. It is kept as text so reflashSalesOrder can
	 * compare it with a newly formatted value, and it is passed on to SaleActivity.
	 */
	private String ordernum = "0.0";
	/**
	 * Current month from MUtil, set by reflashSalesProfit and passed to RebateDetailActivity. It
	 * stays null until profit data has been shown.
	 */
	private String now = null;
	
	SharedPreferencesUtil sharedPreferencesHelper = null;
	/**
	 * Only one task runs at a time: myProfitTasktask starts one only while this is null, and
	 * stopAllTask and handler case 0 and case 36 set it back to null.
	 */
	private MyProfitAsyncTask myProfitAsyncTask = null;
	
	/**
	 * True while the page is marked visible. A hidden hint tears the page down only after a
	 * visible one, so repeated hidden hints do nothing.
	 */
	private boolean TAG_VISIBLE = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mysales, container, false);
		// Must be set before initView, which passes it to FontUtil.
		mContext = getActivity();
		initView(v);
		
		return v;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// initValue runs on every visible hint, even when the page is already visible. If the hint
		// arrives before onCreateView, the views are still null and the failure ends in
		// initValue's catch.
		if (isVisibleToUser) {
			TAG_VISIBLE = true;
			initValue();
		}else {
			if(TAG_VISIBLE){
				TAG_VISIBLE = false;
				destroyValue();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	private void initView(View v) { 
		img_ground = (RelativeLayout) v.findViewById(R.id.img_ground);
		img_ground.setOnClickListener(clickListener);
		
		ll_total_profit = (LinearLayout) v.findViewById(R.id.ll_total_profit);
		ll_month_profit = (LinearLayout) v.findViewById(R.id.ll_month_profit);
		ll_scroll = (LinearLayout) v.findViewById(R.id.ll_scroll);
		ll_total_profit.setOnClickListener(clickListener);
		ll_month_profit.setOnClickListener(clickListener);
		
		tv_rank = (TextView) v.findViewById(R.id.tv_rank);
		tv_sales_profit_total = (TextView) v.findViewById(R.id.tv_sales_profit_total);
		tv_sales_profit_month = (TextView) v.findViewById(R.id.tv_sales_profit_month);
		
		img_color = (ImageView) v.findViewById(R.id.img_color);
		img_rank = (ImageView) v.findViewById(R.id.img_rank);
		img_total = (ImageView) v.findViewById(R.id.img_total);
		img_month = (ImageView) v.findViewById(R.id.img_month);
		img_total_next = (ImageView) v.findViewById(R.id.img_total_next);
		img_month_next = (ImageView) v.findViewById(R.id.img_month_next);
		img_color_ground = (ImageView) v.findViewById(R.id.img_color_ground);
		
		FontUtil.setFont(tv_rank, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_sales_profit_month, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_sales_profit_total, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(v.findViewById(R.id.tv_rank_unit), mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(v.findViewById(R.id.tv_rank_des), mContext, "fonts/xiyuan.ttf");			
		FontUtil.setFont(v.findViewById(R.id.tv_month), mContext, "fonts/xiyuan.ttf");			
		FontUtil.setFont(v.findViewById(R.id.tv_total), mContext, "fonts/xiyuan.ttf");			
		FontUtil.setFont(v.findViewById(R.id.tv_month_next), mContext, "fonts/xiyuan.ttf");			
		FontUtil.setFont(v.findViewById(R.id.tv_total_next), mContext, "fonts/xiyuan.ttf");			

	}

	/**
	 * Sets again the backgrounds that destroyValue removed, draws any cached data, then asks for
	 * fresh profit. The loading dialog is shown only when no profit is cached, so a first visit
	 * waits behind the dialog while later visits refresh behind the cached figures.
	 */
	private void initValue() {
		try{
			ll_scroll.setBackgroundResource(R.drawable.bg_activity_sales1);
			img_color_ground.setBackgroundResource(R.drawable.ic_sales_ground_color_white);
			img_month.setBackgroundResource(R.drawable.ic_activity_sales_total);
			img_month_next.setBackgroundResource(R.drawable.ic_activity_sales_preview);
			img_total.setBackgroundResource(R.drawable.ic_activity_sales_month);
			img_total_next.setBackgroundResource(R.drawable.ic_activity_sales_preview);
			
			sharedPreferencesHelper = SharedPreferencesUtil.getInstance(mContext);
			// Everything below shares one catch, so a parse failure here also skips the profit
			// fetch. With no cached sales yet, the profit is still fetched.
			String sales = sharedPreferencesHelper.getStringValue("sales_json");
			String profit = sharedPreferencesHelper.getStringValue("profit_json");
			
			if (sales != null) {
				SALES_JSON = new JSONObject(sales);
				reflashSalesOrderForNewData();
			}
			if(profit == null){
				LoadingDialog.showProgressDialog(mContext, handler);
				myProfitTasktask();
			}else{
				PROFIT_JSON = new JSONObject(profit);
				reflashSalesProfit();
				myProfitTasktask();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

	}

	/**
	 * Parses "myorderrate" and cuts it at the first "%": "12.5 %" gives "12.5". A rate that is
	 * empty or not a number leaves the sector as it was.
	 */
	private void reflashSalesOrderForNewData() {
		try {
			String strMyRate = SALES_JSON.getString("myorderrate");			
			Log.i("WeidianDebug", "strMyRate="+strMyRate);
			String myrate;
			if (strMyRate.contains("%")){
				int posi = strMyRate.indexOf("%");
				myrate = strMyRate.substring(0,posi).trim();
			}else {
				myrate = strMyRate.trim();
			}
			ordernum = myrate;
			
			// ordernum already holds the trimmed text at this point, even when this parse then
			// throws.
			double percent = Double.valueOf(myrate);
			tv_rank.setText(myrate);		
			 
			Drawable drawable = getResources().getDrawable(R.drawable.ic_sales_ground_color);
			// The sweep is (int)(360 * percent / 100) degrees starting at -90, the top of the
			// circle. A rate of 25 gives 90, a quarter pie, and the cast truncates, so 33.3 gives
			// 119.
			img_color.setBackgroundDrawable(new BitmapDrawable(getSector( ((BitmapDrawable) drawable).getBitmap(),-90, (int)(360 * percent / 100))));	
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}


	/**
	 * Derives the percentage from the rank myOrder among storesNumber stores: percent = (total -
	 * (myOrder - 1)) / total * 100. With 200 stores, rank 1 gives 100.0 and rank 51 gives 75.0. An
	 * empty storesNumber keeps total at 1, and a rank of 0 or a total of 0 gives 0.
	 */
	private void reflashSalesOrder() {
		try {
			int myOrder = 1;
			double totalPerson = 1;
			double percent = 0;
			if (SALES_JSON.getString("myOrder") != null) {
				myOrder = Integer.parseInt(SALES_JSON.getString("myOrder"));
			}
			String totalSales = SALES_JSON.getString("storesNumber");
			if (totalSales != null && !("").equals(totalSales)) {
				totalPerson = Double.valueOf(totalSales);
			}
			if (totalPerson != 0) {
				if (myOrder == 0) {
					percent = 0;
				} else {
					percent = (totalPerson - (myOrder - 1)) / totalPerson * 100;
				}

			}
			
			// Formatted to one decimal so it can be compared as text with ordernum.
			String s = String.format("%.1f", percent);
			// The chart is redrawn unless the new value is "0.0" and ordernum is also "0.0". Any
			// other value is redrawn even when it is unchanged.
			if(!ordernum.equals(s) || !s.equals("0.0")){
				ordernum = s;
				tv_rank.setText(s);		
				
				
				Drawable drawable = getResources().getDrawable(R.drawable.ic_sales_ground_color);
				img_color.setBackgroundDrawable(new BitmapDrawable(getSector( ((BitmapDrawable) drawable).getBitmap(),-90, (int)(360 * percent / 100))));	
			}

			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Only ResultCode "1000" counts as success: Data then becomes PROFIT_JSON, is shown, and is
	 * cached under "profit_json" for the next initValue. Any other code shows the response's
	 * Message as a toast.
	 */
	private void handlerSalesProfit(String value){
		try {
			JSONObject jo = new JSONObject(value);
			if(!jo.getString("ResultCode").equals("1000")){
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			}else{
				PROFIT_JSON = jo.getJSONObject("Data"); 
				reflashSalesProfit();
				sharedPreferencesHelper.putStringValue("profit_json", PROFIT_JSON.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
	}
	
	/**
	 * Shows the total profit with the unit prefix, then scans monthSummary for the entry whose
	 * month equals now and shows its monthProfit. If no entry matches, the month figure keeps its
	 * previous text.
	 */
	private void reflashSalesProfit(){
		try{
			tv_sales_profit_total.setText(getString(R.string.menu_sliding_unit)+PROFIT_JSON.getString("profit"));
			JSONArray ja = new JSONArray(PROFIT_JSON.getString("monthSummary"));
			JSONArray value = new JSONArray();
			now = MUtil.getStringMonth();
			for (int i = 0; i < ja.length(); i++) {
				JSONObject j = ja.getJSONObject(i);
				String month = j.getString("month");
				// A short month gets "0" inserted at index 5, so a six-character value becomes
				// seven characters before it is compared with now. A value shorter than five
				// characters makes substring throw and ends in the catch below.
				if(month.length() < 7){
					month = month.substring(0, 5)+ "0"+ month.substring(5);
					j.remove("month");
					j.put("month", month);
				}
				value.put(i, j);
				if(now!=null && now.equals(month)){
					tv_sales_profit_month.setText(getString(R.string.menu_sliding_unit)+j.getString("monthProfit"));
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			stopAllTask();
		}
	}

	/**
	 * Starts the profit task only when none is running. The task reports back through handler.
	 */
	private void myProfitTasktask(){
		if(myProfitAsyncTask == null){
			myProfitAsyncTask = new MyProfitAsyncTask(mContext, handler);
			myProfitAsyncTask.execute();
		}
	}

	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				Intent intent = null;
				switch (v.getId()){
					case R.id.img_ground:
						// The rank screen opens only once sales data exists.
						if(SALES_JSON != null){
							intent = new Intent(mContext,
									SaleActivity.class);
							intent.putExtra("sales_json",
									SALES_JSON.toString());
							intent.putExtra("ordernum", ordernum);
							startActivity(intent);
						}
						break;
					case R.id.ll_total_profit:
						intent = new Intent(mContext,
								RebateActivity.class);
						try {
							// If PROFIT_JSON is still null, toString throws, and the inner catch
							// means no screen opens.
							intent.putExtra("sales_json",
									PROFIT_JSON.toString()); // 将JSON串传递
							startActivity(intent);
						} catch (Exception e1) {
						}
						break;
						
					case R.id.ll_month_profit:
						intent = new Intent(mContext,
								RebateDetailActivity.class);
						try {
							// now is null until profit data has been shown, so this extra can be
							// null.
							intent.putExtra("cur_month",
									now);
							startActivity(intent);
						} catch (Exception e1) {
						}
						break;
				}
			}catch(Exception e){}
		}
	};

	/**
	 * Every message first dismisses the loading dialog, whatever its code. Codes 0, 155, 28 and
	 * 1036 end with stopAllTask, while code 36 only clears the task reference. Only JSONException
	 * is caught; it shows the timeout toast and stops the task.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) { 
			LoadingDialog.dismissProgressDialog();  
			try{
				switch (msg.what) {
				case 0:
					myProfitAsyncTask = null;
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
					
				case 155:
					stopAllTask();
					break;
					
				case 28:
					// msg.obj carries the raw profit response text, which handlerSalesProfit
					// parses.
					handlerSalesProfit(msg.obj.toString());  
					stopAllTask();
					break;
				case 36:  		
					myProfitAsyncTask = null;			
					Toast.makeText(mContext,
							getString(R.string.common_network_data_success), Toast.LENGTH_SHORT)
							.show(); 		 
						// countOrderList and totalSales are removed before caching, so both the
						// stored sales JSON and the one passed to SaleActivity leave them out.
						SALES_JSON = new JSONObject(msg.obj.toString());
						SALES_JSON.remove("countOrderList");
						SALES_JSON.remove("totalSales");
						sharedPreferencesHelper.putStringValue("sales_json", SALES_JSON.toString());
						reflashSalesProfit();
						reflashSalesOrderForNewData();
					break;
					
				case 1036:
					Toast.makeText(
							mContext,
							getString(R.string.common_network_data_fail),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				default:
					break;
				}
			}catch(JSONException e){
				e.printStackTrace();
				Toast.makeText(
						mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}

		}
	};
	
	
	// Cuts the bitmap down to a pie sector starting at fromDegree and sweeping toDegree degrees.
	public Bitmap getSector(Bitmap bitmap, float fromDegree, float toDegree) {
		Paint paint = new Paint();
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		RectF rectF = new RectF(0, 0,
				bitmap.getWidth(), bitmap.getHeight());
		Rect rect = new Rect(0, 0, bitmap.getWidth(),
				bitmap.getHeight());
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(Color.WHITE);
		// Draws an opaque white wedge centred in the bitmap. Angles run clockwise from three
		// o'clock, so a start of -90 begins at twelve.
		canvas.drawArc(rectF, fromDegree, toDegree, true, paint);
		// SRC_IN keeps the source bitmap's pixels only where the wedge was drawn and leaves the
		// rest transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}


	/**
	 * Cancels with interruption and clears the reference so myProfitTasktask can start a new task.
	 */
	private void stopAllTask(){
		if(myProfitAsyncTask != null){
			myProfitAsyncTask.cancel(true);
			myProfitAsyncTask = null;
		}
	}

	@Override
	public void onDestroy() {
		stopAllTask();
		super.onDestroy();
	}
	
	/**
	 * Reverses initValue: stops the task and removes the backgrounds it set, which initValue sets
	 * again on the next visible hint.
	 */
	private void destroyValue(){
		try{
			stopAllTask();
			destroyView(ll_scroll);
			destroyView(img_color_ground);
			destroyView(img_color);
			destroyView(img_total);
			destroyView(img_month);
			destroyView(img_total_next);
			destroyView(img_month_next);
			getResources().flushLayoutCache();
		}catch(Exception e){
			e.printStackTrace();
		}
	}


	/**
	 * Acts only when a background is set: it detaches the drawable's callback and drops the
	 * background. Views without a background are left as they are.
	 */
	private void destroyView(View v){
		if(v != null){
			try{
				Drawable d = v.getBackground();
				if(d !=null ){
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
				}	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
