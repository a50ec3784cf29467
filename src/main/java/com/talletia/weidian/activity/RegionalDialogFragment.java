/*
 * Shows a non-cancelable dialog with three chained spinners for province, city and county, and
 * hands the picked names to the host activity. The spinners are found in onCreateView, filled in
 * onActivityCreated, and the dialog is widened in onStart. Choosing a province loads that
 * province's city list. Each city choice then loads a county list, picked by province index and
 * city index. The nested listeners share the current selection through instance fields, which OK
 * sends to the activity through ResultCallBack before dismissing; Cancel only dismisses.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.talletia.weidian.R;
import com.talletia.weidian.typeface.TypefaceHelper;
import com.talletia.weidian.util.RegionalUtils;

@SuppressLint("NewApi")
public class RegionalDialogFragment extends DialogFragment implements
		View.OnClickListener {

	private Spinner mSpinnProvince;
	private Spinner mSpinnCity;
	private Spinner mSpinnCounty;
	private Button mCancelBtn;
	private Button mOkBtn;

	/**
	 * Only mProvinceAdapter is assigned in this class; the city and county spinners get adapters
	 * built inside select.
	 */
	private ArrayAdapter<CharSequence> mProvinceAdapter;
	private ArrayAdapter<CharSequence> mCityAdapter;
	private ArrayAdapter<CharSequence> mCountyAdapter;

	/**
	 * These names and indices are written by the spinner listeners and read by onClick; each stays
	 * null until its spinner first reports a selection.
	 */
	private String strProvince;
	private Integer provinceId;
	private String strCity;
	private Integer cityId;
	private String strCounty;


	/**
	 * The host activity must implement this; onClick passes the province, city and county names in
	 * that order, and any of them may be null if that spinner never reported a selection.
	 */
	public interface ResultCallBack {
		public void onResultCallBack(final CharSequence... position);
	}  

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With this off, back presses and outside taps do not close the dialog, so only the
		// buttons handled in onClick dismiss it.
		setCancelable(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getDialog returns null when the fragment is embedded in a layout instead of shown as a
		// dialog; the title feature has to be requested here, before the dialog's content is set.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);
		}
		View view = inflater.inflate(R.layout.regional_fragment, container,
				false);
		TypefaceHelper.getInstance().setTypeface(getActivity(), R.layout.regional_fragment, container, TypefaceHelper.FONT_NORMAL);
		mSpinnProvince = (Spinner) view.findViewById(R.id.sp_province);
		mSpinnProvince.setPrompt(getString(R.string.sel_province));

		mSpinnCity = (Spinner) view.findViewById(R.id.sp_city);
		mSpinnCounty = (Spinner) view.findViewById(R.id.sp_county);
		mCancelBtn = (Button) view.findViewById(R.id.regional_cancel);
		mOkBtn = (Button) view.findViewById(R.id.regional_ok);
		mOkBtn.setOnClickListener(this);
		mCancelBtn.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because it needs the spinners found there and the
		// activity as context for the string-array resources.
		initSpinnerData();
	}
    
    //初始化选择省市镇
	private void initSpinnerData() {
		// 选择省
		mProvinceAdapter = ArrayAdapter.createFromResource(getActivity(),
				R.array.province_item, android.R.layout.simple_spinner_item);
		mProvinceAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Province positions double as indices: the selected position picks
		// RegionalUtils.city[position] and a county table in the switch below.
		mSpinnProvince.setAdapter(mProvinceAdapter);
		mSpinnProvince.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				provinceId = mSpinnProvince.getSelectedItemPosition();
				strProvince = mSpinnProvince.getSelectedItem().toString();
				Log.v("test","province: "+ mSpinnProvince.getSelectedItem().toString()+provinceId.toString());
				// 选择市
				mSpinnCity.setPrompt(getString(R.string.sel_city));
				// Replaces the city spinner's adapter; a newly set adapter selects its first item,
				// which fires the city listener registered next, so a province change also refills
				// the county spinner. Example: province position 2 loads RegionalUtils.city[2].
				select(mSpinnCity, mCityAdapter, RegionalUtils.city[provinceId]);
				// A new listener replaces the previous one on every province selection; it reads
				// provinceId from the field at the moment a city is chosen.
				mSpinnCity
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								cityId = mSpinnCity.getSelectedItemPosition();

								strCity = mSpinnCity.getSelectedItem()
										.toString();
								// 选择区-镇
								mSpinnCounty.setPrompt(getString(R.string.sel_district));
				               
								// provinceId picks the county table and cityId the row inside it;
								// for example province 2 and city 3 load
								// RegionalUtils.countyOfHeBei[3]. A provinceId outside 0 to 33
								// falls to default and leaves the county spinner as it was.
								switch (provinceId) {
								case 0:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfBeiJing[cityId]);
									break;
								case 1:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfTianJing[cityId]);
									break;
								case 2:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfHeBei[cityId]);
									break;
								case 3:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfShanXi1[cityId]);
									break;
								case 4:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfNeiMengGu[cityId]);
									break;
								case 5:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfLiaoNing[cityId]);
									break;
								case 6:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfJiLin[cityId]);
									break;
								case 7:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfHeiLongJiang[cityId]);
									break;
								case 8:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfShangHai[cityId]);
									break;
								case 9:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfJiangSu[cityId]);
									break;
								case 10:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfZheJiang[cityId]);
									break;
								case 11:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfAnHui[cityId]);
									break;
								case 12:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfFuJian[cityId]);
									break;
								case 13:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfJiangXi[cityId]);
									break;
								case 14:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfShanDong[cityId]);
									break;
								case 15:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfHeNan[cityId]);
									break;
								case 16:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfHuBei[cityId]);
									break;
								case 17:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfHuNan[cityId]);
									break;
								case 18:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfGuangDong[cityId]);
									break;
								case 19:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfGuangXi[cityId]);
									break;
								case 20:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfHaiNan[cityId]);
									break;
								case 21:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfChongQing[cityId]);
									break;
								case 22:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfSiChuan[cityId]);
									break;
								case 23:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfGuiZhou[cityId]);
									break;
								case 24:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfYunNan[cityId]);
									break;
								case 25:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfXiZang[cityId]);
									break;
								case 26:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfShanXi2[cityId]);
									break;
								case 27:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfGanSu[cityId]);
									break;
								case 28:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfQingHai[cityId]);
									break;
								case 29:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfNingXia[cityId]);
									break;
								case 30:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfXinJiang[cityId]);
									break;
								case 31:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfHongKong[cityId]);
									break;
									
								case 32:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfAoMen[cityId]);
									break;
									
								case 33:
									select(mSpinnCounty, mCountyAdapter, RegionalUtils.countyOfTaiWan[cityId]);
									break;
								default:
									break;
								}
								// Re-registered on every city selection, like the city listener
								// above; it only records the county name and logs the whole
								// province-city-county path.
								mSpinnCounty
										.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											private String TAG = RegionalDialogFragment.class
													.getName();

											@Override
											public void onItemSelected(
													AdapterView<?> parent,
													View view, int position,
													long id) {
												strCounty = mSpinnCounty
														.getSelectedItem()
														.toString();
												Log.e(TAG, strProvince + "-"
														+ strCity + "-"
														+ strCounty);
											}

											@Override
											public void onNothingSelected(
													AdapterView<?> parent) {

											}
										});
							}

							@Override
							public void onNothingSelected(
									AdapterView<?> parent) {

							}
						});
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}
	
	/**
	 * Builds a fresh ArrayAdapter from the string-array resource id arry, with the standard
	 * spinner item and dropdown layouts, and attaches it to spin; the adapter parameter is only
	 * reassigned locally, so the new adapter is reachable only through spin.
	 */
	private void select(Spinner spin , ArrayAdapter<CharSequence> adapter , int arry){
		adapter = ArrayAdapter
		.createFromResource(
				RegionalDialogFragment.this
						.getActivity(),
				arry,
				android.R.layout.simple_spinner_item);
adapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
Spinner tmp = spin;
tmp.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (getDialog() != null) {
			int width = getDialog().getWindow().getAttributes().width;
			int windowWidth = 0;
			// Display.getSize needs API 13 (HONEYCOMB_MR2); older releases use Display.getWidth
			// instead.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
				Display display = getActivity().getWindowManager()
						.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				windowWidth = size.x;
			} else {
				Display display = getActivity().getWindowManager()
						.getDefaultDisplay();
				windowWidth = display.getWidth();
			}
			// Leaves a 24dp margin; for example, a 1080px-wide screen at density 3 gives 1080 - 72
			// = 1008px.
			windowWidth -= (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
							.getDisplayMetrics());
			// The window's current height is passed back unchanged, so only the width changes.
			width = getDialog().getWindow().getAttributes().height;
			getDialog().getWindow().setLayout(windowWidth, width);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.regional_cancel:
			RegionalDialogFragment.this.dismiss();
			break;
		case R.id.regional_ok:
			// The cast throws ClassCastException if the host activity does not implement
			// ResultCallBack.
			ResultCallBack tmpActivity = (ResultCallBack) getActivity();
			CharSequence[] regionals = new CharSequence[]{strProvince,strCity,strCounty};
			tmpActivity.onResultCallBack(regionals);
			RegionalDialogFragment.this.dismiss();
			break;
		default:
			RegionalDialogFragment.this.dismiss();
			break;
		}
	}
}
