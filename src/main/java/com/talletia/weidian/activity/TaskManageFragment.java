/*
 * Shows a pull-to-refresh list of ongoing tasks loaded by a background request, and opens
 * SalesActivity for a tapped row. onCreateView builds the views, wires the listeners and starts
 * the first load. The first load and both pull directions all go through
 * runGainOngoingTaskListTask, which starts a request only when the gainOngoingTaskListTask field
 * is empty. The request reports back through mHandler, which hides the loading dialog, ends the
 * refresh animation, handles the result and then clears that field so that a later pull can start
 * a new request. The JSON array used by the adapter and the click listener is replaced when a
 * successful result arrives.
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
import com.talletia.weidian.adapter.TaskManageAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainOngoingTaskListTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class TaskManageFragment extends BaseFragment{
	private final static String TAG = "TaskManageFragment";
	private PullToRefreshListView mPullView;
	private ListView mListView;
	private TaskManageAdapter mAdapter; 
	/**
	 * Starts as an empty array so the adapter has data before the first response arrives. Each
	 * successful result replaces this reference with the received array.
	 */
	private JSONArray mJsonArray  = new JSONArray();
	/**
	 * Stays non-null while a request is in flight and acts as the guard against starting a second
	 * one.
	 */
	private GainOngoingTaskListTask gainOngoingTaskListTask = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		mContext = getActivity();

		View view = inflater.inflate(R.layout.fragment_task_manage, null);	
		InitView(view);
		InitEvent();
		InitValue();
		
		return view;
	}

	private void InitView(View view) {
		mPullView = (PullToRefreshListView) view.findViewById(R.id.ll_pullview);
		// BOTH lets a pull down or a pull up trigger a refresh, and both reload the whole list.
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);			
		mListView = mPullView.getRefreshableView();
		mAdapter = new TaskManageAdapter(mContext, this,mJsonArray);
		mListView.setAdapter(mAdapter);
	}
	
	private void InitEvent() {
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainOngoingTaskListTask();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainOngoingTaskListTask();
			}
		});		
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
				try {
					// A JSONException, such as a row without an "Id" key, is only logged and no
					// screen opens. For example, a tap on the first data row arrives as position 1
					// and reads array element 0.
					Intent intent = new Intent(mContext,SalesActivity.class);
					// the pull-to-refresh header occupies the first list position
					intent.putExtra("taskId", mJsonArray.getJSONObject(position-1).getString("Id"));
					mContext.startActivity(intent);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}				
			}
		});
	}
	
	private void InitValue(){
		runGainOngoingTaskListTask();		
	}
	
	public void runGainOngoingTaskListTask() {		
		// While a request is running, further calls do nothing, so repeated pulls never stack
		// requests. The refresh indicator of such a pull is ended when the running request's
		// message arrives.
		if (gainOngoingTaskListTask == null){			
			LoadingDialog.showProgressDialog(mContext, mHandler);
		    gainOngoingTaskListTask = new GainOngoingTaskListTask(mContext,mHandler);
		    gainOngoingTaskListTask.execute();	
		}		
	}
	
	protected void stopAllTask() {
		// Clearing the field is what lets runGainOngoingTaskListTask start a new request.
		if (gainOngoingTaskListTask != null) {
			gainOngoingTaskListTask.cancel(true);
			gainOngoingTaskListTask = null;
		}
	}
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
            try {
                // The dialog and the refresh state are cleared first for every message, including
                // unknown codes, so the list never stays in its loading state once a reply comes.
                LoadingDialog.dismissProgressDialog();
                mPullView.onRefreshComplete();  
                switch (msg.what) {   
                    // What code 0 signals is shown to the user as a network timeout.
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    // ongoing task list result
                    case 276:
                    	refreshOngoingTaskList(msg.obj);                    	
                        break;                  
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception raised while handling a result, such as invalid JSON or a "Data"
                // value that is not an array, shows the same timeout text.
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            } finally {
                // Runs after every message, so the next pull can start a fresh request.
                stopAllTask();
            }
        }
	};
	
	/**
	 * A null obj is ignored without any message. The list is replaced only when "ResultCode" is
	 * "1000" and "Data" is non-empty and is not the text "null". For example,
	 * {"ResultCode":"1000","Data":null} reads "Data" as "null", so the server's "Message" is shown
	 * instead. A missing key throws to the handler's catch.
	 */
	private void refreshOngoingTaskList(Object obj) throws Exception {
        if (null != obj) {
            JSONObject jo = new JSONObject(obj.toString());
            Log.i(TAG, "refreshOngoingTaskList:" + jo.toString());
                                                
            if (jo.getString("ResultCode").equals("1000") && 
            	!jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0) {
            	mJsonArray = jo.getJSONArray("Data");
            	mAdapter.setData(mJsonArray);
        		mAdapter.notifyDataSetChanged();            	
            } else {
                Toast.makeText(mContext, jo.getString("Message"),Toast.LENGTH_SHORT).show();
            }
        }
    }	

	@Override
	public void onDestroyView() {
		// Cancels any running request and clears the task field when the view goes away.
		stopAllTask();
		super.onDestroyView();
	}	
}
