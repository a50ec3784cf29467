/*
 * Fragment counterpart of BaseActivity, with the same reply check, toast reuse, share building,
 * view release and a smaller set of title-bar helpers. initTopView(view) must run on the inflated
 * root before any title helper. Toasts, navigation and sharing all go through mContext, which a
 * subclass must assign.
 */
package com.talletia.weidian.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.weidian.R;
import com.talletia.weidian.onekeyshare.MySharePlatformView;
import com.talletia.weidian.onekeyshare.OnekeyShare;
import com.talletia.weidian.task.PublicAsyncTask;
import com.talletia.weidian.util.Contents;

import org.json.JSONObject;

public class BaseFragment extends Fragment implements OnClickListener {
	/**
	 * Never assigned here; showToast, startActivity, the share helpers and goToGoodsDetail all
	 * depend on a subclass setting it.
	 */
	protected Context mContext = null;

	@Override
	public void onClick(View v) {

	}

	protected TextView tv_top_title, tv_right_title;
	protected ImageButton iv_top_left, iv_top_right;
	protected Toast mToast;

	// 处理服务端http接口返回结果，并有 提示信息
	public Boolean handleHttpResult2(Object obj, boolean datatag,
			boolean showtag) {
		if (obj == null) return false;
		boolean b = false;
		try {
			JSONObject jo = new JSONObject(obj.toString());
			// Data is read before datatag is tested, so a reply without a Data key returns false
			// even when datatag is false; otherwise the rule matches BaseActivity: ResultCode
			// "1000", and Data not "null" and longer than 6 characters.
			if (jo.getString("ResultCode").equals("1000")&&((!jo.getString("Data").equalsIgnoreCase("null")&&(jo.getString("Data").length()>6)) || !datatag)) {
				b = true;
			}
			if (!b && showtag) {
				Toast.makeText(mContext, jo.getString("Message"),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * 自定义toast
	 */
	public void showToast(String msg) {
		if (mToast == null) {
			// Built with mContext rather than the fragment, so mContext must be set before the
			// first toast.
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			mToast.show();
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	public void showToast(int resId) {
		String msg = getResources().getString(resId);
		if (mToast == null) {
			mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
			mToast.show();
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	/**
	 * Searches within the given root view, since a fragment has no findViewById of its own.
	 */
	protected <T extends View> T getView(View view, int resId) {
		return (T) view.findViewById(resId);
	}

	/**
	 * Only these four views are looked up; each is null if the layout lacks its id.
	 */
	protected void initTopView(View view) {
		tv_top_title = (TextView) view.findViewById(R.id.tv_top_title);
		iv_top_left = (ImageButton) view.findViewById(R.id.iv_top_left);
		tv_right_title = (TextView) view.findViewById(R.id.tv_right_title);
		iv_top_right = (ImageButton) view.findViewById(R.id.iv_top_right);
	}

	// 设置顶部标题
	protected void setTopViewTitle(CharSequence title) {
		tv_top_title.setText(title);
		tv_top_title.setVisibility(View.VISIBLE);
	}

	// 设置顶部标题和 返回按钮
	protected void setTopViewTitleBack(CharSequence title) {
		tv_top_title.setText(title);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
	
	// 设置顶部标题 和分享监听器
	protected void setTopViewTitleShare(CharSequence title,OnClickListener shareClickListener) {
		tv_top_title.setText(title);
		tv_right_title.setVisibility(View.VISIBLE);
		tv_right_title.setOnClickListener(shareClickListener);
	}

	// 设置顶部标题
	protected void setTopViewTitleLeft(CharSequence title, int leftResId,
			OnClickListener leftClickListener) {
		tv_top_title.setText(title);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_right.setVisibility(View.INVISIBLE);
		iv_top_left.setBackgroundResource(leftResId);
		iv_top_left.setOnClickListener(leftClickListener);
	}

	// 设置顶部标题
	protected void setTopViewTitleRight(CharSequence title, int righResId,
			OnClickListener rightClickListener) {
		tv_top_title.setText(title);
		iv_top_left.setVisibility(View.INVISIBLE);
		tv_right_title.setVisibility(View.VISIBLE);
		// The int overload of setText treats righResId as a string resource id, not as text.
		tv_right_title.setText(righResId);
		tv_right_title.setOnClickListener(rightClickListener);
	}

	// 设置顶部标题
	protected void setTopViewTitleRight(CharSequence title, String righText,
			OnClickListener rightClickListener) {
		tv_top_title.setText(title);
		tv_right_title.setVisibility(View.VISIBLE);
		tv_right_title.setText(righText);
		tv_right_title.setOnClickListener(rightClickListener);
	}

	// 设置顶部
	protected void setTopView(CharSequence title, int rightResId,
			OnClickListener rightClickListener) {
		// The shared back-button setup runs first, then the left button is hidden again, leaving
		// only the title and the right image.
		setTopViewTitleBack(title);
		iv_top_left.setVisibility(View.INVISIBLE);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setBackgroundResource(rightResId);
		iv_top_right.setOnClickListener(rightClickListener);
	}

	protected void setRightPic(int rightResId) {
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setBackgroundResource(rightResId);
	}

	// 设置顶部
	protected void setTopView(CharSequence title, int leftResId,
			OnClickListener leftClickListener, String righText,
			OnClickListener rightClickListener) {
		tv_top_title.setText(title);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setBackgroundResource(leftResId);
		iv_top_left.setOnClickListener(leftClickListener);
		tv_right_title.setVisibility(View.VISIBLE);
		tv_right_title.setText(righText);
		tv_right_title.setOnClickListener(rightClickListener);
	}

	// 设置顶部
	protected void setTopView(CharSequence title, int leftResId,
			OnClickListener leftClickListener, int rightResId,
			OnClickListener rightClickListener) {
		tv_top_title.setText(title);
		iv_top_left.setVisibility(View.VISIBLE);
		iv_top_left.setBackgroundResource(leftResId);
		iv_top_left.setOnClickListener(leftClickListener);
		iv_top_right.setVisibility(View.VISIBLE);
		iv_top_right.setBackgroundResource(rightResId);
		iv_top_right.setOnClickListener(rightClickListener);
	}

	@Override
	public void startActivity(Intent intent) {
		// Starts the activity through mContext, not the fragment, so the launch follows whatever
		// context the subclass set.
		mContext.startActivity(intent);
	}

	protected void cancelTask(PublicAsyncTask task) {
		// Passing true lets the framework interrupt the task's thread if it is running; a null
		// task is ignored.
		if (task != null) task.cancel(true);
	}
	

	public void turnToActivity(Class<?> classz) {
		// Uses getActivity, so the fragment must be attached when this is called.
		getActivity().startActivity(new Intent(getActivity(), classz));
	}

	/**
	 * 动态分享菜单
	 * @param title
	 * @param text
	 * @param img
	 * @param url
	 * @param shareDialogOnClickListener
	 */
	public OnekeyShare setShareParam(String title, String text, String img,
			String url,
			MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener,
			boolean flag,String sid,String pid,String rebates,String integ,String type) {
		
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher,
				getResources().getString(R.string.app_name));

		// title标题
		oks.setTitle(title);
		// 分享连接
		oks.setTitleUrl(url);

		// text是分享文本
		if(flag){
			oks.setText(getString(R.string.myshop_share_text));
		}else{
			oks.setText(text);
		}
		oks.setFlag(flag);
		// Same fallback as BaseActivity: a null, empty or GIF image uses the launcher icon on the
		// image server.
		if (img == null || TextUtils.isEmpty(img) || img.endsWith(".gif")) {
			oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
		} else {
			// imageUrl是图片的网络路径
			oks.setImageUrl(img);
		}
		oks.setUrl(url);
		// site是分享此内容的网站名称
		oks.setSite(getResources().getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl(url);

		// comment是我对这条分享的评论
		oks.setComment(getString(R.string.MyShopActivity_share_des));

		oks.setProductId(pid);
		oks.setStoreId(sid);
	    // 表示不是自动分享
		oks.setSilent(false);
		if (pid != null && !pid.equals("")) {
			// Marks product shares, and only when pid is non-empty.
			oks.setCaller("shareAppGoods");
		}
		oks.setShareType(type);
		oks.setRebate(rebates);
		oks.setIntegral(integ);
		return oks;
	}
	
	/**设置分享框按钮的显示并弹出分享框**/
	public void setShareFrameBtnVisibility(OnekeyShare oks,boolean isBtnCopyInfoHidden,boolean isBtnPreHidden,boolean isBtnEditHidden,boolean isBtnDelHidden){
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		// Flags are applied before show, which opens the frame with mContext.
		oks.show(mContext);
	}
	

	// 释放控件的背景和图片
	@SuppressLint("NewApi")
	protected void destroyView(View v) {
		if (v != null) {
			try {
				Drawable d = v.getBackground();
				if (d != null) {
					// Detaching the callback stops the drawable from holding the view.
					d.setCallback(null);

					// API 16 added setBackground; earlier versions need setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						v.setBackgroundDrawable(null);
					} else {
						v.setBackground(null);
					}
					v.setBackgroundResource(0);
				}

				if (v instanceof ImageView) {
					Drawable dw = ((ImageView) v).getDrawable();
					if (dw != null) {
						dw.setCallback(null);
						((ImageView) v).setImageDrawable(null);
						((ImageView) v).setImageResource(0);
					}
				}

				v.destroyDrawingCache();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**跳转到指定商品详情页**/
    protected void goToGoodsDetail(String id){
    	// Unlike the activity version, this never finishes the host screen.
    	Intent intent = new Intent(mContext,GoodsDetailActivity.class);
    	intent.putExtra("id", id);
    	mContext.startActivity(intent);
    }
}
