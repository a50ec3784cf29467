/*
 * Two-page task screen built on a FragmentTabHost whose own tab strip is hidden, with a pair of
 * radio buttons switching between the pages. onCreate calls initTabHost and initView before
 * initEvent, because the listeners set there use mTabHost and the buttons found in those steps.
 */
package com.talletia.weidian.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talletia.weidian.R;
import com.talletia.weidian.typeface.TypefaceHelper;

/**
 * 我的任务页面
 * 
 */
public class MyTasksActivity extends BaseActivity {
	private FragmentTabHost mTabHost;

	/**
	 * Must match the order of the addTab calls in initTabHost: the first tab added is index 0 and
	 * the second is index 1.
	 */
	private final int NEW_TASK_INDEX = 0;
	private final int TASK_MANAGE_INDEX = 1;

	private RadioButton rdo_new_task;
	private RadioButton rdo_task_manage;

	private TextView tv_top_title;
	private LinearLayout ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = TypefaceHelper.getInstance().setTypeface(this,
				R.layout.activity_my_tasks, TypefaceHelper.FONT_BOLD);
		setContentView(view);
		// Set before the init steps so they and the fragments can use mContext.
		mContext = this;
		initTopView(view);
		initTabHost(view);
		initView(view);
		initEvent();
	}

	protected void initTopView(View view) {
		ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
		tv_top_title = (TextView) view.findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyTasksActivity.this.finishWithAnim();
			}
		});
		tv_top_title.setText(R.string.my_task_title);

	}

	/**
	 * 初始化mTabHost
	 * 
	 * @param view
	 */
	private void initTabHost(View view) {

		mTabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		// The strip is hidden because the radio buttons do the switching, so the indicator text
		// passed to addTab is never seen.
		mTabHost.getTabWidget().setVisibility(View.GONE);

		mTabHost.addTab(mTabHost.newTabSpec("newTask").setIndicator(""),
				NewTaskFragment.class, null);

		mTabHost.addTab(mTabHost.newTabSpec("taskManage").setIndicator(
				"taskManage"), TaskManageFragment.class, null);

		// Opens on the first page; nothing here checks rdo_new_task to match it.
		mTabHost.setCurrentTab(0);
	}

	/**
	 * 初始化视图
	 * 
	 * @param view
	 */
	private void initView(View view) {
		rdo_new_task = (RadioButton) view.findViewById(R.id.rdo_new_task);
		rdo_task_manage = (RadioButton) view.findViewById(R.id.rdo_task_manage);
	}

	/**
	 * 初始化监听事件
	 */
	private void initEvent() {
		rdo_new_task.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking one button also unchecks the other, which fires that button's listener
				// with false; only the checked event acts, so each switch calls setCurrentTab
				// once.
				if (isChecked) {
					mTabHost.setCurrentTab(NEW_TASK_INDEX);
				}
			}
		});
		rdo_task_manage
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							mTabHost.setCurrentTab(TASK_MANAGE_INDEX);
						}
					}
				});
	}

}
