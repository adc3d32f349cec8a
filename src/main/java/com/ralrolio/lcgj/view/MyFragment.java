/*
 * Builds the profile screen from a header, a zoom background and a content view placed in a
 * pull-to-zoom scroll view, with a click route for each entry. The root view and request queue are
 * created once; each onResume refreshes name, masked phone, head image and message badge from the
 * application, then sends the message-alert request for logged-in accounts of type "1". The
 * response saves the status in the application and shows or hides both the badge here and the
 * notice on the home activity. Every entry shares one ClickThrottleListener; some open directly,
 * others need a login, and two also need account type "1".
 */
package com.ralrolio.lcgj.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolMessageAlert;
import com.ralrolio.lcgj.http.HttpRequest;
import com.ralrolio.lcgj.utils.LCGJToast;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.VolleyErrorHelper;
import com.ralrolio.lcgj.view.base.BaseFragment;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.CircleImageView;
import com.ralrolio.lcgj.view.components.pulltozoomview.PullToZoomScrollViewEx;
import com.ralrolio.lcgj.view.user.ApplyCardListActivity;
import com.ralrolio.lcgj.view.user.CollectionFragmentActivity;
import com.ralrolio.lcgj.view.user.LnviteFriendsActivity;
import com.ralrolio.lcgj.view.user.MyCardListActivity;
import com.ralrolio.lcgj.view.user.MyNewsActivity;
import com.ralrolio.lcgj.view.user.PersonalInformationActivity;
import com.ralrolio.lcgj.view.user.SettingActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的
 */
public class MyFragment extends BaseFragment {

	private RequestQueue mQueue;
	private HttpRequest<ProtocolMessageAlert> httpMessageAlert;

	private View contentView;

	private ImageView mSetting;//设置 
	/*
	 * 自定义ScrollView组件
	 */
	private PullToZoomScrollViewEx mScrollview;//可伸缩ScrollView
	private CircleImageView mHeadIcon;//圆形头像
	private TextView mUserName;//姓名
	private TextView mMobile;//手机号
	private LinearLayout mApplyCard;//申请会员
	private LinearLayout mMyCardList;//我的会员
	
	private RelativeLayout mPersonalInformation;//个人信息
	private RelativeLayout mMyCollection;//我的收藏
	private RelativeLayout mMyInvitation;//我的邀请
	private RelativeLayout mMyFeedback;//意见反馈
	private RelativeLayout mMessage;//消息
	private TextView mMessageAlert;//消息提醒


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getActivity() != null) {
			if (contentView == null) {
				// The queue is created only together with the first inflation, so it lives as long
				// as the cached view.
				mQueue = Volley.newRequestQueue(getActivity());
				contentView = inflater.inflate(R.layout.my, null);
				findViewByid(contentView);
			}
		}

		// The cached view may still be attached to an earlier container, so it is detached before
		// being returned.
		ViewGroup parent = (ViewGroup) contentView.getParent();
		if (parent != null) {
			parent.removeView(contentView);
		}
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// initData runs first, so the badge reflects the stored status until the alert response
		// updates it.
		initData();
		LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
		if (ac != null && ac.isLogin()) {
			if (ac.getAccountType().equals("1")) {
				startMessageAlert(ac.getAid(), ac.getAirNo());
			}
		}
	}

	/**
	 * view绑定对象
	 * 
	 * @param view
	 */
	private void findViewByid(View view) {
		mSetting = (ImageView) view.findViewById(R.id.setting);
		mMessage = (RelativeLayout) view.findViewById(R.id.message);
		mMessageAlert = (TextView) view.findViewById(R.id.message_alert);
		mScrollview = (PullToZoomScrollViewEx) view.findViewById(R.id.personalcenter_scrollview);
		View headView = LayoutInflater.from(getActivity()).inflate(R.layout.personalcenter_info_head, null, false);
		View zoomView = LayoutInflater.from(getActivity()).inflate(R.layout.personalcenter_info_background, null, false);
		// This local contentView is the scroll content, separate from the field holding the
		// fragment root.
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.personalcenter_info_content, null, false);

		mHeadIcon = (CircleImageView) headView.findViewById(R.id.head_portrait_iamge);
		mApplyCard = (LinearLayout) headView.findViewById(R.id.apply_card);
		mMyCardList = (LinearLayout) headView.findViewById(R.id.my_card_list);
		mUserName = (TextView) headView.findViewById(R.id.user_name);
		mMobile = (TextView) headView.findViewById(R.id.mobile);
		mPersonalInformation = (RelativeLayout) headView.findViewById(R.id.personal_information);

		mMyCollection = (RelativeLayout) contentView.findViewById(R.id.my_collection);
		mMyInvitation = (RelativeLayout) contentView.findViewById(R.id.my_invitation);
		mMyFeedback = (RelativeLayout) contentView.findViewById(R.id.my_feedback);

		// The three inflated parts become the header, the zooming background and the scroll
		// content of the scroll view.
		mScrollview.setHeaderView(headView);
		mScrollview.setZoomView(zoomView);
		mScrollview.setScrollContentView(contentView);

		// All eight entries share onClick, which dispatches by view id.
		mSetting.setOnClickListener(onClick);
		mMessage.setOnClickListener(onClick);
		mApplyCard.setOnClickListener(onClick);
		mMyCardList.setOnClickListener(onClick);
		mMyCollection.setOnClickListener(onClick);
		mMyInvitation.setOnClickListener(onClick);
		mMyFeedback.setOnClickListener(onClick);
		mPersonalInformation.setOnClickListener(onClick);
	}

	/**
	 * 数据的显示
	 */
	private void initData() {
		LCGJApplication ac = (LCGJApplication) getActivity()
				.getApplication();
		// The default logo is loaded first for everyone; for type "1" accounts Glide then loads
		// the head icon without animation, with the same logo as placeholder.
		Glide.with(this).load(R.drawable.logo14).into(mHeadIcon);
		if (ac != null && ac.isLogin() && ac.getAccountType().equals("1")) {
			Glide.with(getActivity()).load(ac.getHeadIcon()).dontAnimate().placeholder(R.drawable.logo14).into(mHeadIcon);
			mUserName.setText(ac.getNickName());
			
			mMobile.setText(StringUtils.maskPhone(ac.getMobile()));
			//消息提醒
			if (ac.isStatus()) {
				// A false status leaves the badge visibility unchanged in this branch; the alert
				// response is what hides it.
				mMessageAlert.setVisibility(View.VISIBLE);
			}
		} else {
			// Logged-out users and other account types see the default nickname, an empty mobile
			// line and no badge.
			mUserName.setText(getResources().getString(R.string.nickname));
			mMobile.setText("");
			mMessageAlert.setVisibility(View.GONE);
		}

	}

	/**
	 * 启动一个Activity
	 */
	private void startA(Class<?> clazz) {
		// Gates the target behind a login: without one, LoginActivity opens instead with the
		// slide-in animation.
		LCGJApplication ac = (LCGJApplication) getActivity()
				.getApplication();
		if (ac != null && ac.isLogin()) {
			showActivity(getActivity(), clazz);
		} else {
			showActivity(getActivity(), LoginActivity.class);
			getActivity().overridePendingTransition(R.anim.in_to_top,
					R.anim.to_static);
		}
	}
	
	
	/**
	 * 消息通知提醒接口
	 * @param aid
	 * @param airNo
	 */
	private void startMessageAlert(String aid, String airNo) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("aid", aid);
		params.put("airNo", airNo);
		// 解析
		httpMessageAlert = new HttpRequest<ProtocolMessageAlert>(getActivity(),
				"http://service.example/message/004.lcgj", params,
				ProtocolMessageAlert.class,
				new Response.Listener<ProtocolMessageAlert>() {
					public void onResponse(ProtocolMessageAlert response) {
						// 这里是请求成功时回调
						if (response != null && getActivity() != null) {
							if (response.getResultCode().equals("1")) {
								
								LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
								// The status is saved only while still logged in, so a logout
								// during the request leaves it unchanged.
								if (ac != null && ac.isLogin()) {
									//保存状态
									ac.setStatus(response.isStatus());
									// True shows the badge and the home notice; false hides both.
									if (response.isStatus()) {
										mMessageAlert.setVisibility(View.VISIBLE);
										//首页弹出一个有小圆点在我的上面
										ActivityTracker.getInstance().getHomeActivity().showNotice();
									}else {
										mMessageAlert.setVisibility(View.GONE);
										//首页小红点消失
										ActivityTracker.getInstance().getHomeActivity().hideNotice();
									}
								}
							}
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError error) {
						// Errors only show a toast for the three known keys; the badge and saved
						// status keep their current values.
						String errormsg = VolleyErrorHelper.getMessage(error,
								getActivity());
						if (errormsg.equals("generic_error")) {
							LCGJToast.makeText(getActivity(),
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							LCGJToast.makeText(getActivity(),
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							LCGJToast.makeText(getActivity(),
									R.string.network_slow);
						}
					}
				});
		// 放入请求队列
		mQueue.add(httpMessageAlert);
	}

	/**
	 * Settings, apply card, collection and feedback open without a login check; message and card
	 * list go through startA.
	 */
	ClickThrottleListener onClick = new ClickThrottleListener() {

		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.setting:
				showActivity(getActivity(),
						SettingActivity.class);
				break;
			case R.id.message:
				startA(MyNewsActivity.class);
				break;
			case R.id.apply_card:
				showActivity(getActivity(),
						ApplyCardListActivity.class);
				break;
			case R.id.my_card_list:
				startA(MyCardListActivity.class);
				break;
			case R.id.my_collection:
				showActivity(getActivity(),
						CollectionFragmentActivity.class);
				break;
			case R.id.my_invitation:
				// Invitation and personal information need a login and account type "1"; other
				// logged-in types are sent to BindingMobileActivity first.
				LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
				if (ac != null && ac.isLogin()) {
					if (ac.getAccountType().equals("1")) {
						//邀请码页面
						showActivity(getActivity(), LnviteFriendsActivity.class);
					}else{
						showActivity(getActivity(), BindingMobileActivity.class);
						getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
					}
				}else{
					showActivity(getActivity(), LoginActivity.class);
					getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
				break;
			case R.id.my_feedback:
				showActivity(getActivity(),
						SuggestActivity.class);
				break;
			case R.id.personal_information:
				LCGJApplication login = (LCGJApplication) getActivity().getApplication();
				if (login != null && login.isLogin()) {
					if (login.getAccountType().equals("1")) {
						showActivity(getActivity(), PersonalInformationActivity.class);
					}else{
						showActivity(getActivity(), BindingMobileActivity.class);
						getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
					}
				}else{
					showActivity(getActivity(), LoginActivity.class);
					getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
				break;
			default:
				break;
			}
		}
	};
}
