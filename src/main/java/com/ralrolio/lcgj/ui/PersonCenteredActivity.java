/*
 * Member-center screen: reads the cached user info and mileage from the application object and
 * shows the name, masked card number, current and next card type, mileage, expiring mileage, a
 * progress bar and upgrade notices. For any incentive level other than 0, a worker thread fetches
 * club mileage and posts it to mileageHandler, which stores it, redraws the views and records the
 * card level in preferences, possibly showing the level dialog. A popup menu leads to the password
 * and phone-binding screens. The initial-password path chains phoneBoundHandler and then
 * queryCardHandler before opening InitialPassword. userInfo, mileageResult and the club mileage
 * fields are the state these paths share.
 */
package com.ralrolio.lcgj.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.b.LoginState;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.DateUtil;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.util.PhoneMasker;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.utils.ScreenUtils;
import com.ralrolio.lcgj.net.bean.CurrentMileage;
import com.ralrolio.lcgj.net.bean.FixMileage;
import com.ralrolio.lcgj.net.bean.QueryCard;
import com.ralrolio.lcgj.net.bean.QueryPhoneBoundType;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.UI_tools.ChoiceDialog;
import com.ralrolio.lcgj.ui.UI_tools.FlightLevelDialog;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.ui.UI_tools.ScrollLayout;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.alienee.QueryAlieneeActivity;
import com.ralrolio.lcgj.ui.login.CardQueryService;
import com.ralrolio.lcgj.ui.mileagebill.MileageBillActivity;
import com.ralrolio.lcgj.ui.mileagefill.FillListActivity;
import com.ralrolio.lcgj.ui.mileageinfo.MileageInfoActivity;
import com.ralrolio.lcgj.ui.modifypassword.InitialPassword;
import com.ralrolio.lcgj.ui.modifypassword.ModifyPassword;
import com.ralrolio.lcgj.ui.personinfo.PersonInfoActivity;
import com.ralrolio.lcgj.ui.personinfo.PersonInfoActivityNorm;
import com.ralrolio.lcgj.ui.security.OpenPhoneLogin;
import com.ralrolio.lcgj.ui.security.SendModifyPhone;
import com.ralrolio.lcgj.ui.security.UnboundPhoneLogin;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: PersonCenteredActivity
 * @Description: 个人中心
 */
public class PersonCenteredActivity extends BaseActivity {

	/**
	 * Built once by initPopupWindow with the alienee, password and phone-binding entries; the
	 * password button toggles it, and each entry closes it before navigating.
	 */
	private PopupWindow popupWindow;
	private Button resetPasswordButton;// 密码管理
	private Button flightButton;
	private ScrollLayout scrollLayout;// 滑动广告页
	private LinearLayout pointsLayout; // 分页
	/**
	 * Taken from the scroll layout's child count in initViews and used to size pointImages, so the
	 * dot layout must hold at least this many ImageView children.
	 */
	private int pageCount;// 滑动页数
	private ImageView[] pointImages;// 小点
	/**
	 * Zero-based index of the highlighted dot, kept in step with the scroll layout's tab-change
	 * callback.
	 */
	private int currentPage;// 当前索引

	private TextView centerNameView;// 个人中心的姓名
	private TextView centerCardView;// 个人中心的卡号

	private TextView currentMileageView;// 当前公里数
	private TextView currentCardMileageView;// 当前卡下的里程数
	private TextView nextCardMileageView;// 下张卡的里程数
	private TextView currentCardView;// 当前卡种
	private TextView nextCardView;// 下张卡卡种
	private TextView percentView;// 百分比
	private TextView thisMonthScrappedView;// 本月清零数
	private TextView nextMonthScrappedView;// 下月清零数
	private LinearLayout mileageInfoLayout;// 里程查询
	private LinearLayout mileageBillLayout;// 查询账单
	private LinearLayout mileageAddLayout;// 里程添加
	private LinearLayout userLayout;// 用户信息
	private ImageView backHomeButton;// 返回首页
	private TextView cardNotice1View;// 升级公告1
	private TextView cardNotice2View;// 升级公告2

	/**
	 * Cached mileage from the application object; when it is null, the displays fall back to "0"
	 * and the level check in saveCardLevel is skipped.
	 */
	private CurrentMileage.CurrentMileageResult mileageResult;// 当前公里数
	private QueryCard queryCardResult;// 查询卡结果类
	/**
	 * Set only when the fixed-mileage reply has type "60110"; the default-level notices subtract
	 * these from the next card requirement, so until then they stay 0 and the notices show the
	 * full requirement.
	 */
	private int clubMileage1;
	private int clubMileage2;

	private FlightLevelDialog flightLevelDialog;

	/**
	 * Read once from the application in loadUserData; a null value ends the screen through out().
	 */
	private UserinfoBean.UserinfoResult userInfo;// 当前用户信息
	private ImageView progressBackground;// 进度条（底下）
	private ImageView progressMarker;// 进度条（上边）
	private ImageView progressTrack;// 进度条（正中）

	/**
	 * Created at the end of onCreate; only the click-driven password flows use it, so it exists
	 * before any call.
	 */
	private CardQueryService loginManager = null;// 绑定手机号管理
	/**
	 * Kept from the phone-bound reply so that handlePhoneBoundResult can read the member number;
	 * it is set only when that reply arrives with what 1.
	 */
	private QueryPhoneBoundType phoneBoundResult;// 查询手机号获取的回执

	private LoadingDialog loadingDialog;

	/**
	 * Views must be bound before loadUserData because it ends in refreshViews, which writes into
	 * them; the popup and the card query service are set up afterwards and are used only from
	 * clicks.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personcenter);
		initViews();// 初始化view
		loadUserData();// 加载数据
		initPopupWindow();// 初始化密码框
		/* 初始化CardQueryService对象 */
		loginManager = new CardQueryService();
	}

	@Override
	public void onResume() {
		// Starts the analytics session for this screen and reports the resume to ActivityTracker;
		// onPause and onStop close each side.
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	/**
	 * 刷新用户信息、当前里程和进度条
	 */
	private void refreshViews() {
		// Runs from loadUserData with cached data and again from mileageHandler after the club
		// mileage fields are set, so the notices use whichever values are current.
		showUserInfo();
		showCurrentMileage();
		showMileageProgress();
	}

	/**
	 * 保存会籍等级，等级变化时弹出会籍信息
	 */
	private void saveCardLevel() {
		// Each card number keeps its last level label in the "flight" preferences, with a default
		// of "0". Every int qualified mileage maps to exactly one label, e.g. 20000 gives "-3" and
		// 25000 gives "-4". Since each label is negative, the first run for a card always differs
		// from "0", so the dialog appears once and afterwards only when the bucket changes.
		if (userInfo != null) {
			SharedPreferences preferencesFlight = getSharedPreferences("flight", MODE_PRIVATE);
			String valueSave = preferencesFlight.getString(userInfo.getCardNum(), "0");
			if (mileageResult != null) {
				String value = "";
				int mQMile = Integer.valueOf(mileageResult.getQualifiedMileage());// 定级里程
				if (mQMile <= 0) {
					value = "-13";
				} else if (mQMile <= 4999) {
					value = "-1";
				} else if (mQMile >= 5000 && mQMile <= 19999) {
					value = "-2";
				} else if (mQMile == 20000) {
					value = "-3";
				} else if (mQMile > 20000 && mQMile <= 39999) {
					value = "-4";
				} else if (mQMile == 40000) {
					value = "-5";
				} else if (mQMile > 40000 && mQMile <= 79999) {
					value = "-6";
				} else if (mQMile == 80000) {
					value = "-7";
				} else if (mQMile > 80000 && mQMile <= 159999) {
					value = "-8";
				} else if (mQMile == 160000) {
					value = "-9";
				} else if (mQMile > 160000 && mQMile <= 384399) {
					value = "-10";
				} else if (mQMile == 384400) {
					value = "-11";
				} else if (mQMile > 384400) {
					value = "-12";
				}

				// The dialog is shown before the new label is stored; commit writes synchronously,
				// so the next check compares against the new label.
				if (!valueSave.equals(value)) {

					showFlightLevelDialog();
					preferencesFlight.edit().putString(userInfo.getCardNum(), value).commit();
				}
			}
		}
	}

	/**
	 * 加载数据
	 */
	protected void loadUserData() {
		userInfo = ((ZYHApplication) getApplication()).getUserInfo();// 获取当前用户信息
		if (userInfo == null) {
			out();
		} else {
			mileageResult = ((ZYHApplication) getApplication()).getCurrentMileage();
			int level = userInfo.getIncentiveLevel();
			// Level 0 makes no network call and starts the banner auto-scroll at once. Every other
			// level shows the loading dialog and fetches club mileage, and dismissLoading starts
			// the auto-scroll when the reply closes that dialog.
			switch (level) {
			case 0:
				startAutoScroll();
				break;
			case 4:
			case 5:
				showLoading();
				loadMileageInfo(mileageHandler);
				break;
			default:
				showLoading();
				loadMileageInfo(mileageHandler);
				break;
			}
			// Draws the cached data immediately; mileageHandler redraws when the fetch returns.
			refreshViews();// 刷新
		}
	}

	/**
	 * 当前里程
	 */
	private void showCurrentMileage() {
		// With no mileage result, the string resource is filled with "0".
		String currentMileage = "0";
		if (mileageResult != null) {
			currentMileage = mileageResult.getMileage();
		}
		String formattedText = String.format(getString(R.string.userCenter_view_currentMileage), currentMileage);
		currentMileageView.setText(formattedText);
	}

	/**
	 * 填充进度条和公告
	 */
	private void showMileageProgress() {
		// Progress is mileage divided by the next card requirement, which is stored in units of
		// 10000; e.g. 30000 km against a requirement of 4 gives 30000 / 40000 = 0.75. When the
		// requirement is 0 or less, progress stays 0 and no division happens.
		float progress = 0;
		if (mileageResult != null) {
			// Level 4 measures lifetime mileage, level 5 uses a fixed 1000000, and every other
			// level measures qualified mileage.
			int lifeTimeMileage = 0;
			int level = userInfo.getIncentiveLevel();
			if (level == 4) {
				lifeTimeMileage = mileageResult.getLifetimeMileage();
			} else if (level == 5) {
				lifeTimeMileage = 1000000;
			} else {
				lifeTimeMileage = mileageResult.getQualifiedMileage();
			}
			currentCardMileageView.setText(lifeTimeMileage + "公里");

			if (userInfo != null && userInfo.getNextCardrequreMileage() > 0) {
				progress = (float) lifeTimeMileage / (userInfo.getNextCardrequreMileage() * 10000);
			}

		}
		String thisMonthExpired = "0";
		String nextMonthExpired = "0";
		if (mileageResult != null) {
			// 本月清零
			thisMonthExpired = mileageResult.getCurMonthExpiringMiles();
			// 下月清零
			nextMonthExpired = mileageResult.getNextMonthExpiringMiles();
		}
		String text1 = String.format(getString(R.string.this_month_scrapped_mileage), thisMonthExpired);
		String text2 = String.format(getString(R.string.next_month_scrapped_mileage), nextMonthExpired);

		thisMonthScrappedView.setText(text1);
		nextMonthScrappedView.setText(text2);

		// This switch can overwrite the progress computed above: level 0 uses age, level 5 forces
		// it full, and the other levels keep the mileage ratio.
		int level = userInfo.getIncentiveLevel();
		switch (level) {
		case 0:
			// Age-based progress: an age of 7 gives (7 - 2) / 10 = 0.5 and a notice that 12 - 7 =
			// 5 years remain.
			float year = DateUtil.getAge(userInfo.getDateofBirth());
			currentCardMileageView.setText((int) year + "岁");
			progress = (year - 2f) / 10;
			cardNotice1View.setText("亲爱的宝贝");
			cardNotice2View.setText("你再长大" + (12 - (int) year) + "岁就可以升级为知音卡咯！");
			break;
		case 4:
			// 距终身白金卡还需飞行的里程
			if (mileageResult != null) {
				// The notice shows the lifetime mileage still missing to 1000000, e.g. 1000000 -
				// 850000 = 150000.
				cardNotice1View.setText("您只需再乘坐中国国际航空公司飞机飞行" + (1000000 - mileageResult.getLifetimeMileage()) + "公里，可升级为终身白金卡会员");
				cardNotice2View.setText("");
			}
			break;
		case 5:
			progress = 1;
			cardNotice1View.setText("您已晋级为终身白金卡会员");
			cardNotice2View.setText("将终身享受白金卡会员待遇");
			break;
		default:
			try {
				if (userInfo != null && userInfo.getNextCardrequreMileage() > 0) {
					// Remaining mileage for each window, clamped at 0. With a requirement of 4 and
					// clubMileage1 of 12000, the first notice says 40000 - 12000 = 28000; a club
					// mileage above the requirement shows 0 instead of a negative number.
					int s = userInfo.getNextCardrequreMileage() * 10000 - clubMileage1;
					int s1 = userInfo.getNextCardrequreMileage() * 10000 - clubMileage2;
					if (s < 0) {
						s = 0;
					}
					if (s1 < 0) {
						s1 = 0;
					}
					cardNotice1View.setText("您只需在近1个月内飞行" + s + "公里，可升级为" + userInfo.getNextCardType() + "会员");
					cardNotice2View.setText("您只需在近2个月内飞行" + s1 + "公里，可升级为" + userInfo.getNextCardType() + "会员");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		updateProgressBar(progress);
	}

	/**
	 * 更新进度条
	 * 
	 * @param progress
	 */
	private void updateProgressBar(float progress) {
		/* 图片 */
		if (progress == 0) {
			// The background picks one of five fill images in 0.02 bands, e.g. 0.05 selects qiu6,
			// and exactly 0 clears it. The marker image is shown only from 0.10 upward.
			progressBackground.setBackgroundDrawable(null);
			progressMarker.setVisibility(View.INVISIBLE);
		} else if (progress < 0.02) {
			progressBackground.setBackgroundResource(R.drawable.qiu2);
			progressMarker.setVisibility(View.INVISIBLE);
		} else if (progress < 0.04) {
			progressBackground.setBackgroundResource(R.drawable.qiu4);
			progressMarker.setVisibility(View.INVISIBLE);
		} else if (progress < 0.06) {
			progressBackground.setBackgroundResource(R.drawable.qiu6);
			progressMarker.setVisibility(View.INVISIBLE);
		} else if (progress < 0.08) {
			progressBackground.setBackgroundResource(R.drawable.qiu8);
			progressMarker.setVisibility(View.INVISIBLE);
		} else if (progress < 0.10) {
			progressBackground.setBackgroundResource(R.drawable.qiu10);
			progressMarker.setVisibility(View.INVISIBLE);
		} else {
			progressBackground.setBackgroundResource(R.drawable.qiu10);
			progressMarker.setVisibility(View.VISIBLE);
		}
		/* 图片长度 */
		progressTrack.getPaddingLeft();
		// The bar spans the screen width minus 30dp. On a 1080 px screen at density 3 that is 1080
		// - 90 = 990 px; progress 0.75 gives 742 px, and the marker is set a tenth of the bar
		// shorter: 742 - 99 = 643 px.
		int allSize = ScreenUtils.getScreenWidth(this) - DensityUtils.dp2px(this, 30);
		int mSize = (int) (allSize * progress);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressMarker.getLayoutParams();
		params.width = mSize - allSize / 10;
		progressMarker.setLayoutParams(params);
		/* 百分比 */
		DecimalFormat df = new DecimalFormat("######");
		String percent = "0";
		float num = progress * 100;// 换算成百分数
		try {
			percent = df.format(num);
			if (Integer.parseInt(percent) > 100) {
				percent = "100";
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		percentView.setText(percent + "%");
	}

	/**
	 * 显示用户信息
	 */
	private void showUserInfo() {
		if (userInfo != null) {
			// The name is the trimmed last name, a space, then the trimmed first name.
			centerNameView.setText(userInfo.getENlastName().trim() + " " + userInfo.getENfirstName().trim());
			String cardNum = userInfo.displayCardNUm();
			// The display card number passes through PhoneMasker.mask before it is shown.
			cardNum = PhoneMasker.mask(cardNum);
			centerCardView.setText(cardNum);
			currentCardView.setText(userInfo.getCardType());
			nextCardView.setText(userInfo.getNextCardType());
			// Level 0 targets an age of 12 rather than a mileage; other levels show the
			// requirement times 10000, e.g. 4 becomes "40000公里".
			if (userInfo.getIncentiveLevel() == 0) {
				String age = "12";
				nextCardMileageView.setText(age + "岁");
			} else {
				nextCardMileageView.setText(userInfo.getNextCardrequreMileage() * 10000 + "公里");
			}
		}
	}

	/**
	 * 初始化view
	 */
	private void initViews() {

		scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);

		centerNameView = (TextView) findViewById(R.id.center_name);
		centerCardView = (TextView) findViewById(R.id.center_card);
		currentMileageView = (TextView) findViewById(R.id.currentMileage);
		currentCardMileageView = (TextView) findViewById(R.id.tv_currentCardMileage);
		nextCardMileageView = (TextView) findViewById(R.id.tv_nextCardMileage);
		currentCardView = (TextView) findViewById(R.id.tv_currentCard);
		nextCardView = (TextView) findViewById(R.id.tv_nextCard);
		percentView = (TextView) findViewById(R.id.tv_percent);
		progressBackground = (ImageView) findViewById(R.id.img2);
		progressMarker = (ImageView) findViewById(R.id.img3);
		progressTrack = (ImageView) findViewById(R.id.img1);
		cardNotice1View = (TextView) findViewById(R.id.cardNotice1);
		cardNotice2View = (TextView) findViewById(R.id.cardNotice2);

		flightButton = (Button) findViewById(R.id.flight);

		thisMonthScrappedView = (TextView) findViewById(R.id.this_month_scrapped_mileage);
		nextMonthScrappedView = (TextView) findViewById(R.id.next_month_scrapped_mileage);

		backHomeButton = (ImageView) findViewById(R.id.zx_backhome);
		resetPasswordButton = (Button) findViewById(R.id.zx_resetpassword);

		mileageInfoLayout = (LinearLayout) findViewById(R.id.bt_mileageInfo);
		mileageBillLayout = (LinearLayout) findViewById(R.id.bt_mileageBill);
		mileageAddLayout = (LinearLayout) findViewById(R.id.bt_mileageAdd);
		userLayout = (LinearLayout) findViewById(R.id.zx_user);

		mileageInfoLayout.setOnClickListener(menuClickListener);
		mileageBillLayout.setOnClickListener(menuClickListener);
		mileageAddLayout.setOnClickListener(menuClickListener);
		userLayout.setOnClickListener(menuClickListener);
		backHomeButton.setOnClickListener(menuClickListener);
		resetPasswordButton.setOnClickListener(menuClickListener);
		flightButton.setOnClickListener(menuClickListener);

		pointsLayout = (LinearLayout) findViewById(R.id.layout_points);
		pageCount = scrollLayout.getChildCount();
		pointImages = new ImageView[pageCount];

		// Every dot starts enabled and carries its index as a tag; the first dot is then disabled
		// to mark page 0.
		for (int i = 0; i < pageCount; i++) {
			pointImages[i] = (ImageView) pointsLayout.getChildAt(i);
			pointImages[i].setEnabled(true);// 都设为白色
			pointImages[i].setTag(Integer.valueOf(i));
		}

		currentPage = 0;
		pointImages[currentPage].setEnabled(false);// 设置为黑色，当前选中

		scrollLayout.setOnItemTabChangedListener(new ScrollLayout.OnItemTabChangedListener() {

			@Override
			public void onItemTabChanged(int whichScreen) {
				// whichScreen is one-based here, so screen 2 maps to dot index 1. Staying on the
				// last page, or an index outside 0..pageCount-1, changes nothing. Otherwise the
				// old dot is re-enabled, the new one is disabled, and currentPage moves.
				if (currentPage == whichScreen - 1 && whichScreen - 1 == pageCount - 1) {

				} else if (whichScreen - 1 < 0 || whichScreen - 1 > pageCount - 1) {

				} else {
					if (currentPage != whichScreen - 1) {
						pointImages[currentPage].setEnabled(true);
						pointImages[whichScreen - 1].setEnabled(false);
						currentPage = (whichScreen - 1);
					}
				}
			}
		});
	}

	/**
	 * 获取当前会籍信息
	 * 
	 */
	private void showFlightLevelDialog() {
		// Maps the qualified mileage into the same thirteen buckets as saveCardLevel, picking a
		// string and an image for each; e.g. 50000 picks flightlevel6 with flight_level_2.
		String content = "";
		int imageResourceId = R.drawable.flight_level_1;
		try {
			if (mileageResult != null) {
				int mQMile = 0;
				mQMile = Integer.valueOf(mileageResult.getQualifiedMileage());// 定级里程
				if (mQMile <= 0) {
					content = getResources().getString(R.string.flightlevel0);
					imageResourceId = R.drawable.flight_level_4;
				} else if (mQMile > 0 && mQMile <= 4999) {
					content = getResources().getString(R.string.flightlevel1);
					imageResourceId = R.drawable.flight_level_2;
				} else if (mQMile >= 5000 && mQMile <= 19999) {
					content = getResources().getString(R.string.flightlevel2);
					imageResourceId = R.drawable.flight_level_2;
				} else if (mQMile == 20000) {
					content = getResources().getString(R.string.flightlevel3);
					imageResourceId = R.drawable.flight_level_2;
				} else if (mQMile > 20000 && mQMile <= 39999) {
					content = getResources().getString(R.string.flightlevel4);
					imageResourceId = R.drawable.flight_level_2;
				} else if (mQMile == 40000) {
					content = getResources().getString(R.string.flightlevel5);
					imageResourceId = R.drawable.flight_level_2;
				} else if (mQMile > 40000 && mQMile <= 79999) {
					content = getResources().getString(R.string.flightlevel6);
					imageResourceId = R.drawable.flight_level_2;
				} else if (mQMile == 80000) {
					content = getResources().getString(R.string.flightlevel7);
					imageResourceId = R.drawable.flight_level_2;
				} else if (mQMile > 80000 && mQMile <= 159999) {
					content = getResources().getString(R.string.flightlevel8);
					imageResourceId = R.drawable.flight_level_2;
				} else if (mQMile == 160000) {
					content = getResources().getString(R.string.flightlevel9);
					imageResourceId = R.drawable.flight_level_2;
				} else if (mQMile > 160000 && mQMile <= 384399) {
					content = getResources().getString(R.string.flightlevel10);
					imageResourceId = R.drawable.flight_level_1;
				} else if (mQMile == 384400) {
					content = getResources().getString(R.string.flightlevel11);
					imageResourceId = R.drawable.flight_level_1;
				} else if (mQMile > 384400) {
					content = getResources().getString(R.string.flightlevel12);
					imageResourceId = R.drawable.flight_level_3;
				}

				// The dialog is built only on the first call, so its image, text and mileage come
				// from that call; later calls only show the same instance again if it is hidden.
				if (flightLevelDialog == null) {
					flightLevelDialog = new FlightLevelDialog(this, imageResourceId, content, mQMile);
					flightLevelDialog.show();
				} else if (!flightLevelDialog.isShowing()) {
					flightLevelDialog.show();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches the menu clicks by view id: the back image calls exit(), the password button
	 * toggles the popup, and the remaining items open their screens or the level dialog.
	 */
	ClickThrottleListener menuClickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.zx_backhome:
				exit();
				break;
			case R.id.zx_resetpassword:
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				} else {
					MobclickAgent.onEvent(PersonCenteredActivity.this, "bc001");
					popupWindow.showAsDropDown(resetPasswordButton);
				}
				break;
			case R.id.zx_user:
				// When the default-password flag is 1, the profile is not opened and the prompt
				// offers the initial-password flow. Otherwise the user info, read fresh from the
				// application, picks the full or the normal profile screen.
				if (LoginState.getInstance().isDefaultPassword == 1) {
					String promptContent = getString(R.string.viewprofile_prompt);
					showUpdatePrompt(promptContent);
				} else {
					MobclickAgent.onEvent(PersonCenteredActivity.this, "dj004");
					if (((ZYHApplication) getApplication()).getUserInfo().getIsFull() == LoginState.INFO_FULL) {
						intent.setClass(PersonCenteredActivity.this, PersonInfoActivity.class);
					} else {
						intent.setClass(PersonCenteredActivity.this, PersonInfoActivityNorm.class);
					}
					startActivity(intent);
				}
				break;
			case R.id.flight://会籍信息
				showFlightLevelDialog();
				break;
			case R.id.bt_mileageInfo:
				intent.setClass(PersonCenteredActivity.this, MileageInfoActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_mileageBill:
				intent.setClass(PersonCenteredActivity.this, MileageBillActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_mileageAdd:
				intent.setClass(PersonCenteredActivity.this, FillListActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 预约里程/密码管理 弹出框
	 */
	private void initPopupWindow() {
		// 加载布局
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View sub_view = inflater.inflate(R.layout.person_centered_popupwindow, null);
		LinearLayout alienee = (LinearLayout) sub_view.findViewById(R.id.person_centered_alienee);
		LinearLayout password = (LinearLayout) sub_view.findViewById(R.id.person_centered_password);
		// 手机业务相关
		LinearLayout openPhone = (LinearLayout) sub_view.findViewById(R.id.person_centered_openPhone);

		LinearLayout relievePhone = (LinearLayout) sub_view.findViewById(R.id.person_centered_relievePhone);
		LinearLayout changePhone = (LinearLayout) sub_view.findViewById(R.id.person_centered_changePhone);

		alienee.setOnClickListener(popupClickListener);
		password.setOnClickListener(popupClickListener);

		openPhone.setOnClickListener(popupClickListener);
		relievePhone.setOnClickListener(popupClickListener);
		changePhone.setOnClickListener(popupClickListener);

		// Focusable plus outside-touchable with a background drawable lets a tap outside the
		// window or the back key close it.
		popupWindow = new PopupWindow(sub_view);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		Drawable dw = getResources().getDrawable(R.drawable.transparent_bj);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
	}

	/**
	 * Each entry closes the popup, logs an analytics event, then opens its screen; the password
	 * entry may instead start the phone verification chain.
	 */
	ClickThrottleListener popupClickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View view) {
			Intent intent = new Intent();
			switch (view.getId()) {
			case R.id.person_centered_alienee:
				MobclickAgent.onEvent(PersonCenteredActivity.this, "tjcg121");
				dismissPopupWindow();
				intent.setClass(PersonCenteredActivity.this, QueryAlieneeActivity.class);
				startActivity(intent);
				break;
			case R.id.person_centered_password:
				dismissPopupWindow();
				MobclickAgent.onEvent(PersonCenteredActivity.this, "dj008");
				// When the default-password flag is 1, the phone verification chain runs instead
				// of opening ModifyPassword.
				if (LoginState.getInstance().isDefaultPassword == 1) {
					sendPhoneVerification();// 初始密码
				} else {
					intent.setClass(PersonCenteredActivity.this, ModifyPassword.class);
					startActivity(intent);
				}
				break;
			case R.id.person_centered_openPhone:
				MobclickAgent.onEvent(PersonCenteredActivity.this, "jrdx020");
				dismissPopupWindow();
				intent.setClass(PersonCenteredActivity.this, OpenPhoneLogin.class);
				startActivity(intent);
				break;
			case R.id.person_centered_relievePhone:
				MobclickAgent.onEvent(PersonCenteredActivity.this, "jrdx024");
				dismissPopupWindow();
				intent.setClass(PersonCenteredActivity.this, UnboundPhoneLogin.class);
				startActivity(intent);
				break;
			case R.id.person_centered_changePhone:
				MobclickAgent.onEvent(PersonCenteredActivity.this, "jrdx025");
				dismissPopupWindow();
				intent.setClass(PersonCenteredActivity.this, SendModifyPhone.class);
				// The bound phone number is passed as the "phone" extra.
				intent.putExtra("phone", userInfo.getPhoneNum());
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 关闭预约里程框
	 */
	private void dismissPopupWindow() {
		if (popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 弹出提示框，是否进入用户信息能修改
	 * 
	 * @param promptContent
	 *            提示框内容
	 */
	private void showUpdatePrompt(String promptContent) {
		// The listener compares the chosen text with "yes"; any other answer only closes the
		// dialog.
		final ChoiceDialog dialog = new ChoiceDialog(this, promptContent, getResources().getString(R.string.update), getResources().getString(R.string.cancel));
		dialog.setChoiceListener(new ChoiceDialog.ChoiceDialogListener() {
			@Override
			public void onChoice(String text) {
				if (text.equals("yes")) {
					sendPhoneVerification();
					dialog.dismiss();
				} else {
					dialog.dismiss();
				}
			}
		});
		dialog.show();
	}

	/*---------------------------------初始密码逻辑--------------------------*/

	/**
	 * 消息handler，启动广告页
	 */
	private void startAutoScroll() {
		// The handler is created on the calling thread, the UI thread here, so the scroll runs
		// there while the worker only sleeps. After 2000 ms it scrolls to screen 1 over 3000 ms;
		// msg.what is set but never read. Each call starts a new thread.
		Handler autoScrollHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				scrollLayout.scrollPending = true;// 延时滚动
				scrollLayout.smoothScrollToScreenWithTime(1, 3000);

			}

		};

		Thread autoThread = new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					sleep(2000);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				autoScrollHandler.sendMessage(msg);
			}
		};
		autoThread.start();
	}

	/**
	 * 加载公里信息数据
	 * 
	 * @param handler
	 */
	private void loadMileageInfo(final Handler handler) {
		// Runs the fixed-mileage query off the UI thread with the CRM member id and card number;
		// without user info, the parameter map is empty. The reply reaches the handler with what
		// 1, with -2 for an exception whose message is "shutdown", or with -1 for any other
		// failure.
		Thread thread = new Thread() {
			public void run() {
				Message msg = new Message();
				FixMileage fixmileage = null;
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					if (userInfo != null) {
						params.put("CRMMemberId", userInfo.getCRMMemberId());
						params.put("MemberNumber", userInfo.getCardNum());
					}

					ApiService net = new ApiService();
					fixmileage = net.queryFixMileage(PersonCenteredActivity.this, params);
					msg.obj = fixmileage;
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
					String ex = e.getMessage();
					if (ex != null && ex.equals("shutdown")) {
						msg.what = -2;
					} else {
						msg.what = -1;// 连接服务器出错
					}
					msg.obj = fixmileage;
				}
				handler.sendMessage(msg);
			}
		};
		thread.start();
	}

	/**
	 * 公里信息回执handler
	 */
	Handler mileageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// dismissLoading also redraws the progress, but before the club mileage is stored;
			// refreshViews below redraws with the new values.
			dismissLoading();
			switch (msg.what) {
			case -2:
				break;
			case -1:// 网络或服务器不可用
				ToastUtil.showToast(PersonCenteredActivity.this, R.string.toast_error_web);
				break;
			case 1:// 请求成功
				FixMileage fixMileage = (FixMileage) msg.obj;
				if (fixMileage != null) {
					String type = fixMileage.getType();
					if (type.equals("60110")) {
						clubMileage1 = fixMileage.getClubMileage1();
						clubMileage2 = fixMileage.getClubMileage2();
					} else if (type.equals("101")) {
						ToastUtil.showToast(PersonCenteredActivity.this, R.string.toast_systemException);
					}
				} else {
					ToastUtil.showToast(PersonCenteredActivity.this, R.string.toast_error_other);
				}
				break;
			default:
				ToastUtil.showToast(PersonCenteredActivity.this, R.string.toast_error_other);
				break;
			}
			refreshViews();
			saveCardLevel();
		}
	};

	/**
	 * 获取当前登录的联系人手机号;发送手机号到云端以进入到短信验证页
	 */
	private void sendPhoneVerification() {
		// Without a phone number, a toast points to customer service. Otherwise the bound-type
		// query is sent with the card number, member id and phone, and its reply arrives at
		// phoneBoundHandler.
		String phoneNumber = userInfo.getPhoneNum();
		// 如果没有电话则提示联系客户的客服电话
		if (phoneNumber == null || phoneNumber.equals("")) {
			ToastUtil.showToast(this, R.string.no_phone_contact_service);
		} else {
			showLoading();
			loginManager.queryPhoneBoundType(this, phoneBoundHandler, userInfo.getCardNum(), userInfo.getCRMMemberId(), "Q", "03", userInfo.getPhoneNum());
		}
	}

	/*-------------------------------初始密码handler-------------------------*/

	/**
	 * @Fields phoneBoundHandler : 手机号绑定情况回执handler
	 */
	Handler phoneBoundHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {
			case -2:
				handlePhoneBoundResult("-2");
				break;
			case -1:// 网络或服务器不可用、请求被打断等异常状态
				handlePhoneBoundResult("102");
				break;
			case 1:// 请求成功
				phoneBoundResult = (QueryPhoneBoundType) msg.obj;
				if (phoneBoundResult != null) {
					handlePhoneBoundResult(phoneBoundResult.getType());
				} else {
					handlePhoneBoundResult("102");
				}
				break;
			}
		}
	};

	/**
	 * Only "59980" continues. If the returned member number is empty or differs from the user's
	 * phone, a card query by phone follows through queryCardHandler; if it matches,
	 * InitialPassword opens with the phone. phoneBoundResult is non-null here because that code
	 * can come only from a non-null reply.
	 */
	private void handlePhoneBoundResult(String resultCode) {
		if (resultCode != null) {
			if (resultCode.equals("59980")) {
				String memberNumber = phoneBoundResult.getMemberNumber();
				if (memberNumber == null || memberNumber.equals("")) {
					loginManager.queryCard(this, queryCardHandler, userInfo.getPhoneNum(), "", "", "");
				} else {
					if (userInfo.getPhoneNum().equals(memberNumber.trim())) {
						dismissLoading();
						Intent intent = new Intent();
						intent.setClass(this, InitialPassword.class);
						intent.putExtra("phone", userInfo.getPhoneNum());
						startActivity(intent);
					} else {
						loginManager.queryCard(this, queryCardHandler, userInfo.getPhoneNum(), "", "", "");
					}
				}
			} else if (resultCode.equals("102")) {
				dismissLoading();
				ToastUtil.showToast(this, R.string.toast_error_web);
			} else if (resultCode.equals("-2")) {
				dismissLoading();
			} else if (resultCode.equals("101")) {
				dismissLoading();
				ToastUtil.showToast(this, R.string.toast_systemException);
			} else {
				dismissLoading();
				ToastUtil.showToast(this, R.string.toast_error_other);
			}
		} else {
			dismissLoading();
			ToastUtil.showToast(this, R.string.toast_error_other);
		}
	}

	/**
	 * @Fields queryCardHandler : 查询卡回执handler
	 */
	Handler queryCardHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				handleCardResult("-2");
				break;
			case -1:// 网络或服务器不可用、请求被打断等异常状态
				handleCardResult("102");
				break;
			case 1:// 请求成功
				queryCardResult = (QueryCard) msg.obj;
				if (queryCardResult != null) {
					handleCardResult(queryCardResult.getType());
				} else {
					handleCardResult("102");
				}
				break;
			}
		}
	};

	/**
	 * Always closes the loading dialog first. "59970" with exactly one card opens InitialPassword,
	 * while zero or several cards toast that the password cannot be changed. "-2" has no branch of
	 * its own and gets the generic error toast.
	 */
	private void handleCardResult(String resultCode) {
		dismissLoading();
		if (resultCode == null || resultCode.equals("")) {
			ToastUtil.showToast(this, R.string.toast_error_other);
		} else if (resultCode.equals("59970")) {
			if (queryCardResult != null && queryCardResult.getResult().size() == 1) {
				Intent intent = new Intent();
				intent.setClass(this, InitialPassword.class);
				intent.putExtra("phone", userInfo.getPhoneNum());
				startActivity(intent);
			} else {
				ToastUtil.showToast(this, R.string.toast_password_not_modify);
			}
		} else if (resultCode.equals("102")) {
			ToastUtil.showToast(this, R.string.toast_error_web);
		} else {
			ToastUtil.showToast(this, R.string.toast_error_other);
		}
	}

	/**
	 * loading框消失
	 */
	private void dismissLoading() {
		// Acts only when the dialog exists, is showing and the activity is not finishing. Besides
		// dismissing, it redraws the progress and starts a new auto-scroll, so each real dismissal
		// also scrolls the banner.
		if (loadingDialog != null && loadingDialog.isShowing() && PersonCenteredActivity.this != null && !this.isFinishing()) {
			loadingDialog.dismiss();
			showMileageProgress();
			startAutoScroll();
		}
	}

	/**
	 * loading框出现
	 */
	private void showLoading() {
		// One LoadingDialog is built lazily and reused; BackKeyListener receives key presses while
		// it shows.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(PersonCenteredActivity.this, null);
			loadingDialog.setOnKeyListener(new BackKeyListener());
			loadingDialog.show();
		} else if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
}
