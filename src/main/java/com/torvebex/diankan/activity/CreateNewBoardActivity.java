/*
 * Collects a message's title, text, up to four pictures and an optional voice clip, then posts
 * them as one JSON request from a background thread. Pictures come from the gallery or camera
 * through onActivityResult, which fills the photo slots in order. record() toggles a MediaRecorder
 * and sets audioLength. send() stops any running recording first, builds the JSON from the fields
 * and the shared DianKan.mSearchLocation, and shows progressDialog; mHandler then closes it on the
 * main thread and finishes on success.
 */
package com.torvebex.diankan.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.util.CommonUtils;
import com.torvebex.diankan.view.DianKanProgressDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 写留言界面：标题、内容、最多四张图片、一段语音，公开或私密，发在当前位置
 */
public class CreateNewBoardActivity extends Activity {

	/**
	 * The request codes tell onActivityResult whether to read the camera file or resolve a gallery
	 * Uri.
	 */
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_ALBUM = 2;

	private EditText titleEdit;
	private EditText detailEdit;
	private AutoCompleteTextView buildEdit;
	/**
	 * photos[pics.size()] is always the next empty slot, and pickPicture stops at four, so the
	 * index stays in 0..3.
	 */
	private ImageView[] photos = new ImageView[4];
	/**
	 * Bitmaps in slot order, later encoded under pic1..pic4.
	 */
	private ArrayList<Bitmap> pics = new ArrayList<Bitmap>();
	private Button recordBtn;
	private TextView recordTime;
	private RadioButton privateMode;

	/**
	 * Non-null exactly while a recording runs; record() and send() use this as the recording
	 * state.
	 */
	private MediaRecorder mRecorder;
	/** 录音文件 */
	private String audioPath;
	/** 拍照文件 */
	private String cameraPath;
	private long recordStart;
	/** 语音长度（秒），0为没有语音 */
	private long audioLength = 0;

	/**
	 * Created in send() and closed by mHandler, which assumes send() ran first.
	 */
	private DianKanProgressDialog progressDialog;

	/** 发送结果：0成功 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			progressDialog.close();
			if (msg.what == 0) {
				Toast.makeText(CreateNewBoardActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the caller that a message was posted.
				setResult(RESULT_OK, new Intent());
				finish();
			} else {
				Toast.makeText(CreateNewBoardActivity.this, "发送失败，稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newboard);
		// Each recording overwrites the same file in the app's private files directory.
		audioPath = getFilesDir() + "/record.amr";
		// The camera always writes to this fixed file, so each shot replaces the last one.
		cameraPath = Environment.getExternalStorageDirectory() + "/board.jpg";

		titleEdit = (EditText) findViewById(R.id.board_title_editText);
		detailEdit = (EditText) findViewById(R.id.board_detail_editText);
		recordBtn = (Button) findViewById(R.id.record_btn);
		recordTime = (TextView) findViewById(R.id.record_time);
		privateMode = (RadioButton) findViewById(R.id.send_mode_private);
		// The order of ids matches the photos indexes that onActivityResult fills.
		int[] ids = { R.id.iv_photo1, R.id.iv_photo2, R.id.iv_photo3, R.id.iv_photo4 };
		for (int i = 0; i < 4; i++) {
			photos[i] = (ImageView) findViewById(ids[i]);
		}

		// 楼宇：从附近地点中选择，或者自己输入
		DianKan.SearchLocation loc = DianKan.mSearchLocation;
		buildEdit = (AutoCompleteTextView) findViewById(R.id.buildEditText);
		// Without nearby places an empty list is passed, so the adapter never gets null.
		buildEdit.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				loc.msgLocations != null ? loc.msgLocations : new ArrayList<String>()));
		buildEdit.setText(loc.custom_building);
		// A tap opens the suggestions without any typing.
		buildEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				buildEdit.showDropDown();
			}
		});

		findViewById(R.id.board_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.btn_photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickPicture(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
			}
		});
		findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// EXTRA_OUTPUT makes the camera app save the full image to cameraPath, where
				// onActivityResult reads it.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraPath)));
				pickPicture(intent, REQUEST_CAMERA);
			}
		});
		recordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				record();
			}
		});
		findViewById(R.id.board_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void pickPicture(Intent intent, int requestCode) {
		if (pics.size() >= 4) {
			Toast.makeText(this, "最多四张图片", Toast.LENGTH_SHORT).show();
		} else {
			startActivityForResult(intent, requestCode);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or shot leaves the slots untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Defaults to the camera file; for the gallery it is replaced by the file path read from
		// the DATA column.
		String path = cameraPath;
		Bitmap bitmap = null;
		try {
			if (requestCode == REQUEST_ALBUM) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(data.getData(), filePathColumn, null, null, null);
				cursor.moveToFirst();
				path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
				cursor.close();
			}
			// An exception while resolving or decoding leaves bitmap null, which is reported
			// below.
			bitmap = CommonUtils.getimage(path);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bitmap == null) {
			Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
			return;
		}
		// The slot is filled before the add; for example, with two pictures, the new one goes to
		// photos[2] and pics grows to 3.
		photos[pics.size()].setImageBitmap(bitmap);
		pics.add(bitmap);
	}

	/** 点一下开始录音，再点一下结束 */
	private void record() {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			try {
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setOutputFile(audioPath);
				mRecorder.prepare();
				mRecorder.start();
			} catch (Exception e) {
				mRecorder.release();
				mRecorder = null;
				Toast.makeText(this, "录音失败", Toast.LENGTH_SHORT).show();
				return;
			}
			recordStart = SystemClock.elapsedRealtime();
			// The old length is dropped, so a recording that is never stopped counts as no audio.
			audioLength = 0;
			recordTime.setText("");
			recordBtn.setText("停止");
		} else {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
			// Rounds up to whole seconds: 2300 ms gives (2300+999)/1000 = 3, and exactly 2000 ms
			// gives 2.
			audioLength = (SystemClock.elapsedRealtime() - recordStart + 999) / 1000;
			recordTime.setText(audioLength + "\"");
			recordBtn.setText("重录");
		}
	}

	private void send() {
		// Stopping first finishes the file and sets audioLength before the request is built.
		if (mRecorder != null) {
			record();
		}
		String title = titleEdit.getText().toString().trim();
		String detail = detailEdit.getText().toString().trim();
		// Rejected only when all four parts are empty; a voice clip alone is enough.
		if (title.length() == 0 && detail.length() == 0 && pics.size() == 0 && audioLength == 0) {
			Toast.makeText(this, "留言不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		final DianKan.SearchLocation loc = DianKan.mSearchLocation;
		String building = buildEdit.getText().toString().trim();
		long now = System.currentTimeMillis();
		final JSONObject json = new JSONObject();
		try {
			// Reads userID from DianKan.mUserInfo, so a signed-in user is assumed.
			json.put("user", DianKan.mUserInfo.userID);
			// Module "0" is a top-level message; DetailActivity uses "1" for likes and "2" for
			// replies.
			json.put("module", "0");
			json.put("title", title);
			json.put("detail", detail);
			json.put("timestamp", now);
			// date and time come from the same instant as timestamp, so the three agree.
			json.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)));
			json.put("time", new SimpleDateFormat("HH:mm:ss").format(new Date(now)));
			json.put("province", loc.province);
			json.put("city", loc.city);
			json.put("area", loc.district);
			json.put("building", building);
			json.put("lat", loc.lat);
			json.put("lng", loc.lng);
			// The message's msg_* location equals the sender's own, whereas replies copy msg_lat
			// and msg_lng from the message.
			json.put("msg_province", loc.province);
			json.put("msg_city", loc.city);
			json.put("msg_district", loc.district);
			json.put("msg_building", building);
			json.put("msg_lat", loc.lat);
			json.put("msg_lng", loc.lng);
			json.put("secret", privateMode.isChecked() ? "1" : "0");
			for (int i = 0; i < pics.size(); i++) {
				// Keys count from 1 in slot order, e.g. two pictures give pic1 and pic2.
				json.put("pic" + (i + 1), CommonUtils.getIconData(pics.get(i)));
			}
			if (audioLength > 0) {
				// Sent only after a finished recording, and as the local file path rather than the
				// audio bytes.
				json.put("audio", audioPath);
				json.put("audio_length", audioLength + "");
			}
		} catch (JSONException e) {
			// A JSON error is only printed; the request still goes out with the fields put so far.
			e.printStackTrace();
		}
		progressDialog = new DianKanProgressDialog(this);
		progressDialog.show();
		new Thread() {
			public void run() {
				ServerProxy server = ServerProxy.getServerProxyInstance(CreateNewBoardActivity.this);
				int ret = server.sendRequst(json);
				// 发送成功后刷新主页面数据，返回时主页面即显示新留言
				if (ret == 0 && DianKan.mCurrentData != null) {
					DianKan.mCurrentData.changeData(server.getData(loc.lat + "", loc.lng + "", "desc", 1, 50));
				}
				// Any nonzero server code collapses to 1, the failure branch of mHandler.
				mHandler.sendEmptyMessage(ret == 0 ? 0 : 1);
			}
		}.start();
	}
}
