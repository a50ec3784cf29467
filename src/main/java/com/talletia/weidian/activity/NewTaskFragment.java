/*
 * Shows a pull-to-refresh list of tasks loaded as a JSON array by GainUnReceiveTaskListTask and
 * displayed by NewTaskAdapter. The list loads when the view is created, again on any pull, and on
 * resume when the static refresh flag is set. The task reports to mHandler, which ends the loading
 * dialog and the refresh animation, replaces the list on a valid reply, and finally clears the
 * task field so a later load can start. Tapping a row opens TaskDetailActivity2 with that row's
 * "Id".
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
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.NewTaskAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainUnReceiveTaskListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"InflateParams", "HandlerLeak"})
public class NewTaskFragment extends BaseFragment
{
    private static final String TAG = "NewTaskFragment";
    private PullToRefreshListView mPullView;
    private ListView mListView;
    private NewTaskAdapter mAdapter;
    // Holds the rows currently shown; the adapter and the click handler must see the same array,
    // so a reply replaces both together.
    private JSONArray mJsonArray = new JSONArray();
    private GainUnReceiveTaskListTask mGainUnReceiveTaskListTask = null;
    
    // Static, so any code can set it to request a reload the next time this fragment resumes;
    // onResume clears it after starting the load.
    public static boolean refresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getActivity();
        // Inflated with a null parent, so layout parameters on the layout's root are not applied.
        View root = inflater.inflate(R.layout.fragment_new_task, null);
        initView(root);
        initEvent();
        initValue();
        return root;
    }
    
    @Override
    public void onResume()
    {
        if(refresh)
        {
            runGainUnReceiveTaskListTask();
            refresh = false;
        }
        super.onResume();
    }
    
    private void initView(View root)
    {
        mPullView = (PullToRefreshListView)root.findViewById(R.id.ll_pullview);
        // BOTH enables pulling down and pulling up; both pulls run the same full reload, with no
        // paging.
        mPullView.setMode(PullToRefreshBase.Mode.BOTH);
        mListView = mPullView.getRefreshableView();
        mAdapter = new NewTaskAdapter(mContext, mJsonArray);
        mListView.setAdapter(mAdapter);
    }

    private void initEvent()
    {
        mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>()
        {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                runGainUnReceiveTaskListTask();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView)
            {
                runGainUnReceiveTaskListTask();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
            {
                try
                {
                    // position is offset by one for the pull-to-refresh header
                    Intent mIntent = new Intent(mContext,TaskDetailActivity2.class);
                    Bundle mBundle = new Bundle();  
                    // Tapping the header gives position 0, so index -1 makes getJSONObject throw,
                    // and the exception is only logged.
                    mBundle.putString("taskId", mJsonArray.getJSONObject(position-1).getString("Id"));
                    mIntent.putExtras(mBundle);
                    mContext.startActivity(mIntent);
                }
                catch (JSONException e)
                {
                    Log.e(TAG, e.toString());
                }
            }
        });
    }

    private void initValue()
    {
        runGainUnReceiveTaskListTask();
    }
    
    private void runGainUnReceiveTaskListTask()
    {
        // A pull made while a load is running starts nothing new; the running task's reply still
        // ends the refresh animation.
        if (mGainUnReceiveTaskListTask == null)
        {
            LoadingDialog.showProgressDialog(mContext, mHandler);
            mGainUnReceiveTaskListTask = new GainUnReceiveTaskListTask(mContext, mHandler);
            mGainUnReceiveTaskListTask.execute();
        }
    }
    
    protected void stopAllTask() 
    {
        if (mGainUnReceiveTaskListTask != null)
        {
            mGainUnReceiveTaskListTask.cancel(true);
            mGainUnReceiveTaskListTask = null;
        }
    }

    Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            try
            {
                LoadingDialog.dismissProgressDialog();
                // Called for every message so the pull animation stops even when the reply is an
                // error or is not handled.
                mPullView.onRefreshComplete();
                switch (msg.what)
                {
                case 274:
                    refreshUnReceiveTaskList(msg.obj);
               
                 break;
                case 0:
                    Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
            catch (Exception e)
            {
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            }
            finally
            {
                stopAllTask();
            }
        };
    };

    private void refreshUnReceiveTaskList(Object obj) throws Exception
    {
        if (obj != null)
        {
            JSONObject jo = new JSONObject(obj.toString());
            Log.i(TAG, "refreshUnReceiveTaskList:" + jo.toString());
            
            // A reply is used only if ResultCode is "1000" and Data is neither empty nor the
            // string "null"; otherwise the server's Message is shown and the current list is kept.
            if(!jo.getString("ResultCode").equals("1000") || jo.getString("Data").equalsIgnoreCase("null")||jo.getString("Data").length()<=0)
            {
                Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
            }
            else
            {
                // getJSONArray throws if Data is not an array, and the handler's catch then shows
                // the timeout toast.
                mJsonArray = jo.getJSONArray("Data");
                mAdapter.setData(mJsonArray);
                mAdapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    public void onDestroyView()
    {
        // Runs before super so the running task is cancelled and its field cleared while the view
        // is torn down.
        stopAllTask();
        super.onDestroyView();
    }

}
