/*
 * Shows a two-pane category browser: a list of categories on the left and a grid of the selected
 * category's "Brands" on the right, both built from one JSONArray loaded by GetCategoryTask. When
 * the fragment becomes visible, initValue either rebuilds both adapters from the cached array or
 * shows a loading dialog and starts the task. The handler then receives the reply and passes it to
 * reflashView, which stores it in value. Tapping a category swaps only the right adapter, and
 * hiding the fragment cancels the task. Because value and index stay in fields across visibility
 * changes, a later visit restores the last selection without a network call.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.adapter.VisitSearchLeftAdapter;
import com.talletia.weidian.adapter.VisitSearchRightAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GetCategoryTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 参观搜索
 */
public class VisitSearchFragment extends BaseFragment {
    ListView lv_left;
    GridView gv_right;

    GetCategoryTask getCategoryTask = null;

    VisitSearchLeftAdapter leftAdapter;
    VisitSearchRightAdapter rightAdapter;

    /**
     * Cached "Data" array from the last accepted response; while it is null, initValue fetches
     * instead of rebuilding.
     */
    JSONArray value = null;
    /**
     * Position of the selected category in value, mirrored into leftAdapter.index so the left list
     * marks the same row; starts at 0.
     */
    int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_visit_search, container, false);
        mContext = getActivity();
        initView(v);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        if (isVisibleToUser) {
            initValue();

        } else {
            destroyValue();
        }

        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_category:
                    // Category rows carry a JSONObject tag whose "index" picks the category;
                    // tapping the row that is already selected does nothing, so the grid is not
                    // rebuilt needlessly.
                    JSONObject jo = (JSONObject) v.getTag();
                    int temp = jo.getInt("index");
                    if (temp != index) {
                        index = temp;
                        leftAdapter.index = jo.getInt("index");
                        leftAdapter.notifyDataSetChanged();

                        // The grid gets a fresh adapter over the chosen category's array, e.g.
                        // tapping row 2 shows the "Brands" of value[2].
                        rightAdapter = new VisitSearchRightAdapter(this, value.getJSONObject(index).getJSONArray("Brands"));
                        gv_right.setAdapter(rightAdapter);
                    }



                    break;
                case R.id.ll_brand:
                    JSONObject tag = (JSONObject) v.getTag();
                    Toast.makeText(mContext, "no ui demo", Toast.LENGTH_SHORT).show();

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initView(View v) {
        lv_left = (ListView) v.findViewById(R.id.lv_left);
        gv_right = (GridView) v.findViewById(R.id.gv_right);
    }

    private void initValue() {
        try {
            // On a revisit with cached data, both adapters are rebuilt at the stored index and no
            // request is made.
            if (value != null) {
                leftAdapter = new VisitSearchLeftAdapter(this, value, index);
                lv_left.setAdapter(leftAdapter);

                rightAdapter = new VisitSearchRightAdapter(this, value.getJSONObject(index).getJSONArray("Brands"));
                gv_right.setAdapter(rightAdapter);
            } else {
                // The loading dialog stays up until the handler dismisses it, which it does first
                // for every message it receives.
                LoadingDialog.showProgressDialog(mContext, handler);

                getCategoryTask = new GetCategoryTask(mContext, handler);
                String[] p = {"1", "1"};
                getCategoryTask.execute(p);
            }
        } catch (Exception e) {
        }

    }

    /**
     * Runs on the main thread: message 0 shows a timeout toast, 72 and 73 both go to reflashView,
     * and the finally block cancels the task whatever the outcome.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        break;
                    case 72:
                    case 73:
                        reflashView(msg.obj);
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout),
                        Toast.LENGTH_SHORT).show();
            } finally {
                cancelTask(getCategoryTask);
            }
        }
    };

    private void reflashView(Object obj) {
        try {
            JSONObject jo = new JSONObject(obj.toString());
            // The reply is accepted only when ResultCode is "1000" and Data is neither the text
            // "null" nor empty; otherwise the server's Message text is shown.
            if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null")
                    && jo.getString("Data").length() > 0) {

                value = jo.getJSONArray("Data");
                leftAdapter = new VisitSearchLeftAdapter(this, value, index);
                lv_left.setAdapter(leftAdapter);

                rightAdapter = new VisitSearchRightAdapter(this, value.getJSONObject(0).getJSONArray("Brands"));
                gv_right.setAdapter(rightAdapter);


            } else {

                Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();

            }

        } catch (Exception e) {
        }

    }

    /**
     * Hiding the fragment only cancels a pending request; value and index are kept for the next
     * visit.
     */
    private void destroyValue() {
        cancelTask(getCategoryTask);

    }
}
