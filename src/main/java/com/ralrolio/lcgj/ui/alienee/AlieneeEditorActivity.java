/*
 * Edits the type and number of one credential of an alienee, starting from the values the list
 * screen sends as intent extras. Text watchers on both fields keep the confirm button clickable
 * only when a field differs from its original and the number is not empty. On confirm, a type
 * already used by another credential is refused. Otherwise submitUpdate calls the API on a worker
 * thread and posts an outcome code to a Handler, which passes it to handleResult. A non-null
 * progressDialog marks a request in flight. On code "50030" with a non-empty result, the new
 * values go back through setResult(RESULT_OK) and the screen exits.
 */
package com.ralrolio.lcgj.ui.alienee;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.util.AppConfig;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.Alienee.EditAlienee;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 入保人证件编辑界面
 * 
 */
public class AlieneeEditorActivity extends BaseActivity implements
		View.OnClickListener {
	/** 返回按钮 */
	private Button returnButton;
	/** 完成按钮 */
	private Button confirmButton;
	/** 证件类型 */
	private EditText credentialTypeEdit;
	/** 证件号码 */
	private EditText credentialNumberEdit;

	/**
	 * Index of the edited row in the list screen, returned unchanged in the result intent.
	 */
	private int position;
	/**
	 * credentialId names the credential on the server, while credentialType holds a type code, not
	 * a display name; it starts from the extra and is replaced when a type is picked in the
	 * dialog.
	 */
	private String credentialId;
	/** 证件类型代码 */
	private String credentialType;
	private String credentialNumber;

	/** 原证件类型和证件号码 */
	private String originalType;
	/**
	 * originalType is a display name and originalNumber a raw number; refreshConfirmState compares
	 * the field texts against both.
	 */
	private String originalNumber;

	private String alieneeId;
	/** 用户信息 */
	private UserinfoBean.UserinfoResult userInfo;

	/**
	 * Types of the other credentials; confirm stops if the chosen code equals any trimmed entry.
	 */
	private ArrayList<String> credentialTypeList;
	/** web服务客户端 */
	private ApiService apiClient = null;

	/** 进度框 */
	private LoadingDialog progressDialog;

	/** 入保人修改结果 */
	private EditAlienee editResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alienee_editor);
		this.bindViews();
		// May be null; confirm shows a re-login toast instead of submitting.
		userInfo = ((ZYHApplication) getApplication()).getUserInfo();

		// 获取传递的参数
		Intent intent = this.getIntent();
		position = intent.getIntExtra("position", 0);
		alieneeId = intent.getStringExtra("AlieneeId");
		credentialId = intent.getStringExtra("CredentialId");
		// Trimmed before it is compared with CERTIFICATE_TYPE_CODES below and with the list
		// entries on confirm.
		credentialType = intent.getStringExtra("CredentialType").trim();
		credentialNumber = intent.getStringExtra("CredentialNumber");
		credentialTypeList = intent.getStringArrayListExtra("CredentialTypeList");

		// 获取原证件类型和证件号码
		originalType = AppConfig.CERTIFICATE_TYPE_NAMES[0];
		originalNumber = "000000";
		// If no code matches, originalType keeps the first display name and the type field is left
		// as it was.
		for (int i = 0; i < AppConfig.CERTIFICATE_TYPE_CODES.length; i++) {

			if (credentialType.equals(AppConfig.CERTIFICATE_TYPE_CODES[i])) {
				originalType = AppConfig.CERTIFICATE_TYPE_NAMES[i];
				// setText runs the watchers, so originalType and originalNumber must be non-null
				// here, or refreshConfirmState would fail on equals. They are set just above this
				// loop for that reason.
				credentialTypeEdit.setText(AppConfig.CERTIFICATE_TYPE_NAMES[i]);
			}

		}
		originalNumber = credentialNumber;
		// After this setText both fields equal their originals, so the watcher leaves confirm
		// disabled when a type matched.
		credentialNumberEdit.setText(credentialNumber);
		// 获取请求客户端
		apiClient = new ApiService();

	}

	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onActivityResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	/**
	 * 绑定页面组件
	 */
	private void bindViews() {
		returnButton = (Button) findViewById(R.id.alienee_editor_return);
		confirmButton = (Button) findViewById(R.id.alienee_editor_confirm);
		credentialTypeEdit = (EditText) findViewById(R.id.alienee_editor_CredentialType);
		credentialNumberEdit = (EditText) findViewById(R.id.alienee_editor_CredentialNumber);

		returnButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// A tap on the type field opens the type chooser in onClick.
		credentialTypeEdit.setOnClickListener(this);

		// 证件类型监听事件
		credentialTypeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Runs on every text change, including programmatic setText calls.
				refreshConfirmState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 证件号码监听事件
		credentialNumberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				refreshConfirmState();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * 刷新完成标志的状态
	 */
	private void refreshConfirmState() {

		// 若证件类型和证件号码均未作出改变，将完成标志置灰并设置不可点
		if (originalType.equals(credentialTypeEdit.getText().toString())
				&& originalNumber.equals(credentialNumberEdit.getText()
						.toString())) {
			// Unchanged values, e.g. the original name and number still shown, grey the button
			// out. setClickable(false) is what actually blocks taps; the rest only changes how it
			// looks.
			confirmButton.setBackgroundResource(R.drawable.confirm_disable);
			confirmButton.setClickable(false);
			confirmButton.setShadowLayer(0, 0, 0,
					Color.parseColor("#000000"));
			confirmButton
					.setTextColor(getResources().getColor(R.color.gray_color3));

		} else {
			// 若证件号码都已输入则做出响应反映
			if (credentialTypeEdit.getText().toString() != null
					&& !StringUtils.isEmpty(credentialNumberEdit.getText()
							.toString())) {
				// Reached when a value changed and StringUtils.isEmpty reports a non-empty number;
				// clearing the number falls to the disabled branch below.
				confirmButton.setBackgroundResource(R.drawable.confirm_btn);
				confirmButton.setClickable(true);
				confirmButton.setShadowLayer(3, 1, 1, Color.parseColor("#000000") );
				confirmButton.setTextColor(getResources().getColor(
						R.color.text_color));

			} else {
				confirmButton.setBackgroundResource(R.drawable.confirm_disable);
				confirmButton.setClickable(false);
				confirmButton.setShadowLayer(0, 0, 0,
						Color.parseColor("#000000"));
				confirmButton.setTextColor(getResources().getColor(
						R.color.gray_color3));
			}
		}
	}


	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alienee_editor_return:
			// 返回上一页
			exit();
			break;
		case R.id.alienee_editor_CredentialType:
			// Items are CERTIFICATE_TYPE_NAMES, and which picks the code at the same index in
			// CERTIFICATE_TYPE_CODES, so the field shows a name while credentialType holds the
			// code. Setting the text also refreshes the confirm state.
			new AlertDialog.Builder(this)
					.setIcon(R.drawable.ic_dialog_menu_generic)
					.setTitle("证件类型")
					.setItems(AppConfig.CERTIFICATE_TYPE_NAMES,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									credentialTypeEdit.setText(AppConfig.CERTIFICATE_TYPE_NAMES[which]);
									credentialType = AppConfig.CERTIFICATE_TYPE_CODES[which];
								}
							}).show();
		    break;
		case R.id.alienee_editor_confirm:
			// 完成
			//判断修改后的证件类型是否已存在
			String credentialNumber = credentialNumberEdit.getText()
					.toString();
			// Keeping the original type always passes this check, because the list screen left out
			// every row sharing it. For example, with list [B], choosing B shows a toast and sends
			// nothing.
			for (int i = 0; i < credentialTypeList.size(); i++) {
				if (credentialTypeList.get(i).trim().equals(credentialType)) {
					ToastUtil.showToast(this, R.string.toast_alienee_certificateTypeModify);
					return;
				}
			}
			
		    if (userInfo == null) {
				ToastUtil.showToast(this, "数据有误,请退出重新登录");
			} else {
				// Member id and card number come from the logged-in user, and "UPD" marks the
				// operation as an update.
				submitUpdate(this, userInfo.getCRMMemberId(),
						userInfo.getCardNum(), alieneeId,
						"UPD", credentialId
								, credentialType
								, credentialNumber);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 向服务器提交入保人信息修改
	 * 
	 * @param context
	 *            上下文环境
	 * @param CRMMemberId
	 *            CRMMember号
	 * @param MemberNumber
	 *            会员卡号
	 * @param AlieneeId
	 *            入保人号
	 * @param CredentialOperation
	 *            操作类型，修改为UPD
	 * @param CredentialId
	 *            证件ID
	 * @param CredentialType
	 *            证件类型
	 * @param CredentialNumber
	 *            证件号码
	 */
	private void submitUpdate(final Context context,final  String CRMMemberId,final  String MemberNumber,final  String AlieneeId,final  String CredentialOperation,final  String CredentialId,final  String CredentialType,final  String CredentialNumber) {

		// 弹出进度框
		if (progressDialog == null) {
			// A non-null dialog means a request is pending, so a second confirm returns early;
			// dismissProgress sets it back to null.
			progressDialog = new LoadingDialog(this, "正在修改...");
			progressDialog.init();
			progressDialog.setOnKeyListener(new BackKeyListener());
			progressDialog.show();
		} else {
			return;
		}
		// Created on the thread that calls submitUpdate, so handleMessage runs there and can touch
		// views. The codes map as follows: -1 becomes "102", -2 becomes "-2", and 1 becomes
		// editResult's type, or "ERROR_RESULT_NULL" if the call returned null.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 网络出错
				case -1:
					// 返回错误
					handleResult("102");
					break;
				case -2:
					// 返回错误
					handleResult("-2");
					break;
				// 请求完成
				case 1:
					// 判断修改结果是否有效
					if (editResult != null) {
						handleResult(editResult.getType());
					} else {
						handleResult("ERROR_RESULT_NULL");
					}
					break;
				}
			}
		};

		// 起新线程操作网络数据
		new Thread() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					Map<String, Object> params = new HashMap<String, Object>();

					params.put("CRMMemberId", CRMMemberId);
					params.put("MemberNumber", MemberNumber);
					params.put("AlieneeId", AlieneeId);
					params.put("CredentialOperation",
							CredentialOperation);
					params.put("CredentialId", CredentialId);
					params.put("CredentialType", CredentialType);
					params.put("CredentialNumber", CredentialNumber);

					// The worker writes editResult here and the handler reads it only after the
					// message below arrives.
					editResult = apiClient.editAlienee(context,params);
					msg.what = 1;

				} catch (Exception e) {
					String errMessage = e.getMessage();
					// An exception whose message is "shutdown" maps to -2, which handleResult
					// shows no toast for; every other exception maps to -1, the network error
					// toast.
					if (errMessage != null && errMessage.equals("shutdown"))
						msg.what = -2;
					else
						msg.what = -1;
					e.printStackTrace();
				}
				// Sent on success and on failure alike, so handleResult always runs and closes the
				// dialog.
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void handleResult(String msg)
	{
		// Dismissed before any branch, so every outcome code closes the dialog.
		dismissProgress();
		//网络错误
		if (msg.equals("102")) {
			ToastUtil.showToast(this, R.string.toast_error_web);
		}
		//修改成功
		else if (msg.equals("50030")) {
			// The first result entry supplies the alienee and credential IDs that come back. The
			// type goes back as a code under "certificateType" and the number as the current field
			// text under "credentialNumber".
			List<EditAlienee.EditQueryResult> list = editResult
					.getResult();
			if (list.size()>0) {
				EditAlienee.EditQueryResult ar = list.get(0);
				//将返回值用intent对象进行传递
				Intent intent = new Intent();
				intent.putExtra("position", position);
				intent.putExtra("CRMMemberId", "");
				intent.putExtra("AlieneeId", ar.getAlieneeId());
				intent.putExtra("CredentialId", ar.getCredentialId());
				intent.putExtra("certificateType", credentialType);
				intent.putExtra("credentialNumber", credentialNumberEdit.getText().toString());
				setResult(RESULT_OK, intent);
				exit();

			}
			
			// Shown whether or not the result list was empty.
			ToastUtil.showToast(this, R.string.toast_alieneeModify_success);
			
		} 
		//密码未修改
		else if (msg.equals("500302")) {
			ToastUtil.showToast(this, R.string.toast_alienee_passwordNotModify);
		}
		//用户不存在
		else if (msg.equals("500304")) {

			ToastUtil.showToast(this, R.string.toast_alienee_notExist);

		}
		//用户没有会员卡
		else if (msg.equals("500306")) {
			ToastUtil.showToast(this, R.string.toast_alienee_notCardnum);
		}
		//服务器异常
		else if (msg.equals("5003-1")) {

			ToastUtil.showToast(this, R.string.toast_systemException);

		}
		// 系统异常时不弹出Toast
		else if (!msg.equals("-2")) {
			ToastUtil.showToast(this, R.string.toast_alienee_modifyFailure);
		}
		
		
	}

	/**
	 * 关闭进度框
	 */
	private void dismissProgress() {
		// Dismisses only while the dialog is showing and the activity is not finishing. Setting
		// the field back to null lets a later confirm start a new request.
		if (progressDialog != null && progressDialog.isShowing()
				&& !(this == null) && !this.isFinishing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

}
