/*
 * Shows six balloons. A tap on the background or on one of four balloons flies every unflown
 * balloon away with the balloon_fly animator, and AllWishActivity opens when the last animation
 * ends. noFlyBalloon tracks the balloons that can still fly, ballposition records where each
 * balloon was before it flew, and clickControls lists the views disabled during a flight. Becoming
 * visible refills noFlyBalloon with the four clickable balloons and puts flown balloons back;
 * becoming hidden empties it. After a flight the list is empty, so a further tap opens
 * AllWishActivity directly.
 */
package com.talletia.weidian.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talletia.weidian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MyWishFragment extends Fragment implements  View.OnClickListener{
	private FragmentActivity mContext;
	private ImageView img_wish_bg, ivBalloon01,ivBalloon02,ivBalloon03,ivBalloon04,ivBalloon05,ivBalloon06;
	private RelativeLayout rl_bg;
	/**
	 * Starting position of each balloon that has flown, keyed by view id. restorePostion uses it
	 * to put the balloon back.
	 */
	private Map<Integer,Point> ballposition = new HashMap<Integer,Point>();
	/**
	 * Balloons 02 and 03 are not in this list until runAllAnim appends them just before the
	 * flight.
	 */
	private List<View> noFlyBalloon = new ArrayList<View>();
	/**
	 * Views that setOtherNoClick disables while a balloon flies and that are enabled again when an
	 * animation ends.
	 */
	private List<View> clickControls = new ArrayList<View>();
	private boolean TAG_VISIBLE = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_mywish, container, false);
		mContext = getActivity(); 
		initView(v);
		return v;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			TAG_VISIBLE = true;
			initValue();
		}else {
			if(TAG_VISIBLE){
				TAG_VISIBLE = false;
				destroyValue();
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	private void initView(View v){
		ivBalloon01 = (ImageView) v.findViewById(R.id.iv_balloon01);
		ivBalloon02 = (ImageView) v.findViewById(R.id.iv_balloon02);
		ivBalloon03 = (ImageView) v.findViewById(R.id.iv_balloon03);
		ivBalloon04 = (ImageView) v.findViewById(R.id.iv_balloon04);
		ivBalloon05 = (ImageView) v.findViewById(R.id.iv_balloon05);
		ivBalloon06 = (ImageView) v.findViewById(R.id.iv_balloon06);
		rl_bg = (RelativeLayout) v.findViewById(R.id.anim_layout);
		ivBalloon01.setOnClickListener(MyWishFragment.this);
		ivBalloon04.setOnClickListener(MyWishFragment.this);
		ivBalloon05.setOnClickListener(MyWishFragment.this);
		ivBalloon06.setOnClickListener(MyWishFragment.this);
		rl_bg.setOnClickListener(MyWishFragment.this);
		
		initFlyBalloon();
		initClickView();
	}
	
	
	/**
	 * Views are matched by id, so the view that was tapped keeps its clickable state.
	 */
	private void setOtherNoClick(View clickview){
		for(View view :clickControls){
			if(view.getId() != clickview.getId()){
				view.setClickable(false);
			}
		}
	}
	
	private void restoreAllClick(){
		for(View view :clickControls){
			view.setClickable(true);
		}
	}
	
	private void initClickView(){
		clickControls.add(rl_bg);
		clickControls.add(ivBalloon01);
		clickControls.add(ivBalloon04);
		clickControls.add(ivBalloon05);
		clickControls.add(ivBalloon06);
	}
	
	private void initFlyBalloon(){
		Log.i("WeidianDebug", "initFlyBalloon");
		noFlyBalloon.clear();
		noFlyBalloon.add(ivBalloon01);
		noFlyBalloon.add(ivBalloon04);
		noFlyBalloon.add(ivBalloon05);
		noFlyBalloon.add(ivBalloon06);
	}

	private void initValue() {
		// Returns early when the hint arrives before onCreateView has found the views.
		if (ivBalloon01 == null) {
			return;
		}
		try {
			initFlyBalloon();
			restorePostion(ivBalloon01);
			restorePostion(ivBalloon02);
			restorePostion(ivBalloon03);
			restorePostion(ivBalloon04);
			restorePostion(ivBalloon05);
			restorePostion(ivBalloon06);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		}
	}
	
	/**
	 * A balloon with no recorded position, such as one that has never flown, stays where it is.
	 */
	private void restorePostion(ImageView ivballoon){
		if (ballposition.containsKey(ivballoon.getId())) {
			ivballoon.setX(ballposition.get(ivballoon.getId()).X);
			ivballoon.setY(ballposition.get(ivballoon.getId()).Y);
		}
	}

	private void destroyValue(){
		noFlyBalloon.clear();
	}
	
	/**
	 * An empty list means everything has already flown, so the tap goes straight to
	 * AllWishActivity.
	 */
	private void runAllAnim(){
		if(noFlyBalloon.size() == 0){
			Intent intent = new Intent(mContext, AllWishActivity.class);
			startActivity(intent);
		}else{
			
			noFlyBalloon.add(ivBalloon02);
			noFlyBalloon.add(ivBalloon03);
			Iterator<View> it = noFlyBalloon.iterator();
			int size = noFlyBalloon.size();
			int i = 1;
			while(it.hasNext()){
				// Only the last balloon opens AllWishActivity when its animation ends, so the
				// screen opens once per flight.
				if(i==size){
					runOneAnim(it.next(),true,false);
				}else{
					runOneAnim(it.next(),false,false);
				}
				i++;
			}
			// The list is emptied right after the animations start; they keep running, and the
			// list now shows that nothing is left to fly.
			noFlyBalloon.clear();
		}

	}
	
	private void runOneAnim(final View view, final boolean startWish, boolean removeView){
		Log.i("WeidianDebug", "view x="+view.getX()+" y="+view.getY());
		// Recorded before the animator moves the view, so restorePostion can return the view to
		// this spot.
		ballposition.put(view.getId(), new Point(view.getX(),view.getY()));
		AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(
				mContext, R.animator.balloon_fly);
		set.setTarget(view);
		set.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			} 

			@Override
			public void onAnimationEnd(Animator animation) {
				// Each ending animation makes every view in clickControls clickable again.
				restoreAllClick();
				if(startWish){
					Intent intent = new Intent(mContext, AllWishActivity.class);
					startActivity(intent);
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		set.start();
		// With removeView set, the balloon leaves noFlyBalloon so it cannot be picked again.
		if(removeView){
			noFlyBalloon.remove(view);
		}
		setOtherNoClick(view);
	}
	
	private void destroyView(View v){
		if(v != null){
			try{
				Drawable d = v.getBackground();
				if(d !=null ){
					d.setCallback(null);
					v.destroyDrawingCache();
					v.setBackgroundDrawable(null);
					v.setBackgroundResource(0);
				}	
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_balloon01:
		case R.id.iv_balloon04:
		case R.id.iv_balloon05:
		case R.id.iv_balloon06:
		case R.id.anim_layout:
			runAllAnim();
			break;
		}
	}
	
	/**
	 * Flies one unflown balloon chosen at random, removes it from the list, and opens
	 * AllWishActivity when its animation ends; with none left, the screen opens at once. nextInt
	 * gives an index from 0 to size - 1.
	 */
	private void randomFly(){
		int ballnumber = noFlyBalloon.size();
		if(ballnumber == 0){
			Intent intent = new Intent(mContext, AllWishActivity.class);
			startActivity(intent);
		}else{
			Random random = new Random();
			int index = random.nextInt(ballnumber);
			runOneAnim(noFlyBalloon.get(index),true,true);
		}
	}
	
	
	/**
	 * Holds the x and y of a view.
	 */
	class Point {
		float X;
		float Y;
		
		public Point(){
			
		}
		
		public Point(float x ,float y){
			X = x;
			Y = y;
		}
	}
}
