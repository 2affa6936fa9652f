/*
 * Runs a two-step image pick: when the passed config asks for album selection it opens the system
 * gallery, turns the returned content Uri into a file path through the MediaStore DATA column, and
 * hands that path with the same config to CutImgActivity. Results from the crop screen decide the
 * outcome: success is forwarded unchanged to this activity's caller, a too-small result reopens
 * the gallery, and anything else finishes. The config read in onCreate is kept in a field so the
 * crop step receives it too.
 */
package com.zallevan.zendevo.acitity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import zendevo.zallevan.com.data.utils.AppDelegate;
import zendevo.zallevan.com.widget.view.ChooseImgConfig;

import com.zallevan.zendevo.R;

public class ChooseImageActivity extends BaseActivity {
	public final static String CHOOSECONFIG = "choose_config";
	public final static String ACTIVITY_RESULT_PATH_ARRAY = "activity_result_path_array";

	public final static int ACTIVITY_RESULT_RECHOOSE = 0x8890;

	/**
	 * 把选择图片结果包在Bundle中返回给调用层
	 */
	public final static String CUT_RESULT_PIC_PATH = "cut_result_pic_path";

	public static final String LOCAL_PATH = "local_path";
	/**
	 * Request codes: 1001 tags the gallery pick and 1003 tags the crop screen started by
	 * processImage.
	 */
	public static final int REQUEST_CODE_ALBUM = 1001;
	public static final int NEW_ACTIVITY_RESULT_CODE_2 = 1002;
	public static final int REQUEST_CODE_CUT = 1003;

	/**
	 * These result codes are matched against resultCode in onActivityResult without checking
	 * requestCode, and are also set as this activity's own result.
	 */
	public final static int ACTIVITY_RESULT_CANCEL = 0x8887;
	public final static int ACTIVITY_RESULT_SUCCESS = 0x8888;
	public final static int ACTIVITY_RESULT_PIC_TOO_SMALL = 0x8889;

	private ChooseImgConfig mChooseImgConfig;
	private Context mContext;
	private boolean ifFinish = true;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_img_activity);

		Intent mIntent = getIntent();
		if (mIntent.hasExtra(CHOOSECONFIG)) {
			mChooseImgConfig = (ChooseImgConfig) mIntent.getSerializableExtra(CHOOSECONFIG);
		}

		// With no config, or selectFromAlbum false, nothing is launched and the activity stays on
		// its layout until Back finishes it.
		if (mChooseImgConfig != null && mChooseImgConfig.selectFromAlbum) {
			Intent intent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_CODE_ALBUM);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the gallery request with RESULT_OK and data reaches this branch; a cancelled
		// gallery pick returns RESULT_CANCELED (0), matches none of the custom codes and ends in
		// the final else.
		if (requestCode == REQUEST_CODE_ALBUM && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = {MediaStore.Images.Media.DATA};

			Cursor c = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
			// The first row holds the DATA column for the single picked image.
			c.moveToFirst();

			int columnIndex = c.getColumnIndex(filePathColumn[0]);
			String imagePath = c.getString(columnIndex);

			processImage(imagePath);
			c.close();

		}else if (resultCode == ACTIVITY_RESULT_SUCCESS && data != null){
			String path = data.getStringExtra(CUT_RESULT_PIC_PATH);
			Log.v("zdxregister", " avatar path ->  " + path);
			setResult(ACTIVITY_RESULT_SUCCESS, data);
			finish();
		}else if (ACTIVITY_RESULT_PIC_TOO_SMALL == resultCode) {
			// Reopening with request code 1001 sends the next pick back through the first branch.
			Toast.makeText(AppDelegate.getAppContext(), "您选择的图片尺寸太小", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(
					Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent, REQUEST_CODE_ALBUM);
		}else if (ACTIVITY_RESULT_CANCEL == resultCode){
			finish();
		}
		else {
			finish();
		}
	}
	private void processImage(String imagePath) {
		// A null or empty path starts nothing, so the activity stays open.
		if (!TextUtils.isEmpty(imagePath)) {
			Intent intent = new Intent();
			intent.setClass(ChooseImageActivity.this, CutImgActivity.class);
			Bundle mBundle = new Bundle();
			if (mChooseImgConfig != null) {
				mBundle.putSerializable(CHOOSECONFIG, mChooseImgConfig);
			}
			mBundle.putString(LOCAL_PATH, imagePath);
			intent.putExtras(mBundle);
			startActivityForResult(intent, REQUEST_CODE_CUT);
		}
	}


	/**
	 * A non-empty path is returned as a single string under ACTIVITY_RESULT_PATH_ARRAY with the
	 * success code; an empty one reports cancel.
	 */
	private void setActivityRsult(String imgPath) {
		if (!TextUtils.isEmpty(imgPath)) {
			Intent mIntent = new Intent();
			mIntent.putExtra(ACTIVITY_RESULT_PATH_ARRAY, imgPath);

			setResult(ACTIVITY_RESULT_SUCCESS, mIntent);
		} else {
			setResult(ACTIVITY_RESULT_CANCEL);
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Setting the cancel code before finishing means the caller sees
			// ACTIVITY_RESULT_CANCEL rather than the default result.
			setResult(ACTIVITY_RESULT_CANCEL);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
