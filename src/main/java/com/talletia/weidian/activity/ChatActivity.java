/*
 * Runs a private-message conversation with one store, whose id comes from the "storeid" extra.
 * Three background tasks (history, new-message poll and send) report back through ChatHandler by
 * message code. Each task field is nulled when its result arrives, so a second request of the same
 * kind cannot start while one is pending. History pages load first and are prepended on pull-down,
 * using nextpageTime as a cursor. After a successful history result, a 2-second loop posts timer
 * messages that fetch rows newer than newTim and append them to the one JSONArray handed to the
 * adapter.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talletia.weidian.R;
import com.talletia.weidian.adapter.ChatMessageAdapter;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.GainHistoryMessageTask;
import com.talletia.weidian.task.GainNewStoreMessageTask;
import com.talletia.weidian.task.SendMessageTask;
import com.talletia.weidian.ui.widget.FaceRelativeLayout;
import com.talletia.weidian.util.FaceConversionUtil;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.MUtil;
import com.talletia.weidian.util.StringUtils;

import java.lang.ref.WeakReference;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**私信界面
 * 
 *
 */
@SuppressLint("HandlerLeak")
public class ChatActivity extends BaseActivity{
	
	private LinearLayout llchatui;
	private EditText etSendReply;
	private PullToRefreshListView ll_pullview;
	/**
	 * All rows shown, in display order; replaced by a new array when a history page is prepended,
	 * and appended to in place by polls.
	 */
	private JSONArray jsonarray = new JSONArray();
	/**
	 * Receives every task result and every timer tick on the main thread; one instance is shared
	 * by all three tasks and the polling runnable.
	 */
	private ChatHandler handler = new ChatHandler();
	private SendMessageTask sendMessageTask = null;
    private GainHistoryMessageTask gainDetailMessageTask = null;
    private GainNewStoreMessageTask getNewMessTask;
    private String toStoreId="";
	private ChatMessageAdapter adapter;
    private int page=1;
    /**
     * Number of history rows requested per page, sent as text in the second task parameter.
     */
    private int pageSize=20;
    /**
     * Time sent with each new-message poll; it starts as the time the screen opened and is
     * replaced by each history or poll result.
     */
    private String newTim = "";
    /**
     * Cursor for older history: empty on the first request, then the CreateTime of the last row of
     * the previous page.
     */
    private String nextpageTime = "";
    private Button ivSubmit;
    ListView actualListView=null;
	private FaceRelativeLayout faceRelativeLayout;
    /**
     * Code the polling runnable sends; it must differ from the task result codes that ChatHandler
     * switches on.
     */
    private static final int TIMERGETNEWMESSAGE = 80018;
    /**
     * True once the polling loop has been posted; it keeps the runnable from being posted twice
     * and stops later polls from showing the loading dialog.
     */
    private boolean starttimer = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailchat);
        // All three tasks send this id; if the extra is missing it is null.
        toStoreId = getIntent().getStringExtra("storeid");
        initFace();
        initView();
        initValue();
    }

	private void initFace() {
		  // Face data loads off the main thread so the screen does not wait for it; nothing here
		  // waits for it to finish.
		  new Thread(new Runnable(){
				    public void run(){
				    	FaceConversionUtil.getInstace().getFileText(getApplication());	 
				    }
				}).start();
			
	}
    
    private void initValue() {
        Date date = new Date();
        // Current time in yyyy-MM-dd HH:mm:ss form; it serves as the poll cursor until a result
        // replaces it.
        newTim = MUtil.getStringTime(date.getTime(), "yyyy-MM-dd HH:mm:ss");
        runGainDetailMessageList();
    }
    
    /**
     * 获得最近聊天
     */
    private void runGetNewMessagelist(){
        // The dialog shows only before polling starts, so the 2-second ticks do not flash it;
        // ChatHandler dismisses it when any message arrives.
        if (!starttimer && !LoadingDialog.isShowing()) {
  	        LoadingDialog.showProgressDialog(mContext, handler);
  	    }
        
        // A poll is skipped while an earlier one is pending; the field is cleared by the 2264/2265
        // handler cases or by stopAllTask.
        if (getNewMessTask == null) {
        	getNewMessTask = new GainNewStoreMessageTask(this, handler);
            String[] params = {toStoreId,newTim };
            getNewMessTask.execute(params);
        }
        
    }
    
    /**
     *  私信历史记录
     */
    private void runGainDetailMessageList() {

        if (!LoadingDialog.isShowing()) {
            LoadingDialog.showProgressDialog(mContext, handler);
        }

        // A pull-down during a page load starts no task, but the dialog above is still shown and
        // closes on the next handler message.
        if (gainDetailMessageTask == null) {
            gainDetailMessageTask = new GainHistoryMessageTask(this, handler);
            // Parameters are the store id, the page size as text and the history cursor, which is
            // empty on the first load.
            String[] params = {toStoreId,String.valueOf(pageSize),nextpageTime};
            gainDetailMessageTask.execute(params);
        }
    }

    /**
     * 发送私信
     */
    private void runSendMessage(String content) {

        if (!LoadingDialog.isShowing()) {
            LoadingDialog.showProgressDialog(mContext, handler);
        }

        if (sendMessageTask == null) {
            sendMessageTask = new SendMessageTask(this, handler);
            // onClick has already passed the content through StringUtils.changeSign.
            String[] params = {toStoreId,content};
            sendMessageTask.execute(params);
        }
    }

    private void initTitleBar() {
        String name = getIntent().getStringExtra("name");
        TextView tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setText(name == null ? "" : name);
        FontUtil.setFont(tvTopTitle, this, "fonts/zhunyuan.ttf");
		LinearLayout ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
    }

    private void initView() {
        initTitleBar();
        initBottom();
        ll_pullview = (PullToRefreshListView)findViewById(R.id.pull_detailchat_list);
        // Only pull-down is enabled; it loads the next page of older history.
        ll_pullview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        ll_pullview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                runGainDetailMessageList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });
        
        actualListView = ll_pullview.getRefreshableView();
        registerForContextMenu(actualListView);
        // The adapter gets the activity only through a WeakReference.
        WeakReference<Context> pref =new WeakReference<Context>(this);
        adapter=new ChatMessageAdapter(pref);
        actualListView.setAdapter(adapter);
        actualListView.setFocusable(false);
        adapter.notifyDataSetChanged();
    }

    private void initBottom()
    {
    	llchatui = (LinearLayout)findViewById(R.id.rl_bottom);
        etSendReply = (EditText)llchatui.findViewById(R.id.etNewComment);
        faceRelativeLayout = (FaceRelativeLayout)llchatui.findViewById(R.id.frl_custom);
        // The face panel gets this EditText and its text watcher is registered on it, so the panel
        // and the keyboard edit the same field.
        faceRelativeLayout.et_sendmessage = etSendReply;
        faceRelativeLayout.et_sendmessage.addTextChangedListener(faceRelativeLayout.mTextWatcher);
        etSendReply.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    	@Override
	        public void onFocusChange(View v, boolean hasFocus) {
	    		// When the input field loses focus, the face panel is closed.
	    		if (!hasFocus)
	    		{
	    			faceRelativeLayout.hideFaceView();
	    		}
	    	}
	    });
        ivSubmit = (Button)findViewById(R.id.btn_submit);
        ivSubmit.setOnClickListener(this);
        FontUtil.setFont(etSendReply,this,"fonts/zhunyuan.ttf");
    	FontUtil.setFont(ivSubmit,this,"fonts/xiyuan.ttf");
    }
    
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_back:
        	onBackPressed();
            break;
            case R.id.btn_submit:
                // The input is kept while an earlier send is still running or when it is empty.
                String sendstr = etSendReply.getText().toString().trim();
                if (sendstr.length() == 0 || sendMessageTask != null) {
                    break;
                }
                // The text is converted before sending, and the field is cleared at once, before
                // the send result is known; a failed send leaves it empty.
                sendstr = StringUtils.changeSign(sendstr);
                runSendMessage(sendstr);
                etSendReply.setText("");
                break;
                default:
                    break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the runnable ends the 2-second loop, which otherwise reposts itself on every
        // run.
        handler.removeCallbacks(runnable);
        stopAllTask();
        ShopFragment.setNeedRefreshMyShop();
    }

    /**
     * Cancels each pending task with interruption and clears its field, so the null checks in the
     * run methods let new requests start.
     */
    private void stopAllTask() {
        if (sendMessageTask != null) {
            sendMessageTask.cancel(true);
            sendMessageTask = null;
        }
        if (gainDetailMessageTask != null) {
            gainDetailMessageTask.cancel(true);
            gainDetailMessageTask = null;
        }
        if (getNewMessTask != null) {
            getNewMessTask.cancel(true);
            getNewMessTask = null;
        }
    }

    /**
     * Handles a history page: the received rows are reversed and placed ahead of the rows already
     * shown. Example: shown [c,d] and received [b,a] give [a,b,c,d], and nextpageTime becomes a's
     * CreateTime (the last received row). newTim becomes the CreateTime of the last row overall
     * (d), and polling starts if it has not already.
     */
    public void handleMessageList(JSONObject jsonObj) throws JSONException {
           String data = jsonObj.getString("Data");
           // An empty "Data" string or an empty array only starts polling.
           if (data != null && !data.equals("")) {
        	   JSONArray jsonarraytemp = new JSONArray(data);
        	   int length = jsonarraytemp.length();
        	   if (length == 0) {
        	       if(!starttimer)
        	        startTimer();
        	       return;
        	   }
        	   nextpageTime = jsonarraytemp.getJSONObject(length -1).getString("CreateTime");
        	   JSONArray historyjsonarray = new JSONArray();
               for (int i = jsonarraytemp.length() - 1; i >= 0; i--) {
                   JSONObject objs = jsonarraytemp.getJSONObject(i);
                   historyjsonarray.put(objs);
               }               
               for (int i = 0; i < jsonarray.length(); i++){
                   JSONObject objs = jsonarray.getJSONObject(i);
                   historyjsonarray.put(objs);
               }               
               jsonarray = historyjsonarray;
               newTim = jsonarray.getJSONObject(jsonarray.length()-1).getString("CreateTime");
               adapter.updateChatData(jsonarray);
			   adapter.notifyDataSetChanged(); 
               // Selecting index length-1 keeps the last prepended row in view instead of jumping
               // to the top; in the example above that is row b at index 1.
               actualListView.setSelection(length -1);
               if(!starttimer)
                startTimer();
            } else if (!starttimer) {
                startTimer();
            }
    }

    /**
     * The flag is set before the post, and callers check it first, so only one loop is ever
     * posted.
     */
    private void startTimer()
    {
    	starttimer = true;
    	handler.postDelayed(runnable, 2000);
    }
    
    /**
     * Dispatches task results by msg.what. When msg.obj is present it is parsed as a JSON object
     * whose "Message" text is used in the failure toasts; any parse or handling error is only
     * logged.
     */
    private class ChatHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
        	// Every message closes the dialog, timer ticks included. runGetNewMessagelist shows it
        	// again only until polling has started.
        	LoadingDialog.dismissProgressDialog();
            JSONObject jsonObj = null;
            try {
                String message = "";
                if (msg.obj != null) {
                    jsonObj = new JSONObject(msg.obj.toString());
                    message = jsonObj.getString("Message");
                }
                switch (msg.what) {
                    //网络异常
                    case 0:
                        // A network timeout cancels every pending task, including those that have
                        // not reported yet.
                        Toast.makeText(ChatActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        stopAllTask();
                        if(ll_pullview.isRefreshing())
                        {
                        	ll_pullview.onRefreshComplete();
                        }
                        break;
                    // Code 155 cancels all pending tasks and shows nothing.
                    case 155:
                        stopAllTask();
                        break;
                        //获取明细消息成功
                    case 2260:
                        // The field is cleared before handling, so the next pull-down can start a
                        // new history request.
                        gainDetailMessageTask = null;
                        if(ll_pullview.isRefreshing())
                        {
                        	ll_pullview.onRefreshComplete();
                        }
                        handleMessageList(jsonObj);
                        break;
                        //获取明细消息失败
                    case 2261:
                        gainDetailMessageTask = null;
                        if(ll_pullview.isRefreshing())
                        {
                        	ll_pullview.onRefreshComplete();
                        }
                        Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT).show();
                        break;
                        //获取最新私信成功
                    case 2264:
                        getNewMessTask = null;
                        if(ll_pullview.isRefreshing())
                        {
                        	ll_pullview.onRefreshComplete();
                        }
                        handleNewMessageList(jsonObj);
                        break;
                        //获取最新私信失败
                    case 2265:
                        getNewMessTask = null;
                        Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT).show();
                        break;
                        //发送消息成功
                    case 2258:
                        sendMessageTask = null;
                        handleSendSuccess();
                        break;
                        //发送消息失败
                    case 2259:
                        sendMessageTask = null;
                        Toast.makeText(ChatActivity.this, message, Toast.LENGTH_SHORT).show();
                        break;
                    // Timer ticks carry no obj, so no JSON is parsed before this poll.
                    case TIMERGETNEWMESSAGE:
                        runGetNewMessagelist();
                        break;
                }
            } catch (Exception e) {
            	Log.i("zy", "exception=" + e.getMessage());
            }
        }
    }
    /**
     * Handles a poll result: the first received row's CreateTime becomes the next poll cursor, and
     * the rows are appended in reverse order. Example: received [z,y] added to [a,b] gives
     * [a,b,y,z]. If nothing was shown yet, the history cursor takes the same time, so a later
     * pull-down has a starting point.
     */
    public void handleNewMessageList(JSONObject jsonObj) throws JSONException {
        String data = jsonObj.getString("Data");
        if(data != null && !data.equals("")){
          JSONArray jsonarraytemp = new JSONArray(data);
          newTim = jsonarraytemp.getJSONObject(0).getString("CreateTime");
          if(jsonarray != null && jsonarray.length() == 0 )
               nextpageTime = newTim;
          for (int i = jsonarraytemp.length() - 1; i >= 0; i--) {
              JSONObject objs = jsonarraytemp.getJSONObject(i);
              jsonarray.put(objs);
          }     
          adapter.updateChatData(jsonarray);
		  adapter.notifyDataSetChanged(); 
        }
    }
    
    /**
     * 发送信息成功
     */
    public void handleSendSuccess() {
        // Requests newer rows at once instead of waiting for the next timer tick; the request is
        // skipped if a poll is already pending.
        page = 1;
        runGetNewMessagelist();
    }
    
    public String getToStoreId(){
    	return toStoreId;
    }

    /**
     * Each run sends one timer message and reposts itself 2 seconds later, so once started it
     * repeats until onDestroy removes it.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.what = TIMERGETNEWMESSAGE;
            handler.sendMessage(message);
            handler.postDelayed(this, 2000);
        }
    };
}
