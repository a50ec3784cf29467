/*
 * Shows a sales summary screen with a profit-rate percentage, a progress bar and three seven-day
 * line charts for orders, transaction amount and visits. On creation it shows a loading dialog and
 * queues three async tasks on a three-thread pool. Each task reports back through the handler with
 * a message code, and the handler parses the JSON reply, keeps it for the detail screen and draws
 * that panel's chart, or an all-zero chart if there is no data. The profit rate is read first from
 * the "sales_json" extra of the launching intent, and a reply with code 36 updates it again.
 * Tapping a panel opens SaleDetailActivity with the stored reply.
 */
package com.talletia.weidian.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.bean.XYSeries;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.DailyOrderAsyncTask;
import com.talletia.weidian.task.DailyTuenoverAsyncTask;
import com.talletia.weidian.task.DailyVisitAsyncTask;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.ui.widget.SalesChartView;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.HttpUtil;
import com.talletia.weidian.util.MUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaleActivity extends BaseActivity {

	private TextView tvProfit;// 利润
    private LinearLayout visit_view,order_view,amount_view,item_view;
    private TextView title,ll_sales_order;
	
	/**
	 * Each field holds the last reply whose ResultCode was 1000 for its chart and is null until
	 * one arrives; the click listeners check it before opening the detail screen.
	 */
	private JSONObject jsonOrder=null,jsonMoney=null,jsonPeoper=null;//订单 交易 访客
	/**
	 * Three threads let the order, turnover and visit tasks run at once; after shutdown the field
	 * is set to null so the later checks skip it.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(3);
	
	private final static String TAG=SaleActivity.class.getName();
	
	// 20/21/22: 订单/访客/交易数据; 1020/1021/1022: 对应数据为空; 36: 利润率
	Handler handler=new Handler() {
		// Created with the activity on the main thread, so this runs on the UI thread and can
		// touch views and show toasts directly.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every message, whether data, empty data or timeout, closes the loading dialog.
			LoadingDialog.dismissProgressDialog();
			// The offline toast is only a notice, and the message is still processed below.
			if(!HttpUtil.isNetworkActive(SaleActivity.this)){
				Toast.makeText(SaleActivity.this,getString(R.string.Default_check_net_conact), Toast.LENGTH_SHORT).show();
			}
			JSONObject jsonObject= null;
			try {
				// Messages without obj, such as the empty-data codes, reach the switch with
				// jsonObject still null; a reply whose ResultCode is not 1000 shows its Message
				// and stops here, so no chart is drawn for it.
				if(msg.obj != null){
					jsonObject = new JSONObject(msg.obj.toString());
					if(jsonObject.getInt("ResultCode") !=1000){
						Toast.makeText(SaleActivity.this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
						return;
					}
				}
				switch(msg.what){
					case 20:
						jsonOrder=jsonObject;
						dailyData(jsonObject,20);
						break;
					case 1020:
						dailyNull(20);
						break;
					case 21:
						jsonPeoper=jsonObject;
						dailyData(jsonObject,21);
						break;
					case 1021:
						dailyNull(21);
						break;
					case 22:
						jsonMoney=jsonObject;
						dailyData(jsonObject,22);
						break;
					case 1022:
						dailyNull(22);
						break;
					// Code 155 only stops the pool; code 0 also reports a timeout.
					case 155:
						if(threadPool!=null && !threadPool.isShutdown()){
							threadPool.shutdown();
							threadPool=null;
						}
						break;
					case 0:
						Toast.makeText(SaleActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
						if(threadPool!=null && !threadPool.isShutdown()){
							threadPool.shutdown();
							threadPool=null;
						}
						break;
					// Code 36 carries a fresh profit rate in the same "myorderrate" form as the
					// intent extra.
					case 36:
						getSalesOrderForNew(jsonObject);
						break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Toast.makeText(SaleActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				if(threadPool!=null && !threadPool.isShutdown()){
					threadPool.shutdown();
					threadPool=null;
				}
			}
		}
	};
	
	private View.OnClickListener orderListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			Intent intent=new Intent(SaleActivity.this,SaleDetailActivity.class);
			if(jsonOrder==null){
				Toast.makeText(SaleActivity.this, getString(R.string.layout_activitysales_no_record), Toast.LENGTH_SHORT).show();
			}else{
				intent.putExtra("title", getString(R.string.SaleActivity_order_title));
				intent.putExtra("data", jsonOrder.toString());
				// The type extra reuses the handler code, so the detail screen knows the reply is
				// order data; the amount and visit listeners pass 22 and 21.
				intent.putExtra("type", 20);
				startActivity(intent);
			}
		}
	};
	private View.OnClickListener amountListener=new View.OnClickListener() { 
		
		@Override
		public void onClick(View view) {

			if(jsonMoney==null){
				Toast.makeText(SaleActivity.this, getString(R.string.layout_activitysales_no_record), Toast.LENGTH_SHORT).show();
			}else{
				Intent intent=new Intent(SaleActivity.this,SaleDetailActivity.class);
				intent.putExtra("title", getString(R.string.SaleActivity_amount_title));
				intent.putExtra("data", jsonMoney.toString());
				intent.putExtra("type", 22);
				startActivity(intent);
			}
		}
	};
	/**
	 * Only registered on visit_view, so in practice just the ll_my_sales_visit case is reached.
	 */
	private View.OnClickListener visitListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch(view.getId()){
				case R.id.ll_my_sales_visit:
					if(jsonPeoper==null){
						Toast.makeText(SaleActivity.this, getString(R.string.layout_activitysales_no_record), Toast.LENGTH_SHORT).show();
					}else{
						Intent intent=new Intent(SaleActivity.this,SaleDetailActivity.class);
						intent.putExtra("title", getString(R.string.SaleActivity_visit_title));
						intent.putExtra("data", jsonPeoper.toString());
						intent.putExtra("type", 21);
						startActivity(intent);
					}
					break;
			}
		}
	};
	
	/**
	 * Top is kept so onDestroy can clear the title bar, which means onDestroy relies on
	 * initTitleBar having run.
	 */
	LinearLayout Top , ll_back;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,R.layout.activity_sale,TypefaceHelper.FONT_NORMAL));
		initTitleBar();
		// initView must run before initValue, because initValue fills tvProfit and the handler
		// later draws into the panels found here.
		initView();
		initValue();
	}
	private void initTitleBar() {
		Top = (LinearLayout) findViewById(R.id.title_layout);
		TextView tvTopTitle  =(TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(R.string.profit_statistical);
		FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
	    ll_back = (LinearLayout) findViewById(R.id.ll_back);
	    // The activity itself is the listener, and its onClick below handles the back button.
	    ll_back.setOnClickListener(this);
	    ll_back.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		    case R.id.ll_back:
		    	this.onBackPressed();
		    	break;
		}
	}
	
	private void initView(){
		tvProfit = (TextView) findViewById(R.id.tvProfit);
		FontUtil.setFont(tvProfit, this, "fonts/zhunyuan.ttf");
		// The three panels share one item layout, so the same child ids are looked up inside each
		// panel and the title field is reassigned; after this method it refers to the visit
		// panel's title.
		order_view=(LinearLayout)findViewById(R.id.ll_my_sales_order);
		title=(TextView)order_view.findViewById(R.id.ll_my_sales_title);
		FontUtil.setFont(title, this, "fonts/zhunyuan.ttf");
		setImageViewIcon((ImageView)order_view.findViewById(R.id.iv_my_sales_title),R.drawable.myinfo_daily_order);
		title.setText(getString(R.string.SaleActivity_order_title));
		order_view.setOnClickListener(orderListener);
		amount_view=(LinearLayout)findViewById(R.id.ll_my_sales_amount);
		title=(TextView)amount_view.findViewById(R.id.ll_my_sales_title);
		FontUtil.setFont(title, this, "fonts/zhunyuan.ttf");
		setImageViewIcon((ImageView)amount_view.findViewById(R.id.iv_my_sales_title),R.drawable.myinfo_daily_trade);
		title.setText(getString(R.string.SaleActivity_amount_title));
		amount_view.setOnClickListener(amountListener);
		visit_view=(LinearLayout)findViewById(R.id.ll_my_sales_visit);
		title=(TextView)visit_view.findViewById(R.id.ll_my_sales_title);
		FontUtil.setFont(title, this, "fonts/zhunyuan.ttf");
		setImageViewIcon((ImageView)visit_view.findViewById(R.id.iv_my_sales_title),R.drawable.myinfo_daily_access);
		title.setText(getString(R.string.SaleActivity_visit_title));
		visit_view.setOnClickListener(visitListener);
		ll_sales_order = (TextView) findViewById(R.id.ll_sales_order);
		FontUtil.setFont(ll_sales_order, this,"fonts/xiyuan.ttf");
	}
	
	private void setImageViewIcon(ImageView iv , int res){
		Drawable img = getResources().getDrawable(res);  
		iv.setBackgroundDrawable(img);
	}
	
	private void initValue(){
		// The handler goes to the dialog as well as to the tasks, so replies and the dialog share
		// one message path.
		LoadingDialog.showProgressDialog(this, handler);
		new DailyOrderAsyncTask(this,handler).executeOnExecutor(threadPool);
		new DailyTuenoverAsyncTask(this,handler).executeOnExecutor(threadPool);
		new DailyVisitAsyncTask(this,handler).executeOnExecutor(threadPool);					
		
		// The tasks are only queued above; their results arrive later through the handler, while
		// the intent's rate is shown at once. A malformed "sales_json" is only logged, leaving the
		// profit views as they were.
		try {
			Bundle bundle = getIntent().getExtras();
			JSONObject json = new JSONObject(bundle.getString("sales_json"));
			getSalesOrderForNew(json);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	// 无数据时显示近七天全为0的图表
	private void dailyNull(int type){
		ArrayList<String> drawkey=new ArrayList<String>();
		ArrayList<String> drawvalue=new ArrayList<String>();
	 	Date t=new Date();
	 	//默认最大值为1
		Double max=1.0;
		for (int i = 6; i >=0;  i--) {
	 		// Oldest day first; at i = 6 the offset is 6 × 86,400,000 = 518,400,000 ms, which
	 		// still fits in an int.
	 		Date yesterday=new Date(t.getTime()-i*24*3600*1000);
	 		String temp=MUtil.getStringDate(yesterday.getTime());
			drawkey.add(temp);
			drawvalue.add("0");
	 	}
		switch(type){
		case 20:
 			drawViewNew(order_view, drawkey, drawvalue,max);
			break;
		case 21:
			drawViewNew(visit_view, drawkey, drawvalue,max);
			break;
		case 22:
			drawViewNew(amount_view, drawkey, drawvalue,max);
			break;
		// Reached only for a type other than 20, 21 or 22.
		default:
			Toast.makeText(this, getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
			break;
		}
	}
	// 根据接口数据绘制近七天图表
	private void dailyData(JSONObject value,int type){
 		try {
			JSONObject jsonObject = value.getJSONObject("Data");
			ArrayList<String> drawkey=new ArrayList<String>();
			ArrayList<String> drawvalue=new ArrayList<String>();
		 	Date t=new Date();
 			// Starts at 0 here; drawViewNew raises an all-zero maximum to 1.
 			Double max=0.0;
			for (int i = 6; i >=0;  i--) {
		 		Date yesterday=new Date(t.getTime()-i*24*3600*1000);
		 		String temp=MUtil.getStringDate(yesterday.getTime());
		 		// The formatted day is parsed back with "yyyy-MM-dd" so it can be compared by
		 		// equals with the dates parsed from the reply.
		 		Date tempdate=MUtil.strDate2ObjDate("yyyy-MM-dd", temp);
				drawkey.add(temp);
				max=addDrawValue(drawvalue, jsonObject,type,tempdate,max);
		 	}
			switch(type){
			case 20:
				drawViewNew(order_view, drawkey, drawvalue,max);
				break;
			case 21:
				drawViewNew(visit_view, drawkey, drawvalue,max);
				break;
			case 22:
				drawViewNew(amount_view, drawkey, drawvalue,max);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			dailyNull(type);
			Toast.makeText(this, getString(R.string.SaleActivity_data_error), Toast.LENGTH_SHORT).show();
		}

	}
	//判断为何种类型 添加值进入数组
	private Double addDrawValue(ArrayList<String> drawvalue,JSONObject jsonObject,int type,Date date,Double max) throws JSONException{

		boolean iscontain=false;
		String containvalue="";
		switch(type){
		case 20:
		case 22:
			JSONArray orderjsonarray = jsonObject.getJSONArray("orderList");
			 for (int i = 0; i < orderjsonarray.length(); i++) {
				JSONObject itemjson=orderjsonarray.getJSONObject(i);
				String orderdate=itemjson.getString("day");
				Date objorderdate=MUtil.strDate2ObjDate("yyyy-MM-dd", orderdate);
				if(date.equals(objorderdate)){
					iscontain=true;
					if(type==20){
						containvalue=String.valueOf(itemjson.getInt("orders"));
						break;
					}else if(type==22){
						containvalue=String.valueOf(itemjson.getDouble("amount"));
						break;
					}
				}
			}
			break;
		case 21:
			JSONArray jsonarray = jsonObject.getJSONArray("dayvisits");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject itemjson=jsonarray.getJSONObject(i);
				String clickdate=itemjson.getString("clickdate");
				Date clickd=MUtil.strDate2ObjDate("yyyy/MM/dd", clickdate);
				if(date.equals(clickd)){
					iscontain=true;
					containvalue=String.valueOf(itemjson.getInt("clicks"));
					break;
				}
			}
			break;
		}
		if(iscontain){
			drawvalue.add(containvalue);
			// Values are compared as doubles, so integer counts and decimal amounts use one scale;
			// "12" becomes 12.0.
			if(max<Double.parseDouble(containvalue)){
				max=Double.parseDouble(containvalue);
			}
		}else{
			drawvalue.add("0");
		}
		return max;
	}
	
	/**
	 * Hides a panel's chart item, the reverse of the first step of drawViewNew.
	 */
	private void invisiableView( LinearLayout v){
		item_view = (LinearLayout) v.findViewById(R.id.ll_my_sales_item);
		item_view.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the panel's chart and fills it with one point per key. The label drops the first five
	 * characters of each key, which for a yyyy-MM-dd key leaves month and day. Any exception is
	 * only logged, leaving the chart as it was.
	 */
	private void drawViewNew( LinearLayout v, ArrayList<String> key,  ArrayList<String> value, Double max) {
		try {
			item_view =(LinearLayout) v.findViewById(R.id.ll_my_sales_item);
			item_view.setVisibility(View.VISIBLE);
			//当图表都是0时 最大值改为1 不然图表单位是0
			if(max.equals(0.0)){
				max=1.0;
			}
			 SalesChartView tu = (SalesChartView)item_view.findViewById(R.id.view_chart);
			  ArrayList<XYSeries> mapList = new ArrayList<XYSeries>();
			  HashMap<String, String> map = new HashMap<String, String>();
			  //图表固定7格;时间轴只显示月-天数
			  for (int i = 0; i < key.size(); i++) {
				  mapList.add(new XYSeries(key.get(i).substring(5),Double.parseDouble(value.get(i))));
			  }
			  // The maximum sets the chart's vertical scale; the other values fix spacing, height
			  // and line style and are the same for all three panels.
			  tu.setTotalvalue(max);
			  tu.setPjvalue(1);
			  tu.setMap(mapList);
			  tu.setMargint(5);
			  tu.setMarginb(50);
			  tu.setBheight(200);
			  tu.setMstyle(SalesChartView.Mstyle.Line);
			  tu.setC(0);
			  switch(v.getId()){
				  case R.id.ll_my_sales_order:
					  tu.setLineColor(-1);//-1 white
					  break;
				  case R.id.ll_my_sales_amount:
					  tu.setLineColor(-256);//-256 yellow
					  break;
				  case R.id.ll_my_sales_visit:
					  tu.setLineColor(-65536);//-65536 red
					  break;
			  }
			  // postInvalidate only schedules a redraw, so the new series appears on the next
			  // frame.
			  tu.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reads "myorderrate", keeps the text before the first "%" and shows it with "%" appended,
	 * then sets the progress bar to the whole-number part. For example, "37.5 %" gives the text
	 * "37.5%" and progress 37. Errors are logged, and the method returns the trimmed rate or "0.0"
	 * if the key is missing.
	 */
	private String getSalesOrderForNew(JSONObject SALES_JSON){

		String myrate = "0.0";
		String percent = null;
		try {
			String strMyRate = SALES_JSON.getString("myorderrate");
			Log.i("sales_debug","strMyRate="+strMyRate);
			if(strMyRate.contains("%")){
				int posi = strMyRate.indexOf("%");
				myrate = strMyRate.substring(0, posi).trim();
			}else{
				myrate = strMyRate.trim();
			}
			
			String strs=myrate+"%";
			// The text is set before the integer parse, so a rate whose whole part is not an
			// integer still shows as text while the bar stays unchanged.
			tvProfit.setText(strs);
			
			if(myrate.contains(".")){
				int index = myrate.indexOf('.');
				percent = myrate.substring(0,index);
			}else{
				percent =myrate;
			}
			ProgressBar  progress = (ProgressBar) findViewById(R.id.progress_horizontal);
			progress.setProgress(Integer.parseInt(percent));
		} catch (Exception e) {
			Log.i(TAG,"json parse error="+e.getMessage());
			e.printStackTrace();
		}
		return myrate;
	}
	@Override
	protected void onDestroy() {
		// shutdown stops queued tasks from starting but lets running ones finish.
		if(threadPool!=null && !threadPool.isShutdown()){
			threadPool.shutdown();
			threadPool=null;
		}

		destroyView(Top.findViewById(R.id.img_top_back_back));
		destroyView(Top.findViewById(R.id.img_top_back_logo));
		destroyView(Top.findViewById(R.id.img_top_menu_logo));
		destroyView(Top.findViewById(R.id.et_search_text));
		destroyView(Top.findViewById(R.id.img_search_clear));
		destroyView(Top.findViewById(R.id.img_top_share));
		destroyView(Top.findViewById(R.id.img_top_add));
		destroyView(Top.findViewById(R.id.img_top_preview));
		destroyView(Top.findViewById(R.id.img_top_find));
		Top.removeAllViews();
		Top.removeAllViewsInLayout();
		
		destroyView(ll_sales_order);
		destroyView(order_view.findViewById(R.id.iv_my_sales_title));
		destroyView(amount_view.findViewById(R.id.iv_my_sales_title));
		destroyView(visit_view.findViewById(R.id.iv_my_sales_title));

		// Runs after the views are released and before super.onDestroy.
		getResources().flushLayoutCache();

		super.onDestroy();
	}
	/**
	 * Opens SalesOrderActivity with no extras, so that screen gets nothing from this one.
	 */
	class Top100ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(SaleActivity.this, SalesOrderActivity.class);
			startActivity(intent);
		}
	}
}
