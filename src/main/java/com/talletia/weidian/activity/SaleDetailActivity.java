/*
 * Shows the detail screen for one sales metric, chosen by the intent's "type" code: 20 is orders,
 * 21 is traffic and 22 is sales amount. The intent's "data" JSON text is parsed after a short
 * delay. dailyData fills the parallel lists listkey and listvalue from every entry, and builds a
 * seven-day chart series through addDrawValue. drawViewNew then configures SalesChartView with
 * that series. ListAdapter reads the two lists directly, and dailyNull draws an all-zero chart
 * when building the series throws.
 */
package com.talletia.weidian.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.bean.XYSeries;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.ui.widget.SalesChartView;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.MUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 总销量(金额，订单，流量)详情
 */
public class SaleDetailActivity extends BaseActivity {

	/**
	 * Holds the whole parsed intent payload; only its "Data" object is passed on to dailyData.
	 */
	private JSONObject json = null;
	private String title = null;

	LinearLayout item_view = null;

	TextView text_view = null;

	/**
	 * Set in initValue before dailyData runs; drawViewNew reads it to pick colors, so it must be
	 * assigned before drawing.
	 */
	int chartType = 0;

	private ListView listview;

	/***
	 * 列表数据KEY
	 */
	private List<String> listkey = new ArrayList<String>();
	/***
	 * 列表数据值
	 */
	private List<String> listvalue = new ArrayList<String>();

	/**
	 * Title bar layout found in initTitleBar; onDestroy looks up its child views, so it must be
	 * non-null by then.
	 */
	LinearLayout Top;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this,R.layout.activity_sale_detail,TypefaceHelper.FONT_NORMAL));

		initTitleBar();
		initView();
		Handler handler = new Handler();
		// initValue runs 199 ms later on the main thread; until then the list and chart stay
		// empty.
		handler.postDelayed(initRunnable, 199);
	}

	private Runnable initRunnable = new Runnable() {

		@Override
		public void run() {
			initValue();
		}
	};

	private void initTitleBar() {
		this.Top = (LinearLayout) findViewById(R.id.title_layout);
		// 获取传值
		this.title = getIntent().getStringExtra("title");
		TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
		tvTopTitle.setText(title);
		FontUtil.setFont(tvTopTitle, this,"fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
	}

	private void initView() {
		this.item_view = (LinearLayout) findViewById(R.id.ll_my_sales_view);
		this.listview = (ListView) findViewById(R.id.listview);

		this.text_view = (TextView) findViewById(R.id.tv_sale_info_tag);
		text_view.setText(title);
		FontUtil.setFont(text_view, this,"fonts/zhunyuan.ttf");
		FontUtil.setFont((TextView) findViewById(R.id.tv_sale_time), this,"fonts/zhunyuan.ttf");
	}

	private void initValue() {
		try {
			// A failure here, or a missing "Data" object, reaches the catch below. The adapter is
			// then never set and only a toast is shown, since dailyData catches its own errors.
			this.json = new JSONObject(getIntent().getStringExtra("data"));
			this.chartType = getIntent().getIntExtra("type", 0);
			JSONObject jsonObject = this.json.getJSONObject("Data");
			// 绘制销售金额、订单、流量
			dailyData(jsonObject, this.chartType);

			// Set after dailyData has filled listkey and listvalue, so getCount sees their final
			// size.
			listview.setAdapter(new ListAdapter(this));

		} catch (Exception e) {
			Toast.makeText(this,
					getString(R.string.common_network_data_fail),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.onBackPressed();
			break;
		}
	}

	/**
	 * 
	 * 绘制销售金额、订单、流量
	 * 
	 * @param jsonObject
	 *            {@link JSONObject}
	 * @param type
	 *            类型
	 */
	private void dailyData(JSONObject jsonObject, int type) {

		// The list rows take every array entry in server order, while the chart below keeps only
		// entries dated within the last seven days.
		switch (type) {
		case 21:
			try {
				// 获得流量
				JSONArray jsonarray = jsonObject.getJSONArray("dayvisits");
				for (int i = 0; i < jsonarray.length(); i++) {
					JSONObject itemjson = jsonarray.getJSONObject(i);
					// 流量点击的时间
					String clickdate = itemjson.getString("clickdate");

					// 点击次数
					String clicks = String.valueOf(itemjson
							.getInt("clicks"));
					// 点击时间放入listkey，点击次数放入 listvalue
					this.listkey.add(clickdate);
					// Both adds come after all parsing for the entry, so a failing entry stops the
					// loop without leaving the two lists at different lengths.
					this.listvalue.add(clicks);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 20:// 订单
		case 22:// 销售金额
			try {
				JSONArray orderjsonarray = jsonObject
						.getJSONArray("orderList");
				for (int i = 0; i < orderjsonarray.length(); ++i) {
					JSONObject itemjson = orderjsonarray.getJSONObject(i);
					String orderdate = itemjson.getString("day");
					String addvalue = "";
					// Orders are read as an int and amounts as a double, so an amount of 12 is
					// stored as "12.0".
					if (type == 20) {
						addvalue = String
								.valueOf(itemjson.getInt("orders"));
					} else if (type == 22) {
						addvalue = String
								.valueOf(itemjson.getDouble("amount"));
					}
					this.listkey.add(orderdate);
					this.listvalue.add(addvalue);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		// 过去7天数据
		try {
			ArrayList<String> drawkey = new ArrayList<String>();
			ArrayList<String> drawvalue = new ArrayList<String>();

			Date t = new Date();
			Double max = 0.0;
			// Runs i = 6 down to 0, so the x axis goes from six days ago to today; 86400000 ms is
			// one day.
			for (int i = 6; i >= 0; --i) {
				// 当前日期-i天
				String temp = MUtil.getStringDate(new Date(t.getTime() - 86400000
						* i).getTime());
				// 获得该文字日期的date
				Date tempdate = MUtil.strDate2ObjDate("yyyy-MM-dd", temp);

				// x轴的横坐标
				drawkey.add(temp);

				// max starts at 0.0 and is carried across all seven days, so it ends as the
				// largest plotted value.
				max = addDrawValue(drawvalue, jsonObject, type, tempdate, max);
			}

			// 画图
			drawViewNew(this.item_view, drawkey, drawvalue, max);
		} catch (Exception e) {
			e.printStackTrace();
			// 画空图
			dailyNull();

			// Reached when any lookup or date conversion in the seven-day loop throws; the zero
			// chart from dailyNull stays visible.
			Toast.makeText(this, this.getString(R.string.SaleActivity_data_error),Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 添加指定日期的y轴数值，并返回更新后的最大值
	 * 
	 * @param drawvalue
	 *            y轴纵坐标
	 * @param jsonObject
	 * @param type
	 *            类型
	 * @param date
	 *            日期
	 * @param max
	 *            最大值
	 * @return 最大值
	 * @throws JSONException
	 *             JSON异常
	 */
	private Double addDrawValue(ArrayList<String> drawvalue,
			JSONObject jsonObject, int type, Date date, Double max)
			throws JSONException {
		// 是否存在
		boolean iscontain = false;
		// Takes the value of the first entry whose date matches; the break skips any later
		// duplicates for the same day.
		String containvalue = "";
		switch (type) {
		case 21: // 流量
			// 获得流量
			JSONArray jsonarray = jsonObject.getJSONArray("dayvisits");
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject itemjson = jsonarray.getJSONObject(i);
				// 获得流量统计时间
				String clickdate = itemjson.getString("clickdate");
				// Traffic dates are parsed with a slash pattern and order dates with a dash
				// pattern. The match uses Date.equals, so both Dates must be the same instant.
				Date clickd = MUtil.strDate2ObjDate("yyyy/MM/dd", clickdate);
				// 如果字符串转换的日期和date相等，包含流量
				if (date.equals(clickd)) {
					iscontain = true;
					containvalue = String.valueOf(itemjson.getInt("clicks"));
					break;
				}
			}
			break;
		case 20: // 订单量
		case 22: // 销售金额
			JSONArray orderjsonarray = jsonObject.getJSONArray("orderList");

			for (int i = 0; i < orderjsonarray.length(); i++) {
				JSONObject itemjson = orderjsonarray.getJSONObject(i);
				String orderdate = itemjson.getString("day");
				Date objorderdate = MUtil.strDate2ObjDate("yyyy-MM-dd",
						orderdate);
				if (date.equals(objorderdate)) {
					iscontain = true;
					if (type == 20) {
						containvalue = String
								.valueOf(itemjson.getInt("orders"));
					} else if (type == 22) {
						containvalue = String.valueOf(itemjson
								.getDouble("amount"));
					}
					break;
				}
			}
			break;
		}

		// Days with no entry plot as "0" and leave max unchanged. For example, daily values 3, 0
		// and 7 give a max of 7.0.
		if (iscontain) {
			drawvalue.add(containvalue);
			if (max < Double.parseDouble(containvalue)) {
				max = Double.parseDouble(containvalue);
			}
		} else {
			drawvalue.add("0");
		}		
		return max;
	}

	private void dailyNull() {
		// 过去7天数据
		ArrayList<String> drawkey = new ArrayList<String>();
		ArrayList<String> drawvalue = new ArrayList<String>();

		Date t = new Date();
		// Starts at 1.0 so the chart scale is never zero when every point is 0.
		Double max = 1.0;
		for (int i = 6; i >= 0; --i) {
			// Uses the same one-day steps as dailyData but skips the string-to-Date round trip,
			// since no matching is needed.
			Date yesterday = new Date(t.getTime() - 86400000 * i);
			String temp = MUtil.getStringDate(yesterday.getTime());
			drawkey.add(temp);
			drawvalue.add("0");
		}

		// 画图
		drawViewNew(this.item_view, drawkey, drawvalue, max);
	}

	/**
	 * 
	 * 画图
	 * 
	 * @param container
	 *            {@link LinearLayout}
	 * @param key
	 *            {@link ArrayList}
	 * @param value
	 *            {@link ArrayList}
	 * @param max
	 *            {@link Double}
	 */
	private void drawViewNew(LinearLayout container, ArrayList<String> key,
			ArrayList<String> value, Double max) {
		try {
			// 查找图表项
			this.item_view = (LinearLayout) container
					.findViewById(R.id.ll_my_sales_item);

			this.item_view.setVisibility(View.VISIBLE);

			// 当最大值为0时，最大值赋值为1
			Double total = max.equals(0.0) ? 1.0 : max;
			// 视图item
			SalesChartView tu = (SalesChartView) item_view
					.findViewById(R.id.view_chart);

			ArrayList<XYSeries> mapList = new ArrayList<XYSeries>();
			HashMap<Integer, Integer> drawmap = new HashMap<Integer, Integer>();
			for (int i = 0; i < key.size(); ++i) {
				// substring(5) drops the first five characters of each key, so a "yyyy-MM-dd" key
				// is labeled "MM-dd". A key shorter than that throws and lands in the catch below.
				mapList.add(new XYSeries(key.get(i).substring(5), Double
						.parseDouble(value.get(i))));
			}

			tu.setTotalvalue(total);
			tu.setPjvalue(1);
			tu.setMap(mapList);
			tu.setMargint(5);
			tu.setMarginb(50);
			tu.setBheight(200);
			tu.setMstyle(SalesChartView.Mstyle.Line);

			// Background is reset first; a type other than 20, 21 or 22 keeps background 0 and the
			// view's default line color.
			tu.setC(0);
			switch (this.chartType) {
			case 21:
				tu.setC(R.color.bg_black);
				tu.setLineColor(Color.RED);
				break;
			case 20:
				tu.setC(R.color.bg_black);
				tu.setLineColor(Color.WHITE);
				break;
			case 22:
				tu.setC(R.color.bg_light_black);
				tu.setLineColor(Color.YELLOW);
				break;
			}
			tu.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the outer listkey and listvalue directly; getItem and getItemId return fixed
	 * placeholders.
	 */
	public class ListAdapter extends BaseAdapter {
		LayoutInflater layoutInflater;

		public ListAdapter(Context context) {
			this.layoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return listkey.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		class ItemView {
			TextView tv_time;
			TextView tv_sales;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ItemView itemView;
			// A new row is inflated once, its text views are looked up and given a font, then
			// cached in the tag for recycled rows.
			if (convertView == null) {
				itemView = new ItemView();
				convertView = layoutInflater.inflate(R.layout.item_sales, null);
				itemView.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				itemView.tv_sales = (TextView) convertView
						.findViewById(R.id.tv_sales);
				FontUtil.setFont(itemView.tv_time, SaleDetailActivity.this,"fonts/xiyuan.ttf");
				FontUtil.setFont(itemView.tv_sales, SaleDetailActivity.this,"fonts/xiyuan.ttf");
				convertView.setTag(itemView);
			} else {
				itemView = (ItemView) convertView.getTag();
			}
			// Both texts get a leading space before display.
			String time = " " + listkey.get(position);
			itemView.tv_time.setText(time);
			String sale = " " + listvalue.get(position);
			itemView.tv_sales.setText(sale);
			return convertView;
		}
	}

	@Override
	protected void onDestroy() {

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
		
		// If drawViewNew has run, item_view is the inner chart layout, so this lookup searches
		// inside it.
		destroyView(item_view.findViewById(R.id.iv_my_sales_title));

		getResources().flushLayoutCache();

		super.onDestroy();
	}

}
