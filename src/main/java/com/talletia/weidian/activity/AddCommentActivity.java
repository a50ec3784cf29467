/*
 * Collects a comment for the wall item named by the "wallId" extra and sends it through
 * CommentWishTask, then returns RESULT_OK to the caller and closes once the server accepts it.
 * onCreate reads four intent extras, and initView uses toUserId to pick the input hint. A tap on
 * either send control checks that the text is not blank, then starts the task, which reports back
 * through commentHandler. commentTask is the shared in-flight marker: it is set when a request
 * starts and cleared on success, by stopAllTask, or in onDestroy, so only one request runs at a
 * time.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.dialog.LoadingDialog;
import com.talletia.weidian.task.CommentWishTask;
import com.talletia.weidian.util.FontUtil;
import com.talletia.weidian.util.StringUtils;
import com.talletia.weidian.util.VpAux;

import org.json.JSONObject;

public class AddCommentActivity extends BaseActivity {
	/** 评论添加 返回 */
	private LinearLayout backLinearLayout ;
	/** 自定义顶部栏标题 */
	private TextView pageTitle ;
	/** 评论发送 */
	private LinearLayout sendLinearLayout;
	/** 发表 */
	private TextView commentmSend;
	/** EditText评论内容 */
	private EditText commentEditText;
	
	/** 发表心愿评论 */
	private CommentWishTask commentTask = null;
	/** wallId */
	private String wallId = null;
	/** 备忘信息 */
	private String replayInfo = null;
	/** 回复对象姓名*/
	private String toUserName = null;
	/** 回复对象ID*/
	private String toUserId = null;
	 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		mContext = AddCommentActivity.this;
		
		// These extras must be read before initView, because initView reads toUserId to choose the
		// hint.
		wallId = this.getIntent().getStringExtra("wallId");
		replayInfo = this.getIntent().getStringExtra("replayInfo");
		toUserId = this.getIntent().getStringExtra("touserid");
		toUserName = this.getIntent().getStringExtra("tousername");
		Log.i("devuser", "wallId:" + wallId);
		initView();
	}

	
	/**
	 * 初始化页面控件
	 */
	private void initView(){
		backLinearLayout = (LinearLayout) this.findViewById(R.id.ll_back);
		backLinearLayout.setOnClickListener(this);
		
		sendLinearLayout = (LinearLayout) this.findViewById(R.id.ll_send);
		sendLinearLayout.setOnClickListener(this);
		
		// 设置标题
		pageTitle = (TextView) this.findViewById(R.id.tv_top_title);
		// 设置字体 
		pageTitle.setText(this.getResources().getText(R.string.commnet_info).toString());
		FontUtil.setFont(pageTitle, mContext, "fonts/zhunyuan.ttf");

		// 评论发送
		commentmSend = (TextView) this.findViewById(R.id.et_title_text);
		commentmSend.setText(this.getResources().getText(R.string.AddWishActivity_send).toString());
		commentmSend.setVisibility(View.VISIBLE);
		commentmSend.setOnClickListener(this);
		// 设置字体
		FontUtil.setFont(commentmSend, mContext, "fonts/zhunyuan.ttf");
		
		// 评论编辑
		commentEditText = (EditText) this.findViewById(R.id.et_add_comment);
		// 设置字体
		FontUtil.setFont(commentEditText, mContext, "fonts/xiyuan.ttf");
		// 获取焦点
		commentEditText.setFocusable(true);
		commentEditText.requestFocus();
		// A toUserId of "0" keeps the layout's default hint; any other id makes the hint name
		// toUserName, marking the comment as a reply.
		if  (!toUserId.equals("0")){
		commentEditText.setHint(getString(R.string.comment_reply)+ toUserName+getString(R.string.comment_more));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.ll_back:
			finish();
			break;
		// 发表
		case R.id.ll_send:
		// The container and the title-bar text fall through to the same branch, so either one
		// submits.
		case R.id.et_title_text:
			// Only whitespace, such as "   ", trims to length 0 and shows a warning without
			// sending anything; otherwise the trimmed text is sent.
			if (commentEditText.getText().toString().trim().length() == 0) {
				Toast.makeText(
						mContext,
						getResources().getText(
								R.string.comment_no_content_warning)
								.toString(), Toast.LENGTH_SHORT).show();
			} else {
				runCommentInfoWishTask(commentEditText.getText().toString().trim());
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 评论请求-心愿
	 * @param content 评论内容
	 */
	private void runCommentInfoWishTask(String content) {
		// A non-null commentTask means a request is in flight, so repeated taps are ignored until
		// the handler or stopAllTask clears it.
		if (commentTask == null) {
			LoadingDialog.showProgressDialog(AddCommentActivity.this,
					commentHandler);
			commentTask = new CommentWishTask(mContext, commentHandler);
			Log.i("wh", "发布评论wallId:" + wallId + "| content:" + content + "|toUserId:" + toUserId);
			String changeContent = StringUtils.changeSign(content);
			// Positional task parameters: wallId, then replayInfo joined directly in front of the
			// converted text, then a literal "0", then toUserId; for example replayInfo "A" and
			// text "b" give "A" + changeSign("b").
			String par[] = new String[] { wallId, replayInfo + changeContent, "0", toUserId };
			commentTask.execute(par);
		}
	}

	/** 评论请求handler */
	Handler commentHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is parsed as JSON before the switch, so unparsable data lands in the catch,
			// which shows the timeout toast and cancels the task.
			JSONObject value = null;
			try {
				if (msg.obj != null) {
					value = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				case 155:
					stopAllTask();
					break;
				// 发表评论任务
				case 151:
					Log.i("wh", "发表评论成功了");
					LoadingDialog.dismissProgressDialog();// 关闭加载中
					// Clearing the field before finish means onDestroy's stopAllTask finds nothing
					// to cancel for a finished request.
					commentTask = null;
					Toast.makeText(mContext, getString(R.string.AddWishActivity_send_success), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					// An empty Intent with RESULT_OK is all the caller gets; it signals success,
					// not the comment itself.
					AddCommentActivity.this.setResult(RESULT_OK, intent);
					finish();  
					break;
				case 152:
					LoadingDialog.dismissProgressDialog();// 关闭加载中
					// The error text shown is the "Message" field of the parsed reply.
					Toast.makeText(mContext, value.getString("Message"), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	/** 取消所有任务执行 */
	private void stopAllTask() {
		// The null check makes this safe to call more than once; the handler and onDestroy both
		// call it.
		if (commentTask != null){
			commentTask.cancel(true);
			commentTask = null;
		}
	}

	@Override
	protected void onDestroy() {
		// View resources are released before super.onDestroy, and the pending task is cancelled
		// after it.
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
	}
	
	/**
	 * 释放界面内的默认背景图片等
	 */
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(this.findViewById(R.id.et_add_comment));
	}
}
