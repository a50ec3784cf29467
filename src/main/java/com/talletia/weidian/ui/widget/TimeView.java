/*
 * Shows a countdown to endTime as the text of this TextView and refreshes it once per second while
 * the view is attached to a window. The current time is the server timestamp given to
 * setServerTime plus the boot-clock time that has passed since that call. Each tick either writes
 * hh:mm:ss here and puts the whole days into the two date TextViews, or, when the time-buy flag is
 * set, writes one string with a day prefix. The first tick runs inside onAttachedToWindow, so the
 * times, the date views and the activity or fragment must be set before the view is attached.
 */
package com.talletia.weidian.ui.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import com.talletia.weidian.activity.BaseActivity;
import com.talletia.weidian.activity.BaseFragment;
import com.talletia.weidian.activity.SaleFlashActivity;
import com.talletia.weidian.activity.TaskManageFragment;
import com.talletia.weidian.util.TimeUtil;

import java.util.Calendar;

public class TimeView extends TextView {
	protected static final String TAG = "TimeView";

	Calendar mCalendar;
	private FormatChangeObserver mFormatChangeObserver;

	private Runnable mTicker;
	private Handler mHandler;
	private boolean mTickerStopped = false;
	private int day;
	String mFormat;
	private BaseActivity mActivity;
	private BaseFragment mFragment;
	private TextView tv_date1;
	private TextView tv_date2;
	/**
	 * Lengths of a day, an hour and a minute in milliseconds, used to split the remaining time
	 * into parts.
	 */
	private long DAY_UNIT = 24 * 60 * 60 * 1000;
	private long HOUR_UNIT = 60 * 60 * 1000;
	private long MINUTE_UNIT = 60 * 1000;
	private long serverTime = 0;
	/**
	 * Boot-clock reading taken when serverTime was set; the ticker adds the time that has passed
	 * since this reading to serverTime.
	 */
	private long distanceBoot = 0;
	private long endTime = 0;
	/**
	 * When true, the text includes the days, the date views are never touched, and near the end
	 * the activity is asked to reload instead of the fragment.
	 */
	private boolean flagForTimeBuy=false;

	public TimeView(Context context) {
		super(context);
		initClock();
	}

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClock();
	}


	public void setActivity(BaseActivity activity) {
		this.mActivity = activity;
	}
	public void setFragment(BaseFragment fragment) {
		this.mFragment = fragment;
	}


	public TextView getTvDate1() {
		return tv_date1;
	}

	public void setTvDate1(TextView tv_date1) {
		this.tv_date1 = tv_date1;
	}

	public TextView getTvDate2() {
		return tv_date2;
	}

	public void setTvDate2(TextView tv_date2) {
		this.tv_date2 = tv_date2;
	}
	public long getServerTime() {
		return serverTime;
	}

	public void setServerTime(long serverTime) {
		// The boot-relative clock keeps counting when the wall clock is changed, so the countdown
		// follows only the server time plus real elapsed time.
		this.distanceBoot = SystemClock.elapsedRealtime();
		this.serverTime = serverTime;
	}
	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}


	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}
	
	public void setTimeBuyFlag(boolean flag){
		flagForTimeBuy=flag;
	}

	private void initClock() {
		if (mCalendar == null) {
			mCalendar = Calendar.getInstance();
		}

		mFormatChangeObserver = new FormatChangeObserver();

		setFormat();
	}

	@Override
	protected void onAttachedToWindow() {
		mTickerStopped = false;
		super.onAttachedToWindow();
		getContext().getContentResolver().registerContentObserver(
				Settings.System.CONTENT_URI, true, mFormatChangeObserver);
		mHandler = new Handler();

		/**
		 * refreshes the countdown once per second
		 */
		mTicker = new Runnable() {
			public void run() {
				if (mTickerStopped)
					return;

				// Example: serverTime 1,000,000 and 5,000 ms elapsed since setServerTime give
				// currentTime 1,005,000; an endTime of 1,065,000 then leaves 60,000 ms.
				long currentTime = serverTime + SystemClock.elapsedRealtime()
						- distanceBoot;

				long distanceTime = endTime - currentTime;
				Log.i(TAG, "distanceTime = " + distanceTime);

				if (distanceTime == 0) {
					setText("00:00:00");
					if(!flagForTimeBuy){
						setDateZero();
					}
					// Calling the detach handler sets mTickerStopped, removes pending ticks and
					// unregisters the observer. The postDelayed below still queues one more run,
					// and that run returns at once.
					onDetachedFromWindow();
				} else if (distanceTime < 0) {
					// Once the end has passed, the ticker keeps running and keeps showing zeros.
					setText("00:00:00");
					/*如果超过了结束时间则将日期清零*/
					if(!flagForTimeBuy){
						setDateZero();
					}
				} else {
					if(flagForTimeBuy){
						setText(dealTimeNoday(distanceTime));
					}else{
						setText(dealTime(distanceTime));
					}
				}
				invalidate();

				mHandler.postDelayed(mTicker, 1000);

			}
		};
		// The first tick runs synchronously so that the text is filled in as soon as the view is
		// attached.
		mTicker.run();
	}

	protected void setDateZero() {
		tv_date1.setText("0");
		tv_date2.setText("0");
	}	

	/**
	 * Puts the whole days into the day field and the two date digits, and returns the rest of the
	 * time as formatted by TimeUtil.getTime. With under 999 ms left, it first asks the fragment to
	 * reload its ongoing tasks, which needs a TaskManageFragment to have been set. Example:
	 * 90,061,000 ms gives day 1, passes 3,661,000 ms to getTime and shows "0" and "1".
	 */
	private CharSequence dealTime(long distanceTime) {
		String newTime;
		final long remendTental = distanceTime;

		/*距离结束不足1秒时刷新进行中的任务*/
		if (distanceTime < 999) {
			((TaskManageFragment)mFragment).runGainOngoingTaskListTask();
		}
		
		// The test is strict, so exactly one day left takes the else branch with day 0.
		if (distanceTime - DAY_UNIT > 0) {
			/* days */
			day = (int) (distanceTime / DAY_UNIT);
			newTime = TimeUtil.getTime(distanceTime - day * DAY_UNIT);
		} else {
			day = 0;
			newTime = TimeUtil.getTime(distanceTime);
		}

		if (remendTental - DAY_UNIT < 10) {
			tv_date1.setText("0");
			tv_date2.setText(String.valueOf(day));
		} else {
			tv_date1.setText(String.valueOf(day / 10));
			tv_date2.setText(String.valueOf(day % 10));
		}
		
		return newTime;
	}
	
	/**
	 * Breaks the time into days, hours, minutes and seconds with nested remainders, and pads each
	 * part after the days to two digits. Example: 90,061,000 ms gives "1天01:01:01". Below 999 ms
	 * it asks the activity, which must be a SaleFlashActivity, to reload. The local day shadows
	 * the field, so the field is not updated.
	 */
	private CharSequence dealTimeNoday(long distanceTime) {
		String newTime = "";
		if (distanceTime < 999) {
			((SaleFlashActivity)mActivity).runGainActivityByIdTask();
		}
		
		final int day = (int) (distanceTime / DAY_UNIT);
		final long hour = (distanceTime % DAY_UNIT) / HOUR_UNIT;
		final int min = (int) ((distanceTime % DAY_UNIT) % HOUR_UNIT / MINUTE_UNIT);
		final int second = (int) ((distanceTime % DAY_UNIT) % HOUR_UNIT %MINUTE_UNIT / 1000);
		
		String dayStr = day + "天";
		String hourStr = "";
		String minStr = "";
		String secondStr = "";
		
		if (hour < 10) {
			hourStr = "0" + hour;
		} else {
			hourStr = hour + "";
		}
		
		if (min < 10) {
			minStr = "0" + min;
		} else {
			minStr = min + "";
		}
		
		if (second < 10) {
			secondStr = "0" + second;
		} else {
			secondStr = second + "";
		}

		newTime = dayStr + hourStr + ":" + minStr + ":" + secondStr ;
		
		return newTime;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Setting the flag makes a tick that was already dequeued exit without posting again.
		mTickerStopped = true;
		mHandler.removeCallbacks(mTicker);
		getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
	}

	/**
	 * Sets the fixed date format
	 */
	private void setFormat() {
		mFormat = "yyyy-MM-dd hh:mm, EEEE";
	}

	/**
	 * Any change under the system settings URI resets mFormat to the same fixed pattern.
	 */
	private class FormatChangeObserver extends ContentObserver {
		public FormatChangeObserver() {
			super(new Handler());
		}

		@Override
		public void onChange(boolean selfChange) {
			setFormat();
		}
	}
}
