/*
 * Lets the user replace their head picture with a camera shot or a gallery image. The camera
 * writes to head.png on external storage, while a gallery pick is resolved to a file path through
 * MediaStore; either way the image is decoded into heardPicBitmap and previewed. A successful pick
 * swaps the source buttons for confirm and cancel. Confirm compresses and uploads the bitmap
 * through SettingUpdateInfo.changeHeadPic and broadcasts UPDATE_HEADPIC when that succeeds.
 */
package com.torvebex.diankan.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.util.CommonUtils;
import com.torvebex.diankan.view.CircleImageView;

import java.io.File;

public class ChangeHeadPicture extends Activity implements
		View.OnLongClickListener {
	private View mLayout;
	private Button camera;
	private Button photo;
	private ImageView ensure, cancle;
	private CircleImageView heardPic;
	private View photo_layout;
	private View button_layout;

	/**
	 * File the camera writes to and the camera branch of onActivityResult reads back.
	 */
	private String headPath;

	private static final int REQUEST_CAMMER = 1;
	private static final int REQUEST_ALBUM = 2;

	Bitmap heardPicBitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		headPath = Environment.getExternalStorageDirectory().toString()
				+ "/head.png";
		setContentView(R.layout.setting_main_change_heardpic);
		initMyView();
	}

	private void initMyView() {
		heardPic = (CircleImageView) findViewById(R.id.showImageView);
		mLayout = findViewById(R.id.Layout);
		// The stored picture is shown only when headPic is neither null nor the string "null".
		if (DianKan.mUserInfo != null && !"null".equals(DianKan.mUserInfo.headPic) && null != DianKan.mUserInfo.headPic)
		{
			heardPic.setImageBitmap(DianKan.mUserInfo.headPicBitmap);
		}
		photo_layout = findViewById(R.id.photo_layout);
		photo_layout.setVisibility(View.VISIBLE);
		button_layout = findViewById(R.id.button_layout);
		button_layout.setVisibility(View.GONE);
		camera = (Button) findViewById(R.id.btn_camera);
		photo = (Button) findViewById(R.id.btn_photo);
		ensure = (ImageView) findViewById(R.id.ensure);
		cancle = (ImageView) findViewById(R.id.cancle);

		camera.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(headPath)));
				startActivityForResult(openCameraIntent, REQUEST_CAMMER);
			}

		});
		photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Log.i("devuser", "photoClick");
				Intent intent = new Intent(Intent.ACTION_PICK,
						android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.putExtra("from", "headpic");
				startActivityForResult(intent, REQUEST_ALBUM);
			}
		});
		ensure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The activity closes whether or not the upload succeeded; only a success sends
				// the broadcast.
				boolean ret = SettingUpdateInfo.changeHeadPic(CommonUtils.compressImage(heardPicBitmap), ChangeHeadPicture.this);
				if(ret){
					sendBroadcast(new Intent("com.torvebex.diankan.action.UPDATE_HEADPIC"));
				}
				finish();
			}
		});

		cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rebuilding the view restores the source buttons. heardPicBitmap keeps the last
				// pick, and the preview reverts only when a stored head picture exists.
				initMyView();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String picturePath = null;
		boolean change = false ;
		switch(requestCode)
		{
        case REQUEST_CAMMER:
		{
			// A cancelled or failed capture leaves change false, so the source buttons stay.
			if (resultCode != RESULT_OK) {
				break;
			}
			try {
				heardPicBitmap = CommonUtils.getimage(headPath);
				heardPic.setImageBitmap(heardPicBitmap);
				change = true ;
			} catch (Exception e) {
				change = false ;
			}
			break;
		}
		case REQUEST_ALBUM:{
			
			// There is no resultCode check here. A cancelled pick leaves data null, and the
			// resulting exception is caught, leaving change false.
			try {
				Log.i("devuser", "REQUEST_ALBUM");
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// The DATA column holds the image's file path, which getimage needs in place of
				// the content URI.
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
				cursor.close();
				Log.i("devuser", "picturePath:" + picturePath);

				heardPicBitmap = CommonUtils.getimage(picturePath);
				heardPic.setImageBitmap(heardPicBitmap);
				Log.i("devuser", "hedChange");
				change = true ;
			} catch (Exception e) {
				change = false ;
			}
			
			break;
		}

		}
		// Only a decoded image switches the layout to the confirm and cancel buttons.
		if(change){
			photo_layout.setVisibility(View.GONE);
			button_layout.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public boolean onLongClick(View v) {
		// Returns true so the long click is consumed after the options menu opens.
		openOptionsMenu();
		return true;
	}

}
