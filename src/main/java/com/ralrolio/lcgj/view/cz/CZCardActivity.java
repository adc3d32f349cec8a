/*
 * Shows one airline loyalty card and its progress toward the next level. The card object comes
 * from the intent or saved state and fills the header text at once. A form request then fetches
 * the detail. On success the card and the application's cached copy are updated, the upgrade
 * figures are redrawn, and an aircraft progress bar is animated through a self-reposting handler.
 * Pull-to-refresh, the title's right button and OK results from the password screen all re-run the
 * same request, and every click and callback reads the shared protocolCard field.
 */
package com.ralrolio.lcgj.view.cz;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolCard;
import com.ralrolio.lcgj.bean.ProtocolCardDetail;
import com.ralrolio.lcgj.event.CardEvent;
import com.ralrolio.lcgj.cube.PtrClassicFrameLayout;
import com.ralrolio.lcgj.cube.PtrFrameLayout;
import com.ralrolio.lcgj.cube.PtrHandler;
import com.ralrolio.lcgj.cube.PtrUtils;
import com.ralrolio.lcgj.cube.header.MaterialHeader;
import com.ralrolio.lcgj.net.UrlBuilder;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.DensityUtils;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.AciationPasswordUpdateActivity;
import com.ralrolio.lcgj.view.AgreementActivity;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.ca.FillListActivity;
import com.ralrolio.lcgj.view.components.ScrollLayout;
import com.ralrolio.lcgj.widget.PromptDialog;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class CZCardActivity extends BaseActivity {
	// 用户信息
	private TextView updateTimeText, userNameText, cardNumberText,
			levelNameText, currentLevelText, nextLevelText, upgradeSegmentText,
			upgradeMileageText, mileText, totalMileageText;

	private PtrClassicFrameLayout refreshLayout;
	private ProtocolCard protocolCard;
	private ScrollView scrollView;
	private ProgressBar progressBar;
	private ImageView aircraftImage;
	private ImageView headPortrait;
	private RelativeLayout aviationCardLayout, updatePasswordLayout,
			interestsLayout, fillMileageLayout, contactServiceLayout,
			failureMileageLayout, mileageDetailsLayout;

	/**
	 * Set by the first pre-draw pass, so aircraftWidth keeps the image's original measured width
	 * even after updateAircraftImage later widens it.
	 */
	boolean widthMeasured = false;
	int aircraftWidth = 0;
	private HttpClient httpManager;
	// 图片滑动
	private ScrollLayout scrollLayout;
	private LinearLayout pointsLayout;
	private LinearLayout updateTimeLayout;
	/**
	 * One dot per banner page; the dot for the visible page is the only disabled one.
	 */
	private ImageView[] pointImages;
	private int pointCount;
	private int currentPoint;

	/**
	 * Animation state shared between startProgressAnimation and progressHandler, in percent units
	 * (0 to 100).
	 */
	private double currentProgress;
	private double targetProgress;
	private double animationStep;
	/**
	 * Multiplies both the step and the stop test; at 1 the bar reaches its target in about 20
	 * ticks.
	 */
	private int animationSpeed = 1;
	/**
	 * Pattern "0" has no fraction digits, so a progress such as 3.35 is formatted as "3" before
	 * being parsed as an int.
	 */
	DecimalFormat integerFormat = new DecimalFormat("0");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate. Any intent extras bundle read below replaces this value, and
		// it becomes null if that bundle has no "card" key.
		if (savedInstanceState != null)
			protocolCard = (ProtocolCard) savedInstanceState.getSerializable("card");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_cz);
		httpManager = LCGJApplication.getInstance().getHttpClient();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			protocolCard = (ProtocolCard) bundle.getSerializable("card");

		initTitleBar();
		initViews();
		showCardInfo();
		showLoading();
		// The empty refresh flag is also used by pull-to-refresh; only the title's right button
		// sends "1".
		loadCardDetail(protocolCard.getAirId(), protocolCard.getAirNo(),
				"");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The card is only saved while the application reports a logged-in user, so a restore
		// after logout falls back to the intent extras.
		try {
			LCGJApplication ac = (LCGJApplication) getApplication();
			if (ac != null && ac.isLogin()) {
				savedInstanceState.putSerializable("card", protocolCard);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		ImageView mBtnRight = (ImageView) findViewById(R.id.btn_right_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mBtnRight.setBackgroundResource(R.mipmap.synchronous);
		mTitleCenter.setText(getResources().getString(R.string.airline_cz));

		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);

		mBtnLeft.setOnClickListener(clickListener);
		mBtnRight.setOnClickListener(clickListener);
	}

	private void initViews() {
		headPortrait = (ImageView) findViewById(R.id.head_portrait_iamge);
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		scrollLayout = (ScrollLayout) findViewById(R.id.scrollLayout);
		pointsLayout = (LinearLayout) findViewById(R.id.layout_points);
		updateTimeLayout = (LinearLayout) findViewById(R.id.update_time_layout);

		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.rotate_header_list_view_frame);
		progressBar = (ProgressBar) findViewById(R.id.my_progress);
		aircraftImage = (ImageView) findViewById(R.id.my_progress_aircraft);
		updateTimeText = (TextView) findViewById(R.id.update_time);
		userNameText = (TextView) findViewById(R.id.user_name);
		cardNumberText = (TextView) findViewById(R.id.card_number);
		levelNameText = (TextView) findViewById(R.id.level_name);
		currentLevelText = (TextView) findViewById(R.id.card_level_current);
		nextLevelText = (TextView) findViewById(R.id.card_level_next);
		upgradeSegmentText = (TextView) findViewById(R.id.upgrade_segment);
		upgradeMileageText = (TextView) findViewById(R.id.upgrade_mileage);
		mileText = (TextView) findViewById(R.id.mile);
		totalMileageText = (TextView) findViewById(R.id.total_mileage);

		aviationCardLayout = (RelativeLayout) findViewById(R.id.aviation_card);
		updatePasswordLayout = (RelativeLayout) findViewById(R.id.update_password);
		interestsLayout = (RelativeLayout) findViewById(R.id.interests);
		fillMileageLayout = (RelativeLayout) findViewById(R.id.fill_mileage);
		failureMileageLayout = (RelativeLayout) findViewById(R.id.failure_mileage);
		mileageDetailsLayout = (RelativeLayout) findViewById(R.id.mileage_details);
		contactServiceLayout = (RelativeLayout) findViewById(R.id.contact_customer_service);

		final MaterialHeader header = new MaterialHeader(this);
		header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
		header.setPadding(0, DensityUtils.dp2px(this, 15), 0,
				DensityUtils.dp2px(this, 10));
		header.setPtrFrameLayout(refreshLayout);

		// Together with the touch listener on scrollLayout below, this keeps a sideways swipe on
		// the banner from starting a pull-to-refresh.
		refreshLayout.disableWhenHorizontalMove(true);
		refreshLayout.setLoadingMinTime(500);
		refreshLayout.setDurationToCloseHeader(500);
		refreshLayout.setHeaderView(header);
		refreshLayout.addPtrUIHandler(header);
		refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// When no user is logged in, the header is closed at once without a request;
				// otherwise it stays open until the load callback calls refreshComplete.
				LCGJApplication ac = (LCGJApplication) getApplication();
				if (ac != null && ac.isLogin()) {
					loadCardDetail(protocolCard.getAirId(),
							protocolCard.getAirNo(), "");
				} else {
					refreshLayout.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// The ScrollView is passed as the content view, so a pull only starts when that
				// view allows it.
				return PtrUtils.checkContentCanBePulledDown(frame, scrollView, header);
			}
		});

		// Returning true lets every draw continue; the listener stays attached, but the flag stops
		// later passes from overwriting the stored width.
		aircraftImage.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						if (!widthMeasured) {
							aircraftWidth = aircraftImage.getMeasuredWidth();
							widthMeasured = true;
						}
						return true;
					}
				});

		aviationCardLayout.setOnClickListener(clickListener);
		updatePasswordLayout.setOnClickListener(clickListener);
		interestsLayout.setOnClickListener(clickListener);
		fillMileageLayout.setOnClickListener(clickListener);
		failureMileageLayout.setOnClickListener(clickListener);
		mileageDetailsLayout.setOnClickListener(clickListener);
		contactServiceLayout.setOnClickListener(clickListener);

		// Assumes pointsLayout holds at least as many ImageView children as scrollLayout has
		// pages; each dot's tag is its index.
		pointCount = scrollLayout.getChildCount();
		pointImages = new ImageView[pointCount];
		for (int i = 0; i < pointCount; i++) {
			pointImages[i] = (ImageView) pointsLayout.getChildAt(i);
			pointImages[i].setEnabled(true);
			pointImages[i].setTag(Integer.valueOf(i));
		}

		currentPoint = 0;
		pointImages[currentPoint].setEnabled(false);
		scrollLayout
				.setOnItemTabChangedListener(new ScrollLayout.OnItemChangedListener() {
					@Override
					public void onItemChanged(int item) {
						// The item number is one-based, so item 2 maps to dot index 1. Repeats of
						// the last page and out-of-range or unchanged items leave the dots as they
						// are.
						if (currentPoint == item - 1
								&& item - 1 == pointCount - 1) {
							return;
						}
						if (item - 1 < 0 || item - 1 > pointCount - 1
								|| currentPoint == item - 1) {
							return;
						}
						pointImages[currentPoint].setEnabled(true);
						pointImages[item - 1].setEnabled(false);
						currentPoint = item - 1;
					}
				});

		// While a finger is down or moving, the ScrollView is asked not to intercept, so
		// horizontal drags reach the banner; ACTION_UP hands control back. Returning false lets
		// ScrollLayout still handle the event.
		scrollLayout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					scrollView.requestDisallowInterceptTouchEvent(false);
				} else {
					scrollView.requestDisallowInterceptTouchEvent(true);
				}
				return false;
			}
		});
	}

	private void showCardInfo() {
		// Reset on every call, so the upgrade figures show placeholders until applyCardDetail
		// replaces them.
		upgradeSegmentText.setText("--/--");
		upgradeMileageText.setText("--/--");
		if (protocolCard != null) {
			userNameText.setText(protocolCard.getLastNameEn() + "  "
					+ protocolCard.getFirstNameEn());
			String cardNo = String.format(
					getResources().getString(R.string.card_no),
					StringUtils.formatWithSpaces(protocolCard.getCardNo()));
			cardNumberText.setText(cardNo);
			mileText.setText(protocolCard.getMile());
			levelNameText.setText(protocolCard.getLevelName());

			// Level ids 3, 2 and 1 each pick a logo and a current/next label pair; any other id
			// leaves the logo and labels as they were.
			int levelId = protocolCard.getCardLevelId();
			Resources resources = getResources();
			// 普卡
			if (levelId == 3) {
				headPortrait.setBackgroundResource(R.mipmap.logo_cz1);
				currentLevelText.setText(resources.getString(R.string.ordinary));
				nextLevelText.setText(resources.getString(R.string.silver_member));
			}
			// 银卡
			else if (levelId == 2) {
				headPortrait.setBackgroundResource(R.mipmap.logo_cz2);
				currentLevelText.setText(resources.getString(R.string.silver_member));
				nextLevelText.setText(resources.getString(R.string.gold_member));
			}
			// 金卡
			else if (levelId == 1) {
				headPortrait.setBackgroundResource(R.mipmap.logo_cz3);
				currentLevelText.setText(resources.getString(R.string.silver_member));
				nextLevelText.setText(resources.getString(R.string.gold_member));
			}
		}
	}

	private void startScrollDelay() {
		// Created on the calling thread, so its message is handled there after the worker thread's
		// two-second sleep.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				scrollLayout.autoScroll = true;
				scrollLayout.startAutoScroll(1, 3000);
			}
		};
		new Thread() {
			public void run() {
				Message msg = new Message();
				try {
					Thread.sleep(2000);
					msg.what = 1;
				} catch (Exception e) {
					msg.what = -1;
					e.printStackTrace();
				}
				// The handler ignores msg.what, so auto-scroll starts whether the sleep completed
				// or was interrupted. Each successful load calls this again and starts another
				// thread.
				handler.sendMessage(msg);
			}
		}.start();

	}

	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			// 左上角按钮
			case R.id.btn_left_img:
				exit();
				break;
			// Unlike the initial and pull-to-refresh loads, this one sends refresh "1" and shows
			// the loading indicator first.
			case R.id.btn_right_img:
				showLoading();
				loadCardDetail(protocolCard.getAirId(),
						protocolCard.getAirNo(), "1");
				break;
			// 航空会员卡
			case R.id.aviation_card:
				MobclickAgent.onEvent(CZCardActivity.this, "010");
				Bundle bundle = new Bundle();
				bundle.putSerializable("card", protocolCard);
				BaseActivity.showActivity(CZCardActivity.this,
						AciationCzActivity.class, bundle);
				break;
			// 修改密码
			case R.id.update_password:
				Bundle bundle2 = new Bundle();
				bundle2.putString("airId", protocolCard.getAirId());
				bundle2.putString("airNo", protocolCard.getAirNo());
				bundle2.putString("cardNo", protocolCard.getCardNo());
				// Request code 109 is handled in onActivityResult only on RESULT_OK, which
				// triggers an automatic refresh.
				BaseActivity.showActivityForResult(CZCardActivity.this,
						AciationPasswordUpdateActivity.class, bundle2, 109);
				break;
			// 权益介绍
			case R.id.interests:
				MobclickAgent.onEvent(CZCardActivity.this, "011");
				// The interests page is a web URL built from the card's airline id and level id,
				// and AgreementActivity receives it under the "url" key.
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("airId", protocolCard.getAirId());
				params.put("cardLevelId", protocolCard.getCardLevelId());
				Bundle bundle4 = new Bundle();
				bundle4.putString("url",
						UrlBuilder.buildUrl("http://api.example/common/001.lcgj", params));
				BaseActivity.showActivity(CZCardActivity.this,
						AgreementActivity.class, bundle4);
				break;
			// 里程填充
			case R.id.fill_mileage:
				MobclickAgent.onEvent(CZCardActivity.this, "009");
				Bundle bundle1 = new Bundle();
				bundle1.putString("airId", protocolCard.getAirId());
				bundle1.putString("airNo", protocolCard.getAirNo());
				bundle1.putSerializable("card", protocolCard);
				BaseActivity.showActivity(CZCardActivity.this,
						FillListActivity.class, bundle1);
				break;
			// 过期里程
			case R.id.failure_mileage:
				Bundle bundle3 = new Bundle();
				bundle3.putString("airId", protocolCard.getAirId());
				bundle3.putString("airNo", protocolCard.getAirNo());
				bundle3.putString("cardNo", protocolCard.getCardNo());
				BaseActivity.showActivity(CZCardActivity.this,
						CZFailureMileageActivity.class, bundle3);
				break;
			// 联系客服
			case R.id.contact_customer_service:
				dialPhone(getResources().getString(R.string.cz_phone));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself.
	 */
	private void dialPhone(String phoneNumber) {
		Intent intent = new Intent();
		Uri uri = Uri.parse("tel:" + phoneNumber);
		intent.setAction(Intent.ACTION_DIAL);
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Resets the image to the first frame and to its pre-draw width, and empties the bar, before
	 * animating, so a repeated load starts from zero.
	 */
	private void showProgress(int progress) {
		aircraftImage.setBackgroundResource(R.mipmap.feiji0);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) aircraftImage
				.getLayoutParams();
		layoutParams.width = aircraftWidth;
		aircraftImage.setLayoutParams(layoutParams);
		progressBar.setProgress(0);
		startProgressAnimation(progress);
	}

	private void startProgressAnimation(int progress) {
		currentProgress = 0;
		targetProgress = progress;
		// The step is a twentieth of the target rounded to two decimals, e.g. 67 gives 3.35. A
		// target of 0 gives a step of 0, so the first tick goes straight to the final update.
		animationStep = targetProgress / 20;
		animationStep = new BigDecimal(animationStep).setScale(2,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		progressHandler.sendEmptyMessage(1);
	}

	@SuppressLint("HandlerLeak")
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					// While below the target, this draws the rounded current value, advances one
					// step and reposts itself 40 ms later. Once at or past the target, it draws
					// the exact target once and stops reposting.
					if (currentProgress * animationSpeed < targetProgress) {
						updateAircraftImage(Integer.parseInt(integerFormat.format(currentProgress)));
						currentProgress += animationStep * animationSpeed;
						progressHandler.sendEmptyMessageDelayed(1, 40);
					} else {
						updateAircraftImage(Integer.parseInt(integerFormat
								.format(targetProgress)));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The frame-image chain and the width rule in the branches below both key off the
	 * whole-percent value.
	 */
	private void updateAircraftImage(int progress) {
		int screenWidth = progressBar.getWidth();
		if (progress <= 0) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji0);
		} else if (progress == 1) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji1);
		} else if (progress == 2) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji2);
		} else if (progress == 3) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji3);
		} else if (progress == 4) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji4);
		} else if (progress == 5) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji5);
		} else if (progress == 6) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji6);
		} else if (progress == 7) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji7);
		} else if (progress == 8) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji8);
		} else if (progress == 9) {
			aircraftImage.setBackgroundResource(R.mipmap.feiji9);
		} else if (progress >= 10) {
			aircraftImage.setBackgroundResource(R.drawable.progress5);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) aircraftImage
					.getLayoutParams();
			int barWidth = (int) (screenWidth * progress / 100.0);
			layoutParams.width = barWidth;
			aircraftImage.setLayoutParams(layoutParams);
			progressBar.setProgress(progress - 1);
		}

	}

	/**
	 * The ratio is cut to two decimals as text and then parsed back, e.g. 2/3 gives "0.67" and
	 * then 67, and 12/40 gives "0.3" and then 30. The text goes through Double.parseDouble, so it
	 * is written with '.' as its decimal mark. A zero total gives 0.
	 */
	private int calculatePercent(double current, double total) {
		if (total == 0) {
			return 0;
		}
		NumberFormat numberFormat = NumberFormat.getInstance(Locale.US);
		numberFormat.setMaximumFractionDigits(2);
		double percent = Double.parseDouble(numberFormat.format(current / total));
		return (int) (percent * 100);
	}

	private void loadCardDetail(final String airId, final String airNo,
			String refresh) {
		// Every load sends airId, airNo and refresh. The request is tagged with this activity so
		// onDestroy can cancel it through cancelByTag.
		Map<String, String> params = new HashMap<String, String>();
		params.put("airId", airId);
		params.put("airNo", airNo);
		params.put("refresh", refresh);
		((FormPost) httpManager.newFormPost().url("http://api.example/accountAirCompany/005.lcgj")).setParams(params)
				.tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolCardDetail>() {
					@Override
					public void onSuccess(int statusCode,
							final ProtocolCardDetail response) {
						// Loading and the refresh header are closed first on every success,
						// including a null response, which then does nothing else.
						dismissLoading();
						refreshLayout.refreshComplete();
						if (response != null) {
							// Code "1" shows the server message and applies the detail. Codes "3"
							// and "22" ask the user to go to the password screen, and any other
							// code just shows the message.
							if (response.getResultCode().equals("1")) {
								ToastUtil.showToast(CZCardActivity.this,
										response.getResultMsg());
								applyCardDetail(response);
							} else if (response.getResultCode().equals("3")
									|| response.getResultCode().equals("22")) {
								final PromptDialog prompt = new PromptDialog(
										CZCardActivity.this, getResources().getString(R.string.warm_prompt),
										response.getResultMsg(),
										response.getResultButMsg());
								// The dialog cannot be closed by touching outside it; confirming
								// opens the password screen with request code 105 and passes the
								// result code along.
								prompt.setTouchOutsideCancelable(false);
								prompt.setOnPromptClickListener(new PromptDialog.OnPromptClickListener() {
									@Override
									public void onConfirm() {
										prompt.dismiss();
										Bundle bundle = new Bundle();
										bundle.putString("airId", protocolCard.getAirId());
										bundle.putString("airNo", protocolCard.getAirNo());
										bundle.putString("cardNo", protocolCard.getCardNo());
										bundle.putString("ResultCode",response.getResultCode());
										BaseActivity.showActivityForResult(
												CZCardActivity.this,
												AciationPasswordUpdateActivity.class, bundle,
												105);
									}
								});
								prompt.show();
							} else {
								ToastUtil.showToast(CZCardActivity.this,
										response.getResultMsg());
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						dismissLoading();
						refreshLayout.refreshComplete();
						// The status is mapped to a message key; only the three keys checked below
						// produce a toast, and any other key shows nothing.
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, error_msg);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showToast(CZCardActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showToast(
									CZCardActivity.this, R.string.unnetwork_connection);
						}

						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showToast(CZCardActivity.this,
									R.string.network_slow);
						}

					}
				});
	}

	/**
	 * Any exception skips the rest of the display steps, but the banner auto-scroll and
	 * CardEvent(2) below still run.
	 */
	private void applyCardDetail(ProtocolCardDetail response) {
		try {
			// Stays 3 when protocolCard is null, so the percent-based progress branch is used.
			int cardLevelId = 3;
			updateCachedCard(response);
			showCardInfo();

			if (!StringUtils.isEmpty(response.getUdt())) {
				String update_time = String.format(getResources()
						.getString(R.string.update_time), response.getUdt());
				updateTimeText.setText(update_time);
				updateTimeLayout.setVisibility(View.VISIBLE);
			}
			if (protocolCard != null) {
				cardLevelId = protocolCard.getCardLevelId();
				if (cardLevelId == 1) {
					upgradeSegmentText.setTextColor(ContextCompat.getColor(this,R.color.text_orange));
					upgradeMileageText.setTextColor(ContextCompat.getColor(this,R.color.text_orange));
					upgradeSegmentText.setText(response.getAirNumber());
					upgradeMileageText.setText(response.getAirPoint());
				} else {
					// Builds "done/total" with only the done part orange and 20 dp, e.g. "12/40"
					// styles the first two characters.
					String oneFinalAge = response.getAirNumber() + "/"+ response.getTotalAirNumber();
					String twoFinalAge = response.getAirPoint() + "/"+ response.getTotalAirPoint();
					SpannableStringBuilder style = new SpannableStringBuilder(oneFinalAge);
					style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.text_orange)), 0,
							response.getAirNumber().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this,20.0F)), 0,
							response.getAirNumber().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					SpannableStringBuilder style1 = new SpannableStringBuilder(twoFinalAge);
					style1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.text_orange)), 0,
							response.getAirPoint().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					style1.setSpan(new AbsoluteSizeSpan(DensityUtils.dp2px(this,20.0F)), 0,
							response.getAirPoint().length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					upgradeSegmentText.setText(style);
					upgradeMileageText.setText(style1);
				}
			}
			totalMileageText.setText(response.getNowMonthExpire());

			// Non-numeric values throw NumberFormatException here, which is caught below, so the
			// text stays updated while the progress bar is skipped.
			double flightNumber = Double.parseDouble(response.getAirNumber());
			double nextFlightNumber = Double.parseDouble(response.getTotalAirNumber());
			double upgradeIntegral = Double.parseDouble(response.getAirPoint());
			double nextUpgradeIntegral = Double.parseDouble(response.getTotalAirPoint());

			// The bar shows whichever requirement is further along, e.g. 12/40 flights gives 30
			// and 3000/8000 points gives 38, so 38 is shown. Level 1 always shows 100, and other
			// level ids show no progress.
			int flightPercent = calculatePercent(flightNumber,nextFlightNumber);
			int pointPercent = calculatePercent(upgradeIntegral,nextUpgradeIntegral);
			int maxPercent;
			if (flightPercent > pointPercent) {
				maxPercent = flightPercent;
			} else {
				maxPercent = pointPercent;
			}
			if (cardLevelId == 3) {
				showProgress(maxPercent);
			} else if (cardLevelId == 2) {
				showProgress(maxPercent);
			} else if (cardLevelId == 1) {
				showProgress(100);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		startScrollDelay();
		EventBus.getDefault().post(new CardEvent(2));
	}

	/**
	 * Copies the fresh fields into protocolCard and into every cached card with the same airNo.
	 * Nothing changes unless the user is logged in with account type "1", so showCardInfo then
	 * shows the previous values.
	 */
	private void updateCachedCard(ProtocolCardDetail response) {
		LCGJApplication ac = (LCGJApplication) getApplication();
		if (ac != null && ac.isLogin() && ac.getAccountType().equals("1")) {
			List<ProtocolCard> cardList = ac.getCardList();
			for (int i = 0; i < cardList.size(); i++) {
				ProtocolCard card = cardList.get(i);
				if (protocolCard.getAirNo().equals(card.getAirNo())) {
					protocolCard.setCardNo(response.getCardNo());
					protocolCard.setLastNameEn(response.getLastNameEn());
					protocolCard.setFirstNameEn(response.getFirstNameEn());
					protocolCard.setLastName(response.getLastName());
					protocolCard.setFirstName(response.getFirstName());
					protocolCard.setCardLevelId(response.getCardLevelId());
					protocolCard.setLevelName(response.getLevelName());
					protocolCard.setMile(response.getMile());

					card.setCardNo(response.getCardNo());
					card.setLastNameEn(response.getLastNameEn());
					card.setFirstNameEn(response.getFirstNameEn());
					card.setLastName(response.getLastName());
					card.setFirstName(response.getFirstName());
					card.setCardLevelId(response.getCardLevelId());
					card.setLevelName(response.getLevelName());
					card.setMile(response.getMile());
				}
			}
			// Posted whenever the login and account-type check passes, even if no cached card
			// matched.
			EventBus.getDefault().post(new CardEvent(0));
		}
	}

	/**
	 * A cancelled 105 request, from the prompt dialog, closes this screen. An OK from 105 or 109
	 * starts the header's autoRefresh 100 ms later, which calls onRefreshBegin and reloads the
	 * card.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_CANCELED:
			if (requestCode == 105) {
				// 设置密码
				exit();
			}
			break;
		case RESULT_OK:
			if (requestCode == 105 || requestCode == 109) {
				// 设置密码
				refreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshLayout.autoRefresh();
					}
				}, 100);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through exit(); false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending card request tagged with this activity, so its callbacks do not
		// touch this activity's views after it is destroyed.
		if(httpManager!=null){
			httpManager.cancelByTag(this);
		}
	}

}
