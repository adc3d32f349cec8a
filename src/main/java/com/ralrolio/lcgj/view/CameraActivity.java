/*
 * Gets one image for the caller, from the camera when the "type" extra is 6000 and from the
 * gallery otherwise, and returns its path as the "image_path" result. On a fresh start the storage
 * permission is requested first. Once it is granted, startCapture fixes a timestamped target under
 * getCameraDir and launches the matching intent. onActivityResult stores a gallery image, or for a
 * camera shot saves a full-quality copy and returns a re-encoded JPEG. Every outcome, including
 * denial and errors, ends in exit().
 */
package com.ralrolio.lcgj.view;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.ralrolio.lcgj.R;
import com.ralrolio.lcgj.storage.FileStorage;
import com.ralrolio.lcgj.utils.BitmapUtils;
import com.ralrolio.lcgj.utils.PermissionUtils2;
import com.ralrolio.lcgj.view.base.BaseActivity;
import com.ralrolio.lcgj.view.base.LCGJApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CameraActivity extends BaseActivity implements PermissionUtils2.PermissionCallback{

	/**
	 * Target path of the camera shot; it is kept in the saved state so that a recreated activity
	 * can still find it.
	 */
	private String imagePath;									//图片路径
	private File imageFile;										//图片文件

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When recreated, the saved path is restored, and the check below may return it straight
		// away; the permission is requested only on a fresh start, so a recreated instance waits
		// for the pending result.
		if (savedInstanceState != null) {
			String imgpath=savedInstanceState.getString("ImageFilePath");
			imagePath=imgpath;
			File mFile = new File("ImageFilePath");
			if(mFile.exists()){
				Intent rsl = new Intent();
				rsl.putExtra("image_path",imagePath);
				CameraActivity.this.setResult(RESULT_OK, rsl);
				exit();
			}
		}
		if (savedInstanceState == null) {
			// Request code 5000 here belongs to the permission request and is separate from the
			// gallery's activity-result code 5000.
			PermissionUtils2.with(this)
					.rationale(getString(R.string.permission_sdcard))
					.requestCode(5000)
					.permissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})
					.request();
		}

	}

	public void startCapture(){
		long ts=System.currentTimeMillis();								//时间
		// For a clock value of 1234 the target is <base>/image/camera/1234.jpg.
		imagePath=getCameraDir()+ts+".jpg";
		imageFile=new File(imagePath);
		Bundle bundle = getIntent().getExtras();
		int type=bundle.getInt("type");
		launchByType(type);
	}

	@TargetApi(19)
	private void launchByType(int type){
		// Only 6000 opens the camera; any other value, including a missing extra read as 0, opens
		// the gallery.
		if(type==6000) {
			launchCameraIntent();
		}else {
			pickImageFromGallery();
		}
	}

	//从相机获取
	private  void launchCameraIntent(){
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 将保存图片的路径作为Intent的Extra传递进去，如果不设置，那么拍摄的图片只会返回一个很小的缩略图
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(imageFile));
		// The request codes 6000 and 5000 pick the matching case in onActivityResult.
		startActivityForResult(intent, 6000);
	}

	// 从相册获取
	private void pickImageFromGallery() {
		Intent getImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(getImage, 5000);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			// -1 is RESULT_OK; a cancelled pick skips the switch and just exits.
			if (resultCode == -1) {
				switch (requestCode) {
				case 5000: {
					Uri contentUri = intent.getData();
					ContentResolver cr = this.getContentResolver();
					// A gallery image is decoded in full, turned into bytes, stored under a
					// timestamp name through FileStorage, and that stored path is returned.
					Bitmap bm = MediaStore.Images.Media.getBitmap(cr, contentUri);
					if(bm != null){
						byte [] data = BitmapUtils.bitmapToBytes(bm);
						String name = System.currentTimeMillis()+".jpg";
						String pa = FileStorage.saveImage(data, name);
						Intent intentalbum = new Intent();
						intentalbum.putExtra("image_path",pa);
						CameraActivity.this.setResult(RESULT_OK, intentalbum);
						exit();
					}
					break;
				}
				case 6000: {
					// The shot is read back from imagePath and saved as a gallery copy. The
					// returned path comes from compressImage, which is null when the file can't be
					// decoded.
					if(imagePath!=null){
						Bitmap bitmap=BitmapUtils.loadBitmap(this,imagePath);
						saveToGallery(this,bitmap);
						recycleBitmap(bitmap);
					}
					Intent rsl = new Intent();
					rsl.putExtra("image_path",compressImage(imagePath));
					CameraActivity.this.setResult(RESULT_OK, rsl);
					exit();
					break;
				}
				default:
					break;
				}
			}
			// Reached after every branch, so the activity closes whatever the result code.
			exit();
		}catch (Exception e){
			e.printStackTrace();
			exit();
		}catch (OutOfMemoryError e){
			e.printStackTrace();
			exit();
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ImageFilePath", imagePath+"");//保存路径
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	/**
	 * Each getter creates its directory when needed, giving <base>/image/camera/.
	 */
	public static String getCameraDir() {
		String filePath = getImageDir() + "/camera/";
		File file = new File(filePath);
		if (!file.isDirectory()) {
			file.mkdirs();
		}
		return filePath;
	}

	public static String getImageDir() {
		String filePath =getBaseDir()+"/image";
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return filePath;
	}
	/**
	 * Uses external storage when it is mounted and the app cache dir otherwise, both with "/a"
	 * appended. A .nomedia file there keeps the media scanner from indexing it, and a failure to
	 * create that file is ignored.
	 */
	public static String getBaseDir() {
		String filePath="/a";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			filePath = Environment.getExternalStorageDirectory() + filePath;
		} else {
			filePath = LCGJApplication.getInstance().getApplicationContext().getCacheDir()
					+ filePath;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		File nomedia=new File(filePath+"/"+".nomedia");
		if (!nomedia.exists()) {
			try {
				nomedia.createNewFile();
			} catch (IOException e) {
			}
		}
		return filePath;
	}


	public String compressImage(String imgpath){
		// Returns the path of a quality-70 JPEG copy, or null when the image can't be loaded.
		Bitmap bitmap=BitmapUtils.loadBitmap(CameraActivity.this,imgpath);
		if(bitmap!=null){
			File file=saveBitmapToFile(bitmap);
			return file.getPath();
		}else {
			recycleBitmap(bitmap);
			return null;
		}
	}

	private File saveBitmapToFile(Bitmap bitmap) {
		FileOutputStream fos = null;
		File file =null;
		try {
			// The name is second-resolution, so two saves within one second reuse the same file;
			// failures are logged rather than rethrown.
			String root = FileStorage.getStorageRoot()+"/lcgj/image/";
			String path = root + CameraActivity.createImageFileName();
			file = new File(path);
			fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG,70, fos);
		}catch (Exception e) {
			e.printStackTrace();
		}catch (OutOfMemoryError e){
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Writes a quality-100 copy to the external storage root. The media-scanner broadcast is in
	 * finally, so it is sent even when the write fails.
	 */
	private void saveToGallery(Context context,Bitmap bitmap) {
		if(bitmap!=null) {
			try {
				File dirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() );
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				String filefullname = System.currentTimeMillis() + ".jpg";
				File file = new File(dirFile, filefullname);
				FileOutputStream outStream = null;
				try {
					outStream = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
					outStream.flush();
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					scanMediaFile(context, file.getAbsolutePath());
					if (!bitmap.isRecycled()) {
						System.gc();
					}
				}
			}catch (Exception e){
				e.printStackTrace();
			}catch (OutOfMemoryError e0){
				e0.printStackTrace();
			}
		}
	}

	private static void scanMediaFile(Context context, String absolutePath) {
		Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.parse("file://" + absolutePath);
		scanIntent.setData(uri);
		context.sendBroadcast(scanIntent);
	}
	@SuppressLint("SimpleDateFormat")
	public static String createImageFileName(){
		Date date=new Date(System.currentTimeMillis());
		// The quoted IMG is literal, giving names of the form IMG_yyyyMMdd_HHmmss.jpg.
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		String timeStamp = dateFormat.format(date);
		return timeStamp+".jpg";
	}
	private void recycleBitmap(Bitmap bitmap){
		try {
			// Skips null and already recycled bitmaps, so the method may be called more than once.
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}catch (Exception e){
			e.printStackTrace();
		}catch (OutOfMemoryError e1){
			e1.printStackTrace();
		}
	}


	@Override
	public void onPermissionGranted(int requestCode, List<String> perms) {
		// Capture starts only after the storage permission is granted; a denial closes the
		// activity.
		startCapture();
	}

	@Override
	public void onPermissionDenied(int requestCode, List<String> perms) {
		exit();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Hands the result to PermissionUtils2 before the default handling.
		PermissionUtils2.onRequestPermissionsResult(CameraActivity.this,requestCode,permissions,grantResults);
		super.onRequestPermissionsResult(requestCode,permissions,grantResults);
	}
}
