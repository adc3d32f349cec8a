/*
 * Gets a receipt photo from a camera activity or the gallery, shrinks it to fit the screen, shows
 * it, and on submit uploads it with the user's member details. onCreate may start the picker and
 * onActivityResult decodes the result into the shared bitmap field, which submit later reads.
 * uploadPhoto writes that bitmap to a JPEG and uploads it on a worker thread, storing the reply in
 * fillImage. The handler then maps the result code through showResult to a toast, a prompt dialog
 * or closing the page. The "photo" preference, cleared in onCreate and reset in onDestroy, decides
 * whether opening the page starts a picker.
 */
package com.ralrolio.lcgj.ui.mileagefill;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.ZYHApplication;
import com.ralrolio.lcgj.utils.BackKeyListener;
import com.ralrolio.lcgj.view.base.ActivityTracker;
import com.ralrolio.lcgj.utils.ClickThrottleListener;
import com.ralrolio.lcgj.net.ApiService;
import com.ralrolio.lcgj.net.bean.FillImage;
import com.ralrolio.lcgj.net.bean.UserinfoBean;
import com.ralrolio.lcgj.ui.BaseActivity;
import com.ralrolio.lcgj.ui.UI_tools.LoadingDialog;
import com.ralrolio.lcgj.utils.ToastUtil;
import com.ralrolio.lcgj.ui.camera.UseCameraActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 拍摄凭证小票页面
 */
public class FillPhotoAdd extends BaseActivity {

	private ImageView imageView;
	private Button submitButton;
	private Button remakeButton;
	private Button cancelButton;
	private Button confirmButton;
	private String imagePath;
	private String savedPath;
	private LoadingDialog loadingDialog;
	private FillImage fillImage;
	private Dialog promptDialog;
	boolean fromHomePage;
	private SharedPreferences prefs;
	/**
	 * The one decoded image that is displayed and uploaded; onActivityResult recycles and replaces
	 * it on every result, and it is null when decoding failed.
	 */
	Bitmap bitmap = null;
	private ApiService uploadClient=null;
	
	// cache image
	private final static HashMap<String, Bitmap> bitmapCache = new LinkedHashMap<String, Bitmap>(
			8, 0.75f, true) {

		// The map is built access-ordered (third constructor argument true), so the eldest entry
		// is the least recently used one.
		@Override
		protected boolean removeEldestEntry(
				Map.Entry<String, Bitmap> eldest) {

			// The check runs after each put: the 17th distinct key pushes the eldest entry into
			// softCache and removes it here, keeping 16 entries.
			boolean removeEldest = size() > 16;
			if (removeEldest) {
				// 缓存level1满后,转到level2里保存
				softCache.put(eldest.getKey(), new SoftReference<Bitmap>(
						eldest.getValue()));
			}
			return removeEldest;
		}
	};

	/**
	 * Second level of the cache; soft references let the garbage collector reclaim these bitmaps
	 * under memory pressure.
	 */
	private final static ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
			8);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fill_photo);
		initViews();

		// Restores the path saved in onSaveInstanceState when the activity is re-created.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("ImageFilePath");
		}
		Intent intent = getIntent();
		// Only 103 (camera) and 104 (gallery) start a picker, and they are reused as request codes
		// so onActivityResult sees the same numbers; the default 1 starts nothing.
		int photo = intent.getIntExtra("photo", 1);
		fromHomePage = intent.getBooleanExtra("isHomePage", false);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The camera or gallery is started only while the "photo" preference is true. It is
		// cleared before launching (a re-created page does not start it again) and set back when
		// the page closes.
		boolean isphoto = prefs.getBoolean("photo", true);
		if (isphoto == true) {
			// commit() writes synchronously, so the flag is already false if the activity is
			// re-created while the picker is open.
			prefs.edit().putBoolean("photo", false).commit();
			if (photo == 103) {
				// 相机拍照得到图片
				Intent intentt = new Intent(this, UseCameraActivity.class);
				startActivityForResult(intentt, 103);
			} else if (photo == 104) {
				// 相册选取得到图片
				Intent getImage = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(getImage, 104);
			}
		}
		uploadClient = new ApiService();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ImageFilePath", imagePath);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		ActivityTracker.onActivityResume(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityTracker.onActivityStop(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		imageView = (ImageView) findViewById(R.id.fill_photo_image);
		submitButton = (Button) findViewById(R.id.fill_photo_submit);
		remakeButton = (Button) findViewById(R.id.fill_photo_remake);
		cancelButton = (Button) findViewById(R.id.fill_photo_cancel);
		// Every button shares this one throttled listener; the prompt dialog's confirm button is
		// routed through it as well.
		submitButton.setOnClickListener(clickListener);
		remakeButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
	}

	ClickThrottleListener clickListener = new ClickThrottleListener() {
		@Override
		public void onThrottledClick(View v) {
			switch (v.getId()) {

			case R.id.fill_photo_submit:
				MobclickAgent.onEvent(FillPhotoAdd.this, "dj012");
				// Submitting needs a decoded bitmap. A null user info uploads nothing and shows no
				// toast, while an exception thrown before the worker thread starts goes to out().
				if (bitmap != null) {
					try {
						UserinfoBean.UserinfoResult userinfo=((ZYHApplication)getApplication()).getUserInfo();
						if (userinfo !=null) {
							uploadPhoto(userinfo.getCardNum(), userinfo.getCRMMemberId(), userinfo.getIncentiveLevel(),userinfo.getENfirstName(),userinfo.getENlastName(),userinfo.getCNFirstName(),userinfo.getCNLastName());
						}
					} catch (Exception e) {
						e.printStackTrace();
						out();
					}
				}else {
					ToastUtil.showToast(FillPhotoAdd.this, "数据有误,无法上传");
				}
				break;

			// Retaking always opens the camera with request 103, even when the first image came
			// from the gallery.
			case R.id.fill_photo_remake:
				try {
					Intent intentt = new Intent(FillPhotoAdd.this,
							UseCameraActivity.class);
					startActivityForResult(intentt, 103);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			case R.id.fill_photo_cancel:
				exit();
				break;

			// Reachable only after showPromptDialog has created promptDialog, since the confirm
			// button exists only in that dialog.
			case R.id.photo_prompt_dialog_confirm:
				if (promptDialog.isShowing()) {
					promptDialog.dismiss();
				}
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				exit();
				break;

			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The previous bitmap is released before the result code is examined, so even a cancelled
		// pick frees it.
		recycleBitmap();
		switch (resultCode) {
		// 回执选择正常
		case RESULT_OK:
			// The camera activity must return the file path in the "image_path" extra; a missing
			// path is treated like a cancel.
			if (requestCode == 103) {
				try {
					String path = data.getStringExtra("image_path");
					if (path != null) {
						loadScaledBitmap(path);

						if (bitmap != null) {
							ImageUtil.saveImage(FillPhotoAdd.this, bitmap);
						}
						imageView.setImageBitmap(bitmap);
						// This break leaves the whole resultCode switch, skipping the
						// cancel-and-exit steps below.
						break;
					}
					// 未正常选择图片
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					exit();
					break;
				} catch (Exception e) {
					e.printStackTrace();
					Intent intent = new Intent();
					setResult(RESULT_CANCELED, intent);
					exit();
				}
			}
			// 从相册选择得到的图片
			else if (requestCode == 104 && data != null) {
				try {

					Uri contentUri = data.getData();
					final String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(contentUri,
							projection, null, null, null);
					final int column_index = cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					String filePath = cursor.getString(column_index);

					loadScaledBitmap(filePath);
					// showBitmap ignores its argument and displays the bitmap field.
					showBitmap(null);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
			}

			else {
				Intent intent = new Intent();
				setResult(RESULT_CANCELED, intent);
				exit();
			}
			break;
		// 用户取消选择
		case RESULT_CANCELED:
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			exit();
			break;
		default:
			break;
		}
	}

	private void showBitmap(String path) {
		imageView.setImageBitmap(bitmap);
	}

	/**
	 * Shows a loading dialog, then saves and uploads on a new thread. savedPath and fillImage are
	 * written there and read by the handler once the message arrives.
	 */
	private void uploadPhoto(final String cardNum, final String memberId,
			final int cardType, final String ENFirstName,
			final String ENLastName, final String CNFirstName,
			final String CNLastName) {
		loadingDialog = new LoadingDialog(FillPhotoAdd.this, "上传中...");
		loadingDialog.init();
		loadingDialog.setOnKeyListener(new BackKeyListener());
		loadingDialog.show();
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				try {
					savedPath = saveBitmap(bitmap);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("MemberNumber", cardNum);
					params.put("CRMMemberId", memberId);
					params.put("cardType", cardType);
					params.put("ENFirstName", ENFirstName);
					params.put("ENLastName", ENLastName);
					params.put("CNFirstName", CNFirstName);
					params.put("CNLastName", CNLastName);
					fillImage = uploadClient.uploadImage(
							FillPhotoAdd.this, params, savedPath);
					// Result codes: 1 when the upload call returns, -2 when the exception message
					// is exactly "shutdown", -1 for any other failure.
					msg.what = 1;

				} catch (Exception e) {
					String errMessage = e.getMessage();
					if (errMessage != null && errMessage.equals("shutdown")) {
						msg.what = -2;
					} else {
						msg.what = -1;
					}
					e.printStackTrace();
				}
				// The message is sent before the temporary JPEG is deleted, and the file is
				// deleted whether or not the upload succeeded.
				handler.sendMessage(msg);
				try {
					if (savedPath != null)
						deleteImageFile(savedPath);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Created on the main thread without an explicit Looper, so handleMessage runs on the UI
	 * thread and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			dismissLoading();
			switch (msg.what) {

			case 1:
				MobclickAgent.onEvent(FillPhotoAdd.this, "tjcg006");
				// A successful call that returned no FillImage is reported like a network error
				// ("102").
				if (fillImage != null) {
					showResult(fillImage.getType());
				} else {
					showResult("102");
				}
				break;

			case -1:
				showResult("102");
				break;

			case -2:
				showResult("-2");
				break;

			default:
				break;
			}
		}
	};

	private void dismissLoading() {
		// The dialog is dismissed only while the activity is not finishing.
		if (loadingDialog != null && loadingDialog.isShowing() && this != null
				&& !this.isFinishing()) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * "501" is the success code; every failure code keeps the page open so the user can submit
	 * again.
	 */
	private void showResult(String msg) {
		if (msg != null) {
			// 友情提示页面
			if (msg.equals("501")) {
				// When opened from the home page, success waits for the prompt dialog's confirm
				// button before returning RESULT_OK.
				if (fromHomePage) {
					showPromptDialog();
				} else {
					ToastUtil.showToast(FillPhotoAdd.this,
							R.string.toast_fillPhotoAdd_success);
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					exit();
				}

			} else if (msg.equals("502")) {
				ToastUtil.showToast(FillPhotoAdd.this,
						R.string.submit_failed);
			} else if (msg.equals("102")) {
				ToastUtil.showToast(FillPhotoAdd.this, R.string.toast_error_web);
			} else if (msg.equals("-2")) {
				// 连接已关闭,不提示
			} else {
				ToastUtil.showToast(FillPhotoAdd.this,
						R.string.submit_failed);
			}
		} else {
			ToastUtil.showToast(FillPhotoAdd.this,
					R.string.submit_failed);
		}

	}

	// 将凭证小票bitmap写入文件并得到文件路径
	private String saveBitmap(Bitmap bm) {
		FileOutputStream fos = null;
		File file = null;
		try {
			// The file name combines the prepared directory, which ends in "/", with a timestamped
			// name; the bitmap is written as JPEG at quality 70 of 100.
			String dir = prepareImageDir();
			file = new File(dir + createImageFileName());
			fos = null;

			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// 将bitmap压缩到文件
			bm.compress(Bitmap.CompressFormat.JPEG, 70, fos);

		} catch (IOException e) {
			e.printStackTrace();
			out();
		}
		// 返回保存文件路径
		return file.getAbsolutePath();
	}

	/**
	 * Prepare a directory on the external storage to store the images
	 * 
	 * @return The path to the directory on the external storage
	 * @throws IOException
	 */
	public static String prepareImageDir() throws IOException {
		File sdcardDir = Environment.getExternalStorageDirectory();
		// Images are kept in a "zyh" folder at the root of external storage, created on first use.
		String path = sdcardDir.getPath() + "/zyh/";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File[] tempList = file.listFiles();

		// Once the folder holds six or more entries, every one is deleted; with six old files
		// present, all six go and the new image is written into an empty folder.
		if (tempList.length >= 6) {
			for (int i = 0; i < tempList.length; i++) {
				String fileName = tempList[i].getName();
				deleteImageFile(path + fileName);
			}
		}
		return path;
	}

	// 删除文件
	public static void deleteImageFile(String path) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Create a file name for the image
	 * 
	 * @return The file name
	 */
	public static String createImageFileName() {
		Date date = new Date(System.currentTimeMillis());
		// The name is "IMG_" plus the date and time to the second; two saves within the same
		// second share a name, so the second overwrites the first.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	private void recycleBitmap() {
		try {
			// Clearing the field only after recycling ensures a recycled bitmap is never recycled
			// again.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag is reset only when the page is really closing, not on a configuration
		// re-creation, so a re-created page does not launch the picker again.
		if (isFinishing()) {
			prefs.edit().putBoolean("photo", true).commit();
		}
		recycleBitmap();
	}

	// 监听返回键按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// After exit() the key event still goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * First decodes only the image bounds, then picks the smallest whole-number inSampleSize that
	 * brings the longer side within the screen width. Example: a 4000x3000 image on a
	 * 1080-pixel-wide screen gives 4000/3 = 1333 > 1080, then 4000/4 = 1000, so scale is 4. If the
	 * bounds cannot be read, the sizes are -1 and scale stays 1.
	 */
	private void loadScaledBitmap(String entireFilePath) {
		// 缩放图片的尺寸
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// 压缩图片
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		// 设置色彩模式为默认
		opt.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// 只读取图片尺寸
		BitmapFactory.decodeFile(entireFilePath, opt);

		int srcWidth = opt.outWidth;
		int srcHeight = opt.outHeight;

		int extent;
		if (srcWidth > srcHeight) {
			// 横向图片
			extent = srcWidth;
		} else {
			// 竖向或方形图
			extent = srcHeight;
		}

		int scale = 1;
		while (extent / scale > displayMetrics.widthPixels) {
			scale++;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inJustDecodeBounds = false;
		try {
			// Running out of memory is swallowed, leaving bitmap unchanged, which is null after
			// recycleBitmap.
			bitmap = BitmapFactory.decodeFile(entireFilePath, options);
		} catch (OutOfMemoryError e) {
		}
	}

	// 提示对话框
	private void showPromptDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater
				.inflate(R.layout.photo_prompt_dialog, null);
		confirmButton = (Button) view
				.findViewById(R.id.photo_prompt_dialog_confirm);
		confirmButton.setOnClickListener(clickListener);

		promptDialog = new Dialog(this, R.style.dialog);
		// The title feature must be requested before setContentView, which is why this comes
		// first.
		promptDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		promptDialog.setContentView(view);
		promptDialog.setOnKeyListener(new BackKeyListener());
		promptDialog.setCanceledOnTouchOutside(false);
		Window dialogWindow = promptDialog.getWindow();
		WindowManager wm = (WindowManager) getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = promptDialog.getWindow()
				.getAttributes();
		// The dialog is 90% of the display width; a 1080-pixel display gives 972.
		lp.width = (int) (display.getWidth() * 0.9); // 设置宽度
		dialogWindow.setAttributes(lp);
		promptDialog.show();
	}
}
