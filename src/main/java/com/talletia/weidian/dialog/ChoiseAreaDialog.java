/*
 * Builds a three-level province, city and county picker dialog from a JSON area tree stored as a
 * raw resource. At construction it reads and parses that resource, then splits it into a province
 * list plus two maps keyed by area code: province code to its cities and city code to its
 * counties. Each spinner starts with a "choose" placeholder at index 0. Picking a province
 * rebuilds the city spinner from the map, and picking a city rebuilds the county spinner,
 * reselecting the default names given to the constructor where they appear. The getters return
 * names or codes of the current picks, or "" for a placeholder, and a handler can feed a
 * network-loaded tree through the same parsing path.
 */
package com.talletia.weidian.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.task.GainAreaListTask;
import com.talletia.weidian.util.FontUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择地区对话框类。
 * 
 */
public class ChoiseAreaDialog extends Dialog {
	
	private static final String PRES_AREA_NAME = "area_json";

	/** 上下文。 */
	private Context mContext = null;
	/** 选择地区 */
	private TextView tv_choise_area = null;
	/** 省份 */
	private TextView tv_province = null;
	/** 省份下拉框 */
	private Spinner sp_province = null;
	/** 城市 */
	private TextView tv_city = null;
    /** 城市下拉框 */
	private Spinner sp_city = null;
	/** 区县 */
	private TextView tv_county = null;
	/** 区县下拉框 */
	private Spinner sp_county = null;
	/** 取消按钮 */
	private Button btn_cancel = null;
	/** 确定按钮 */
	private Button btn_ok = null;
	/** 区县父部件 */
	private LinearLayout ll_county = null;
	
	/** 省份数据 */
	private String[] arrayProvince = null;
	/** 城市数据 */
	private String[] arrayCity = null;
	/** 区县数据 */
	private String[] arrayCounty = null;
	/** 全部省份数据 */
	private List<GainAreaClass> lstProvince = null;
	/** 当前省份的对应的城市 */
	private List<GainAreaClass> lstCity = null;
	/** 当前城市的对应的区县 */
	private List<GainAreaClass> lstCounty = new ArrayList<GainAreaClass>();
	/** 省份数据的Adapter */
	private ArrayAdapter adapterProvince = null;
	/** 城市数据的Adapter */
	private ArrayAdapter adapterCity = null;
	/** 区县数据的Adapter */
	private ArrayAdapter adapterCounty = null;
	
	/** 异步任务类。 */
	private GainAreaListTask gainAreaListTask = null;
	/** 线程池 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);
	/** 全部联动数据 */
	private JSONObject allObject = null;
	/** 省份数据 */
	private JSONArray proviceJsonArray = new JSONArray();
	/** 省份编码对应的城市 */
	private HashMap<String, List<GainAreaClass>> subsCity = new HashMap<String, List<GainAreaClass>>();
	/** 城市编码对应的区县 */
	private HashMap<String, List<GainAreaClass>> subsCounty = new HashMap<String, List<GainAreaClass>>();
	
	/** 省名称 */
	private String defaultProvice = null;
	/** 城市名称 */
	private String defaultCity = null;
	/** 区县名称 */
	private String defaultCounty = null;
	
	/* 自定义对话框布局 */
	private View mDialogView;
	
	/**
	 * 
	 * @param context 上下文
	 * @param provice 默认省份名称
	 * @param city 默认城市名称
	 * @param county 默认区县名称
	 * @param countyTag 是否显示区县
	 */
	public ChoiseAreaDialog(Context context, String provice, String city, String county, boolean countyTag) {
		super(context, R.style.Dialog_common);
		mDialogView = LayoutInflater.from(context).inflate(R.layout.activity_choise_area, null);
		setContentView(mDialogView);
		
		mContext = context;
		defaultProvice = provice;
		defaultCity = city;
		defaultCounty = county;
		
		// Order matters here: the placeholder arrays must exist before initValue calls
		// initSpinner, and initView must find the spinners before initValue sets adapters on them.
		initSpinnerData();
		initView();
		
		initValue();
		
		// provice, city and county must be non-null, since each is checked with length(); pass ""
		// for no default. Selecting the default province fires listenerProvince, which calls
		// updateCity, which can select the default city and so cascade on to the county.
		if (defaultProvice.length() > 0) {
			setValueToSpinner(defaultProvice, arrayProvince, sp_province);
		}
		
		// Only hides the county row; the county spinner is still filled and its getters still
		// work.
		if(!countyTag){
			this.findViewById(R.id.ll_county).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Reads the whole arealist raw resource as text, closing the stream in finally even if reading
	 * fails.
	 */
	private String getLocalAreaList() {
		InputStream inputStream = mContext.getResources().openRawResource(R.raw.arealist);
		try {
			return getString(inputStream);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * 将InputStream按UTF-8编码转换成String
     *
     * @param inputStream
     * @return
     */
    public static String getString(InputStream inputStream) {
        // Reads line by line and appends "\n" after each line, so non-empty input always ends with
        // a newline and an empty stream gives "". An IOException is printed, and the text read up
        // to that point is returned.
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "utf8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuffer sb = new StringBuffer("");
        String line;
        try {
        	while ((line = reader.readLine()) != null) {
        		sb.append(line);
        		sb.append("\n");
        	}
        } catch (IOException e) {
        	e.printStackTrace();
        }
        return sb.toString();
    }
	
	/*
	 * 初始化值。
	 */
	private void initValue() {
		String area = getLocalAreaList();
		try {
			// A parse error is only logged here.
			allObject = new JSONObject(area);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		getGainAreaList(allObject);
	}
	
	// 获取地区联动
	private void getGainAreaList(JSONObject jsonObject) {
		// Expects an object whose "Data" array holds provinces with areacode, areaname and
		// parentareacode. Each province has its cities under "countryCode", and each city has its
		// counties under its own "countryCode". Both the constructor and the network handler come
		// through here, so the province list and spinners are rebuilt each time.
		allObject = jsonObject;
		
		lstProvince = new ArrayList<ChoiseAreaDialog.GainAreaClass>();
		try {
			proviceJsonArray = jsonObject.getJSONArray("Data");
			
			// One extra slot holds the placeholder at index 0, so three provinces give an array of
			// four with province i at i+1.
			arrayProvince = new String[proviceJsonArray.length()+1];
			arrayProvince[0] = mContext.getString(R.string.choise_province);
			
			for(int i=0; i<proviceJsonArray.length(); i++){
				JSONObject jsonO = proviceJsonArray.getJSONObject(i);
				
				GainAreaClass proviceC = new GainAreaClass();
				proviceC.areacode = jsonO.getString("areacode");
				proviceC.areaname = jsonO.getString("areaname");
				proviceC.parentareacode = jsonO.getString("parentareacode");
				
				arrayProvince[i+1] = proviceC.areaname;
				
				JSONArray jsonC = jsonO.getJSONArray("countryCode");
				// Fills subsCity (and through it subsCounty) for this province before it is added
				// to lstProvince.
				getCityList(proviceC.areacode, jsonC);
				
				lstProvince.add(proviceC);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Resets all three adapters; city and county get whatever arrays they hold now, which
		// during construction are the placeholder-only arrays.
		initSpinner();
	}
	
	// 初始化
	private void initSpinner() {
		 setDataForSpinner(1, arrayProvince);
		 setDataForSpinner(2, arrayCity);
		 setDataForSpinner(3, arrayCounty);
	}
	
	// 获取省级联动数据
	private void getCityList(String proviceCode, JSONArray jsonC) {
		// Keeps only entries whose parentareacode equals proviceCode; a malformed entry is skipped
		// on its own because the try sits inside the loop. The map entry is written only when the
		// JSON array is non-empty, so a province with no cities gets no key, and a later duplicate
		// province code overwrites the earlier list.
		List<GainAreaClass> lstCityTmp = new ArrayList<GainAreaClass>();
		
		if(jsonC.length() > 0){
			for(int i=0; i<jsonC.length(); i++){
				try {
					JSONObject cityO = jsonC.getJSONObject(i);
					
					GainAreaClass cityC = new GainAreaClass();
					
					if(proviceCode.equals(cityO.getString("parentareacode"))){
						cityC.areacode = cityO.getString("areacode");
						cityC.areaname = cityO.getString("areaname");
						cityC.parentareacode = cityO.getString("parentareacode");
						
						JSONArray jsonCounty = cityO.getJSONArray("countryCode");
						getCountyList(cityC.areacode, jsonCounty);
						
						lstCityTmp.add(cityC);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			subsCity.put(proviceCode, lstCityTmp);
		}
	}
	
	// 获取市级联动数据
	private void getCountyList(String cityCode, JSONArray jsonC) {
		// Works like getCityList one level down: counties whose parentareacode matches cityCode
		// are stored under that city code, and only if its JSON array is non-empty.
		List<GainAreaClass> lstCountyTmp = new ArrayList<GainAreaClass>();
		
		if (jsonC.length() > 0) {
			for (int i = 0; i < jsonC.length(); i++) {
				try {
					JSONObject cityO = jsonC.getJSONObject(i);
					
					GainAreaClass cityC = new GainAreaClass();
					
					if (cityCode.equals(cityO.getString("parentareacode"))) {
						cityC.areacode = cityO.getString("areacode");
						cityC.areaname = cityO.getString("areaname");
						cityC.parentareacode = cityO.getString("parentareacode");
						lstCountyTmp.add(cityC);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			subsCounty.put(cityCode, lstCountyTmp);
		}
	}
	
	/** 获取地区。 */
	private void runGainAreaListTask() {
		// A non-null gainAreaListTask means a request is still running, so a repeat call only
		// shows the progress dialog again. The result comes back through gainAreaHandler, which
		// clears the field.
		LoadingDialog.showProgressDialog(mContext, gainAreaHandler);
		
		if (gainAreaListTask == null) {
			gainAreaListTask = new GainAreaListTask(mContext, gainAreaHandler);
			String[] par = { "" };
			gainAreaListTask.executeOnExecutor(threadPool, par);

		}
	}

	/*
	 * 初始化视图控件。
	 */
	private void initView() {
		tv_choise_area = (TextView) findViewById(R.id.tv_choise_area);
		tv_province = (TextView) findViewById(R.id.tv_province);
		sp_province = (Spinner) findViewById(R.id.sp_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		sp_city = (Spinner) findViewById(R.id.sp_city);
		tv_county = (TextView) findViewById(R.id.tv_county);
		sp_county = (Spinner) findViewById(R.id.sp_county);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_ok = (Button) findViewById(R.id.btn_ok);
		
		// Listeners are attached before any adapter is set; the first callbacks arrive once
		// adapters are in place.
		sp_province.setOnItemSelectedListener(listenerProvince);
		sp_city.setOnItemSelectedListener(listenerCity);
		sp_county.setOnItemSelectedListener(listenerCounty);
		
		FontUtil.setFont(tv_county, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_province, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_city, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_county, mContext, "fonts/xiyuan.ttf");
		
		FontUtil.setFont(btn_cancel, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(btn_ok, mContext, "fonts/zhunyuan.ttf");
	}
	
	// 更新城市
	private void updateCity(String getProviceName) {
		// lstCity is replaced here so that updateCounty and getCityCode resolve city names against
		// the current province's cities only.
		lstCity = new ArrayList<ChoiseAreaDialog.GainAreaClass>();
		String getProvice = getCode(getProviceName, lstProvince);
		// An unknown province name, a province with no map entry, or an empty city list all end in
		// a placeholder-only array; otherwise, for example, two cities A and B give [placeholder,
		// A, B].
		if (getProvice.length() > 0) {
			if (subsCity.containsKey(getProvice)) {
				List<GainAreaClass> lstC = subsCity.get(getProvice);
				lstCity = lstC;
				
				if (lstC.size() <= 0) {
					arrayCity = new String[] {mContext.getString(R.string.choise_city)};
				} else {
					arrayCity = new String[lstC.size()+1];
					arrayCity[0] = mContext.getString(R.string.choise_city);
					for (int i=0; i<lstC.size(); i++) {
						GainAreaClass cityC = lstC.get(i);
						arrayCity[i+1] = cityC.areaname;
					}
				}
			} else {
				arrayCity = new String[] {mContext.getString(R.string.choise_city)};
			}
		} else {
			arrayCity = new String[] {mContext.getString(R.string.choise_city)};
		}
		
		adapterCity = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, arrayCity);
		adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// A new adapter resets the city selection, so the default city is picked again whenever
		// the new list contains that name.
		sp_city.setAdapter(adapterCity);
		
		if (defaultCity.length() > 0) {
			setValueToSpinner(defaultCity, arrayCity, sp_city);
		}
	}
	
	// 更新县
	private void updateCounty(String cityValue) {
		// Same steps as updateCity one level down: the city name is resolved against lstCity, the
		// counties come from subsCounty, and the default county is reselected if it is present.
		lstCounty = new ArrayList<ChoiseAreaDialog.GainAreaClass>();
		String getCity = getCode(cityValue, lstCity);
		if(getCity.length() > 0){
			if (subsCounty.containsKey(getCity)) {
				List<GainAreaClass> lstC = subsCounty.get(getCity);
				lstCounty = lstC;
				
				if (lstC.size() <= 0) {
					arrayCounty = new String[] {mContext.getString(R.string.choise_county)};
				} else {
					arrayCounty = new String[lstC.size()+1];
					arrayCounty[0] = mContext.getString(R.string.choise_county);
					for (int i=0; i<lstC.size(); i++) {
						GainAreaClass cityC = lstC.get(i);
						arrayCounty[i+1] = cityC.areaname;
					}
				}
			} else {
				arrayCounty = new String[] {mContext.getString(R.string.choise_county)};
			}
		} else {
			arrayCounty = new String[] {mContext.getString(R.string.choise_county)};
		}
		
		adapterCounty = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, arrayCounty);
		adapterCounty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_county.setAdapter(adapterCounty);
		
		if (defaultCounty.length() > 0) {
			setValueToSpinner(defaultCounty, arrayCounty, sp_county);
		}
	}
	
	/**
	 * Linear search by exact name in which the first match wins, so duplicate names at one level
	 * resolve to the first code. It returns "" when nothing matches, and lstData must be non-null.
	 */
	private String getCode(String name, List<GainAreaClass> lstData) {
		String areacode = "";
		
		for(int i=0; i<lstData.size(); i++){
			if(name.equals(lstData.get(i).areaname)){
				areacode = lstData.get(i).areacode;
				
				break;
			}
		} 
		
		return areacode;
	}
	
	/*
	 * 初始化下拉框中的数据。
	 */
	private void initSpinnerData() {
		// Placeholder-only arrays, so each spinner shows its placeholder before any data is
		// parsed.
		arrayProvince = new String[] {mContext.getString(R.string.choise_province)};
		arrayCity = new String[] {mContext.getString(R.string.choise_city)};
		arrayCounty = new String[] {mContext.getString(R.string.choise_county)};
	}
	
	/*
	 * 加入数据到下拉框中。
	 * @param type 1：省  2：市   3：县
	 */
	private void setDataForSpinner(int type, String[] arrayValue) {
		// Any type other than 1 or 2 goes to the county spinner.
		if (type == 1) {
			adapterProvince = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, arrayValue);
			adapterProvince.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_province.setAdapter(adapterProvince);
		} else if(type == 2) {
			adapterCity = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, arrayValue);
			adapterCity.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_city.setAdapter(adapterCity);
		} else {
			adapterCounty = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, arrayValue);
			adapterCounty.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp_county.setAdapter(adapterCounty);
		}
	}
	
	/*
	 * 设置传递的数据到Spinner中
	 */
	private void setValueToSpinner(String name, String[] arrayValue, Spinner sp) {
		// There is no break, so if a name appears more than once the last index wins; if it is
		// absent the selection is left as is. Selecting an item triggers that spinner's listener.
		for (int i = 0; i < arrayValue.length; i++) {
			if (arrayValue[i].toString().equals(name)) {
				sp.setSelection(i, true);
			}
		}
	}
	
	// 省Spinner数据的监听
	private AdapterView.OnItemSelectedListener listenerProvince =  new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The font is applied on every pick because the adapter hands out fresh item views
			// that lack it.
			TextView tv = (TextView)view;
			FontUtil.setFont(tv, mContext, "fonts/xiyuan.ttf");
			
			String provinceValue = (String) sp_province.getItemAtPosition(position);
			
			// Position 0 is the placeholder. Choosing it moves the city and county spinners to
			// index 0 without rebuilding their lists.
			if(position > 0){
				updateCity(provinceValue);
			}else{
				sp_city.setSelection(0);
				sp_county.setSelection(0);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			sp_province.setSelection(0);
		}
	};
	
	// 城市Spinner数据的监听
	private AdapterView.OnItemSelectedListener listenerCity =  new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			TextView tv = (TextView)view;
			FontUtil.setFont(tv, mContext, "fonts/xiyuan.ttf");
			
			String cityValue = (String) sp_city.getItemAtPosition(position);
			
			if(position > 0){
				updateCounty(cityValue);
			}else{
				sp_county.setSelection(0);
			}
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			sp_city.setSelection(0);
		}
	};
	
	// 区县Spinner数据的监听
	private AdapterView.OnItemSelectedListener listenerCounty =  new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			TextView tv = (TextView)view;
			FontUtil.setFont(tv, mContext, "fonts/xiyuan.ttf");
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			sp_county.setSelection(0);
		}
	};
	
	// 取消按钮的监听
	public void setCancelBtnListener(View.OnClickListener listener) {
		btn_cancel.setOnClickListener(listener);
	}
		
	// 确定按钮的监听
	public void setOkBtnListener(View.OnClickListener listener) {
		btn_ok.setOnClickListener(listener);
	}
	
	// 获取省份
	public String getProvince() {
		// Index 0 is the placeholder, so it maps to "" rather than its text.
		return sp_province.getSelectedItemPosition() == 0 ? "" : sp_province.getSelectedItem().toString();
	}
	
	// 获取省份编码
	public String getProvinceCode() {
		return sp_province.getSelectedItemPosition() == 0 ? "" : getCode(sp_province.getSelectedItem().toString(), lstProvince);
	}
	
	// 获取城市
	public String getCity() {
		return sp_city.getSelectedItemPosition() == 0 ? "" : sp_city.getSelectedItem().toString();
	}
	
	// 获取城市编码
	public String getCityCode() {
		// The code is looked up in lstCity, the cities of the province chosen most recently.
		return sp_city.getSelectedItemPosition() == 0 ? "" : getCode(sp_city.getSelectedItem().toString(), lstCity);
	}
	
	// 获取区县
	public String getCounty() {
		return sp_county.getSelectedItemPosition() == 0 ? "" : sp_county.getSelectedItem().toString();
	}
	
	// 获取区县编码
	public String getCountyCode() {
		// The code is looked up in lstCounty, the counties of the city chosen most recently.
		return sp_county.getSelectedItemPosition() == 0 ? "" : getCode(sp_county.getSelectedItem().toString(), lstCounty);
	}
	
	// 地址是否完全选择
	public boolean isFullArea() {
		// True when a province is chosen and either that province has no cities or a city is
		// chosen; the county is not considered.
		boolean fullArea = false;
		
		if ((getProvince() != "")) {
			if (lstCity.size() == 0) {
				fullArea = true;
			} else if ((lstCity.size() > 0) && (getCity() == "")) {
				fullArea = false;
			} else if ((lstCity.size() > 0) && (getCity() != "")) {
				fullArea = true;
			}
		}
		
		return fullArea;
	}
	
	// 停止全部异步任务。
	private void stopAllTask() {
		// Cancels with interruption and clears the field, so runGainAreaListTask can start a new
		// task.
		if (gainAreaListTask != null) {
			gainAreaListTask.cancel(true);
			gainAreaListTask = null;
		}
	}
	
	/*
     * 异步任务Handler类。
     */
    @SuppressLint("NewApi") 
    Handler gainAreaHandler = new Handler() {
    	@Override
        public void handleMessage(Message msg) {
            // msg.obj is parsed as JSON text before the switch, so bad text falls into the catch,
            // which shows the timeout toast and cancels the task.
            try {
            	JSONObject jsonObject = null;
            	if (msg.obj != null) {
	                jsonObject = new JSONObject(msg.obj.toString());
            	}
            	
                switch (msg.what) {
                // Case 194 hands the parsed response to getGainAreaList, rebuilding the data and
                // spinners; clearing gainAreaListTask first allows a later request.
                case 194:
                	LoadingDialog.dismissProgressDialog();
                	gainAreaListTask = null;
                	
                	getGainAreaList(jsonObject);
                	break;

                case 195:
                	LoadingDialog.dismissProgressDialog();
                	gainAreaListTask = null;
                	
                	Toast.makeText(mContext, mContext.getString(R.string.get_book_list_fail), Toast.LENGTH_SHORT).show();
                	break;
                	
                // Case 0 shows the timeout toast and cancels the task instead of only clearing the
                // field.
                case 0:
                	LoadingDialog.dismissProgressDialog();
                	Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
                	stopAllTask();
                	break;
                	
                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, mContext.getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }
    };
    
    /**
     * One area node at any level; parentareacode matches the areacode of its parent level, which
     * getCityList and getCountyList use to filter children.
     */
    public class GainAreaClass {
    	public String areacode;
    	public String areaname;
    	public String parentareacode;
    }
}
