/*
 * Shows a one-column grid of share orders under a fixed header and loads pages from WishSunTask,
 * with pulling from the end as the only gesture. Replies arrive on handler, which appends later
 * pages to mSunJsonArray or replaces it for page 1, then gives the whole array to the adapter.
 * Every reply, successful or not, ends with the dialog dismissed, the pull indicator closed and
 * the task cancelled and cleared. Row clicks open details by shareOrderID, and per-row buttons use
 * their view tag as an index into mSunJsonArray to open the owner's page or share the entry. A
 * static flag lets other screens force a reload from page 1 on the next resume.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.WishSunAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.WishSunTask;
import com.talletia.weidian.ui.widget.GridViewWithHeaderAndFooter;
import com.talletia.weidian.ui.widget.PullToRefreshGridViewHeaderAndFooter;
import com.talletia.weidian.util.UiUtils;
import com.talletia.weidian.util.ZteUtil;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class WishSunFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<GridViewWithHeaderAndFooter>, AdapterView.OnItemClickListener {
    private PullToRefreshGridViewHeaderAndFooter mPullGridViewHeaderAndFooter;
    private WishSunAdapter mAdapter;
    private WishSunTask mWishSunTask;
    private int pageindex = 1;
    // Sent with every request, together with pageindex and an owner ID.
    private int pagesize = 10;
    // Holds every row loaded so far; the click handlers index it directly by row position, so it
    // has to match what the adapter shows.
    private JSONArray mSunJsonArray = new JSONArray();
    private static boolean needRefresh = false;
    private View rootView;

    public static void setNeedRefresh(boolean needFresh) {
        needRefresh = needFresh;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_wishsun, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mContext = getActivity();
        initView(rootView);
    }

    private void runWishDataTask(String ownerID) {
        if (mWishSunTask == null) {
            // The dialog is shown only for first-page loads; pull-up loads rely on the pull
            // indicator alone.
            if (pageindex <= 1) {
                LoadingDialog.showProgressDialog(getActivity(), handler);
            }
            mWishSunTask = new WishSunTask(getActivity(), handler);
            String[] params = {String.valueOf(pageindex), String.valueOf(pagesize), ownerID};
            mWishSunTask.execute(params);
        } else {
            // While a request is running no new one starts, and any dialog that is showing is
            // dismissed.
            LoadingDialog.dismissProgressDialog();
        }
    }

    private void initView(View view) {
        mPullGridViewHeaderAndFooter = (PullToRefreshGridViewHeaderAndFooter) view.findViewById(R.id.pull_gridview);
        // Only pulling from the end is enabled, so onRefresh always means loading the next page.
        mPullGridViewHeaderAndFooter.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mPullGridViewHeaderAndFooter.getRefreshableView().setNumColumns(1);

        View header = LayoutInflater.from(getActivity()).inflate(
                R.layout.layout_sun_header, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ZteUtil.dip2px(mContext, 230));
        header.setLayoutParams(layoutParams);

        header.findViewById(R.id.sun_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddWishSunActivity.class);
                mContext.startActivity(intent);
            }
        });

        header.findViewById(R.id.sun_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().startActivity(new Intent(getActivity(), MyWishSunActivity.class));
            }
        });

        // Adding the header makes it grid position 0, so onItemClick subtracts one to reach
        // adapter rows.
        mPullGridViewHeaderAndFooter.getRefreshableView().addHeaderView(header);

        mAdapter = new WishSunAdapter(getActivity(), listener);
        mPullGridViewHeaderAndFooter.getRefreshableView().setAdapter(mAdapter);
        mPullGridViewHeaderAndFooter.setOnRefreshListener(this);
        mPullGridViewHeaderAndFooter.getRefreshableView().setOnItemClickListener(this);

        //获取数据
        runWishDataTask("");

    }


    @SuppressLint("NewApi")
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            try {
                // jsonObject stays null when a message has no obj; case 266 then throws inside
                // onJsonProcessing, and the inner catch shows the timeout toast.
                JSONObject jsonObject = null;
                try {
                    if (msg.obj != null) {
                        jsonObject = JSON.parseObject(msg.obj.toString());
                    }
                    switch (msg.what) {
                        case 266:
                             onJsonProcessing(jsonObject);
                            mPullGridViewHeaderAndFooter.onRefreshComplete();
                            break;
                        case 267:
                            // 获取数据失败
                            if (WishSunFragment.this.pageindex > 1) {
                                // Undoes the pull-up increment, never below 1, so the failed page
                                // is requested again next time.
                                WishSunFragment.this.pageindex--;
                            }
                            UiUtils.toastMessage(getActivity(), getString(R.string.get_sell));
                            mPullGridViewHeaderAndFooter.onRefreshComplete();
                            break;
                    }

                } catch (Exception e) {
                    // isAdded guards getString, which throws when the fragment is no longer
                    // attached to its activity.
                    if (WishSunFragment.this.isAdded()) {
                        UiUtils.toastMessage(getActivity(), getString(R.string.common_network_timeout));
                    }
                }

            } finally {
                // Runs for every message: it dismisses the dialog, closes the pull indicator, and
                // cancels and clears the task so the next pull or resume can start a request.
                LoadingDialog.dismissProgressDialog();
                mPullGridViewHeaderAndFooter.onRefreshComplete();
                stopAllTask();
            }
        }

        /**
         * json解析
         *
         * @param jsonObject
         */
        private void onJsonProcessing(JSONObject jsonObject) {
            JSONArray jsonData = jsonObject.getJSONArray("Data");
            Log.e("WishSunFragment", "size====" + jsonData.size());
            if (WishSunFragment.this.pageindex > 1) {
                // Later pages are appended, so two pages of 10 give 20 rows; for page 1 the parsed
                // array itself becomes the backing list.
                mSunJsonArray.addAll(jsonData);
            } else {
                mSunJsonArray = jsonData;
            }
            // The whole accumulated array is passed each time, not just the new page.
            mAdapter.addJsonArray(mSunJsonArray);
        }

        private void stopAllTask() {
            if (mWishSunTask != null) {
                mWishSunTask.cancel(true);
                mWishSunTask = null;
            }
        }

    };


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is the header, which has no item behind it.
        if (position > 0) {
            JSONObject jsonObject = (JSONObject) mAdapter.getItem(position - 1);
            Intent intent = new Intent(getActivity(), WishSunInfoActivity.class);
            // The ID is passed under the key "weidain_xml", spelled as it stands.
            intent.putExtra("weidain_xml", jsonObject.getString("shareOrderID"));
            getActivity().startActivity(intent);
        }

    }

   View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons carry their row index as an Integer tag, and the same index reads
            // mSunJsonArray.
            int position = (Integer) v.getTag();
            switch (v.getId()) {
                case R.id.user_header:
                    onShopInfo(position);
                    break;
                case R.id.wish_share:
                    onShareWishsun(position);
                    break;
            }
        }
    };

    private void onShareWishsun(int position) {
        try {
            JSONObject json = this.mSunJsonArray.getJSONObject(position);
            String productImage = json.getString("productPic");
            MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener = new MySharePlatformView.ShareDialogOnClickListener() {
                @Override
                public void onClick(int itembtn) {
                }
            };
            String url = json.getString("shareUrl");
            getResources().getString(R.string.myshop_share_text);
            String ownerName = json.getString("ownerName");
            String productName = json.getString("productName");
            // The share title joins the owner name, a string resource and the product name.
            String title = ownerName + getResources().getString(R.string.wishsun_share_title) + productName;
            OnekeyShare oks = setShareParam(title, "",
                    productImage, url,
                    shareDialogOnClickListener, true, "", "", "", "", "");
            oks.setTvShareTitle(getString(R.string.MyShopActivity_share_to));
            setShareFrameBtnVisibility(oks, false, false, false, false);

        } catch (Exception e) {
            // Any exception, such as an out-of-range position, is only printed.
            e.printStackTrace();
        }
    }

    protected void onShopInfo(int position) {
        // Opens the owner's page in WebActivity, with a title built from ownerName and the address
        // taken from ownerUrl.
        JSONObject json = this.mSunJsonArray.getJSONObject(position);
        Intent intent = new Intent(mContext,WebActivity.class);
        intent.putExtra("title", mContext.getString(R.string.shop_info,json.getString("ownerName")));
        intent.putExtra("url", json.getString("ownerUrl"));
        mContext.startActivity(intent);
    }


    @Override
    public void onRefresh(PullToRefreshBase<GridViewWithHeaderAndFooter> refreshView) {
        // The page advances only when no request is running, so a pull during a load does not skip
        // a page.
        if (mWishSunTask == null) {
            pageindex++;
        }
        runWishDataTask("");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needRefresh) {
            needRefresh = false;
            // A running request keeps its page; the flag is still cleared, and runWishDataTask
            // then only dismisses the dialog.
            if (mWishSunTask == null) {
                pageindex = 1;
            }
            runWishDataTask("");
        }
    }
}
