/*
 * Shows the member's message list. When user info exists, onCreate shows a loading dialog and
 * fetches the messages on a worker thread; a main-thread handler then maps the outcome to a result
 * code. handleMessagesResult closes the dialog and either fills MessageAdapter or shows the empty
 * text. Without user info, no request is made and the list stays empty with no notice.
 */
package com.ralrolio.lcgj.ui.more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.MessageBean;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * MoreActivity下面二级页面 用来查看我的消息内容列表
 */
public class MyMessage extends BaseActivity {
	private ImageButton backButton;
	private ListView messageList;
	private MessageAdapter messageAdapter;
	private MessageBean messageBean;
	private ApiService apiService;
	private TextView emptyText;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mymessage);
		apiService = new ApiService();

		backButton = (ImageButton) findViewById(R.id.close);
		emptyText = (TextView) findViewById(R.id.no_message);
		messageList = (ListView) findViewById(R.id.listview);
		/**退出按钮的事件**/
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyMessage.this.exit();
			}
		});

		messageAdapter = new MessageAdapter(MyMessage.this);
		messageList.setAdapter(messageAdapter);
		UserinfoBean.UserinfoResult userinfo = ((ZYHApplication) getApplication())
			.getUserInfo();
		// loadingDialog is always null at this point, so in practice only the user-info check
		// decides whether messages load.
		if (userinfo != null && loadingDialog == null) {
			// 提示弹出框
			loadingDialog = new LoadingDialog(MyMessage.this, "");
			loadingDialog.init();
			loadingDialog.setOnKeyListener(new BackKeyListener());
			loadingDialog.show();
			loadMessages(userinfo.getCardNum(), userinfo.getCRMMemberId());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		ActivityTracker.onActivityResume(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	/**
	 * 加载通知内容
	 * 
	 * @param cardNum
	 *            会员卡号
	 * @param CRMMemberId
	 *            CRM会员id
	 */
	private void loadMessages(final String cardNum, final String CRMMemberId) {

		// Created on the main thread, so handleMessagesResult can update views. A null messageBean
		// is treated as a network failure.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (messageBean != null) {
						handleMessagesResult(messageBean.getType());
					} else {
						handleMessagesResult("102");
					}
					break;
				case -1:
					handleMessagesResult("102");
					break;
				case -2:
					handleMessagesResult("-2");
					break;
				}
			}
		};
		new Thread() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					// 从服务端获取消息
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("MemberNumber", cardNum);
					params.put("CRMMemberId", CRMMemberId);

					// Assigned on the worker thread and read by the handler afterwards. If the
					// call throws, it stays null.
					messageBean = apiService.getMessages(
							MyMessage.this,
							params);
					msg.what = 1;
				} catch (Exception e) {
					String errMessage = e.getMessage();
					if (errMessage != null
							&& errMessage
								.equals("shutdown")) {
						msg.what = -2;
					} else {
						msg.what = -1;
					}
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}

			;
		}.start();
	}

	/**
	 * 处理消息通知返回的数据结果
	 * 
	 * @param msg
	 *            服务端返回的结果
	 */
	private void handleMessagesResult(String msg) {
		dismissLoadingDialog();
		if (msg != null) {
			if (msg.equals("9018100")) {
				// The list is read from the field the worker set, not from the message.
				List<MessageBean.MessagePushList> list = messageBean.getMessagePushList();
				// A null or empty list leaves the adapter unchanged and shows the empty text.
				if (list != null && list.size() > 0) {
					messageAdapter.setData(list);
					emptyText.setVisibility(View.INVISIBLE);
				} else {
					emptyText.setVisibility(View.VISIBLE);
				}
			} else if (msg.equals("102")) {
				ToastUtil.showToast(MyMessage.this, R.string.toast_error_web);
				emptyText.setVisibility(View.VISIBLE);
			} else {
				emptyText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 关闭Load弹出框
	 */
	private void dismissLoadingDialog() {
		// While the activity is finishing, the dialog and the field are left as they are.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			if (this != null && !isFinishing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}
	}
}
