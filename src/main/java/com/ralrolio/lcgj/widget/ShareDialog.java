/*
 * Shows a full-width share sheet at the bottom of the screen. Each platform row is made visible
 * when the supplied share resources hold an entry for it with status "1". A throttled click on an
 * icon reads that platform's resource, hands its title, image and url to ShareUtil, reports a
 * platform name to the optional ShareResultListener and closes the sheet. For SMS with a url, the
 * url is first posted to a shortening service under this dialog's tag, and the text goes out once
 * a successful reply arrives. Share outcomes posted through UIHandler come back to handleMessage
 * as toasts.
 */
package com.ralrolio.lcgj.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocoShareResources;
import com.ralrolio.lcgj.bean.ProtocoShareResources.Resource;
import com.ralrolio.lcgj.bean.ProtocolShortChain;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ShareUtil;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements Handler.Callback so that messages posted through UIHandler with this dialog as the
 * callback land in handleMessage.
 */
public class ShareDialog extends Dialog implements Handler.Callback {
	private Context context;
	private HttpClient httpClient;

	private LinearLayout wechatLayout;
	private LinearLayout wechatMomentsLayout;
	private LinearLayout qqLayout;
	private LinearLayout weiboLayout;
	private LinearLayout smsLayout;

	private ImageView wechatIcon;
	private ImageView wechatMomentsIcon;
	private ImageView qqIcon;
	private ImageView weiboIcon;
	private ImageView smsIcon;

	private ProtocoShareResources shareResources;
	private ShareResultListener shareListener;

	/**
	 * Receives the name of the tapped platform as one of "wechat", "WechatMoments", "qq", "weibo"
	 * or "sms".
	 */
	public interface ShareResultListener {

		void onShareClick(String platformName);
	}

	public ShareDialog(Context context, ProtocoShareResources psr) {
		super(context, R.style.dialog);
		this.context = context;
		this.shareResources = psr;
		setContentView(R.layout.share_view);
		setCanceledOnTouchOutside(false);
		httpClient = LCGJApplication.getInstance().getHttpClient();
		smsLayout = (LinearLayout) findViewById(R.id.sms_layout);
		weiboLayout = (LinearLayout) findViewById(R.id.weibo_layout);
		qqLayout = (LinearLayout) findViewById(R.id.qq_layout);
		wechatMomentsLayout = (LinearLayout) findViewById(R.id.wechatMomente_layout);
		wechatLayout = (LinearLayout) findViewById(R.id.wechat_layout);
		wechatIcon = (ImageView) findViewById(R.id.wechat);
		wechatMomentsIcon = (ImageView) findViewById(R.id.wechatMoments);
		qqIcon = (ImageView) findViewById(R.id.QQ_Share);
		weiboIcon = (ImageView) findViewById(R.id.weibo);
		smsIcon = (ImageView) findViewById(R.id.Shortmessage);
		Button mCancel = (Button) findViewById(R.id.cancel);
		Window window = getWindow();
		// The context must be an Activity. Its display height becomes the window's y offset, which
		// pushes the sheet to the bottom edge of the screen.
		Activity activity = (Activity) context;
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = activity.getWindowManager().getDefaultDisplay().getHeight();
		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
		// Applies the edited attributes: MATCH_PARENT width and WRAP_CONTENT height make the sheet
		// span the screen and fit its rows.
		onWindowAttributesChanged(wl);
		// This call overrides the false set earlier, so a touch outside the sheet does cancel it.
		setCanceledOnTouchOutside(true);
		wechatIcon.setOnClickListener(shareClickListener);
		wechatMomentsIcon.setOnClickListener(shareClickListener);
		qqIcon.setOnClickListener(shareClickListener);
		mCancel.setOnClickListener(shareClickListener);
		weiboIcon.setOnClickListener(shareClickListener);
		smsIcon.setOnClickListener(shareClickListener);
		// Must run after the layout fields are looked up, since it only toggles their visibility.
		showEnabledShares();
	}

	/**
	 * A single throttled listener serves all six buttons and tells them apart by view id.
	 */
	ClickThrottleListener shareClickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.wechat:
				Resource wx = shareResources.getWechat();
				ShareUtil shareUtil1 = new ShareUtil(context);
				shareUtil1.shareToWechat(wx.getTitle(), wx.getExtension(), wx.getImg(),
						wx.getUrl());
				if (shareListener != null) {
					shareListener.onShareClick("wechat");
				}
				dismiss();
				break;
			case R.id.wechatMoments:
				Resource pyq = shareResources.getWechatmoments();
				ShareUtil shareUtil2 = new ShareUtil(context);
				shareUtil2.shareToWechatMoments(pyq.getTitle(), pyq.getImg(),
						pyq.getUrl());
				if (shareListener != null) {
					shareListener.onShareClick("WechatMoments");
				}
				dismiss();
				break;
			case R.id.QQ_Share:
				Resource qq = shareResources.getQq();
				ShareUtil shareUtil3 = new ShareUtil(context);
				shareUtil3.shareToQq(qq.getTitle(), qq.getExtension(), qq.getImg(),
						qq.getUrl());
				if (shareListener != null) {
					shareListener.onShareClick("qq");
				}
				dismiss();
				break;
			case R.id.weibo:
				Resource wb = shareResources.getWeibo();
				ShareUtil shareUtil4 = new ShareUtil(context);
				// This share gets one text made of the title directly followed by the url, plus
				// the image; for example, title "Hi " and url "u" give "Hi u".
				shareUtil4.shareToSinaWeibo(wb.getTitle() + wb.getUrl(), wb.getImg());
				if (shareListener != null) {
					shareListener.onShareClick("weibo");
				}
				dismiss();
				break;
			case R.id.Shortmessage:
				Resource sms = shareResources.getSms();
				// With a url, the message waits for the short link; without one, only the title is
				// sent by SMS at once.
				if (!StringUtils.isEmpty(sms.getUrl())) {
					shortenUrlAndShare(sms.getUrl(),sms.getTitle());
					if (shareListener != null) {
						shareListener.onShareClick("sms");
					}
					// the sheet closes when the short link arrives: dismiss() would cancel its request
					return;
				} else {
					ShareUtil shareUtil5 = new ShareUtil(context);
					shareUtil5.shareToShortMessage(sms.getTitle());
					dismiss();
				}
				// Only the branch without a url gets here, because the short-link branch has
				// already returned.
				if (shareListener != null) {
					shareListener.onShareClick("sms");
				}
				break;
			case R.id.cancel:
				dismiss();
				break;
			default:
				break;
			}
			// Closes the sheet after every case except the early short-link return, including
			// clicks from ids not listed.
			dismiss();
		}
	};

	/**
	 * A platform is shown only if its resource is present and its status equals "1". A null
	 * shareResources or a null status throws inside this block. The exception is caught and
	 * logged, and that platform and every platform checked after it in this order stay unchanged.
	 */
	private void showEnabledShares() {
		try {
			if (shareResources.getQq() != null
					&& shareResources.getQq().getStatus().equals("1")) {
				showQqLayout();
			}
			if (shareResources.getSms() != null
					&& shareResources.getSms().getStatus().equals("1")) {
				showSmsLayout();
			}
			if (shareResources.getWechat() != null
					&& shareResources.getWechat().getStatus().equals("1")) {
				showWechatLayout();
			}
			if (shareResources.getWechatmoments() != null
					&& shareResources.getWechatmoments().getStatus().equals("1")) {
				showWechatMomentsLayout();
			}
			if (shareResources.getWeibo() != null
					&& shareResources.getWeibo().getStatus().equals("1")) {
				showWeiboLayout();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showWechatLayout() {
		wechatLayout.setVisibility(View.VISIBLE);
	}

	public void showWechatMomentsLayout() {
		wechatMomentsLayout.setVisibility(View.VISIBLE);
	}

	public void showQqLayout() {
		qqLayout.setVisibility(View.VISIBLE);
	}

	public void showWeiboLayout() {
		weiboLayout.setVisibility(View.VISIBLE);
	}

	public void showSmsLayout() {
		smsLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns each share outcome into a message code for handleMessage: 1 for success, -1 for
	 * failure, 2 for cancel.
	 */
	PlatformActionListener platformListener = new PlatformActionListener() {
		@Override
		public void onError(Platform platform, int action, Throwable error) {
			// 操作失败的处理代码
			UIHandler.sendEmptyMessage(-1, ShareDialog.this);

		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> arg2) {
			// 分享成功的处理代码
			UIHandler.sendEmptyMessage(1, ShareDialog.this);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			// 取消操作的处理代码
			UIHandler.sendEmptyMessage(2, ShareDialog.this);
		}
	};

	/**
	 * Shows a toast for codes 1, -1 and 2 and ignores other codes. Returning false lets the
	 * Handler's own handleMessage run as well.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		// 成功
		case 1:
			ToastUtil.showToast(context, "分享成功");
			break;
		// 失败
		case -1:
			ToastUtil.showToast(context, "分享失败");
			break;
		// 取消
		case 2:
			ToastUtil.showToast(context, "分享取消");
			break;
		}
		return false;
	}

	/**
	 * Closes the window first, then cancels every pending request tagged with this dialog, such as
	 * the short-link lookup. A failure in either step is only logged.
	 */
	@Override
	public void dismiss() {
		try {
			super.dismiss();
			if (httpClient != null) {
				httpClient.cancelByTag(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Posts the long url as the "url" form field under this dialog's tag. A reply with result code
	 * "1" appends the short url to the title, sends it by SMS and then closes the sheet. A null
	 * reply, any other code or a failure sends nothing and leaves the sheet open.
	 */
	private void shortenUrlAndShare(String url,final String title){
		Map<String, String> params = new HashMap<String, String>();
		params.put("url", url);
		((FormPost) httpClient
				.newFormPost()
				.url("http://api.service.example/common/005.lcgj"))
				.setParams(params)
				.tag(this)
				.enqueue2(new JsonResponseCallback<ProtocolShortChain>() {
					@Override
					public void onSuccess(int statusCode,
							ProtocolShortChain response) {
						if (response != null) {
							if (response.getResultCode().equals("1")) {
								shareText(response.getUrl(),title);
								dismiss();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, String error_msg) {
					}
				});
	}
	
	/**
	 * The title and url are joined with no separator, so any spacing must already be part of the
	 * title.
	 */
	private void shareText(String url,String title) {
		ShareUtil shareUtil = new ShareUtil(context);
		shareUtil.shareToShortMessage(title + url);
	}
}
