/*
 * Runs the home screen of a member app: it restores the saved user into the shared LoginState
 * session, then either shows the tiles at once, reloads profile data, or logs in again depending
 * on how it was launched. The re-login is a chain of asynchronous steps: login request, then token
 * and profile request, then mileage request. Each step's Handler turns the network outcome into a
 * string code and passes it to a handle method, which either starts the next request or sends the
 * user back to the login screen. Profile and mileage results are cached on the application object,
 * and refreshUserInfo draws the header from that cache. Once login completes,
 * checkVersionAndNotice decides the order of the update dialog, the change-password prompt and the
 * birthday card. A remote switch plus a delayed message decide whether the game tile appears.
 */
package com.ralrolio.lcgj.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.user.PasswordEncoder;
import com.ralrolio.lcgj.user.SavedUser;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.utils.DateUtils;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.PhoneMasker;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.util.StatisticsHelper;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.utils.NetworkUtils;
import com.ralrolio.lcgj.net.bean.CurrentMileage;
import com.ralrolio.lcgj.net.bean.CurrentMileage.CurrentMileageResult;
import com.ralrolio.lcgj.net.bean.LoginBean;
import com.ralrolio.lcgj.net.bean.LoginBean.LoginResult;
import com.ralrolio.lcgj.net.bean.QueryCard;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.net.bean.UserinfoBean.UserinfoResult;
import com.ralrolio.lcgj.net.bean.VersionCheck.VersionResult;
import com.ralrolio.lcgj.service.PushDemoReceiver;
import com.ralrolio.lcgj.ui.UI_tools.BirthdayCardDialog;
import com.ralrolio.lcgj.ui.UI_tools.ConfirmDialog;
import com.ralrolio.lcgj.ui.UI_tools.ExpressDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.UI_tools.PhotoDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.UI_tools.VersionUpdateDialog;
import com.ralrolio.lcgj.ui.activityZone.ActivityDetails;
import com.ralrolio.lcgj.ui.activityZone.ActivityHome;
import com.ralrolio.lcgj.ui.activityZone.BrowserActivity;
import com.ralrolio.lcgj.ui.activityZone.GameActivity;
import com.ralrolio.lcgj.ui.activityZone.ReservationActivity;
import com.ralrolio.lcgj.ui.brandDetail.BrandDetailActivity;
import com.ralrolio.lcgj.ui.gesture.LockSetting;
import com.ralrolio.lcgj.ui.gesture.UnlockGesturePasswordActivity;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.ralrolio.lcgj.ui.login.LoginMain;
import com.ralrolio.lcgj.ui.mileagefill.FillListActivity;
import com.ralrolio.lcgj.ui.modifypassword.InitialPassword;
import com.ralrolio.lcgj.ui.more.MoreActivity;
import com.ralrolio.lcgj.ui.nonAir.homePage.NonAirHomePage;
import com.ralrolio.lcgj.ui.pickview.data.RegionLookup;
import com.ralrolio.lcgj.ui.register.Register;
import com.ralrolio.lcgj.ui.rights.MyRightsActivity;
import com.ralrolio.lcgj.ui.security.SecurityVerificationActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 主页
 */
public class HomePage extends BaseActivity implements View.OnTouchListener{
	/** 当前里程数 */
	private static CurrentMileage currentMileage;
	/** 个人信息 */
	private static UserinfoBean userInfo;
	
	/**
	 * Static, so it is shared by every instance and outlives the activity; requestLoginStatus
	 * sends the member number when this is 2 and the phone number otherwise. onActivityResult
	 * forces it to 1, and onLoginSucceeded copies it into the session.
	 */
	private static int loginType = 2;//1.卡号登录2.手机号登录
	/** 卡片点击按钮 */
	private Button cardButton;
	/** 我的权益点击按钮 */
	private Button userCenterButton;
	/** 拍摄发票点击按钮 */
	private Button photoButton;
	/** 活动专区点击按钮 */
	private Button activityZoneButton;
	/** 尚客服务点击按钮 */
	private Button assigneeButton;
	/** 立即预订点击按钮 */
	private Button reservationButton;
	
	/** 新提示logo红点 */
	private ImageView newLogoImage;
	/** 尚客新提示logo红点 */
	private ImageView shopNewLogoImage;
	/** 游戏提示红点 */
	private ImageView gameRoundImage;
	/** 会员等级图标 */
	private ImageView levelImage;
	/** 加载对话框 */
	private LoadingDialog loadingDialog;
	/** 用户状态 */
	private LoginState userSession;
	/** 登录bean */
	private LoginBean loginBean;
	/** 查询卡号bean */
	private QueryCard queryCard;
	/** 会员卡号 */
	private String memberNumber;
	/** 手机号 */
	private String phone;
	/** 登录token */
	private String loginToken;
	/** Crm码 */
	private String crmMemberId;
	/** 默认属性存储 */
	private SharedPreferences defaultPrefs;
  	/** 是否已经登出? */
  	private  boolean loggedOut;
  	/** 版本检查结果 */
  	private VersionResult vResult;
	Display display;
	/** 启动本页面的意图 */
	private Intent launchIntent;
	/** 当前里程 */
	private CurrentMileageResult mileageResult;
	/** 个人资料信息 */
	private UserinfoResult userInfoResult;

	/** 主页里程账单布局 */
	private LinearLayout mileageBillLayout;
	/** 卡片布局 */
	private LinearLayout cardLayout;
	/** 拍摄发票布局 */
	private LinearLayout photoLayout;
	/** 更多布局 */
	private LinearLayout moreLayout;
	/** 立即预订布局 */
	private LinearLayout reservationLayout;
	/** 账户布局 */
	private LinearLayout accountLayout;
	
	/** 我的权益布局 */
	private RelativeLayout userCenterLayout;
	/** 活动专区布局 */
	private RelativeLayout activityZoneLayout;
	/** 尚客服务布局 */
	private RelativeLayout assigneeLayout;
	/** 游戏布局 */
	private RelativeLayout gameLayout;

	/** 里程数 */
	private TextView mileageView;
	/** 用户姓名 */
	private TextView userNameView;
	/** 会员卡号 */
	private TextView cardNumberView;
	
	/** 用户从其他界面返回是是否刷新 */
	private boolean needsRefresh = false;
	/** 请求类 */
	private ApiService apiClient = null;
	/** 是否安全验证 */
	private boolean verified = true;
	/**
	 * Issues the login, token/profile, switch and mileage requests; each result comes back as a
	 * Message to whichever Handler is passed in.
	 */
	private CardQueryService loginNetTools = null;

	/** 是否显示 "请修改密码" 的提醒框 */
	private boolean showNoticeDialog = false;
	/**
	 * Set true only by gameShowHandler and reset to false by showHomeLayouts, so gameSwitchHandler
	 * cannot reveal the game tile before the delayed show message has run.
	 */
	private boolean gameReady = false;

	/**
	 * Non-null only when the launch intent carried the push extra; it makes handleMileageResult
	 * route on to the screen named by the push follow-up extras after login.
	 */
	private String pushType = null;
	
	/** 显示开关处理器 */
  	private Handler gameSwitchHandler = new Handler(){
  		// A missing value or "0" hides the tile. Any other value shows it only once gameReady is
  		// true and only if it is not already visible, so the drop-in animation does not replay on
  		// every resume.
  		public void handleMessage(Message msg) {
  			String recommendOnOff = AppConfig.switches.get("360game_android");
  			if(recommendOnOff == null || recommendOnOff.equals("0")){
  				gameLayout.setVisibility(View.GONE);
  			} else {
  				if(gameReady){
  					if(gameLayout.getVisibility() != View.VISIBLE) {
	  					gameLayout.setVisibility(View.VISIBLE);
	  					gameLayout.setAnimation(AnimationUtils.loadAnimation(HomePage.this,
	  							R.anim.top_in));
  					}
  				}
  			}
  		};
  	};
  	/**
  	 * Posted 300 ms after showHomeLayouts, so the game tile enters after the other tiles have
  	 * started their animations.
  	 */
  	private Handler gameShowHandler = new Handler(){
  		// Unlike gameSwitchHandler, this sets visibility and restarts the animation without
  		// checking the current state.
  		public void handleMessage(Message msg) {
  			// Marks the delay as over first, so a switch response arriving later may reveal the
  			// tile.
  			gameReady = true;
  			String recommendOnOff = AppConfig.switches.get("360game_android");
  			if(recommendOnOff == null || recommendOnOff.equals("0")){
  				gameLayout.setVisibility(View.GONE);
  			} else {
				gameLayout.setVisibility(View.VISIBLE);
				gameLayout.setAnimation(AnimationUtils.loadAnimation(HomePage.this,
						R.anim.top_in));
  			}
  		};
  	};
	/** 点击事件监听器 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		// Called by ClickThrottleListener in place of onClick.
		@Override
		public void onThrottledClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.homepage_layout_card:// 卡片
			case R.id.homepage_card:
				MobclickAgent.onEvent(HomePage.this, "dj007");
				// Gesture patterns are stored per card in the "gesture" preferences, keyed by card
				// number.
				SharedPreferences settings = getSharedPreferences("gesture", 0);
				// userInfoResult is filled only by refreshUserInfo from the application cache;
				// without it there is no card number to key the lookup.
				if(userInfoResult == null)
				{
					ToastUtil.showToast(HomePage.this, "数据有误,请退出重新登录");
					break;
				}
				// Publishes the card number through a static field, so the gesture screens read
				// the same key that is checked below.
				LockSetting.cardPasswordKey =userInfoResult.getCardNum();
				String patternString = settings.getString(LockSetting.cardPasswordKey, null);
				// A stored pattern leads to the unlock screen; no pattern leads to the setup
				// screen. Both use the same slide-in transition.
				if (patternString != null) {
					startActivityWithIntent(intent, UnlockGesturePasswordActivity.class);
					overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				} else {
					startActivityWithIntent(intent, LockSetting.class);
					overridePendingTransition(R.anim.in_to_top, R.anim.to_static);
				}
				break;
			case R.id.gameLayout:// 游戏
				intent.putExtra("url", "http://u.360.cn/lite/portal.php?flag=nohead&s=qch_np_lm_91085");
				startActivityWithIntent(intent, GameActivity.class);
				// Records the time of this visit and hides the red dot right away;
				// updateGameRedDot compares against this time on the next creation.
				markGameViewed();
				break;
			case R.id.homePage_rl:// 我的权益
			case R.id.homepage_userCenter:
				// Two analytics calls are made for this tile: one through StatisticsHelper and one
				// through the analytics agent.
				StatisticsHelper.onEvent(HomePage.this, "QY-index", StatisticsHelper.CLICK_TYPE);
				startActivityWithIntent(intent, MyRightsActivity.class);
				MobclickAgent.onEvent(HomePage.this, "sy002");
				break;
			case R.id.homepage_mileageBill:// 里程账单
				MobclickAgent.onEvent(HomePage.this, "dj004");
				startActivityWithIntent(intent, PersonCenteredActivity.class);
				break;
			case R.id.homepage_layout_photo:// 拍发票
			case R.id.homepage_photo:
				MobclickAgent.onEvent(HomePage.this, "dj010");
				PhotoDialog fill = new PhotoDialog(HomePage.this);
				fill.show();
				break;
			case R.id.homepage_layout_activity_zone:// 活动专区
			case R.id.homepage_activity_zone:
					intent.setClass(HomePage.this, ActivityHome.class);

				// Stores the activity version that the tile now shows; updateNewLogoBadges hides
				// the red dot while the stored value equals LoginState.activityVersion.
				SharedPreferences settings_newlogo = getSharedPreferences(
						"newlogo", Context.MODE_PRIVATE);
				settings_newlogo.edit().putString("newlogo",
						LoginState.activityVersion).commit();
				MobclickAgent.onEvent(HomePage.this, "dj032");
				startActivityWithIntent(intent, ActivityHome.class);
				break;
			case R.id.homepage_layout_assignee:// 尚客服务
			case R.id.homepage_assignee:

				// Same last-seen bookkeeping as the activity tile, for the shop version and its
				// own preference file.
				SharedPreferences shopNewLogo = getSharedPreferences(
						"shopNewLogo",
						Context.MODE_PRIVATE);
				shopNewLogo.edit().putString("shopNewLogo",LoginState.shopVersion).commit();
				MobclickAgent.onEvent(HomePage.this, "sy001");
				startActivityWithIntent(intent, NonAirHomePage.class);
				break;
			case R.id.homepage_account:// 账户
				StatisticsHelper.onEvent(HomePage.this, "ZHJ-index", StatisticsHelper.CLICK_TYPE);
				// The page opened in the browser screen is built from the session card number, so
				// userSession must be populated before this tile is usable.
				intent.putExtra(
						"url","http://client.app.example/citic/vailMenberNumber.cas?memberNumber=" + userSession.cardNumber);
				intent.putExtra("title", "");
				intent.putExtra("shareIcon", false);
				startActivityWithIntent(intent, BrowserActivity.class);
				MobclickAgent.onEvent(HomePage.this, "dj101");
				break;
			case R.id.homepage_layout_reservation:// 立即预订
			case R.id.homepage_reservation:
				StatisticsHelper.onEvent(HomePage.this, "YD-index", StatisticsHelper.CLICK_TYPE);
				startActivityWithIntent(intent, ReservationActivity.class);
				break;
			case R.id.homepage_layout_more:// 更多
				StatisticsHelper.onEvent(HomePage.this, "GD-index", StatisticsHelper.CLICK_TYPE);
				startActivityWithIntent(intent, MoreActivity.class);
				MobclickAgent.onEvent(HomePage.this, "dj100");
				break;
			}
		}
	};

	/**
	 * Order matters here: the layout must be inflated before bindViews, and bindViews must run
	 * before any routing below touches views or starts requests whose handlers update them.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);

		WindowManager windowManager = getWindowManager();
		// 获取屏幕尺寸
		display = windowManager.getDefaultDisplay();
		// 获取版本信息
		vResult = ((ZYHApplication) getApplication()).getVersion();

		// 获取实例
		apiClient = new ApiService();
		loginNetTools = new CardQueryService();

		// 提取控件
		bindViews();

		// 读取默认属性
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// A missing "logout" flag counts as true, so on first use checkLoginState will try an
		// automatic login whenever a password is saved.
		final SharedPreferences userPrefs = getSharedPreferences("register", Context.MODE_PRIVATE);
		loggedOut = userPrefs.getBoolean("logout", true);
		// The first saved user record is copied field by field into the LoginState singleton,
		// which the later login steps read and update.
		List<SavedUser> list = PasswordEncoder.loadUsers();
		SavedUser user = list.get(0);
		userSession = LoginState.getInstance();
		userSession.cardNumber = user.getCardNumber();
		userSession.isDefaultPassword = user.getIsDefaultPassword();
		userSession.password = user.getPassword();
		userSession.date = user.getDate();
		// The stored login type must be a numeric string; Integer.valueOf throws
		// NumberFormatException otherwise.
		userSession.loginType = Integer.valueOf(user.getLoginType());
		userSession.crmMemberId = user.getCrmMemberId();
		userSession.phone = user.getPhone();
		userSession.userId=user.getId();
		
		// The launch intent is kept in a field because handleMileageResult reuses it, including
		// its push extras, to open a follow-up screen.
		launchIntent = getIntent();// 启动本页面的意图
		String request = launchIntent.getStringExtra("HomePage");
		pushType = launchIntent.getStringExtra("geTui");
		showNoticeDialog = launchIntent.getBooleanExtra("isShowNoticeDialog", false);
		// The "HomePage" extra selects one of four paths: "login" shows the tiles with no network
		// call, "geTui" forces a re-login, "PersonInfoActivity" reloads profile and mileage, and
		// anything else (or a missing extra) falls back to checkLoginState.
		if (request != null) {
			if (request.equals("login")) {
				showHomeLayouts();
				// 是否更新
				if (vResult!=null&&vResult.getType() != null) {
					if(userSession.isDefaultPassword == 1){
						showNoticeDialog = true;
					}
					checkVersionAndNotice();
				} else {
					if(userSession.isDefaultPassword == 1){
						showNoticeDialog = true;
						showPasswordChangeDialog();
					} else {
						showBirthdayCard(false);
					}
				}
			} else if (request.equals("geTui")) {
				// Overrides the stored flag so a saved password always triggers an automatic login
				// on this path.
				loggedOut = true;
				checkLoginState();
			} else if ("PersonInfoActivity".equals(request)) {
				// Blanks the extra on this intent object, so any later read of it no longer
				// matches this branch.
				launchIntent.putExtra("HomePage", "");
				memberNumber = userSession.cardNumber;
				crmMemberId = userSession.crmMemberId;
				// The dialog is created in invisible mode. handleUserInfoRetry dismisses it and,
				// unlike the login chain, does not leave the page on a failed profile request.
				showLoadingDialog(true);
				loginNetTools.requestToken(HomePage.this,userInfoRetryHandler, memberNumber, crmMemberId,LoginState.token);
			} else {
				checkLoginState();
			}
		} else {
			checkLoginState();
		}
		// Decides the red dot on the game tile from the last stored visit time.
		updateGameRedDot();
	}

	/** 登陆请求 */
	Handler loginHandler = new Handler() {
		// Result codes follow one pattern in every handler here: what 1 with a body passes the
		// server's type code on, a null body or what -1 becomes "102", and what -2 becomes "-2".
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				// Kept in a field because handleLoginResult and onLoginSucceeded both read the
				// first LoginResult from it.
				loginBean = (LoginBean) msg.obj;
				if(loginBean != null) {
					handleLoginResult(loginBean.getType());
				} else {
					handleLoginResult("102");
				}
				break;
			case -1:
				handleLoginResult("102");
				break;
			case -2:
				handleLoginResult("-2");
				break;
			}
		}
	};

	/** 里程请求 */
	Handler mileageHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				currentMileage = (CurrentMileage) msg.obj;
				if (currentMileage != null) {
					String type = currentMileage.getType();
					if (type != null && !"".equals(type) && type.equals("60020")) {
						List<CurrentMileageResult> mileageList = currentMileage
							.getResult();
						// An empty result list also leaves the cached value and the display
						// unchanged.
						if (mileageList.size() > 0) {
							mileageResult = mileageList.get(0);
							((ZYHApplication) getApplication())
									.setCurrentMileage(mileageResult);
							showMileage(mileageResult);
						}
					}
				}
				break;
			}
		}
	};

	/** 登录后的里程请求 */
	Handler mileageRetryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				currentMileage = (CurrentMileage) msg.obj;
				if (currentMileage != null) {
					handleMileageResult(currentMileage.getType());
				} else {
					handleMileageResult("102");
				}
				break;
			case -1:
				handleMileageResult("102");
				break;
			case -2:
				handleMileageResult("-2");
				break;
			}
		}
	};

	/** 查询卡号请求 */
	Handler queryCardHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				queryCard=(QueryCard)msg.obj;
				if(queryCard!=null) {
					handleQueryCardResult(queryCard.getType());
				} else {
					handleQueryCardResult("102");
				}
				break;
			case -1:
				handleQueryCardResult("102");
				break;
			case -2:
				handleQueryCardResult("-2");
				break;
			}
		};
	};

	/** 个人资料信息请求 */
	Handler userInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				userInfo = (UserinfoBean) msg.obj;
				if (userInfo != null) {
					handleUserInfoResult(userInfo.getType());
				} else {
					handleUserInfoResult("102");
				}
				break;
			case -1:
				handleUserInfoResult("102");
				break;
			case -2:
				handleUserInfoResult("-2");
				break;
			}
		}
	};

	/** 个人资料信息重新读取请求 */
	Handler userInfoRetryHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				userInfo = (UserinfoBean) msg.obj;
				if (userInfo != null) {
					handleUserInfoRetry(userInfo.getType());
				} else {
					handleUserInfoRetry("102");
				}
				break;
			case -1:
				handleUserInfoRetry("102");
				break;
			case -2:
				handleUserInfoRetry("-2");
				break;
			}
		}
	};
	/**
	 * 用户登录成功 保存登录结果并刷新主页
	 */
	private void onLoginSucceeded(LoginBean loginBean) {
		List<UserinfoResult> userinfo=userInfo.getResult();
		if(userinfo.size()>0) {
			UserinfoResult userinfoResult=userinfo.get(0);
			
			// Nationality and country codes are both resolved through the country map; the state
			// code uses the state map. A code not in a map gives a null name.
			String nationality = (String) RegionLookup.getCountryMap(this).get(userinfoResult.getNationality());
			userinfoResult.setNationalityName(nationality);

			String stateName = (String) RegionLookup.getStateMap(this).get(userinfoResult.getState());
			userinfoResult.setStateName(stateName);

			String countryName = (String) RegionLookup.getCountryMap(this).get(userinfoResult.getCountry());
			userinfoResult.setCountryName(countryName);
			
			((ZYHApplication) getApplication()).setUserInfo(userinfoResult);
		}
		if(loginBean != null) {
			List<LoginResult> list = loginBean.getResult();
			if (list.size() > 0) {
				LoginResult lr = list.get(0);
				LoginState.activityVersion = lr.getActivityVersion();// 活动版本
				LoginState.shopVersion = lr.getShopVersion();// 商店版本
				userSession.cardNumber = lr.getMemberNumber();
			    LoginState.messagePushVersion = lr.getMessagePushVersion();// 消息推送版本号
				LoginState.submitPersionVersion = lr.getSubmitPersionVersion();// 提交资料版本号
				LoginState.appDownloadUrl = lr.getAppDownloadUrl();// app下载地址
				// Stores the static login type; after a security verification this is 1, because
				// onActivityResult sets it.
				userSession.loginType = loginType;
				userSession.isDefaultPassword = lr.getIsDefaultPassword();// 是否默认密码
				userSession.date = lr.getDate();// 线上时间
				LoginState.token = lr.getToken();// 线上token

				userSession.phone =phone;
				// loginToken came from the saved session password in checkLoginState, so the
				// stored credential is written back unchanged.
				userSession.password = loginToken;
				userSession.crmMemberId = lr.getCRMMemberId();
				// onResume only replays the tile animations after returning from a child screen
				// once this flag is true.
				LoginState.loggedIn = true;
				// A failure to persist is only printed; the in-memory session stays updated, but
				// the next cold start reads the older saved record.
				try {
					PasswordEncoder.save(userSession);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}
		refreshUserInfo();
		showHomeLayouts();
		// A default password reported by the server arms the change-password prompt, which
		// checkVersionAndNotice then shows or defers behind an update dialog.
		if(userSession != null && userSession.isDefaultPassword == 1){
			showNoticeDialog = true;
		}
		checkVersionAndNotice();
		
		 // Binds the push alias with the card number and CRM id that were just refreshed from the
		 // login result.
		 PushDemoReceiver.bindAlias(userSession.cardNumber, userSession.crmMemberId);
	}

	/**
	 * 重新读取个人资料信息的结果
	 * @param msg 返回码
	 */
	private void handleUserInfoRetry(String msg) {
		if (msg.equals("102")) {
			fetchMileageInBackground(this, memberNumber, crmMemberId);
		} else if(msg.equals("-2")) {
			dismissLoadingDialog();
		} else if(msg.equals("40010")) {
			List<UserinfoResult> userinfo = userInfo.getResult();
			if(userinfo.size() > 0) {
				UserinfoResult userinfoResult = userinfo.get(0);
				String nationality = (String) RegionLookup.getCountryMap(this).get(userinfoResult.getNationality());
				userinfoResult.setNationalityName(nationality);

				String stateName = (String) RegionLookup.getStateMap(this).get(userinfoResult.getState());
				userinfoResult.setStateName(stateName);

				String countryName = (String) RegionLookup.getCountryMap(this).get(userinfoResult.getCountry());
				userinfoResult.setCountryName(countryName);
				((ZYHApplication) getApplication()).setUserInfo(userinfoResult);
			}
			fetchMileageInBackground(this, memberNumber, crmMemberId);
		} else if(msg.equals("103")) {
			ToastUtil.showToast(HomePage.this,R.string.toast_paramsException);
			dismissLoadingDialog();
		} else {
			fetchMileageInBackground(this, memberNumber, crmMemberId);
		}
	}

	/** 隐藏"正在加载"的动画 */
	private void dismissLoadingDialog() {
		// The reference is cleared only after a real dismiss; because showLoadingDialog does
		// nothing while the field is non-null, a dialog that exists but is not showing blocks any
		// new one.
		try {
			if (loadingDialog != null && loadingDialog.isShowing() && this != null && !isFinishing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示加载对话框
	 */
	private void showLoadingDialog(boolean isInvisible) {
		// At most one loading dialog exists at a time. The back-key listener is attached to the
		// dialog, and cancelling it aborts apiClient's request and sends the user to the login
		// screen.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, "");
			// Invisible mode is used for the profile-reload path; the login path passes false and
			// shows the visible dialog.
			if(isInvisible) {
				loadingDialog.setInvisibleMode();
			}
			loadingDialog.setOnKeyListener(new BackKeyListener());
			loadingDialog.setCancelListener(new LoadingDialog.CancelListener(){
				@Override
				public void onCancel() {
					dismissLoadingDialog();
					apiClient.cancel();
					goToLogin();
				}
			});
			loadingDialog.show();
		}
	}
	
	/*从新加载一次信息*/
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
		StatisticsHelper.onEvent(this, "SY-fwsc", StatisticsHelper.RESUME_TYPE);
		//刷新一下信息
		refreshUserInfo();
		if (LoginState.loggedIn&&needsRefresh) {
			showHomeLayouts();
		}
		CardQueryService netTools = new CardQueryService();
    	netTools.requestOnOff(HomePage.this, gameSwitchHandler, "http://client.app.example/json/onOff/onOffAll.cas?type=1&operateSystem=android");;
    	mileageResult = ((ZYHApplication) getApplication()).getCurrentMileage();
    	// Mileage is refetched only when a cached value exists, so nothing is requested here
    	// before the first successful load.
    	if (mileageResult != null) {
    		netTools.fetchMileage(HomePage.this, mileageHandler,
					userSession.cardNumber, userSession.crmMemberId);
    	}
	}
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	protected void onDestroy() {
		super.onDestroy();
	};

	/**
	 * 主页显示动画
	 */
	private void showHomeLayouts() {
		needsRefresh = false;
		cardLayout.setVisibility(View.VISIBLE);
		userCenterLayout.setVisibility(View.VISIBLE);
		photoLayout.setVisibility(View.VISIBLE);
		activityZoneLayout.setVisibility(View.VISIBLE);
		assigneeLayout.setVisibility(View.VISIBLE);
		moreLayout.setVisibility(View.VISIBLE);
		reservationLayout.setVisibility(View.VISIBLE);
		mileageBillLayout.setVisibility(View.VISIBLE);
		
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.right_in);
		assigneeLayout.setAnimation(animation);
		cardLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		userCenterLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_in));
		photoLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		activityZoneLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
		moreLayout.setAnimation(animation);
		reservationLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.bottom_in));
		mileageBillLayout.setAnimation(AnimationUtils.loadAnimation(this, R.anim.alpha_in));
		
		gameLayout.setVisibility(View.INVISIBLE);
    	// The account tile needs the switch to be exactly "1"; a missing value or any other value
    	// hides it. The game switch works the other way: only a missing value or "0" hides the
    	// game tile.
    	String citicOnOff = AppConfig.switches.get("citic_android");
    	if(citicOnOff != null && citicOnOff.equals("1")){
    		accountLayout.setVisibility(View.VISIBLE);
    		accountLayout.setAnimation(AnimationUtils.loadAnimation(this,R.anim.left_in));
    	} else {
    		accountLayout.setVisibility(View.GONE);
    	}
    	// Cleared before the delayed message is queued, so a switch response arriving during the
    	// 300 ms cannot show the tile early.
    	gameReady = false;
    	gameShowHandler.sendMessageDelayed(new Message(), 300);
	}

	/**
	 * 绑定控件和监听器
	 */
	private void bindViews() {
		cardLayout = (LinearLayout) findViewById(R.id.homepage_layout_card);
		userCenterLayout = (RelativeLayout) findViewById(R.id.homePage_rl);
		photoLayout = (LinearLayout) findViewById(R.id.homepage_layout_photo);
		activityZoneLayout = (RelativeLayout) findViewById(R.id.homepage_layout_activity_zone);
		assigneeLayout = (RelativeLayout) findViewById(R.id.homepage_layout_assignee);
		reservationLayout = (LinearLayout) findViewById(R.id.homepage_layout_reservation);
		moreLayout = (LinearLayout) findViewById(R.id.homepage_layout_more);
		accountLayout = (LinearLayout) findViewById(R.id.homepage_account);
		mileageBillLayout = (LinearLayout) findViewById(R.id.homepage_mileageBill);
		gameLayout = (RelativeLayout) findViewById(R.id.gameLayout);
		gameRoundImage = (ImageView) findViewById(R.id.gameRound);

		cardButton = (Button) findViewById(R.id.homepage_card);
		userCenterButton = (Button) findViewById(R.id.homepage_userCenter);
		photoButton = (Button) findViewById(R.id.homepage_photo);
		activityZoneButton = (Button) findViewById(R.id.homepage_activity_zone);
		assigneeButton = (Button) findViewById(R.id.homepage_assignee);
		reservationButton = (Button) findViewById(R.id.homepage_reservation);

		newLogoImage = (ImageView) findViewById(R.id.homepage_newlogo);
		shopNewLogoImage = (ImageView) findViewById(R.id.homepage_shopNewLogo);
		levelImage = (ImageView) findViewById(R.id.homepage_level);

		userNameView = (TextView) findViewById(R.id.homepage_userName);
		cardNumberView = (TextView) findViewById(R.id.homepage_cardNumber);
		mileageView = (TextView) findViewById(R.id.homepage_mileage);

		cardLayout.setOnClickListener(clickListener);
		activityZoneLayout.setOnClickListener(clickListener);
		userCenterLayout.setOnClickListener(clickListener);
		photoLayout.setOnClickListener(clickListener);
		assigneeLayout.setOnClickListener(clickListener);
		moreLayout.setOnClickListener(clickListener);
		reservationLayout.setOnClickListener(clickListener);
		accountLayout.setOnClickListener(clickListener);
		gameLayout.setOnClickListener(clickListener);
		
		mileageBillLayout.setOnClickListener(clickListener);
		
		cardButton.setOnClickListener(clickListener);
		userCenterButton.setOnClickListener(clickListener);
		activityZoneButton.setOnClickListener(clickListener);
		photoButton.setOnClickListener(clickListener);
		assigneeButton.setOnClickListener(clickListener);
		reservationButton.setOnClickListener(clickListener);

		cardLayout.setOnTouchListener(this);
		activityZoneLayout.setOnTouchListener(this);
		userCenterLayout.setOnTouchListener(this);
		photoLayout.setOnTouchListener(this);
		assigneeLayout.setOnTouchListener(this);
		reservationLayout.setOnTouchListener(this);
	}

	/**
	 * 是否显示更新提示
	 * @param activityVersion 当前活动版本
	 * @param shopVersion 当前商店版本
	 */
	private void updateNewLogoBadges(String activityVersion,String shopVersion) {
		String newlogo = getSharedPreferences("newlogo", Context.MODE_PRIVATE)
		.getString("newlogo", "123123");
		SharedPreferences settings = getSharedPreferences("shopNewLogo",
				Context.MODE_PRIVATE);
		String shopnewLogo = settings.getString("shopNewLogo", "123123");
		if (!activityVersion.equals(newlogo)) {
			newLogoImage.setVisibility(View.VISIBLE);
		} else {
			newLogoImage.setVisibility(View.INVISIBLE);
		}
		if (!shopVersion.equals(shopnewLogo)) {
			shopNewLogoImage.setVisibility(View.VISIBLE);
		} else {
			// When the shop versions match, the current LoginState.shopVersion is written back.
			// From refreshUserInfo this is the same value, so with stored "5" and current "5" the
			// dot hides and "5" is stored again.
			settings.edit().putString("shopNewLogo",LoginState.shopVersion).commit();
			shopNewLogoImage.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 刷新用户信息
	 */
	private void refreshUserInfo() {
		updateNewLogoBadges(LoginState.activityVersion,LoginState.shopVersion);
		mileageResult = ((ZYHApplication) getApplication()).getCurrentMileage();
		userInfoResult = ((ZYHApplication) getApplication()).getUserInfo();
		showMileage(mileageResult);
		if (userInfoResult != null) {
			// The English last and first names must be non-null; each is trimmed and joined with
			// one space.
			userNameView.setText(new StringBuilder(userInfoResult.getENlastName().trim())
					.append(" ").append(userInfoResult.getENfirstName().trim()).toString());
			String cardnum = userInfoResult.displayCardNUm();
			// The card number from displayCardNUm is masked before display.
			cardnum = PhoneMasker.mask(cardnum);
			cardNumberView.setText(cardnum);
			// The level must be a numeric string. Values 0 to 5 pick a badge drawable; any other
			// number leaves the previous image in place.
			int level = Integer.valueOf(userInfoResult.getIncentiveLevel()).intValue();
			if(level ==0){
				levelImage.setImageResource(R.drawable.ertongka);
			}else if(level == 1){
				levelImage.setImageResource(R.drawable.zhiyinka);
				
			} else if(level == 2){
				levelImage.setImageResource(R.drawable.yinka);
				
			} else if(level == 3){
				levelImage.setImageResource(R.drawable.jinka);
				
			} else if(level == 4) {
				levelImage.setImageResource(R.drawable.baijin);
				
			} else if(level == 5) {
				levelImage.setImageResource(R.drawable.zhongshenbaijinka);
				
			}
		}
	}

	/**
	 * 显示里程数
	 * @param mileage 里程数
	 */
	private void showMileage(CurrentMileageResult mileage) {
		if(mileage == null || mileage.equals("")){
			mileageView.setText("0公里");
		} else {
			String mileageNumber = mileage.getMileage();
			if(mileageNumber != null) {
				mileageNumber = mileageNumber.trim();
			}
			CharSequence mileages = new StringBuilder(String.valueOf(mileageNumber)).append("公里");
			int textSize = DensityUtils.dp2px(this, 20);
			Spannable spannable = buildMileageSpan(mileages.toString(), textSize);
			mileageView.setText(spannable);
			// The line count is known only after layout, so the check is posted. If the text wraps
			// to two or more lines, the whole view is set to 18 dp in pixels.
			mileageView.post(new Runnable(){
				@Override
				public void run() {
					if(mileageView.getLineCount() >= 2){
						int textSize = DensityUtils.dp2px(HomePage.this, 18);
						mileageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					}
				}
			});
			mileageView.setIncludeFontPadding(false);
		}
	}
	/**
	 * 调整字符串末尾两个字符的字体大小
	 * @param word
	 *            字符串
	 * @param textSize
	 *            调整后的字体大小
	 * @return Spannable
	 */
	private  Spannable buildMileageSpan(String word, int textSize) {
		Spannable WordtoSpan = new SpannableString(word);
		WordtoSpan.setSpan(new AbsoluteSizeSpan(textSize),
				word.length() - 2, word.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return WordtoSpan;
	}

	// 启动Activity(注意：主页用户返回需要刷新)
	private void startActivityWithIntent(Intent intent, Class<?> clazz) {
		intent.setClass(HomePage.this, clazz);
		startActivity(intent);
		needsRefresh = true;
	}

	// 为控件添加触屏效果
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
		case R.id.homepage_layout_card:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				cardButton.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				cardButton.setPressed(false);
			}
			break;
		case R.id.homePage_rl:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				userCenterButton.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				userCenterButton.setPressed(false);
			}
			break;
		case R.id.homepage_layout_photo:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				photoButton.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				photoButton.setPressed(false);
			}
			break;
		case R.id.homepage_layout_activity_zone:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				activityZoneButton.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				activityZoneButton.setPressed(false);
			}
			break;
		case R.id.homepage_layout_assignee:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				assigneeButton.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				assigneeButton.setPressed(false);
			}
			break;
		case R.id.homepage_layout_reservation:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				reservationButton.setPressed(true);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				reservationButton.setPressed(false);
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 检测登录状态
	 */
	private void checkLoginState() {
		if (userSession != null && userSession.password != null && !userSession.password.equals("") && loggedOut) {
			memberNumber = userSession.cardNumber;
			phone = userSession.phone;
			loginType =userSession.loginType;
			loginToken = userSession.password;
			showLoadingDialog(false);
			requestLoginStatus();
		} else {
			goToLogin();
		}
	}

	/** 跳转登录界面 */
	private void goToLogin() {
		Intent intent = new Intent();
		intent.setClass(HomePage.this, LoginMain.class);
		intent.putExtra("automaticallyLogin", false);
		startActivity(intent);
		exit();
	}

	/**
	 * 登陆结果
	 * @param msg 登录结果
	 */
	private void handleLoginResult(String msg) {
		if (msg.equals("102")) {
			dismissLoadingDialog();
			ToastUtil.showToast(HomePage.this,R.string.toast_error_web);
			goToLogin();
		} else if (msg.equals("-2")) {
			dismissLoadingDialog();
		} else if (msg.equals("30010")) {
			LoginBean.LoginResult lr = (LoginBean.LoginResult) loginBean.getResult().get(0);
			if (DateUtils.isOverdue(lr.getDate(),userSession.date)) {
				try {
					PasswordEncoder.delete(userSession.userId);
				} catch (Exception e) {
					e.printStackTrace();
				}
				dismissLoadingDialog();
				goToLogin();
			} else {
				if (loginBean != null && loginBean.getResult().size() > 0) {
					LoginBean.LoginResult loginResult = (LoginResult) loginBean
							.getResult().get(0);
					// Kept in the field because the later mileage request in handleUserInfoResult
					// sends this CRM id.
					crmMemberId = loginResult.getCRMMemberId();
					LoginState.activityVersion = loginResult.getActivityVersion();
					LoginState.shopVersion =loginResult.getShopVersion();
					LoginState.messagePushVersion = loginResult.getMessagePushVersion();
					loginNetTools.requestToken(HomePage.this, userInfoHandler,memberNumber, crmMemberId, loginResult.getToken());
				}
			}
		} else if (msg.equals("300103")) { // 卡号和手机号不匹配
			dismissLoadingDialog();
			if (loginType == 2) {
				ToastUtil.showToast(HomePage.this,R.string.toast_login_errorCardNotMatch);
			} else {
				ToastUtil.showToast(HomePage.this,R.string.toast_login_errorPhoneNotMatch);
			}
			goToLogin();
		} else if (msg.equals("300104")) {
			// Recorded here so that, when the chain reaches handleMileageResult, the user is sent
			// to security verification instead of being logged in. The retry always uses type 2
			// with the session card number.
			verified = false;
			loginNetTools.requestLogin(HomePage.this, loginHandler,userSession.cardNumber, loginToken, 2);
		} else if (msg.equals("300106")) { //卡号不存在
			dismissLoadingDialog();
			if (loginType == 2) {
				ToastUtil.showToast(HomePage.this,R.string.toast_login_error_CardNotExistOrNotActivated);
			} else {
				ToastUtil.showToast(HomePage.this,R.string.toast_login_errorPhoneNotExsit);
			}
			goToLogin();
		} else {
			dismissLoadingDialog();
			ToastUtil.showToast(HomePage.this,R.string.toast_login_error);
			goToLogin();
		}
	}

	/**
	 *读取里程的结果
	 * @param msg 返回码
	 */
	private void handleMileageResult(String msg) {
		dismissLoadingDialog();
		if (msg.equals("102")) {
			dismissLoadingDialog();
			ToastUtil.showToast(HomePage.this,R.string.toast_error_web);
			goToLogin();
		} else if (!msg.equals("-2")) {
			CurrentMileageResult mileageResult = null;
			List<CurrentMileageResult> mileageList = currentMileage.getResult();
			if (mileageList.size() > 0) {
				mileageResult = mileageList.get(0);
			} else {
				mileageResult = new CurrentMileage.CurrentMileageResult();
			}
			((ZYHApplication) getApplication()).setCurrentMileage(mileageResult);
			if (verified) {
				onLoginSucceeded(loginBean);
				try {
			        // Reuses the launch intent, push extras included, and retargets it by
			        // follow-up type: "2" opens a brand page with the id, "3" an activity page,
			        // "4" the fill list and "5" the rights screen. Any exception, including one
			        // from a missing type extra, is only printed, and the home page stays open.
			        if(pushType != null && launchIntent != null){
			        	String follow_up_type = launchIntent.getStringExtra("follow_up_type");
			        	String follow_up = launchIntent.getStringExtra("follow_up");
			        	if(follow_up_type.equals("2")){
			        		launchIntent.setClass(this, BrandDetailActivity.class);
			        		launchIntent.putExtra("shopGroupId", follow_up);
			        		startActivity(launchIntent);
			        	} else if(follow_up_type.equals("3")){
			        		launchIntent.setClass(this, ActivityDetails.class);
			        		// The separator is the literal "|+|" with its regex characters
			        		// escaped; "u|+|t|+|s" gives url "u", title "t" and salesCode "s".
			        		// With fewer than three parts, none of these extras is added.
			        		String[] strs = follow_up.split("\\|\\+\\|");
			        		if(strs.length >= 3){
			        			launchIntent.putExtra("url", strs[0]);
			        			launchIntent.putExtra("title", strs[1]);
			        			launchIntent.putExtra("salesCode", strs[2]);
			        		}
			        		startActivity(launchIntent);
			        	} else if(follow_up_type.equals("4")){
			        		launchIntent.setClass(this, FillListActivity.class);
			        		startActivity(launchIntent);
			        	} else if(follow_up_type.equals("5")){
			        		launchIntent.setClass(this, MyRightsActivity.class);
			        		startActivity(launchIntent);
			        	}
			        }
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { 
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setClass(this, SecurityVerificationActivity.class);
				intent.putExtra("phone", userSession.phone);
				intent.putExtra("cardNum", userSession.cardNumber);
				intent.putExtra("CRMMemberId", userSession.crmMemberId);
				startActivityForResult(intent, 2);
			}
		}
	}

	// 安全验证等页面返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		loginType = 1;
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == 11) {
			} else {
				onLoginSucceeded(loginBean);
			}
			break;
		case 5:
			ToastUtil.showToast(HomePage.this,R.string.toast_login_error);
			goToLogin();
			exit();
			break;
		default:
			break;
		}
	}

	/**
	 * 读取个人资料信息的结果
	 * @param msg 读取个人资料信息的返回值
	 */
	private void handleUserInfoResult(String msg) {
		if (msg.equals("102")) {
			dismissLoadingDialog();
			ToastUtil.showToast(HomePage.this,R.string.toast_error_web);
			goToLogin();
		} else if (msg.equals("-2")) {
			dismissLoadingDialog();
		} else if(msg.equals("40010")) {
			loginNetTools.fetchMileage(this, mileageRetryHandler, memberNumber, crmMemberId);
		} else if (msg.equals("103")) {
			dismissLoadingDialog();
			ToastUtil.showToast(HomePage.this,R.string.toast_paramsException);
			goToLogin();
		} else {
			dismissLoadingDialog();
			ToastUtil.showToast(HomePage.this,R.string.toast_error_web);
			goToLogin();
		}
	}

	/**
	 * 根据类型，发送登录请求
	 */
	private void requestLoginStatus() {
		if (loginType == 2) {
			loginNetTools.requestLogin(HomePage.this, loginHandler,memberNumber, loginToken, loginType);
		} else {
			loginNetTools.requestLogin(HomePage.this, loginHandler,phone, loginToken, loginType);
		}
	}

	/**
	 * 显示生日祝福卡
	 */
	private void showBirthdayCard(boolean isShowKuaidi) {
		int resourceId = R.drawable.birthdaycard_ca0;
		CurrentMileage.CurrentMileageResult mileageResult = ((ZYHApplication) getApplication()).getCurrentMileage();
		UserinfoResult userinfo = ((ZYHApplication) getApplication()).getUserInfo();
		String systemTime = null;
		int incentiveLevel = 0;
		String memberBrand = null;
		String dateofBirth = null;
		// With no profile, dateofBirth stays null and the check below returns, so the later
		// dereferences of userinfo are reached only with a profile.
		if (userinfo != null) {
			systemTime = DateUtils.formatDate(userinfo.getSystemTime());
			incentiveLevel = Integer.valueOf(userinfo.getIncentiveLevel()).intValue();
			memberBrand = userinfo.getMemberBrand();
			dateofBirth = userinfo.getDateofBirth();
		}
		
		if(StringUtils.isEmpty(dateofBirth) || dateofBirth.length() < 6){
			return;
		}
		// For a birth date of ten characters, only the first five are compared with systemTime.
		dateofBirth = dateofBirth.substring(0, 5);
		SharedPreferences settings = getSharedPreferences("dateofBirth", Context.MODE_PRIVATE);
		// The stored value is the card number itself, with "0" when nothing is stored, so equality
		// with the card number means the card was already shown for this card.
		String card = settings.getString(userinfo.getCardNum(), "0");
		if (!StringUtils.isEmpty(memberBrand)) {
			// Skips the card when the system time is empty, the dates differ, or the card was
			// already shown; the express dialog may still appear.
			if (StringUtils.isEmpty(systemTime) || !systemTime.equals(dateofBirth) || card.equals(userinfo.getCardNum())) {
				if(isShowKuaidi){
					String userName = buildUserName(userinfo);
					ExpressDialog kuaidi = new ExpressDialog(this, userName, Register.kdAddress);
					kuaidi.show();
				}
				return;
			}
			// Levels 1 to 4 pick per-brand drawables, and level 5 uses the same drawable for every
			// brand. Only the CA and TV brands map level 0. An unknown brand or level keeps the
			// initial default drawable.
			if (memberBrand.equals("ZH")) {
				if (incentiveLevel == 1) {
					resourceId = R.drawable.birthdaycard_zh1;
				} else if (incentiveLevel == 2) {
					resourceId = R.drawable.birthdaycard_zh2;
				} else if (incentiveLevel == 3) {
					resourceId = R.drawable.birthdaycard_zh3;
				} else if (incentiveLevel == 4) {
					resourceId = R.drawable.birthdaycard_zh4;
				} else if (incentiveLevel == 5) {
					resourceId = R.drawable.birthdaycard_ca5;
				}
			} else if (memberBrand.equals("NX")) {
				if (incentiveLevel == 1) {
					resourceId = R.drawable.birthdaycard_nx1;
				} else if (incentiveLevel == 2) {
					resourceId = R.drawable.birthdaycard_nx2;
				} else if (incentiveLevel == 3) {
					resourceId = R.drawable.birthdaycard_nx3;
				} else if (incentiveLevel == 4) {
					resourceId = R.drawable.birthdaycard_nx4;
				} else if (incentiveLevel == 5) {
					resourceId = R.drawable.birthdaycard_ca5;
				}
			} else if (memberBrand.equals("SC")) {
				if (incentiveLevel == 1) {
					resourceId = R.drawable.birthdaycard_sc1;
				} else if (incentiveLevel == 2) {
					resourceId = R.drawable.birthdaycard_sc2;
				} else if (incentiveLevel == 3) {
					resourceId = R.drawable.birthdaycard_sc3;
				} else if (incentiveLevel == 4) {
					resourceId = R.drawable.birthdaycard_sc4;
				} else if (incentiveLevel == 5) {
					resourceId = R.drawable.birthdaycard_ca5;
				}
			} else if (memberBrand.equals("CA") || memberBrand.equals("TV")) {
				if (incentiveLevel == 0) {
					resourceId = R.drawable.birthdaycard_ca0;
				} else if (incentiveLevel == 1) {
					resourceId = R.drawable.birthdaycard_ca1;
				} else if (incentiveLevel == 2) {
					resourceId = R.drawable.birthdaycard_ca2;
				} else if (incentiveLevel == 3) {
					resourceId = R.drawable.birthdaycard_ca3;
				} else if (incentiveLevel == 4) {
					resourceId = R.drawable.birthdaycard_ca4;
				} else if (incentiveLevel == 5) {
					resourceId = R.drawable.birthdaycard_ca5;
				}
			}
			String userName = buildUserName(userinfo);
			// The cached mileage must be non-null here, because its qualified mileage, turns and
			// segments are read for the card.
			BirthdayCardDialog brd = new BirthdayCardDialog(this, resourceId,
					userName, mileageResult.getQualifiedMileage(), String
							.valueOf(mileageResult.getEarthTurns()), mileageResult
							.getQualifiedSegment());
			brd.show();
			// Records the display so the card shows once per card number; the stored value is
			// matched in the check above.
			settings.edit().putString(userinfo.getCardNum(), userinfo.getCardNum()).commit();
		}else{
			if(isShowKuaidi){
				String userName = buildUserName(userinfo);
				ExpressDialog kuaidi = new ExpressDialog(this, userName, Register.kdAddress);
				kuaidi.show();
			}
		}
	}
	
	/**
	 * Uses the Chinese last and first names when both are non-empty, otherwise the other last and
	 * first names, joined without a space; "A" and "B" give "AB". The Chinese name getters must
	 * not return null.
	 */
	private String buildUserName(UserinfoResult userinfo){
		String userName = null;
		if (!userinfo.getCNLastName().equals("")
				&& !userinfo.getCNFirstName().equals("")) {
			userName = new StringBuilder(String.valueOf(userinfo.getCNLastName())).append(
					userinfo.getCNFirstName()).toString();
		} else {
			userName = new StringBuilder(String.valueOf(userinfo.getLastName()))
			.append(userinfo.getFirstName()).toString();
		}
		return userName;
	}
	
	/** 显示请修改密码的提示 */
	private void showPasswordChangeDialog() {
		// Does nothing unless the flag is set. The loop climbs getParent to the top-level
		// activity, so the dialog is created on an activity that has no parent.
		if (showNoticeDialog) {
			Activity activity = this;
			while (true) {
				if (activity.getParent() == null) {
					final ConfirmDialog nd = new ConfirmDialog(activity, getResources().getString(R.string.changePasswordText), getResources().getString(R.string.immediatelyChange));
					nd.setConfirmListener(new ConfirmDialog.ConfirmDialogListener() {
						@Override
						public void onConfirm() {
							nd.dismiss();
							// Clearing the flag on confirm stops a later checkVersionAndNotice or
							// update-dialog callback from showing the prompt again.
							showNoticeDialog = false;
							Intent intent = new Intent();
							intent.setClass(HomePage.this, InitialPassword.class);
							intent.putExtra("phone", userSession.phone);
							intent.putExtra("isCheck", true);
							startActivity(intent);
						}
					});
					nd.show();
					break;
				}
				activity = activity.getParent();
			}
		} 
	}

	/** 检查App更新，并显示修改密码提示或生日卡 */
	private void checkVersionAndNotice() {
		if (vResult!=null&&vResult.getType()!= null) {
			String type = vResult.getType();
			if (type.equals("2")) {
				if (!vResult.getVersion().equals(NetworkUtils.getVersionName(HomePage.this))) {
					VersionUpdateDialog vcd = new VersionUpdateDialog(this, vResult);
					vcd.setListener(new VersionDialogCallback());
					vcd.show();
				} else if(showNoticeDialog){ // 已是最新版本
					showPasswordChangeDialog();
				}
			} else if (type.equals("1") || type.equals("3")) {
				VersionUpdateDialog vcd = new VersionUpdateDialog(this, vResult);
				vcd.setListener(new VersionDialogCallback());
				vcd.show();
			} else if(showNoticeDialog){
				showPasswordChangeDialog();
			}
		} else { // 没有版本信息
			if(showNoticeDialog){
				showPasswordChangeDialog();
			} else {
				showBirthdayCard(false);
			}
		}
	}
	
	/**
	 * Shows the password prompt only after the user confirms the update dialog, so the two dialogs
	 * never open at once. The birthday card is not shown on this path.
	 */
	class VersionDialogCallback implements VersionUpdateDialog.VersionDialogListener {
		@Override
		public void onConfirm() {
			if(showNoticeDialog){
				showPasswordChangeDialog();
			}
		}
	}
	

	/**
	 * 回调结果
	 * @param msg 接收字符串
	 */
	private void handleQueryCardResult(String msg) {
		dismissLoadingDialog();
		if(msg == null || msg.equals("")){
			checkVersionAndNotice();
		} else {
			if (msg.equals("59970")) {
				if(queryCard != null && queryCard.getResult().size() == 1){
					showNoticeDialog = true;
					checkVersionAndNotice();
				} else {
					checkVersionAndNotice();
				}
			} else if (msg.equals("102")) {
				checkVersionAndNotice();
			} else {
				checkVersionAndNotice();
			}
		}
	}
	
	/**
	 * 在后台获取用户里程数
	 * @param context 页面
	 * @param memberNumber 会员卡号
	 * @param cRMMemberId crm码
	 */
	private void fetchMileageInBackground(final Context context, final String memberNumber, final String cRMMemberId) {
		final Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					currentMileage = (CurrentMileage) msg.obj;
					if (currentMileage != null) {
						handleMileageFetched(currentMileage.getType());
					} else {
						handleMileageFetched("102");
					}
					break;
				case -1:
					handleMileageFetched("102");
					break;
				case -2:
					handleMileageFetched("-2");
					break;
				}
			}
		};
		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("MemberNumber", memberNumber);
					params.put("CRMMemberId", cRMMemberId);
					currentMileage = apiClient.queryMileage(context, params);
					msg.what = 1;
					msg.obj = currentMileage;
				} catch (Exception e) {
					String errMessage = e.getMessage();
					if (errMessage != null && errMessage.equals("shutdown")) {
						msg.what = -2;
					} else {
						msg.what = -1;
					}
					// On failure the body is the previous currentMileage, but the -1 and -2 cases
					// ignore msg.obj.
					msg.obj = currentMileage;
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}
	
	/** 
	 * 里程读取完成
	 * @param msg msg 返回值
	 */
	private void handleMileageFetched(String msg) {
		dismissLoadingDialog();
		if (msg.equals("102")) {
			ToastUtil.showToast(HomePage.this,R.string.toast_error_web);
		} else if (!msg.equals("-2")) {
			CurrentMileageResult mileageResult = null;
			List<CurrentMileageResult> mileageList = currentMileage.getResult();
			if (mileageList.size() > 0) {
				mileageResult = mileageList.get(0);
			} else {
				mileageResult = new CurrentMileage.CurrentMileageResult();
			}
			((ZYHApplication) getApplication()).setCurrentMileage(mileageResult);
		}
		refreshUserInfo();
		showHomeLayouts();
		// 加载完成后的生日卡
		showBirthdayCard(Register.kdEnabled);
		// Cleared after one use, so the express dialog tied to registration is offered at most
		// once per setting of the flag.
		Register.kdEnabled = false;
	}
	
	// 拦截Back键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showExitDialog();
		}
		return false;
	}

	// 退出提示对话框
	public void showExitDialog() {
		new AlertDialog.Builder(this)
				.setIcon(getResources().getDrawable(android.R.drawable.ic_dialog_alert))
				.setTitle("退出提示")
				.setMessage("您确定要退出客户端?")
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}

				}).setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						allExit();
					}
				}).show();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}
	
	/**
	 * The dot shows when no visit was ever stored, or when DateUtils.isOverdue reports the current
	 * formatted time against the stored one; otherwise it is hidden.
	 */
	private void updateGameRedDot() {
		String historicalTime = getGameViewedTime();
		if (historicalTime != null) {
			long current = System.currentTimeMillis();
			String currents = DateUtils.formatTimestamp(current);
			boolean isOverdue = DateUtils.isOverdue(currents, historicalTime);
			if (isOverdue) {
				gameRoundImage.setVisibility(View.VISIBLE);
			} else {
				gameRoundImage.setVisibility(View.GONE);
			}
		} else {
			gameRoundImage.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Stores the current time in the same format that updateGameRedDot compares against.
	 */
	private void markGameViewed() {
		long current = System.currentTimeMillis();
		String currents = DateUtils.formatTimestamp(current);
		SharedPreferences settings = getSharedPreferences("360game", 0);
		settings.edit().putString("360game", currents).commit();
		gameRoundImage.setVisibility(View.GONE);
	}
	
	/**
	 * Returns null when the game tile has never been opened, which updateGameRedDot treats as
	 * unseen.
	 */
	private String getGameViewedTime() {
		SharedPreferences settings = getSharedPreferences("360game", 0);
		String game = settings.getString("360game", null);
		return game;
	}
}
