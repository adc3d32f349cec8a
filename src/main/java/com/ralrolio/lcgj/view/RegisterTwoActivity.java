/*
 * Finishes registration with a nickname and an optional avatar, using the mobile, vid, vcode and
 * password passed in the intent extras. Tapping the avatar opens a chooser that either picks from
 * the gallery (request 2) or captures with the camera into a fixed external file (request 1); both
 * results go through the system crop intent (request 3). The cropped bitmap is saved by ImageSaver
 * and its path kept as headIcon. Register checks the nickname and posts all the fields; on success
 * the returned profile is copied into the application state, and RESULT_OK is returned as the
 * screen closes.
 */
package com.ralrolio.lcgj.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.bean.ProtocolRegister;
import com.ralrolio.lcgj.http.ErrorMessages;
import com.ralrolio.lcgj.http.HttpClient;
import com.ralrolio.lcgj.net.callback.JsonResponseCallback;
import com.ralrolio.lcgj.http.request.FormPost;
import com.ralrolio.lcgj.storage.StorageState;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.utils.ImageSaver;
import com.ralrolio.lcgj.utils.StringUtils;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;
import com.ralrolio.lcgj.view.components.CircleImageView;
import com.ralrolio.lcgj.view.components.MyImageView;
import com.ralrolio.lcgj.widget.PhotoChooseDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 注册（昵称、头像）界面
 *
 *
 */
public class RegisterTwoActivity extends BaseActivity {
	
	private InputMethodManager inputMethodManager;
	private Button registerButton;
	private EditText nicknameInput;
	private HttpClient httpClient;
	private MyImageView bgImage;
	private LinearLayout headPortraitLayout;
	private CircleImageView headPortraitImage;
	/**
	 * Kept so onDestroy can recycle the cropped bitmap.
	 */
	private Bitmap avatarBitmap;
	/**
	 * headIcon stays null until a crop succeeds, and then holds the local path returned by
	 * ImageSaver.
	 */
	private String mobile, vid,vcode,password,headIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_two);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras the four values stay null and are still sent with the registration.
		if (bundle != null) {
			mobile=bundle.getString("mobile");
			vid=bundle.getString("vid");
			vcode=bundle.getString("vcode");
			password=bundle.getString("password");
		}
		
		httpClient=LCGJApplication.getInstance().getHttpClient();
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//初始化上方标题栏
		initTitleBar();
		//初始化其他视图
		initViews();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		try {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override  
    protected void onDestroy() {  
		 super.onDestroy();
        // Recycles the cropped bitmap to free its memory and drops the reference so it isn't used
        // again.
        if (avatarBitmap != null && !avatarBitmap.isRecycled()) {
        	avatarBitmap.recycle();
        	avatarBitmap = null;
        }
        if(httpClient!=null){
        	 httpClient.cancelByTag(this);
        }        
    } 

	/***
	 * 初始化上方标题栏 
	 */
	private void initTitleBar() {
		ImageView mBtnLeft = (ImageView) findViewById(R.id.btn_left_img);
		TextView mTitleCenter = (TextView) findViewById(R.id.title_center_text);
		RelativeLayout mTitleBg = (RelativeLayout) findViewById(R.id.head_layout);
		View mline = findViewById(R.id.title_line);
		// 设置属性
		mBtnLeft.setBackgroundResource(R.mipmap.back_grey);
		mTitleCenter.setText(getResources().getString(R.string.register));
		// Alpha 0 makes the title bar background transparent over the background image.
		mTitleBg.getBackground().setAlpha(0);
		mline.setVisibility(View.INVISIBLE);
		mBtnLeft.setVisibility(View.VISIBLE);
		mTitleCenter.setVisibility(View.VISIBLE);
		// 事件监听
		mBtnLeft.setOnClickListener(clickListener);
	}
	
	/***
	 * 初始化其他视图
	 */
	private void initViews(){
		// 背景
		bgImage = (MyImageView) findViewById(R.id.tools_image_bg);
		headPortraitLayout=(LinearLayout) findViewById(R.id.head_portrait);
		headPortraitImage = (CircleImageView) findViewById(R.id.head_portrait_iamge);
		nicknameInput=(EditText) findViewById(R.id.nickname);
		registerButton=(Button) findViewById(R.id.register);
        // 设置背景
		bgImage.setBackgroundResource(R.mipmap.register_bj);
        // 事件监听
        registerButton.setOnClickListener(clickListener);
        headPortraitLayout.setOnClickListener(clickListener);
	}
	 /***
	   * 提交注册的方法
	   */
	  private void submitRegister(final String mobile,final String password,String vid,String vcode,String nickName,String headIcon) {
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("mobile", mobile);
	    params.put("password", password);
	    params.put("vid", vid);
	    params.put("vcode", vcode);
	    params.put("nickName", nickName);
	    // headIcon is the local file path from the crop step, or null if no avatar was chosen.
	    params.put("headIcon", headIcon);
	    FormPost post=(FormPost)httpClient.newFormPost().url("https://service.example/account/002.lcgj"); 
	    post.setParams(params).tag(this).enqueue2(new JsonResponseCallback<ProtocolRegister>() {

	      @Override
	      public void onSuccess(int statusCode, ProtocolRegister response) {
	        // 数据解析获得的对象
	    	  dismissLoading();
	    	  if(response != null){
	    		  ToastUtil.showToast(RegisterTwoActivity.this, response.getResultMsg());

	    		  // Only result code "1" updates the application's fields in memory; nothing is
	    		  // saved to storage in this method.
	    		  if (response.getResultCode().equals("1")){
	    	    	  	    	    	  // 将数据保存到全局变量中
	    	    	  LCGJApplication ac= (LCGJApplication) getApplication();
	    				// mobile and password come from the final parameters captured by this
	    				// callback, not from the fields.
	    				ac.setMobile(mobile);
	    				ac.setPassword(password);
	    				ac.setNickName(response.getNickName());
	    				ac.setHeadIcon(response.getHeadIcon());
	    				ac.setAid(response.getAid());
	    				ac.setSex(response.getSex());
	    				Intent intent=new Intent();
		    			// RESULT_OK tells the screen that started this one that registration
		    			// completed.
		    			setResult(RESULT_OK, intent);
						exit();
						overridePendingTransition(R.anim.to_static, R.anim.out_to_buttom);
	    	    }
	    	}
	      }

	      @Override
	      public void onFailure(int statusCode, String error_msg) {
	        // 请求失败
	    	  dismissLoading();
	        // Only the three keys below produce a toast; a null or any other key shows nothing.
	        String errormsg = ErrorMessages.getErrorMessage(statusCode,
	            error_msg);
	        // 请求失败显示失败信息
	        if (errormsg != null) {
	          if (errormsg.equals("generic_error")) {
	    	    	
	                ToastUtil.showToast(RegisterTwoActivity.this, R.string.network_error);
	              
	            }
	            if (errormsg.equals("no_internet")) {
	                ToastUtil.showToast(RegisterTwoActivity.this, R.string.unnetwork_connection);
	              
	            }
	            if (errormsg.equals("generic_server_down")) {
	              
	                ToastUtil.showToast(RegisterTwoActivity.this, R.string.network_slow);
	              
	            }
	        }
	      }

	    });
	  }
	
	/***
	 * 事件监听
	 */
	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {
			case R.id.btn_left_img:
				exit();
				break;
			case R.id.head_portrait:
				PhotoChooseDialog photoDialog = new PhotoChooseDialog(RegisterTwoActivity.this);
				photoDialog.setOnChooseClickListener(new PhotoChooseDialog.OnChooseClickListener() {

					@Override
					public void onChoose(int type) {
						// 5000 selects the gallery; any other value opens the camera.
						if (type == 5000) {
							// 调用系统图库
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent, 2);
						} else {
							// 调用相机拍照
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// EXTRA_OUTPUT is set only when the card is mounted; otherwise
							// onActivityResult for request 1 shows unfind_sdcard instead of
							// cropping.
							if (StorageState.isSdCardMounted()) {
								intent.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												Environment
														.getExternalStorageDirectory(),
												"temp_photo.jpg")));
							}
							startActivityForResult(intent, 1);
						}
					}
				});
				photoDialog.show();
				break;
			case R.id.register:	
				String nickName=nicknameInput.getText().toString();
				if(StringUtils.isEmpty(nickName)){
					ToastUtil.showToast(RegisterTwoActivity.this, R.string.input_nickName);
				}else{
					showLoading();
					// The nickname must not be empty; the avatar is optional.
					submitRegister(mobile,password,vid,vcode,nickName,headIcon);
			}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 2 is the gallery pick, 1 the camera capture, 3 the crop result.
		if (requestCode == 2) {
			// 从系统图库返回，裁剪所选图片
			if (data != null && resultCode == RESULT_OK) {
				Uri uri = data.getData();
				cropImage(uri);
			}
		} else if (requestCode == 1) {
			if (StorageState.isSdCardMounted()) {
				if (resultCode == RESULT_OK) {
					// The capture is read back from the same path that was given as EXTRA_OUTPUT.
					File tempImage = new File(
							Environment.getExternalStorageDirectory(),
							"temp_photo.jpg");
					Uri uri = Uri.fromFile(tempImage);
					cropImage(uri);
				}
			} else {
				ToastUtil.showToast(this, R.string.unfind_sdcard);
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				try {
					// With return-data set, the crop returns its bitmap in the "data" extra; any
					// exception here leaves headIcon and the shown avatar as they were.
					avatarBitmap = data.getParcelableExtra("data");
					String path = ImageSaver.saveBitmap(avatarBitmap);
					headIcon = path;
					Glide.with(RegisterTwoActivity.this)
							.load(path)
							.dontAnimate()
							.placeholder(R.mipmap.logo15)
							.into(headPortraitImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void cropImage(Uri uri) {
		// 裁剪图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// 裁剪宽高比
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪输出大小
		intent.putExtra("outputX", 100);
		intent.putExtra("outputY", 100);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 关闭人脸识别
		// Asks for the bitmap in the result intent rather than a file, which the request 3 branch
		// depends on.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 3);
	}

	
}
