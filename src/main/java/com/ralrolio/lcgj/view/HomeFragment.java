/*
 * Shows the signed-in user's frequent-flyer cards on the home screen and keeps them current.
 * onCreateView builds the view once and caches it, then may auto-login from the first stored user
 * through startLoginFetch or starCzLogin. A successful login either pulls cards from the server
 * through the pull-to-refresh handler (account type "1") or posts an UpdateCardList event. That
 * event rebuilds the list from the login response held in LCGJApplication. Every list change goes
 * through showData, which refills the single cardList instance the CardAdapter reads. The shared
 * RequestQueue and the EventBus registration last until onDestroy.
 */
package com.ralrolio.lcgj.view;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolAirOnOff;
import com.ralrolio.lcgj.bean.ProtocolAviationCardNumber;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.bean.ProtocolLogin;
import com.ralrolio.lcgj.bean.ProtocolLoginCa;
import com.ralrolio.lcgj.bean.ProtocolVersion;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrDefaultHandler;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.database.UserDao;
import com.ralrolio.lcgj.database.UserInfo;
import com.ralrolio.lcgj.eventbusc.UpdateCardList;
import com.ralrolio.lcgj.eventbusc.VersionUpgrade;
import com.ralrolio.lcgj.http.HttpRequest;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.LCGJToast;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.utils.ScreenUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.VolleyErrorHelper;
import com.ralrolio.lcgj.view.adapter.CardAdapter;
import com.ralrolio.lcgj.view.base.BaseFragment;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.ca.CACardActivity;
import com.ralrolio.lcgj.view.components.MyTextView;
import com.ralrolio.lcgj.view.cz.CZCardActivity;
import com.ralrolio.lcgj.view.mu.MUCardActivity;
import com.ralrolio.lcgj.widget.ConfirmDialog;
import com.ralrolio.lcgj.widget.SystemErrorDialog;
import com.ralrolio.lcgj.widget.VerificationCodeDialog;
import com.ralrolio.lcgj.widget.VersionCheckDialog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the home screen; taps on list rows are handled by onItemClick, which opens a card
 * detail screen.
 */
public class HomeFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	/**
	 * Inflated once and reused on later onCreateView calls, so views and listeners keep their
	 * state while the fragment instance lives.
	 */
	private View contentView;
	private PtrClassicFrameLayout mPtrFrameLayout;
	private RelativeLayout mAddCard;
	private ListView mListView;
	private RequestQueue mQueue;
	private HttpRequest<ProtocolAviationCardNumber> httpCardList;
	private HttpRequest<ProtocolLogin> httpLogin;
	private HttpRequest<ProtocolLoginCa> httpCaLogin;
	private HttpRequest<ProtocolLoginCa> httpCzLogin;
	/**
	 * The same list object is handed to CardAdapter in initData, so it must only ever be cleared
	 * and refilled, never replaced.
	 */
	private List<ProtocolCard> cardList = new ArrayList<ProtocolCard>();
	/**
	 * Placeholder size; onCreateView replaces both dimensions using the screen width before any
	 * card view is built.
	 */
	private int cardWidth = 400;
	private int cardHeight = 200;
	private CardAdapter adapter;
	private ImageView mTitleRight;
	/**
	 * Set to true whenever onCreateView runs with an activity attached; it is never reset here.
	 */
	public static boolean isRun = false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Without an activity nothing is created, and the method goes on to the cached view.
		if(getActivity()!=null){
			isRun = true;
			if(mQueue==null)
				mQueue = Volley.newRequestQueue(getActivity());
			
			// The one-time setup runs only for the first view, so the EventBus is registered once
			// per instance and matches the single unregister in onDestroy.
			if(contentView==null){
				EventBus.getDefault().register(this);
				contentView = inflater.inflate(R.layout.home, null);
				// Leaves 80 pixels of horizontal margin; for a 1080-pixel-wide screen the card is
				// 1000 wide.
				cardWidth = (int)(ScreenUtils.getScreenWidth(getActivity()) - 80);
				// keep the card image aspect ratio
				cardHeight = cardWidth*389/619;
				initTitle(contentView);
				findViewByid(contentView);			
				initData();
				// Auto-login uses only the first stored user; account type "1" logs in by mobile
				// and password, and any other type goes through starCzLogin with an empty image
				// code and cookie.
				if(isAutoLogin()){
					List<UserInfo> userList = UserDao.getAllUsers(getActivity());
					if(userList!=null&&userList.size()>0){
						UserInfo user = userList.get(0);
						if(user.getAccountType().equals("1"))
							startLoginFetch(user.getMobile(),user.getPassword());
						else{
							user.getAirId();
							starCzLogin(user.getAirId(),user.getAirNo(),user.getPassword(),"","");
						}
					}
					
				}
				
			}
			

		} 
		
		
		// A cached view may still be attached to the container from an earlier call, and Android
		// refuses to add a view that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup)contentView.getParent();
		if(parent!=null){
			parent.removeView(contentView);
		}
		return contentView;
	}
	
	//初始化数据
	private void initData(){
		// The adapter is bound to cardList itself, which is why showData mutates that list in
		// place.
		adapter = new CardAdapter(getActivity(), cardList);
		mListView.setAdapter(adapter);
	}
	
	private void initTitle(View view){    
        TextView mTitleCenter = (TextView)view.findViewById(R.id.title_center_text);
        mTitleRight = (ImageView)view.findViewById(R.id.btn_right_img);
        mTitleRight.setBackgroundResource(R.drawable.logo17);
        mTitleCenter.setText(getResources().getString(R.string.app_name));
        mTitleCenter.setVisibility(View.VISIBLE);
        // The title-bar image shares the throttled click handler with the add-card area and leads
        // to the same flow.
        mTitleRight.setOnClickListener(onClick);
    }
    
    
	/**
	 * Looks up the list views and configures pull-to-refresh: a material header with 15dp top and
	 * 10dp bottom padding, a minimum loading time of 500 ms and a 500 ms close animation.
	 */
	private void findViewByid(View view) {
		mPtrFrameLayout = (PtrClassicFrameLayout) view.findViewById(R.id.rotate_header_list_view_frame);
		mAddCard = (RelativeLayout)view.findViewById(R.id.add_card);
		mListView = (ListView)view.findViewById(R.id.listview);
		final MaterialHeader header = new MaterialHeader(getActivity());
		PtrFrameLayout.LayoutParams params = new PtrFrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		header.setLayoutParams(params);
		header.setPadding(0, DensityUtils.dp2px(getActivity(), 15), 0, DensityUtils.dp2px(getActivity(), 10));
		header.setPtrFrameLayout(mPtrFrameLayout);
		// Horizontal drags do not start a refresh.
		mPtrFrameLayout.disableWhenHorizontalMove(true);
		mPtrFrameLayout.setLoadingMinTime(500);
		mPtrFrameLayout.setDurationToCloseHeader(500);
		mPtrFrameLayout.setHeaderView(header);
		// The header is also registered as a UI handler so it animates with the pull progress.
		mPtrFrameLayout.addPtrUIHandler(header);
		mAddCard.setOnClickListener(onClick);
		mPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
            	LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
                // Only logged-in accounts of type "1" have a card list on the server; for other
                // accounts the header is closed at once so it does not stay stuck open.
                if (ac != null		
                		&& ac.isLogin() && ac.getAccountType().equals("1")) {  
                    startFetch(ac.getAid());
                }
                else{
                	mPtrFrameLayout.refreshComplete();
                }
            }
 
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                    View content, View header) {
                // A pull starts a refresh only when the ListView is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,
                        mListView, header);
            }
        });
		mListView.setOnItemClickListener(this);
	}
	/**
	 * Delivered on the main thread through EventBus; the list is always emptied first, so any
	 * state other than 0 leaves the screen showing only the add-card prompt.
	 */
	public void onEventMainThread(UpdateCardList event) {
		List<ProtocolCard> list = new ArrayList<ProtocolCard>();
		showData(list);
		if(event.getState()==0){//登录成功时刷新
			LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
			if (ac != null && ac.isLogin()) {
				// Type "1" accounts reload from the server; other accounts hold one card, built
				// from the login response stored by starCaLogin or starCzLogin.
				if(ac.getAccountType().equals("1")){
					startFetch(ac.getAid());
				}
				else{
					ProtocolLoginCa loginca = ac.getLoginCa();
					List<ProtocolCard> mlist = new ArrayList<ProtocolCard>();
					ProtocolCard cl = new ProtocolCard();
					cl.setAirId(ac.getAirId());
					cl.setAirNo(ac.getAirNo());
					cl.setLastNameEn(loginca.getLastNameEn());
					cl.setFirstNameEn(loginca.getFirstNameEn());
					cl.setLastName(loginca.getLastName());
					cl.setFirstName(loginca.getFirstName());
					// The card level from the login response picks the card artwork in getView and
					// is used by the adapter.
					cl.setCardLevelId(loginca.getCardLevel());
					cl.setMile(loginca.getCurrentUseabledMileage());
					mlist.add(cl);
					showData(mlist);
				}
				
				
			}
		}
    }
	/**
	 * Refills the adapter's list in place and switches between the add-card prompt (empty list)
	 * and the title-bar button (one or more cards).
	 */
	private void showData(List<ProtocolCard> list) {
		cardList.clear();
		cardList.addAll(list);
		if(cardList.size()>0){
			mAddCard.setVisibility(View.GONE);
			mTitleRight.setVisibility(View.VISIBLE);
		}
		else{
			mAddCard.setVisibility(View.VISIBLE);
			mTitleRight.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Reacts to a version-check result already stored in LCGJApplication; type "2" shows the
	 * dialog only when the server version string differs from the installed version name (server
	 * "2.1" against installed "2.0" shows it, equal strings do not), types "1" and "3" always show
	 * it, and any other type shows nothing.
	 */
	public void onEventMainThread(VersionUpgrade vu) {
		LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
        if (ac != null && ac.getVersionResult() != null) {
        	ProtocolVersion.VersionResult v = ac.getVersionResult();
        	String type = ac.getVersionResult().getType();
        	if(type!=null){
        		if(type.equals("2")){//不强制用户升级
        			if(!v.getVersion().equals(NetworkUtils.getVersionName(getActivity()))){
        				VersionCheckDialog version = new VersionCheckDialog(getActivity(),ac.getVersionResult());
        				version.show();
        			}
        		}
        		else if(type.equals("1")||type.equals("3")){
        			VersionCheckDialog version = new VersionCheckDialog(getActivity(),ac.getVersionResult());
    				version.show();
        		}
        		
        	}
        	
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}
	
	@Override
	public void onDestroy() {
		// Balances the one registration made when the view was first created.
		EventBus.getDefault().unregister(this);
		if(mQueue!=null){
			// Stopping the queue halts dispatching of pending login and card requests; the field
			// is cleared so a later onCreateView builds a new queue.
			mQueue.stop();
			mQueue = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Logged-out users are sent to the login screen; logged-in type "1" users go to
	 * AddAirCardActivity; other logged-in users go there only when no card is shown, and otherwise
	 * get a dialog offering to bind a phone or switch cards.
	 */
	ClickThrottleListener onClick = new ClickThrottleListener(){
		@Override
		public void onThrottledClick(View v) {
			switch(v.getId()){
			case R.id.add_card:
			case R.id.btn_right_img:
				LCGJApplication ac = (LCGJApplication) getActivity().getApplication();			
				if(ac!=null&&ac.isLogin()){
					if(ac.getAccountType().equals("1"))
						showActivity(getActivity(),AddAirCardActivity.class);
					else{
						if(cardList.size()>0){//是航信账户且有绑定会员卡号
							showConfirmDialog();
						}
						else{
							showActivity(getActivity(),AddAirCardActivity.class);
						}
							
					}
				}
				else{
					showActivity(getActivity(),LoginActivity.class);			
					getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
				break;
			}

		}		
	};
	
	/**
	 * Button position 1 opens the login screen; any other position opens the phone-binding screen,
	 * both with the same slide-in transition.
	 */
	private void showConfirmDialog(){
		Resources r = getResources();
		ConfirmDialog cd = new ConfirmDialog(getActivity(),r.getString(R.string.warm_prompt),r.getString(R.string.binding_phone_prompt),r.getString(R.string.switch_new_card),r.getString(R.string.immediately_binding));
		cd.setClickListener(new ConfirmDialog.ButtonClickListener() {
			
			@Override
			public void onButtonClick(int position) {
				if(position==1){
					showActivity(getActivity(),LoginActivity.class);			
					getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
				else {
					showActivity(getActivity(),BindingMobileActivity.class);			
					getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
				
			}
		});
		cd.show();
	}
	
	/**
	 * Fetches the card list for the account id; both callbacks close the loading indicator and the
	 * refresh header, so neither stays open after success or failure.
	 */
	private void startFetch(final String aid) {	
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("aid", aid);
		httpCardList = new HttpRequest<ProtocolAviationCardNumber>(getActivity(),"https://service.example/accountAirCompany/002.lcgj", params, ProtocolAviationCardNumber.class,
				new Response.Listener<ProtocolAviationCardNumber>() {
					@Override
					public void onResponse(ProtocolAviationCardNumber response) {
						dismissLoading();
						mPtrFrameLayout.refreshComplete();
						if (response != null) {
							// The server message is shown for every response, but only result code
							// "1" replaces the displayed cards.
							LCGJToast.makeText(getActivity(), response.getResultMsg());
							if(response.getResultCode().equals("1")){
								showData(response.getList());
							}
							
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						mPtrFrameLayout.refreshComplete();
						// The error helper returns one of a few keys, each mapped to a string
						// resource; the keys differ, so at most one toast appears, and an unknown
						// key shows nothing.
						String errormsg = VolleyErrorHelper.getMessage(error,getActivity());
                        if(errormsg.equals("generic_error"))
                            LCGJToast.makeText(getActivity(),R.string.network_error);
                        if(errormsg.equals("no_internet"))
                            LCGJToast.makeText(getActivity(),R.string.unnetwork_connection);
                        if(errormsg.equals("generic_server_down"))
                            LCGJToast.makeText(getActivity(),R.string.network_slow);
						
					}
				});
		mQueue.add(httpCardList);
	}
	
	
	
	/**
	 * Logs in with mobile and password; on success the application session is rebuilt from the
	 * response and stored for auto-login.
	 */
	private void startLoginFetch(final String username,final String password) {	
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("mobile", username);
		params.put("password", password);
		httpLogin = new HttpRequest<ProtocolLogin>(getActivity(), "https://service.example/account/001.lcgj", params, ProtocolLogin.class,
				new Response.Listener<ProtocolLogin>() {
					@Override
					public void onResponse(ProtocolLogin response) {
						dismissLoading();
						if (response != null) {
							LCGJToast.makeText(getActivity(), response.getResultMsg());
							if(response.getResultCode().equals("1")){
								LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
								if (ac != null) {
									// The session is reset before filling it so fields from a
									// previous account of another type do not carry over.
									ac.resetUser();
									ac.setAccountType("1");
									ac.setMobile(username); 
									ac.setPassword(password);
									ac.setNickName(response.getNickName());
									ac.setHeadIcon(response.getHeadIcon());
									ac.setAid(response.getAid());
									ac.setSex(response.getSex());
									ac.setEmail(response.getEmail());
									ac.setRcode(response.getRcode());
									ac.setStatus(response.isStatus());
									
									ac.setLogin(true);
									// The status flag from the response decides whether the home
									// activity shows or hides its notice.
									if(response.isStatus())
										ActivityTracker.getInstance().getHomeActivity().showNotice();
									else
										ActivityTracker.getInstance().getHomeActivity().hideNotice();
									UserDao.saveUser(getActivity(),ac);
									setAutoLogin(true);
									// Must come after setLogin(true) and setAccountType("1"):
									// autoRefresh triggers onRefreshBegin, which fetches cards
									// only for a logged-in type "1" account.
									mPtrFrameLayout.autoRefresh();									
								}
							}					
						} 
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						String errormsg = VolleyErrorHelper.getMessage(error,getActivity());
                        if(errormsg.equals("generic_error"))
                            LCGJToast.makeText(getActivity(),R.string.network_error);
                        if(errormsg.equals("no_internet"))
                            LCGJToast.makeText(getActivity(),R.string.unnetwork_connection);
                        if(errormsg.equals("generic_server_down"))
                            LCGJToast.makeText(getActivity(),R.string.network_slow);
						
					}
				});
		mQueue.add(httpLogin);
	}
	
	/**
	 * Logs in with airline credentials and stores the response as a type "2" session, then posts
	 * UpdateCardList(0) so the list is rebuilt from that response.
	 */
	private void starCaLogin(final String airId,final String airNo,final String airPwd){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("airPwd", airPwd);
		httpCaLogin = new HttpRequest<ProtocolLoginCa>(getActivity(), "https://service.example/zyh/002.lcgj", params, ProtocolLoginCa.class,
				new Response.Listener<ProtocolLoginCa>() {
					@Override
					public void onResponse(ProtocolLoginCa response) {
						dismissLoading();
						if (response != null) {
							LCGJToast.makeText(getActivity(), response.getResultMsg());
							if(response.getResultCode().equals("1")){
								LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
								if (ac != null) {
									ac.setAccountType("2");
									ac.setAirId(airId);
									ac.setAirNo(airNo);
									ac.setPassword(airPwd);
									// The login response is stored before the event is posted
									// because the event handler reads it back with getLoginCa.
									ac.setLoginCa(response);
									ac.setLogin(true);
									setAutoLogin(true);
									UserDao.saveUser(getActivity(),ac);
									EventBus.getDefault().post(new UpdateCardList(0));
								}
							}					
						} 
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						String errormsg = VolleyErrorHelper.getMessage(error,getActivity());
                        if(errormsg.equals("generic_error"))
                            LCGJToast.makeText(getActivity(),R.string.network_error);
                        if(errormsg.equals("no_internet"))
                            LCGJToast.makeText(getActivity(),R.string.unnetwork_connection);
                        if(errormsg.equals("generic_server_down"))
                            LCGJToast.makeText(getActivity(),R.string.network_slow);
						
					}
				});
		mQueue.add(httpCaLogin);
	}
	
	/**
	 * Airline login that may need an image verification code; the first call passes empty imgcode
	 * and cookie values.
	 */
	private void starCzLogin(final String airId,final String airNo,final String airPwd,final String imgcode,final String cookie){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("airPwd", airPwd);
		params.put("imgcode", imgcode);
		params.put("cookie", cookie);
		httpCzLogin = new HttpRequest<ProtocolLoginCa>(getActivity(), "https://service.example/accountAirCompany/003.lcgj", params, ProtocolLoginCa.class,
				new Response.Listener<ProtocolLoginCa>() {
					@Override
					public void onResponse(ProtocolLoginCa response) {
						dismissLoading();
						if (response != null) {
							LCGJToast.makeText(getActivity(), response.getResultMsg());
							if(response.getResultCode().equals("1")){
								// A non-empty result image means the server wants a code; the
								// dialog gets the image and the server cookie, and its submit
								// calls this method again with the typed code and cookie,
								// repeating until a response arrives without an image.
								if(!StringUtils.isEmpty(response.getResultImg())){
									Bundle bundle = new Bundle();
									bundle.putString("airId", airId);
									bundle.putString("airNo", airNo);
									bundle.putString("vcode", response.getResultImg());
									bundle.putString("resultCookie", response.getResultCookie());
									VerificationCodeDialog vcd = new VerificationCodeDialog(getActivity(),bundle);
									vcd.setOnVerificationCodeListener(new VerificationCodeDialog.OnVerificationCodeListener() {
										
										@Override
										public void onClick(String verificationCode,String cookie) {
											// The loading indicator is shown before the retry
											// because the response callback always dismisses it.
											showLoading();
											starCzLogin(airId,airNo,airPwd,verificationCode,cookie);
										}
									});
									vcd.show();
								}
								else{
									// No image means the login is complete; the session is stored
									// as type "2", including the card id, and UpdateCardList(0)
									// rebuilds the list.
									LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
									if (ac != null) {
										ac.setAccountType("2");
										ac.setAirId(airId);
										ac.setAirNo(airNo);
										ac.setCardId(response.getCardId());
										ac.setPassword(airPwd);
										ac.setLoginCa(response);					
										ac.setLogin(true);
										UserDao.saveUser(getActivity(),ac);
										EventBus.getDefault().post(new UpdateCardList(0));
									}
								}
								
							}
							else if(response.getResultCode().equals("3")){
								showActivity(getActivity(),LoginActivity.class);			
								getActivity().overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
							}
						} 
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissLoading();
						String errormsg = VolleyErrorHelper.getMessage(error,getActivity());
                        if(errormsg.equals("generic_error"))
                            LCGJToast.makeText(getActivity(),R.string.network_error);
                        if(errormsg.equals("no_internet"))
                            LCGJToast.makeText(getActivity(),R.string.unnetwork_connection);
                        if(errormsg.equals("generic_server_down"))
                            LCGJToast.makeText(getActivity(),R.string.network_slow);
						
					}
				});
		mQueue.add(httpCzLogin);
	}
	
	/**
	 * Builds one card view sized to cardWidth by cardHeight; the artwork defaults to card_ca1 and
	 * is replaced according to airId and card level.
	 */
	private View getView(ProtocolCard card){
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View view = inflater.inflate(R.layout.crad_layout, null);
		ImageView mCardImage = (ImageView)view.findViewById(R.id.card_image);
		TextView mCardNum = (TextView)view.findViewById(R.id.card_cardNum);	
		MyTextView  mCardName = (MyTextView)view.findViewById(R.id.card_Name);

		RelativeLayout.LayoutParams params = 
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		
		String airId = card.getAirId();
		int cardLevelId = card.getCardLevelId();
		mCardImage.setBackgroundResource(R.drawable.card_ca1);
		// Levels 13 down to 8 pick card_ca0 to card_ca5; any other level keeps the default.
		if(airId.equals("3")){//国航
			if(cardLevelId==13){
				mCardImage.setBackgroundResource(R.drawable.card_ca0);
			}
			else if(cardLevelId==12){
				mCardImage.setBackgroundResource(R.drawable.card_ca1);
			}
			else if(cardLevelId==11){
				mCardImage.setBackgroundResource(R.drawable.card_ca2);
			}
			else if(cardLevelId==10){
				mCardImage.setBackgroundResource(R.drawable.card_ca3);
			}
			else if(cardLevelId==9){
				mCardImage.setBackgroundResource(R.drawable.card_ca4);
			}			
			else if(cardLevelId==8){
				mCardImage.setBackgroundResource(R.drawable.card_ca5);
			}
		}
		else if(airId.equals("1")){//南航
			if(cardLevelId==3){
				mCardImage.setBackgroundResource(R.drawable.card_cz1);
			}
			else if(cardLevelId==2){
				mCardImage.setBackgroundResource(R.drawable.card_cz2);
			}
			else if(cardLevelId==1){
				mCardImage.setBackgroundResource(R.drawable.card_cz3);
			}
			
		}
		else if(airId.equals("2")){//东航
			if(cardLevelId==6){
				mCardImage.setBackgroundResource(R.drawable.card_mu1);
			}
			else if(cardLevelId==5){
				mCardImage.setBackgroundResource(R.drawable.card_mu2);
			}
			else if(cardLevelId==4){
				mCardImage.setBackgroundResource(R.drawable.card_mu3);
			}
		}
		// The English last name is followed by three spaces and then the first name, so "DOE" and
		// "JANE" give "DOE   JANE"; with only a first name there are no leading spaces.
		String name="";
		if(!StringUtils.isEmpty(card.getLastNameEn())){
			name=card.getLastNameEn().trim()+"   ";
		}
		if(!StringUtils.isEmpty(card.getFirstNameEn())){
			name=name+card.getFirstNameEn().trim();
		}
		
		
		mCardNum.setText(card.getAirNo());
		mCardName.setText(name);
		params.width = cardWidth;
		params.height = cardHeight;
		view.setLayoutParams(params);
		return view;
	}

	/**
	 * Opens the detail screen for the tapped card's airId, but only when the matching on/off
	 * switch from the application reports status 1; any other status shows a system-error dialog
	 * instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			Bundle bundle = new Bundle();
			// The row position indexes cardList directly, the same list the adapter shows.
			ProtocolCard card = cardList.get(position);
			bundle.putSerializable("card", card);
			if(card!=null){
				LCGJApplication ac = (LCGJApplication) getActivity().getApplication();
				// If the switch data is missing, the null dereference is caught below and the tap
				// does nothing except print the stack trace.
				ProtocolAirOnOff onOff = ac.getOnOff();
				ProtocolAirOnOff.AirState as = onOff.getAirCardDetail();
				// Each airId opens its own activity with the serialized card under the key "card";
				// an airId other than "1", "2" or "3" does nothing.
				if(card.getAirId().equals("3")){
					if(as.getAirCA().getStatus()==1)
						showActivity(getActivity(),CACardActivity.class,bundle);
					else{
						SystemErrorDialog sed = new SystemErrorDialog(getActivity());
						sed.show();
					}
						
				}
				else if(card.getAirId().equals("2")){
					if(as.getAirMU().getStatus()==1)
						showActivity(getActivity(),MUCardActivity.class,bundle);
					else{
						SystemErrorDialog sed = new SystemErrorDialog(getActivity());
						sed.show();
					}
						
				}
				else if(card.getAirId().equals("1")){
					if(as.getAirCZ().getStatus()==1)
						showActivity(getActivity(),CZCardActivity.class,bundle);
					else{
						SystemErrorDialog sed = new SystemErrorDialog(getActivity());
						sed.show();
					}
						
				}
				
				
				
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		
	}
	
	
}
