/*
 * Shows one message and its replies, looked up by the infoID from the intent, and lets a signed-in
 * user like, collect or reply. Every server call runs on a new thread, and results come back
 * through mHandler. It rebuilds the adapter on LOAD_OK and, after every message, redraws the like
 * and collect icons from the liked and collected flags those threads change. Startup checks the
 * user's collections before the first loadData(), and a successful reply calls loadData() again so
 * the new reply shows.
 */
package com.torvebex.diankan.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.ServerProxy;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 留言详情界面：留言及其回复，点赞、回复、收藏
 */
public class DetailActivity extends Activity {

	private static final int LOAD_OK = 0;
	private static final int LIKE_OK = 1;
	private static final int COLLECT_OK = 2;
	private static final int FAILED = 3;

	/** 留言id */
	private String infoID;
	private String msg_lat;
	private String msg_lng;
	/**
	 * Starts from the "liked" extra; LOAD_OK can set it but never clears it.
	 */
	private boolean liked;
	/**
	 * Set at startup from the user's collections and flipped after each successful add or delete.
	 */
	private boolean collected;

	private ServerProxy mServerProxy;
	private ListView listView;
	private View zan;
	private View collect;
	private EditText replyEdit;
	private DetailListCustomAdapter adapter;

	/**
	 * The first entry is the message itself; like() edits its "likecount" and "like_self" in
	 * place.
	 */
	private List<Map<String, Object>> mainData;
	private List<Map<String, Object>> detailData;

	/** 子线程的结果在主线程更新界面 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_OK:
				// A non-null like_self means the current user already liked the message.
				if (mainData.size() > 0 && mainData.get(0).get("like_self") != null) {
					liked = true;
				}
				adapter = new DetailListCustomAdapter(DetailActivity.this, mainData, detailData);
				listView.setAdapter(adapter);
				break;
			case LIKE_OK:
				// like() changed the bound map directly, so a redraw is enough.
				adapter.notifyDataSetChanged();
				break;
			case COLLECT_OK:
				Toast.makeText(DetailActivity.this, collected ? "收藏成功" : "已取消收藏", Toast.LENGTH_SHORT).show();
				break;
			case FAILED:
				Toast.makeText(DetailActivity.this, "网络不给力，稍后再试", Toast.LENGTH_SHORT).show();
				break;
			}
			// Runs for every message, FAILED included, so the icons always match the flags.
			zan.setBackgroundResource(liked ? R.drawable.liked_pic : R.drawable.like_pic);
			collect.setBackgroundResource(collected ? R.drawable.collectpressed : R.drawable.collectnormal);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		infoID = getIntent().getStringExtra("infoID");
		msg_lat = getIntent().getStringExtra("msg_lat");
		msg_lng = getIntent().getStringExtra("msg_lng");
		liked = getIntent().getBooleanExtra("liked", false);
		mServerProxy = ServerProxy.getServerProxyInstance(this);

		listView = (ListView) findViewById(R.id.list);
		zan = findViewById(R.id.imageview_zan);
		collect = findViewById(R.id.imageview_collect);
		replyEdit = (EditText) findViewById(R.id.message_editText);

		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		zan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					new Thread() {
						public void run() {
							like();
						}
					}.start();
				}
			}
		});
		collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					new Thread() {
						public void run() {
							// The current state picks delete or add, and the flag flips only when
							// ret is 0.
							int ret = collected ? mServerProxy.deleteCollection(infoID) : addCollection();
							if (ret == 0) {
								collected = !collected;
							}
							mHandler.sendEmptyMessage(ret == 0 ? COLLECT_OK : FAILED);
						}
					}.start();
				}
			}
		});
		findViewById(R.id.send_message).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String detail = replyEdit.getText().toString().trim();
				if (!checkLogin()) {
					return;
				}
				if (detail.length() == 0) {
					Toast.makeText(DetailActivity.this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				replyEdit.setText("");
				new Thread() {
					public void run() {
						if (reply(detail) == 0) {
							// On success loadData() fetches the list again, new reply included,
							// and posts LOAD_OK.
							loadData();
						} else {
							mHandler.sendEmptyMessage(FAILED);
						}
					}
				}.start();
			}
		});

		new Thread() {
			public void run() {
				// 是否已收藏
				if (DianKan.mUserInfo != null) {
					List<Map<String, Object>> list = mServerProxy.getCollections(DianKan.mUserInfo.userID);
					for (int i = 0; list != null && i < list.size(); i++) {
						if (infoID.equals(list.get(i).get("id"))) {
							collected = true;
						}
					}
				}
				loadData();
			}
		}.start();
	}

	/** 网络请求：留言本身（含赞数、回复数）及其回复 */
	private void loadData() {
		// Two queries: module 0 with this id for the message, then module 2 with father set to
		// this id for its replies.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("id", infoID);
		map.put("module", "0");
		List<Map<String, Object>> main = mServerProxy.getData(map, "desc");
		map = new HashMap<String, Object>();
		map.put("father", infoID);
		map.put("module", "2");
		detailData = mServerProxy.getData(map, "desc");
		// Both lists are set before LOAD_OK, which builds the adapter from them.
		mainData = main;
		mHandler.sendEmptyMessage(LOAD_OK);
	}

	private boolean checkLogin() {
		if (DianKan.mUserInfo == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** 赞或取消赞，与主列表相同的请求 */
	private void like() {
		// A like goes through sendRequst with a timestamp; an unlike goes through delMessage.
		JSONObject json = new JSONObject();
		try {
			json.put("father", infoID);
			json.put("module", "1");
			json.put("user", DianKan.mUserInfo.userID);
			if (liked) {
				json.put("id", "");
			} else {
				json.put("timestamp", System.currentTimeMillis());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		int ret = liked ? mServerProxy.delMessage(json) : mServerProxy.sendRequst(json);
		if (ret != 0) {
			mHandler.sendEmptyMessage(FAILED);
			return;
		}
		// The flag flips only after the server accepted the change.
		liked = !liked;
		if (mainData != null && mainData.size() > 0) {
			Map<String, Object> map = mainData.get(0);
			int count = 0;
			try {
				// A missing or non-numeric count counts as 0: "5" becomes "6" on like and "4" on
				// unlike, while an unparsable value gives "1" or "-1".
				count = Integer.parseInt((String) map.get("likecount"));
			} catch (Exception e) {
			}
			map.put("likecount", (liked ? count + 1 : count - 1) + "");
			// null removes the mark that the LOAD_OK check reads.
			map.put("like_self", liked ? true : null);
		}
		mHandler.sendEmptyMessage(LIKE_OK);
	}

	private int addCollection() {
		JSONObject json = new JSONObject();
		try {
			json.put("user", DianKan.mUserInfo.userID);
			json.put("msgId", infoID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mServerProxy.addCollection(json);
	}

	/** 回复：module 2，father 为本留言，在当前位置 */
	private int reply(String detail) {
		JSONObject json = new JSONObject();
		long now = System.currentTimeMillis();
		DianKan.SearchLocation loc = DianKan.mSearchLocation;
		try {
			json.put("father", infoID);
			json.put("module", "2");
			json.put("user", DianKan.mUserInfo.userID);
			json.put("title", "");
			json.put("detail", detail);
			json.put("timestamp", now);
			json.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date(now)));
			json.put("time", new SimpleDateFormat("HH:mm:ss").format(new Date(now)));
			// The reply is placed at the message's coordinates from the intent, while lat/lng and
			// the address fields give the replier's current location.
			json.put("msg_lat", msg_lat);
			json.put("msg_lng", msg_lng);
			json.put("province", loc.province);
			json.put("city", loc.city);
			json.put("area", loc.district);
			json.put("building", loc.custom_building);
			json.put("lat", loc.lat + "");
			json.put("lng", loc.lng + "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return mServerProxy.sendRequst(json);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// adapter is null until the first load finishes; playback is stopped when the screen is
		// left.
		if (adapter != null) {
			adapter.stopMedia();
		}
	}
}
