/*
 * Builds the home screen as a tab strip over a pager: one recommendation tab first, then one goods
 * tab for each category the server returns. The category array is static, so a later instance of
 * this fragment reuses it: onCreateView calls initData, which fetches through GetCategoryTask only
 * while that array is empty and otherwise builds the tabs at once. The task reports to mHandler,
 * and on message 72 refreshCategory stores the response's "Data" array. It then runs initFragments
 * before initView, because the adapter reads mFragments and mTitles and uses the child fragment
 * manager that initFragments stores.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetCategoryTask;
import com.talletia.weidian.ui.widget.PagerSlidingTabStrip;
import com.talletia.weidian.util.ZteUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class HomeFragment2 extends BaseFragment {
    private static final String TAG = "HomeFragment2";
    // Static so it outlives this fragment instance; an empty array is the only signal that makes
    // initData fetch again.
    private static JSONArray mJsonArrayCategory = new JSONArray();
    private PagerSlidingTabStrip tabs;
    private ViewPager viewpager;
    private HomePagerAdapter mAdapter;
    // mFragments and mTitles are parallel lists: index i in both describes the same tab, and the
    // adapter reads them by the same position.
    private List<BaseFragment> mFragments = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private View view;
    // Non-null while a fetch is outstanding, which keeps runGetCategoryTask from starting a second
    // one.
    private GetCategoryTask getCategoryTask = null;
    private FragmentManager mFragmentManager;
    private ImageButton iv_top_right;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because refreshCategory calls initView(view) later, when the task's
        // result arrives.
        view = inflater.inflate(R.layout.fragment_home2, null);
        mContext = getActivity();
        initTopView(view);
        initData();
        return view;
    }

    // The progress dialog and the task share mHandler, so the handler's first step of dismissing
    // the dialog closes it whatever message arrives.
    private void runGetCategoryTask() {
        if (getCategoryTask == null) {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            getCategoryTask = new GetCategoryTask(mContext, mHandler);
            getCategoryTask.execute("0", "0");
        }
    }

    // msg.what 72 carries the category response in msg.obj, and 0 shows the network-timeout toast;
    // any other code only dismisses the dialog. An exception while handling also ends in the
    // timeout toast.
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                    case 72:
                        // Clearing the task reference first lets runGetCategoryTask start a new
                        // fetch later.
                        stopGetCategoryTask();
                        refreshCategory(msg.obj);
                        break;
                    case 0:
                        showToast(R.string.common_network_timeout);
                        break;
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                showToast(R.string.common_network_timeout);
            }
        }
    };

    // Proceeds only when handleHttpResult2 accepts the response. A body such as
    // {"Data":[{"Id":"3","Name":"Tea"}]} replaces the static array and yields two tabs: the
    // recommendation tab and "Tea". Malformed JSON is logged and the existing tabs stay as they
    // were.
    protected void refreshCategory(Object obj) {
        if (handleHttpResult2(obj, true, false)) {
            try {
                mJsonArrayCategory = new JSONObject(obj.toString()).getJSONArray("Data");
                initFragments();
                initView(view);
            } catch (JSONException e) {
                Log.i(TAG, e.toString());
            }
        }
    }

    // Both lists are cleared first, so calling this again rebuilds them rather than adding
    // duplicates. Category i lands at tab position i + 1, after the recommendation tab. A
    // JSONException part-way through leaves the tabs added before it.
    private void initFragments() {
        try {
            // The child manager keeps the pages nested inside this fragment; initView reads this
            // field, so it must be set before initView runs.
            mFragmentManager = getChildFragmentManager();
            mFragments.clear();
            mTitles.clear();
            mFragments.add(new RecommendFragment());
            mTitles.add(getString(R.string.home_tab_recommend));
            for (int i = 0; i < mJsonArrayCategory.length(); i++) {
                JSONObject json = mJsonArrayCategory.getJSONObject(i);
                // Each category's Id arrives as a string and is parsed to an int before it is
                // passed to GoodsTypeFragment.
                int categoryId = Integer.parseInt(json.getString("Id"));
                mTitles.add(json.getString("Name"));
                mFragments.add(new GoodsTypeFragment(categoryId));
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }

    protected void stopGetCategoryTask() {
        if (getCategoryTask != null) {
            getCategoryTask.cancel(true);
            getCategoryTask = null;
        }
    }

    @Override
    protected void initTopView(View view) {
        getView(view, R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                turnToActivity(SearchAgencyActivity.class);
            }
        });
    }

    private void initView(View view) {
        tabs = (PagerSlidingTabStrip) getView(view, R.id.tabs);
        viewpager = (ViewPager) getView(view, R.id.viewpager);
        // A new adapter is created on each call, so the pager always reflects the rebuilt lists.
        mAdapter = new HomePagerAdapter(mFragmentManager);
        viewpager.setAdapter(mAdapter);
        // Converts 16 dp to pixels for the current screen density.
        tabs.setTextSize(ZteUtil.dip2px(mContext, 16f));
        //底部线条的宽度，为0则不显示
        tabs.setUnderlineHeight(1);
        //点击滑动的线条高度
        tabs.setIndicatorHeight(4);
        tabs.setIndicatorColor(Color.RED);
        tabs.setSelectedTextColor(Color.RED);
        tabs.setTabBackground(0);
        tabs.setTabPaddingLeftRight(24);
        // Binding the strip comes last, after the pager has its adapter, because the strip takes
        // its tab titles from that adapter.
        tabs.setViewPager(viewpager);
    }

    private void initData() {
        if (mJsonArrayCategory.length() == 0) {
            runGetCategoryTask();
        } else {
            initFragments();
            initView(view);
        }
    }

    // Pages, page count and titles all come from the fragment's shared lists, so both lists must
    // have the same length.
    public class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles.get(position);
        }
    }
}
