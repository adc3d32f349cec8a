/*
 * Shares a title, text, image link and page link to WeChat friends, WeChat Moments, QQ, Sina Weibo
 * or SMS through ShareSDK. Each share method fills that platform's share params, looks up the
 * platform, attaches the shared listener (except SMS) and calls share. The listener turns an
 * error, completion or cancel into the result code -1, 1 or 2 and hands it to callback through
 * UIHandler. When callback is this object, handleMessage shows a toast for each code.
 */
package com.ralrolio.lcgj.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

public class ShareUtil implements Handler.Callback {
	private Context context;
	private Handler.Callback callback ;
	public ShareUtil(Context mContext){
		this.context = mContext;
		// The listener posts to this field: a host that takes the result codes (-1, 1, 2) gets them,
		// otherwise handleMessage below toasts them.
		this.callback = mContext instanceof Handler.Callback ? (Handler.Callback) mContext : this;
	}

	//分享到微信好友
	public void shareToWechat(final String title, final String content, final String icon, final String url){
		// The listener has to be attached before share is called, or the outcome of this share
		// never reaches callback.
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setText(content);
		sp.setImageUrl(icon);
		sp.setUrl(url);

		Platform wechat = ShareSDK.getPlatform(Wechat.NAME);

		wechat.setPlatformActionListener(listener);
		wechat.share(sp);
	}

	//分享到朋友圈
	public void shareToWechatMoments(final String title, final String icon, final String url){
		WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setTitle(title);
		sp.setImageUrl(icon);
		sp.setUrl(url);

		Platform wechat = ShareSDK.getPlatform(WechatMoments.NAME);

		wechat.setPlatformActionListener(listener);
		wechat.share(sp);
	}

	public void shareToQq(final String title, final String content, final String icon, final String url) {
		QQ.ShareParams qq = new QQ.ShareParams();
		qq.setShareType(Platform.SHARE_WEBPAGE);
		qq.setTitleUrl(url); // 标题的超链接
		qq.setTitle(title);
		qq.setText(content);
		qq.setImageUrl(icon);

		Platform qq_share = ShareSDK.getPlatform(QQ.NAME);

		qq_share.setPlatformActionListener(listener);
		qq_share.share(qq);
	}

	/**
	 * 短信分享
	 *
	 * @param content
	 */
	public void shareToShortMessage(final String content) {
		// Uses the generic Platform.ShareParams with text only, and attaches no listener, so this
		// class posts no result code for an SMS share.
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setText(content);
		sp.setShareType(Platform.SHARE_WEBPAGE);

		Platform shortmessage = ShareSDK.getPlatform(ShortMessage.NAME);
		shortmessage.share(sp);
	}


	public void shareToSinaWeibo(final String content,final String icon){
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setShareType(Platform.SHARE_WEBPAGE);
		sp.setText(content);

		sp.setImageUrl(icon);

		Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
		weibo.setPlatformActionListener(listener);
		weibo.share(sp);
	}

	/**
	 * One listener instance serves every platform, so a result code carries only the outcome and
	 * not which platform produced it; each callback ignores all of its arguments.
	 */
	PlatformActionListener listener = new PlatformActionListener() {

		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			UIHandler.sendEmptyMessage(-1, callback);
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			UIHandler.sendEmptyMessage(1, callback);
		}

		@Override
		public void onCancel(Platform arg0, int arg1) {
			UIHandler.sendEmptyMessage(2, callback);
		}
	};

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1:// 成功
				ToastUtil.showToast(context, "分享成功");
				break;
			case -1:// 失败
				ToastUtil.showToast(context, "分享失败");
				break;
			case 2:// 取消
				ToastUtil.showToast(context, "分享取消");
				break;
			default:
				break;
		}
		// Returning false reports the message as not consumed, as the Handler.Callback contract
		// defines.
		return false;
	}
}
