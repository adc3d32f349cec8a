/*
 * Shows the signed-in user's feedback replies in a list. onCreate reads the user info from the
 * application, shows a loading dialog and calls loadFeedback, whose worker thread fetches the
 * replies into the shared feedback field. The thread posts an outcome code to a main-thread
 * Handler, which turns it into a result string for handleFeedbackResult. That method closes the
 * dialog and then either fills the adapter or shows the empty-state view. Without user info,
 * nothing is fetched and the list stays empty.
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
import com.ralrolio.lcgj.net.bean.FeedbackBean;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackReplyActivity extends BaseActivity {
	
	private ImageButton backButton;
	private TextView noFeedbackView;
	private ListView listView;
	private FeedbackListAdapter adapter;
	private ApiService feedbackService;
	private LoadingDialog loadingDialog;
	private FeedbackBean feedback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.feedback_reply);
	    feedbackService = new ApiService();
	    initViews();
	    
	    UserinfoBean.UserinfoResult userinfo = ((ZYHApplication)getApplication()).getUserInfo();
	    if( userinfo!=null ){
			loadingDialog = new LoadingDialog(this, "");
			loadingDialog.init();
			loadingDialog.setOnKeyListener( new BackKeyListener());
			loadingDialog.show();
			
			loadFeedback(userinfo.getCardNum(), userinfo.getCRMMemberId());
	    }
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

	private void initViews(){
		backButton = (ImageButton) findViewById(R.id.back);
		noFeedbackView = (TextView) findViewById(R.id.no_feedback);
		listView = (ListView) findViewById(R.id.listview);
		adapter = new FeedbackListAdapter(this);
		listView.setAdapter(adapter);
		
		backButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				exit();
			}
		});
	}
	
	private void loadFeedback(final String cardNum, final String CRMMemberId){
		// Built while onCreate runs, so handleMessage runs on the UI thread. Codes: 1 means the
		// call returned, -1 means it failed, and -2 means the exception message was exactly
		// "shutdown".
		final Handler handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1:
					// A call that returned no bean is reported like a failure ("102"), so the user
					// still gets the network toast.
					if(feedback != null){
						handleFeedbackResult(feedback.getType());
					}else{
						handleFeedbackResult("102");
					}
					break;
				case -1:
					handleFeedbackResult("102");
					break;
				case -2:
					handleFeedbackResult("-2");
					break;
				}
			}
		};
		new Thread(){
			public void run(){
				Message msg = new Message();
				try {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("MemberNumber", cardNum);
					params.put("CRMMemberId", CRMMemberId);
			    	
					 // Written on the worker thread and read by the handler only after the message
					 // below is sent.
					 feedback = feedbackService.getFeedbackReply(FeedbackReplyActivity.this, params);
					msg.what = 1;
				} catch (Exception e) {
					String errMessage = e.getMessage();
					// getMessage() can be null, so it is checked before comparing.
					if (errMessage != null && errMessage.equals("shutdown")){
						msg.what = -2;
					}else{
						msg.what = -1;
					}
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * A "-2" result, or any other type besides "9019100", just shows the empty view with no toast.
	 */
	private void handleFeedbackResult(String msg){
		dismissLoading();
		if( msg!=null ){
			if( msg.equals("9019100")){
				// feedback is non-null here, because "9019100" can only come from
				// feedback.getType().
				List<FeedbackBean.UserFeedbackList> list = feedback.getUserFeedbackList();
				if( list!=null && list.size()>0 ){
					adapter.setList(list);
					noFeedbackView.setVisibility(View.INVISIBLE);
				}else{
					noFeedbackView.setVisibility(View.VISIBLE);
				}
			}else if(msg.equals("102") ){
				ToastUtil.showToast(FeedbackReplyActivity.this, R.string.toast_error_web);
				noFeedbackView.setVisibility(View.VISIBLE);
			}else{
				noFeedbackView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void dismissLoading(){
		if( loadingDialog!=null ){
			if( loadingDialog.isShowing() ) {
				// The dialog is dismissed only while the activity is not finishing. It is then
				// nulled so that later calls do nothing.
				if( this != null && !isFinishing() ){
					loadingDialog.dismiss();
					loadingDialog = null;
				}
			}
		}
	}
	
}
