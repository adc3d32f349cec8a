/*
 * Shows one message: the nickname as the title, then either the message text with its first web
 * link made clickable, or, when a feedback id is present, a feedback question and reply fetched
 * from the server. onCreate fills the id, feedback id, content and nickname fields from the
 * launching intent, binds the views, and only then calls loadNewsContent, which reads both. The
 * back button, the delete button and the error panel all go through one throttled click listener.
 * Both network calls are tagged with this activity so that onDestroy can cancel them by tag.
 */
package com.ralrolio.lcgj.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolMsgDetail;
import com.ralrolio.lcgj.bean.ProtocolResultMsg;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.widget.HappyBirthdayDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class NewsDetailActivity extends BaseActivity {
	private TextView titleView;
	private TextView newsContentView;
	private TextView problemView;
	private TextView problemDateView;
	private TextView answerView;
	private TextView answerDateView;
	private LinearLayout errorLayout;
	private LinearLayout feedbackLayout;
	private String newsId = "";
	private String feedbackId = "";
	private String content = "";
	private String nickName = "";
	private HttpClient httpService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Restored values survive only if reading the intent extras below throws, because a
		// successful read overwrites every field, with null for any key the extras lack.
		if (savedInstanceState != null) {
			newsId = savedInstanceState.getString("id");
			feedbackId = savedInstanceState.getString("fid");
			content = savedInstanceState.getString("content");
			nickName = savedInstanceState.getString("nickName");
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_news_detail);
		// If getExtras returns null, the NullPointerException is caught here and the fields keep
		// their restored or initial values. httpService is assigned before that read, so it is set
		// either way.
		try {
			httpService = LCGJApplication.getInstance().getHttpClient();
			Bundle bundle = getIntent().getExtras();
			newsId = bundle.getString("id");
			feedbackId = bundle.getString("fid");
			content = bundle.getString("content");
			nickName = bundle.getString("nickName");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This order is required: the two init methods assign titleView and newsContentView, which
		// loadNewsContent dereferences.
		initTitleBar();
		initContentViews();
		loadNewsContent();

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
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {

			LCGJApplication app = (LCGJApplication) getApplication();
			// State is written only while logged in. Otherwise the bundle lacks these keys and the
			// next onCreate restores null into each field.
			if (app != null && app.isLogin()) {
				outState.putString("id", newsId);
				outState.putString("fid", feedbackId);
				outState.putString("content", content);
				outState.putString("nickName", nickName);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadNewsContent() {
		// The nickname replaces the default title string that initTitleBar set.
		titleView.setText(nickName);
		// An empty feedback id means a plain message. Otherwise the text view is hidden and the
		// feedback is fetched only when logged in; when logged out, only the title shows.
		if (StringUtils.isEmpty(feedbackId)) {
			newsContentView.setText(buildLinkedText(content));
		} else {
			newsContentView.setVisibility(View.GONE);
			LCGJApplication app = (LCGJApplication) getApplication();
			if (app != null && app.isLogin()) {
				showLoading();
				loadFeedback(feedbackId, newsId, app.getAid());
			}
		}
	}

	private SpannableString buildLinkedText(String spanableInfo) {
		SpannableString spanableInfo2 = new SpannableString(spanableInfo);
		if (spanableInfo.contains("http://")
				|| spanableInfo.contains("https://")) {
			String condition = "http://";
			if (spanableInfo.contains("https://")) {
				condition = "https://";
			}
			int firsStar = spanableInfo2.toString().indexOf(condition);
			int end = firsStar;
			while (end < spanableInfo2.length()
					&& !Character.isWhitespace(spanableInfo2.charAt(end))) {
				end++;
			}
			String news_urls = spanableInfo.substring(firsStar, end);
			spanableInfo2.setSpan(new UrlClickableSpan(news_urls), firsStar,
					end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spanableInfo2.setSpan(clickListener, firsStar, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return spanableInfo2;
	}

	/**
	 * Holds one URL. A click wraps it in a Message under the key "url" and hands it to urlHandler.
	 */
	private class UrlClickableSpan extends ClickableSpan {
		private String url;

		UrlClickableSpan(String url) {
			this.url = url;
		}

		@Override
		public void onClick(View widget) {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("url", url);
			msg.setData(data);

			// This calls handleMessage directly rather than sending the message, so the page opens
			// synchronously on the clicking thread.
			urlHandler.handleMessage(msg); // 调用 handler 方式传递参数

		}
	}

	Handler urlHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle data = msg.getData();
				// A URL containing this path opens HappyBirthdayDialog; any other URL opens
				// BrowserActivity. Both are given the same bundle carrying "url". A missing url
				// makes getString return null, and the resulting exception is caught below.
				if (data.getString("url").contains("/account/014.lcgj")) {
					showActivity(NewsDetailActivity.this,
							HappyBirthdayDialog.class, data);
				} else {
					showActivity(NewsDetailActivity.this, BrowserActivity.class,
							data);
				}

			}
			catch (Exception e) {
				e.printStackTrace();
			}

		}

	};

	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			// The ids handled are the title-bar back and delete buttons and the error panel used
			// for retry.
			switch (v.getId()) {
			case R.id.btn_left_img:
				Intent data = new Intent();
				// An empty intent with RESULT_OK tells the caller the screen was closed.
				NewsDetailActivity.this.setResult(RESULT_OK, data);
				exit();
				break;
			case R.id.btn_right_img:
				showLoading();
				LCGJApplication app = (LCGJApplication) getApplication();
				if (app != null && app.isLogin()) {
					// Account type "1" sends its aid. Any other type sends an empty aid and
					// identifies the device only by airNo and airId.
					if (app.getAccountType().equals("1")) {
						deleteMessage(app.getAid(), app.getAirNo(), app.getAirId(), newsId);
					} else {
						deleteMessage("", app.getAirNo(), app.getAirId(), newsId);
					}
				}
				break;
			case R.id.error:
				// This reuses the app variable declared in the delete case, since both cases share
				// the switch scope. The retry hides the error panel before fetching again.
				app = (LCGJApplication) getApplication();
				if (app != null && app.isLogin()) {
					showLoading();
					errorLayout.setVisibility(View.GONE);
					loadFeedback(feedbackId, newsId, app.getAid());
				}

				break;
			default:
				break;
			}

		}
	};

	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		titleView = (TextView) findViewById(R.id.title_center_text);
		ImageView mBtnRight = (ImageView) findViewById(R.id.btn_right_img);
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mBtnRight.setBackgroundResource(R.mipmap.delete);
		// This default title stays only until loadNewsContent sets the nickname.
		titleView.setText(getResources().getString(R.string.title_my_news));
		mBtnLeft.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(clickListener);
		mBtnRight.setOnClickListener(clickListener);
	}

	private void initContentViews() {
		newsContentView = (TextView) findViewById(R.id.news_content);
		problemView = (TextView) findViewById(R.id.problem_content);
		problemDateView = (TextView) findViewById(R.id.problem_date);
		answerView = (TextView) findViewById(R.id.answer_content);
		errorLayout = (LinearLayout) findViewById(R.id.error);
		feedbackLayout = (LinearLayout) findViewById(R.id.feedback_layout);
		answerDateView = (TextView) findViewById(R.id.answer_date);
		// The message and question views auto-link web URLs. The answer view gets only a movement
		// method and no auto-link mask.
		newsContentView.setAutoLinkMask(Linkify.WEB_URLS);
		newsContentView.setMovementMethod(LinkMovementMethod.getInstance());
		problemView.setAutoLinkMask(Linkify.WEB_URLS);
		problemView.setMovementMethod(LinkMovementMethod.getInstance());
		answerView.setMovementMethod(LinkMovementMethod.getInstance());
		errorLayout.setOnClickListener(clickListener);
	}

	/**
	 * Posts aid, fid and id. Any non-null response toasts its result message, but the question,
	 * reply and dates are filled in, and the feedback layout shown, only for result code "1".
	 */
	private void loadFeedback(String fid, String id, String aid) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("aid", aid);
		data.put("fid", fid);
		data.put("id", id);
		((FormPost) httpService.newFormPost()
				.url("https://api.example/feedback/002.lcgj"))
				.setParams(data)
				.tag(NewsDetailActivity.this)
				.enqueue2(new JsonResponseCallback<ProtocolMsgDetail>() {

					@Override
					public void onSuccess(int statusCode,
							ProtocolMsgDetail response) {
						dismissLoading();
						if (response != null) {
							ToastUtil.showToast(NewsDetailActivity.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								problemView
										.setText(getResources().getString(
												R.string.problem)
												+ response
														.getFeedbackContent());
								problemDateView.setText(response.getFdcdt());
								answerView
										.setText(getResources().getString(
												R.string.reply)
												+ response.getMessageContent());
								answerDateView.setText(response.getMcdt());
								feedbackLayout.setVisibility(View.VISIBLE);

							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						dismissLoading();
						// Showing the error panel gives the user a retry target, handled by the
						// R.id.error case.
						errorLayout.setVisibility(View.VISIBLE);
						// The status is mapped to a key. Only "generic_error", "no_internet" and
						// "generic_server_down" produce a toast; any other key shows nothing
						// beyond the error panel.
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, error_msg);
						if (errormsg.equals("generic_error")) {
							ToastUtil.showToast(NewsDetailActivity.this,
									R.string.network_error);
						}
						if (errormsg.equals("no_internet")) {
							ToastUtil.showToast(NewsDetailActivity.this,
									R.string.unnetwork_connection);
						}
						if (errormsg.equals("generic_server_down")) {
							ToastUtil.showToast(NewsDetailActivity.this,
									R.string.network_slow);
						}
					}
				});
	}

	/**
	 * Posts aid, airNo, airId and messageId. Result code "1" closes the screen with RESULT_OK;
	 * other codes only toast the server message and the screen stays open.
	 */
	private void deleteMessage(String aid, String airNo, String airId,
			String messageId) {
		Map<String, String> data = new HashMap<String, String>();
		data.put("aid", aid);
		data.put("airNo", airNo);
		data.put("airId", airId);
		data.put("messageId", messageId);
		((FormPost) httpService.newFormPost()
				.url("https://api.example/message/002.lcgj"))
				.setParams(data)
				.tag(NewsDetailActivity.this)
				.enqueue2(new JsonResponseCallback<ProtocolResultMsg>() {

					@Override
					public void onSuccess(int statusCode,
							ProtocolResultMsg response) {
						dismissLoading();
						if (response != null) {
							ToastUtil.showToast(NewsDetailActivity.this,
									response.getResultMsg());
							if (response.getResultCode().equals("1")) {
								Intent data = new Intent();
								NewsDetailActivity.this.setResult(RESULT_OK,
										data);
								exit();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
						dismissLoading();
						String errormsg = ErrorMessages.getErrorMessage(
								statusCode, error_msg);
						// A null key skips all three toasts, so the failure is silent apart from
						// the loading indicator being dismissed.
						if (errormsg != null) {
							if (errormsg.equals("generic_error")) {
								ToastUtil.showToast(NewsDetailActivity.this,
										R.string.network_error);
							}
							if (errormsg.equals("no_internet")) {
								ToastUtil.showToast(NewsDetailActivity.this,
										R.string.unnetwork_connection);
							}
							if (errormsg
									.equals("generic_server_down")) {
								ToastUtil.showToast(NewsDetailActivity.this,
										R.string.network_slow);
							}
						}
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key press sets RESULT_OK before the default handling, so leaving with the back key
		// reports the same result as the title-bar back button.
		Intent data = new Intent();
		NewsDetailActivity.this.setResult(RESULT_OK, data);
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (httpService != null) {
			// This cancels any request still queued under this activity's tag, from either
			// loadFeedback or deleteMessage.
			httpService.cancelByTag(NewsDetailActivity.this);
		}
	}
}
