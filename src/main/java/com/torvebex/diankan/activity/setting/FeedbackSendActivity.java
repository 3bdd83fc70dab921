/*
 * Lets the user type feedback and send it to the server. onCreate inflates the layout, then
 * initData wires the edit box and the cancel and send icons. Cancel closes the screen. Send starts
 * SendFeedBackRunnable on a new thread and closes the screen at once. The runnable packs the text,
 * the user ID and a timestamp into JSON and passes it to ServerProxy.addFeedback.
 */
package com.torvebex.diankan.activity.setting;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.message_send.EditTextWithPic;
import com.torvebex.diankan.serverproxy.ServerProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackSendActivity extends Activity implements View.OnClickListener{

	private EditTextWithPic mEditText;
	private ImageView mCancel;
	private ImageView mSend;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feedback);
		initData();
	}

	private void initView(){
		mEditText= (EditTextWithPic) findViewById(R.id.board_detail_editText);
		mCancel = (ImageView) findViewById(R.id.board_cancel);
		mSend = (ImageView) findViewById(R.id.board_send);
	}
	
	/**
	 * Views must be found before listeners are attached, because initListener dereferences mCancel
	 * and mSend.
	 */
	private void initData(){
		initView();
		initListener();
		updataView();
		
	}
	
	private void initListener(){
		mCancel.setOnClickListener(this);
		mSend.setOnClickListener(this);
	}

	private void updataView(){
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.board_cancel:
			finish();
			break;
		case R.id.board_send:
			// Empty text sends nothing and keeps the screen open; finish() is called right after
			// start() and does not wait for the thread.
			if(!mEditText.getText().toString().isEmpty()){
				SendFeedBackRunnable feedBackRunable= new SendFeedBackRunnable(this);
				Thread myThread = new Thread(feedBackRunable);
				myThread.start();
				finish();
			}
			break;
		default:
				break;	
		}
	}
	
	/**
	 * 
	 * @category 发送意见反馈runnable
	 */
	class SendFeedBackRunnable implements Runnable{
		private Context mContext;
		public SendFeedBackRunnable(Context context){
			mContext=context;
		}
		@Override
		public void run() {
			ServerProxy serverProxy=ServerProxy.getServerProxyInstance(mContext);
			// addtime is the epoch time in milliseconds, as a string; if a put fails, the
			// exception is printed and the partly filled object is still sent.
			JSONObject feedBack=new JSONObject();
			try {
				feedBack.put("userID", DianKan.mUserInfo.userID);
				feedBack.put("content", mEditText.getText().toString());
				feedBack.put("addtime", ""+System.currentTimeMillis());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			serverProxy.addFeedback(feedBack);
		}
	}
}
