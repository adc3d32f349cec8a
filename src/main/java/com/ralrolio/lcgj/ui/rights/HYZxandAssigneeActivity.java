/*
 * Hosts a member-rights screen whose body is an embedded ManualActivity chosen by card type, with
 * a popup for switching the card type. initViews reads the user's card type from the application
 * and shows it on cardTypeButton, or sends the user to HomePage when none is stored. Checking the
 * first tab in onCreate then embeds the page through showCardView. Tapping the card button opens a
 * popup listing the other card types and dims the window. Tapping one of them writes its label
 * onto the button and rebuilds the embedded page from that label, and the dismiss listener
 * restores the window's full opacity whenever the popup closes.
 */
package com.ralrolio.lcgj.ui.rights;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.HomePage;
import com.umeng.analytics.MobclickAgent;

public class HYZxandAssigneeActivity extends ActivityGroup implements View.OnClickListener,View.OnTouchListener,RadioGroup.OnCheckedChangeListener{
    private ImageView backHome;//主页
	private LinearLayout container;//主体显示界面
	private RadioGroup tabGroup;
	private RadioButton hyzxRadio,srrRadio;
	private Button cardTypeButton,childCardButton,yinCardButton,commCardButton,goldCardButton,whiteGoldCardButton;//卡类型
	private PopupWindow cardTypePopup;
	private PopupWindow.OnDismissListener dismissListener;
	private UserinfoBean.UserinfoResult userInfo;
	private String cardType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the theme applies when the window is created.
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hyzx_assignee);
		initViews();
		createDismissListener();
		// Checking the tab fires onCheckedChanged, which embeds the page. It must follow initViews
		// so the listener and buttons exist.
		hyzxRadio.setChecked(true);//默认时第一次进入
	}

	@Override
	public void onResume(){
		super.onResume();
		ActivityTracker.onActivityResume(this);
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
		ActivityTracker.onActivityStop(this);
	}
	//初始化控件
	private void initViews() {
		//获取是  那个卡类型
		userInfo=((ZYHApplication)getApplication()).getUserInfo();
		if(userInfo!=null){
			cardType=userInfo.getCardType();
			// A lifetime platinum card is shown under the plain platinum label.
			if(cardType.equals("终身白金卡")){
				cardType="白金卡";
			}
		}else{
			Intent intent=new Intent();
			intent.setClass(HYZxandAssigneeActivity.this, HomePage.class);
			startActivity(intent);
			finish();
		}
		cardTypeButton = (Button) findViewById(R.id.bt_yin_card);
		cardTypeButton.setText(cardType);
		backHome = (ImageView) findViewById(R.id.hyzx_backhome);
		container = (LinearLayout)findViewById(R.id.hyzx_layout);
		tabGroup = (RadioGroup)findViewById(R.id.radiogroup);
		hyzxRadio = (RadioButton)findViewById(R.id.hyzx_hyzx);
		srrRadio = (RadioButton)findViewById(R.id.hyzx_srr);
		tabGroup.setOnCheckedChangeListener(this);
		backHome.setOnClickListener(this);
		cardTypeButton.setOnClickListener(this);
	}
	//tab 监听
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Only the first tab embeds content here; other tab ids leave the screen unchanged.
		switch(checkedId){
		case R.id.hyzx_hyzx:
			cardTypeButton.setVisibility(View.VISIBLE);
			showCardView();
			break;

		default:
			break;
		}
	}
	//单击监听
	@Override
	public void onClick(View v) {
		// Every click first closes an open popup. Picking a card type therefore both closes it
		// and, through dismissListener, restores the window's opacity.
		if (cardTypePopup != null) {
			if (cardTypePopup.isShowing()) {
				cardTypePopup.dismiss();
			}
		}
		if (v == backHome) {
			finish();
		}else if (v == cardTypeButton) {//显示卡类型弹出框
			showCardTypePopup();
		}else if (v == childCardButton) {//儿童卡
			// The button text becomes the card type passed to ManualActivity, so each choice sets
			// the label before rebuilding the page.
			cardTypeButton.setText(R.string.child_card_info);
			showCardView();

		}else if (v == yinCardButton) {//银卡
			cardTypeButton.setText(R.string.yin_card_info);
			showCardView();

		}else if (v == commCardButton) {//普通卡
			cardTypeButton.setText(getString(R.string.zhiyin_card_info));
			showCardView();

		}else if (v == goldCardButton) {//金卡
			cardTypeButton.setText(getString(R.string.gold_card_info));
			showCardView();

		}else if (v == whiteGoldCardButton) {//白金卡
			cardTypeButton.setText(R.string.white_gold_card_info);
			showCardView();
		}

	
		
	}
	/*
	 * 刷新卡类型显示
	 * */
	private  void showCardView(){
		// Clearing both the container and the local activities first means that starting under the
		// same id "rights" builds a new embedded activity with the new "cardtype" extra, instead
		// of keeping the previous one.
		container.removeAllViews();
		getLocalActivityManager().removeAllActivities();
		LocalActivityManager lm = getLocalActivityManager();
		Intent it = new Intent(HYZxandAssigneeActivity.this, ManualActivity.class);
		it.putExtra("cardtype", cardTypeButton.getText().toString());
		// The started activity's decor view is added to the container and fills it.
		Window w = lm.startActivity("rights", it);
		View v = w.getDecorView();
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		container.addView(v, p);
	}

	/** 点击卡类型按钮 */
	private void showCardTypePopup() {
		/*
		 * 点击其他地方popupwindow消失 ，
		 * 透明度由1到0.4
		 */
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		Window w = getWindow();

		// Steps alpha down by 0.01 from 1 and stops once it drops below 0.4. The window ends just
		// under 0.4 after about sixty setAttributes calls, all within this one call.
		boolean isAlpah = true;
		float alpha = 1f;
		while (isAlpah) {
			alpha = alpha - 0.01f;
			lp.alpha = alpha;
			w.setAttributes(lp);
			if (alpha < 0.4) {
				isAlpah = false;
			}
		}
		// 加载卡类型的view
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The buttons are looked up again on each opening because each popup inflates a new view.
		// onClick compares against these fields.
		View popuView = inflater.inflate(R.layout.cardtype, null);
		childCardButton = (Button) popuView.findViewById(R.id.bt_child_card);
		childCardButton.setOnClickListener(this);
		yinCardButton = (Button) popuView.findViewById(R.id.bt_nyin_card);
		yinCardButton.setOnClickListener(this);
		commCardButton = (Button) popuView.findViewById(R.id.bt_comm_card);
		commCardButton.setOnClickListener(this);
		goldCardButton = (Button) popuView.findViewById(R.id.bt_gold_card);
		goldCardButton.setOnClickListener(this);
		whiteGoldCardButton = (Button) popuView.findViewById(R.id.bt_white_gold_card);
		whiteGoldCardButton.setOnClickListener(this);
		whiteGoldCardButton.setOnTouchListener(this);
		// 选中 那个卡类型不能 出现在 弹出框中
		if (cardTypeButton.getText().equals(getString(R.string.yin_card_info))) {
			yinCardButton.setVisibility(View.GONE);
		} else if (cardTypeButton.getText().equals(
				getString(R.string.gold_card_info))) {
			goldCardButton.setVisibility(View.GONE);
		} else if (cardTypeButton.getText().equals(
				getString(R.string.white_gold_card_info))) {
			whiteGoldCardButton.setVisibility(View.GONE);
		} else if (cardTypeButton.getText().equals(getString(R.string.zhiyin_card_info))) {
			commCardButton.setVisibility(View.GONE);
		}else if (cardTypeButton.getText().equals(getString(R.string.child_card_info))) {
			childCardButton.setVisibility(View.GONE);
		}
		cardTypePopup = new PopupWindow(popuView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cardTypePopup.setOnDismissListener(dismissListener);
		// Focusable with a background drawable, so a tap outside or the back key closes the popup,
		// which then triggers dismissListener.
		cardTypePopup.setFocusable(true);
		cardTypePopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.transparent_bj));
		// 指定其相对位置
		cardTypePopup.showAsDropDown(cardTypeButton, 0, -1);

	}

	/**
	 * 设置弹出窗口消失监听，用来恢复窗口透明度
	 */
	private void createDismissListener() {
		// Built once in onCreate and attached to every new popup.
		dismissListener = new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				/*
				 * popupwindow 消失，透明度恢复为1
				 */
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		};
	}
	/**
	 * 为视图设置背景
	 *
	 * @param view
	 *            要设置背景的视图
	 * @param resourceId
	 *            背景资源id
	 */
	public static void setItemBackground(View view, int resourceId) {
		view.setBackgroundResource(resourceId);
	}

	/**
	 * Sets the pressed background on down and the normal one on up. Returning false leaves the
	 * event unconsumed, so the click listener still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.bt_child_card:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setItemBackground(v, R.drawable.item_bg_down);
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				setItemBackground(v, R.drawable.item_bt);
			}
			break;
		case R.id.bt_comm_card:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setItemBackground(v, R.drawable.item_bg_down);
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				setItemBackground(v, R.drawable.item_bt);
			}
			break;
		case R.id.bt_nyin_card:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setItemBackground(v, R.drawable.item_bg_down);
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				setItemBackground(v, R.drawable.item_bt);
			}
			break;
		case R.id.bt_gold_card:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setItemBackground(v, R.drawable.item_bg_down);
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				setItemBackground(v, R.drawable.item_bt);
			}
			break;
		case R.id.bt_white_gold_card:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				setItemBackground(v, R.drawable.item_bg_down);
			} else if(event.getAction() == MotionEvent.ACTION_UP){
				setItemBackground(v, R.drawable.item_bt);
			}
			break;
		default:
			break;
		}
		return false;
	}
}
