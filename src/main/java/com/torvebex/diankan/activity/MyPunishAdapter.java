/*
 * Binds a list of message rows, each a map keyed by server field names, into list items that show
 * text, up to four pictures, a relative time, a location tint, like and delete controls and an
 * optional voice clip. getView reuses item views through a ViewHolder that initView fills once,
 * then sets every widget from the row map; loadMyImage builds the picture URL list that the four
 * PicClickListeners share. One MediaPlayer serves all rows: a voice click requests transient audio
 * focus and registers the adapter for the proximity sensor, and the completion, focus-loss and
 * stop paths unregister it and restore normal audio mode. Likes and deletes call ServerProxy
 * inline on the click and change the row map, or for a delete the list, only when the call returns
 * 0.
 */
package com.torvebex.diankan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.HttpConstants;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.util.CommonUtils;
import com.torvebex.diankan.util.FaceDecode;
import com.torvebex.diankan.view.CircleImageView;
import com.torvebex.diankan.view.EnsureDialog;
import com.torvebex.diankan.view.MainListViewHeardPic;
import com.torvebex.diankan.view.NoScrollGridView;
import com.torvebex.diankan.view.ShowPicAudioThread;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter itself is the proximity SensorEventListener, so every register and unregister call
 * passes this instance, and onSensorChanged switches the audio mode.
 */
public class MyPunishAdapter extends BaseAdapter implements SensorEventListener {
	/**
	 * Held by reference: deletes, likes, addData and setData all change this list, so the caller's
	 * list sees the same changes.
	 */
	private List<Map<String, Object>> data;
	private LayoutInflater layoutInflater;
	private Context context;
	private static final int CONTEXT_BACKGROUND_REMOTE = R.drawable.main_list_item_textcontent_background_shape1;
	private static final int CONTEXT_BACKGROUND_GENERAL = R.drawable.main_list_item_textcontent_background_shape2;
	private static final String TAG = "CustomAdapter";
	private ServerProxy mServerProxy;
	/**
	 * Bound to the looper of the thread that constructs the adapter; it runs the delayed stop of
	 * the voice animation.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shared by every row and replaced with a new instance when isPlaying throws
	 * IllegalStateException in a click.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private String fileNameDir;
	private SensorManager _sensorManager;
	private Sensor mProximiny;
	private AudioManager audioManager;

	private DisplayImageOptions options, options2;
	private ImageLoader mImageLoader;

	public MyPunishAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(this.context);
		mServerProxy = ServerProxy.getServerProxyInstance(context);
		// Voice files are looked up here by the last path segment of the "audio" field, so
		// "x/y/c.amr" maps to fileNameDir + "c.amr".
		fileNameDir = "/data/data/" + context.getPackageName() + "/files/";

		_sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// Head pictures use default_head_pic while loading and on failure, keep no memory or disk
		// cache, and decode as RGB_565 at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic)
				.cacheInMemory(false).cacheOnDisk(false)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Same settings for message pictures, with default_pic as the placeholder.
		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic).cacheInMemory(false)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		mImageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Written at the start of each getView and read while that row is bound, by
	 * HeadPicClickListener's construction and by loadMyImage.
	 */
	private int viewPosition;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewPosition = position;
		final Map<String, Object> map = data
				.get(position);

		ViewHolder vh;
		// A recycled view already carries the ViewHolder that initView stored as its tag, so only
		// new views are inflated and searched.
		if (convertView != null) {
			vh = (ViewHolder) convertView.getTag();
		} else {
			vh = new ViewHolder();
			convertView = layoutInflater.inflate(
					R.layout.main_listview_item_have_image, null);
			initView(convertView, vh);
		}

		// A missing key and the literal string "null" both count as no picture.
		if ((map.get("pic1") != null) && !map.get("pic1").equals("null")) {
			loadMyImage(map, vh);
		} else {
			// Recycled views may still show an earlier row's pictures, so the block is hidden
			// explicitly.
			vh.mImageContentLayout.setVisibility(View.GONE);
		}
		vh.headPic.setOnClickListener(new HeadPicClickListener(
				(String) (data.get(viewPosition).get("user"))));
		// With no logged-in user, the like button's background and listener are left as the view
		// last had them.
		if (DianKan.mUserInfo != null) {
			// like_self is null when the user has not liked the row; LikeOnClickListener sets it
			// to true or null.
			if (map.get("like_self") == null) {
				vh.like.setBackgroundResource(R.drawable.like_pic);
			} else {
				vh.like.setBackgroundResource(R.drawable.liked_pic);
			}
			// The listener indexes this adapter's data by this position.
			vh.like.setOnClickListener(new LikeOnClickListener(position,
					vh.like, vh.likeCountTextView));
		}
		vh.commentCount.setText((String) map.get("commentcount"));
		vh.likeCountTextView.setText((String) map.get("likecount"));
		vh.heardPic.setNickName((String) map.get("name"));
		vh.heardPic.setLitterCircleColor((String) map.get("color"));
		mImageLoader.displayImage((String) map.get("headpic"), vh.headPic,
				options);
		vh.titleTextView.setText((String) map.get("title"));
		vh.textContentTextView.setText(FaceDecode.DecodeAndInsertShow(
				(String) map.get("detail"), context));
		// Values of 10 or more characters show their first 9 plus "...", so a 12-character name
		// becomes 9 characters and "...".
		if (map.get("msg_building").toString().length() >= 10) {
			String s = map.get("msg_building").toString().substring(0, 9);
			vh.positionTextView.setText(s + "...");
		} else {

			vh.positionTextView.setText((String) map.get("msg_building"));
		}
		// timestamps of up to 10 digits are in seconds
		long time = Long.parseLong((String) map.get("timestamp"));
		// For example, "1500000000" has 10 digits and becomes 1500000000000 ms, while a 13-digit
		// millisecond value is used as is.
		if (("" + time).length() <= 10) {
			time *= 1000;
		}
		long secondTime = System.currentTimeMillis() - time;
		String strShow = "";
		// Integer division picks the unit: 45000 ms gives "45秒前", 90000 ms gives 90000/60000 = 1
		// and "1分前", and 7200000 ms gives "2小时前"; anything over 86400000 ms shows the date.
		if (secondTime <= 24 * 3600 * 1000) {
			if (secondTime <= 3600 * 1000) {
				if (secondTime <= 60 * 1000) {
					strShow = secondTime / (1000) + "秒前";
				} else {
					strShow = secondTime / (60 * 1000) + "分前";
				}
			} else {
				strShow = secondTime / (3600 * 1000) + "小时前";
			}
		} else {
			// The date is formatted in the device's default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			strShow = formatter.format(new Date(time));
		}
		vh.timeTextView.setText(strShow);

		/* calculate the location */

		float loc_lng, loc_lat;
		float msg_lng, msg_lat;
		// All four coordinates must be present and not "null"; otherwise the tint and background
		// keep whatever the reused view had.
		if ((map.get("lng") != null) && (map.get("lat") != null)
				&& (map.get("msg_lng") != null) && (map.get("msg_lat") != null)
				&& !"null".equals(map.get("lng"))
				&& !"null".equals(map.get("lat"))
				&& !"null".equals(map.get("msg_lng"))
				&& !"null".equals(map.get("msg_lat"))) {
			loc_lng = Float.parseFloat((String) map.get("lng"));
			loc_lat = Float.parseFloat((String) map.get("lat"));
			msg_lng = Float.parseFloat((String) map.get("msg_lng"));
			msg_lat = Float.parseFloat((String) map.get("msg_lat"));

			double distance = CommonUtils.distance(loc_lng, loc_lat, msg_lng,
					msg_lat);
			Log.e("distance", "the distance is " + distance);
			// Below 100 in CommonUtils.distance's units the bottom color is 0, otherwise 1; the
			// background is the same in both cases.
			if (distance < 100) {
				vh.heardPic.setHeardBottomColor(0);
				vh.background
						.setBackgroundResource(R.drawable.main_list_item_textcontent_background_no_line);

			} else {
				vh.heardPic.setHeardBottomColor(1);
				vh.background
						.setBackgroundResource(R.drawable.main_list_item_textcontent_background_no_line);
			}
		}
		vh.deletbutton.setText("删除");
		vh.deletbutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// position and map are captured at this bind, so the dialog works on the row shown
				// when the button was bound.
				showDeleteDialog(map, position);
			}
		});

		if ((map.get("audio") != null) && !map.get("audio").equals("null")) {

			// Only the last path segment is used, both here and at click time, to name the local
			// file.
			String fileStrs[] = ((String) map.get("audio")).split("/");
			long audio_length = 0;
			try {
				// A missing or non-numeric length leaves audio_length at 0, which shows "0" with
				// no padding.
				audio_length = Long.parseLong((String) map.get("audio_length"));
			} catch (Exception e) {
				Log.e(DianKan.TAG, "audio length pars error");
			}
			// pad the length label with up to 25 spaces, one per two seconds
			String head = "";
			// For example, a 7-second clip gets 7/2 = 3 spaces before "7", and a 60-second clip
			// stops at 25 spaces.
			for (int i = 0; i < (int) (audio_length / 2); i++) {
				if (i < 25)
					head = head + " ";
			}
			((TextView) vh.voice_length).setText(head + audio_length);
			String filename = fileNameDir + fileStrs[fileStrs.length - 1];
			// When the file is not yet local, ShowPicAudioThread is given the layout and path; the
			// layout is made visible here only when the file already exists.
			if (!(new File(filename)).exists()) {
				new ShowPicAudioThread(context, vh.voice_layout, filename, 1)
						.start();
			} else {
				vh.voice_layout.setVisibility(View.VISIBLE);
			}
			// A final copy lets the click listener reach this row's views.
			final ViewHolder holder = vh;
			vh.voice_layout.setOnClickListener(new OnClickListener() {
				// setDataSource is valid only while the player is idle, and the shared player may
				// hold another row's clip or be stopped or in error, so each click resets it first.
				private OnAudioFocusChangeListener afChangeListener = new OnAudioFocusChangeListener() {
					// Each row's click listener owns one focus listener, and the same instance
					// goes to requestAudioFocus and every abandonAudioFocus call, so each release
					// matches its request.
					public void onAudioFocusChange(int focusChange) {
						// A transient loss pauses the shared player and a later gain resumes it
						// from the same point.
						if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {

							if (mPlayer.isPlaying())
								mPlayer.pause();

						} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
							// Resume playback

							if (!mPlayer.isPlaying())
								mPlayer.start();

						} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
							// Stop playback
							if (mPlayer.isPlaying())
								mPlayer.stop();
							// A permanent loss ends the session the same way completion does:
							// focus released, proximity listener removed, normal mode restored.
							audioManager.abandonAudioFocus(afChangeListener);
							_sensorManager.unregisterListener(MyPunishAdapter.this);
							audioManager.setMode(AudioManager.MODE_NORMAL);

						} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {

							if (mPlayer.isPlaying())
								mPlayer.stop();

						} else if (focusChange == 0) {

							if (mPlayer.isPlaying())
								mPlayer.stop();

						}
					}
				};

				@Override
				public void onClick(View arg0) {
					// The animation starts before focus or playback is known and runs for the clip
					// length whether or not the clip plays.
					holder.record_anim
							.setBackgroundResource(R.drawable.record_play_anim);
					final AnimationDrawable animation = (AnimationDrawable) holder.record_anim
							.getBackground();
					animation.start();
					long audio_length = 0;
					try {
						audio_length = Long.parseLong((String) map
								.get("audio_length"));
					} catch (Exception e) {
						Log.e(DianKan.TAG, "audio length pars error");
					}
					// A zero or unparseable length falls back to 10, so the animation stops after
					// 10000 ms.
					if (audio_length == 0)
						audio_length = 10;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							animation.stop();
							holder.record_anim
									.setBackgroundResource(R.drawable.record_amp3);
						}

					}, audio_length * 1000);

					// The proximity listener is registered on each click and removed when the click
					// leaves nothing playing, on completion or on focus loss.
					_sensorManager.registerListener(MyPunishAdapter.this,
							mProximiny, SensorManager.SENSOR_DELAY_FASTEST);

					// The file name is rebuilt from the map at click time, not taken from the
					// bind.
					String fileStrs[] = ((String) map.get("audio")).split("/");
					String filename = fileNameDir
							+ fileStrs[fileStrs.length - 1];
					// Transient focus on the music stream lets other players pause or duck rather
					// than stop.
					int ret = audioManager.requestAudioFocus(afChangeListener,
							AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					// Playback is skipped when focus is refused, but the animation has already been
					// started.
					if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						boolean isPlaying = false;
						try {
							// A player in an error state throws here; it is replaced and isPlaying
							// stays false, so the clip is started on the new player.
							isPlaying = mPlayer.isPlaying();
						} catch (java.lang.IllegalStateException ex) {
							mPlayer.release();
							mPlayer = new MediaPlayer();
						}
						// Clicks toggle: when anything is playing, even another row's clip, this
						// click only stops it and starts nothing.
						if (!isPlaying) {

							try {
								// reset comes before setDataSource so the player is idle again
								// after a previous clip.
								mPlayer.reset();
								mPlayer.setDataSource(filename);

								mPlayer.prepare();
								mPlayer.start();

							} catch (IOException e) {
								// Only IOException is caught here, for a missing or unreadable
								// file.
								Log.e("TAG", "播放失败");
							}

						} else {
							mPlayer.stop();
						}
					}
					// Focus refused, preparing failed or the click stopped playback: the focus,
					// the sensor listener and the audio mode are given back at once.
					if (!mPlayer.isPlaying()) {
						audioManager.abandonAudioFocus(afChangeListener);
						_sensorManager.unregisterListener(MyPunishAdapter.this);
						audioManager.setMode(AudioManager.MODE_NORMAL);
					}

					// Set on every click, replacing any earlier listener, so completion releases
					// the focus listener of the last clicked row.
					mPlayer.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.e("TAG1", "player stop!");
							mPlayer.stop();
							audioManager.abandonAudioFocus(afChangeListener);
							MyPunishAdapter.this._sensorManager
									.unregisterListener(MyPunishAdapter.this);
							audioManager
									.setMode(AudioManager.MODE_NORMAL);

						}
					});
				}
			});

		} else {
			vh.voice_layout.setVisibility(View.GONE);
		}
		Log.e("diankan", "get view end");

		return convertView;
	}

	/**
	 * The request's "id" is read from data at position when Ensure is clicked, and "father" from
	 * the map captured at bind.
	 */
	private void showDeleteDialog(final Map map, final int position) {
		final EnsureDialog dlg = new EnsureDialog(context);
		dlg.setTitleTip("是否删除该条留言");
		dlg.setEnsureTip("删除");
		dlg.setCancelTip("取消");

		dlg.setEnsureOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JSONObject newMap = new JSONObject();
				try {
					newMap.put("id",
							MyPunishAdapter.this.data.get(position)
									.get("id"));
					newMap.put("father", map.get("id"));
					newMap.put("user", DianKan.mUserInfo.userID);
					newMap.put("module", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Only a result of 0 removes the row; notifyDataSetChanged then rebinds the list,
				// and every later row moves up one position.
				if (mServerProxy.delMessage(newMap) == 0) {
					MyPunishAdapter.this.data.remove(position);
					MyPunishAdapter.this.notifyDataSetChanged();
					Toast.makeText(MyPunishAdapter.this.context, "删除成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MyPunishAdapter.this.context, "删除失败",
							Toast.LENGTH_SHORT).show();
				}
				// The dialog closes after both success and failure.
				dlg.close();
			}
		});
		dlg.setCancelOnclickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dlg.close();
			}
		});
		dlg.show();
	}

	/**
	 * Caches each item's views so that findViewById runs once per inflated view; initView stores
	 * it as the view's tag.
	 */
	static class ViewHolder {
		private TextView commentCount;
		private TextView likeCountTextView;
		private TextView timeTextView;
		private TextView positionTextView;
		private TextView textContentTextView;
		private Button like;
		private TextView titleTextView;
		public TextView distanceTextView;
		private TextView deletbutton;
		private NoScrollGridView gridview;
		private MainListViewHeardPic heardPic;
		private ImageView headPic;
		private TextView nickName;

		private ImageView record_anim;
		private View voice_layout;
		private View voice_length;
		private View background;

		private RelativeLayout mImageContentLayout;
		private ImageView pic1ImageView;
		private ImageView pic2imageVIew;
		private ImageView pic3ImageView;
		private ImageView pic4ImageView;
	}

	/**
	 * ImagePagerActivity receives the whole URL list and the index of the tapped picture.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// switch to earpiece mode while something is near the proximity sensor
		if (event.values[0] == mProximiny.getMaximumRange()) {
			// Only a reading exactly equal to the sensor's maximum range restores normal mode; any
			// smaller reading selects in-call mode.
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	/**
	 * The IllegalStateException is swallowed so that the sensor listener and audio mode are still
	 * restored for a player in an error state.
	 */
	public void stopMedia() {
		try {
			if ((mPlayer != null) && mPlayer.isPlaying()) {
				mPlayer.stop();
			}
		} catch (java.lang.IllegalStateException ex) {

		}
		_sensorManager.unregisterListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Every item hides the distance label and shows the delete button; the tag set at the end is
	 * what getView reads back on reuse.
	 */
	private void initView(View view, ViewHolder items) {
		items.likeCountTextView = (TextView) view
				.findViewById(R.id.likeCountTextView);
		items.commentCount = (TextView) view
				.findViewById(R.id.commentCountTextView);
		items.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
		items.titleTextView = (TextView) view
				.findViewById(R.id.contentTitleTextView);
		items.distanceTextView = (TextView) view
				.findViewById(R.id.distanceTextView);
		items.distanceTextView.setVisibility(View.GONE);
		items.deletbutton = (TextView) view.findViewById(R.id.deletebtn);
		items.deletbutton.setVisibility(View.VISIBLE);
		items.positionTextView = (TextView) view
				.findViewById(R.id.positionTextView);
		items.textContentTextView = (TextView) view
				.findViewById(R.id.contentTextView);
		items.like = (Button) view.findViewById(R.id.likeButton);
		items.heardPic = (MainListViewHeardPic) view
				.findViewById(R.id.heardPicMyView);
		items.headPic = (CircleImageView) view.findViewById(R.id.headPicMyView);
		items.nickName = (TextView) view.findViewById(R.id.nickName);
		items.record_anim = (ImageView) view.findViewById(R.id.record_anim);
		items.voice_layout = view.findViewById(R.id.voice_layout);
		items.voice_length = view.findViewById(R.id.voice_length);
		items.background = view.findViewById(R.id.textContent);
		items.mImageContentLayout = (RelativeLayout) view
				.findViewById(R.id.imageContent);
		items.pic1ImageView = (ImageView) view.findViewById(R.id.showImageView1);
		items.pic2imageVIew = (ImageView) view.findViewById(R.id.showImageView2);
		items.pic3ImageView = (ImageView) view.findViewById(R.id.showImageView3);
		items.pic4ImageView = (ImageView) view.findViewById(R.id.showImageView4);
		view.setTag(items);
	}

	/**
	 * Each present pic1 to pic4 is loaded from HTTP_DOWNLOWN_MESSAGE_FILE plus its last path
	 * segment, shown and appended to urls; absent ones become INVISIBLE, which keeps their space
	 * in the layout.
	 */
	private void loadMyImage(final Map<String, Object> map, final ViewHolder holder) {

		holder.mImageContentLayout.setVisibility(View.VISIBLE);
		final ArrayList<String> urls = new ArrayList<String>();
		if ((map.get("pic1") != null) && !map.get("pic1").equals("null")) {
			String fileStrs[] = ((String) map.get("pic1")).split("/");
			ImageLoader.getInstance().displayImage(
					HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
							+ fileStrs[fileStrs.length - 1], holder.pic1ImageView,
					options2);

			holder.pic1ImageView.setVisibility(View.VISIBLE);
			urls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ fileStrs[fileStrs.length - 1]);
		} else {
			holder.pic1ImageView.setVisibility(View.INVISIBLE);
		}
		if ((map.get("pic2") != null) && !map.get("pic2").equals("null")) {
			String fileStrs[] = ((String) map.get("pic2")).split("/");
			ImageLoader.getInstance().displayImage(
					HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
							+ fileStrs[fileStrs.length - 1], holder.pic2imageVIew,
					options2);
			holder.pic2imageVIew.setVisibility(View.VISIBLE);
			urls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ fileStrs[fileStrs.length - 1]);
		} else {
			holder.pic2imageVIew.setVisibility(View.INVISIBLE);
		}

		if ((map.get("pic3") != null) && !map.get("pic3").equals("null")) {
			String fileStrs[] = ((String) map.get("pic3")).split("/");
			ImageLoader.getInstance().displayImage(
					HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
							+ fileStrs[fileStrs.length - 1], holder.pic3ImageView,
					options2);
			holder.pic3ImageView.setVisibility(View.VISIBLE);
			urls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ fileStrs[fileStrs.length - 1]);
		} else {
			holder.pic3ImageView.setVisibility(View.INVISIBLE);
		}

		if ((map.get("pic4") != null) && !map.get("pic4").equals("null")) {
			String fileStrs[] = ((String) map.get("pic4")).split("/");
			ImageLoader.getInstance().displayImage(
					HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
							+ fileStrs[fileStrs.length - 1], holder.pic4ImageView,
					options2);
			holder.pic4ImageView.setVisibility(View.VISIBLE);
			urls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ fileStrs[fileStrs.length - 1]);
		} else {
			holder.pic4ImageView.setVisibility(View.INVISIBLE);
		}

		// Listener indices are fixed by slot, 0 to 3, while urls holds only the present pictures
		// in slot order; all four listeners share one urls list.
		holder.pic1ImageView.setOnClickListener(new PicClickListener(0, urls,
				viewPosition));
		holder.pic2imageVIew.setOnClickListener(new PicClickListener(1, urls,
				viewPosition));
		holder.pic3ImageView.setOnClickListener(new PicClickListener(2, urls,
				viewPosition));
		holder.pic4ImageView.setOnClickListener(new PicClickListener(3, urls,
				viewPosition));
	}

	class PicClickListener implements OnClickListener {

		private int position;
		private ArrayList<String> urls;
		private int itemPositon;

		public PicClickListener(int position, ArrayList<String> urls,
				int itemPosition) {
			this.position = position;
			this.urls = urls;
			itemPositon = itemPosition;
		}

		@Override
		public void onClick(View v) {
			// The row position is stored into MainActivity.mPositionItem after the browser
			// activity has been started.
			imageBrower(position, urls);
			MainActivity.mPositionItem = itemPositon;
		}

	}

	/**
	 * No notifyDataSetChanged here, so appended rows appear only after the caller triggers one.
	 */
	public void addData(List moreData) {
		for (int i = 0; i < moreData.size(); i++) {
			data.add((Map) moreData.get(i));
		}
	}

	/**
	 * Replaces the reference without notifying; later deletes and likes change the new list.
	 */
	public void setData(List data) {
		this.data = data;
	}

	/**
	 * Logs start, failure and cancel, and on completion sets a non-null bitmap on mHeadPic, which
	 * only the ImageView constructor assigns.
	 */
	private class MyLoadImageListener implements ImageLoadingListener {
		private MainListViewHeardPic mViewHeardPic;
		private ImageView mHeadPic;

		public MyLoadImageListener(MainListViewHeardPic view) {
			mViewHeardPic = view;
		}

		public MyLoadImageListener(ImageView view) {
			mHeadPic = view;
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			if (arg2 != null) {
				mHeadPic.setImageBitmap(arg2);
			}
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			Log.e("imgTest", "onLoadingCancelled....");
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			Log.e("imgTest", "onLoadingFailed ....");
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			Log.e("imgTest", "onLoadingStarted...");
		}

	}

	class HeadPicClickListener implements OnClickListener {

		String nameID;

		public HeadPicClickListener(String nameID) {
			this.nameID = nameID;
		}

		@Override
		public void onClick(View arg0) {
			// The extra "nameID" carries the row's "user" field, read at bind time.
			Intent intent = new Intent(context, UserDataPageActivity.class);
			intent.putExtra("nameID", nameID);
			context.startActivity(intent);
		}

	}

	/*
	 * like or cancel like implement
	 */
	private class LikeOnClickListener implements OnClickListener {
		Button like_view;
		int position;
		TextView like_count;

		public LikeOnClickListener(int position,
				Button likeButton, TextView likeCountTextView) {
			this.position = position;
			like_view = likeButton;
			like_count = likeCountTextView;
		}

		@Override
		public void onClick(View arg0) {
			// Reads and updates this adapter's row, so the count and flag survive the
			// rebinding of this row.
			Map map = data.get(position);
			// Liking sends sendRequst and unliking sends delMessage with an empty "id"; any
			// non-zero result leaves the label, icon and map unchanged.
			if (map.get("like_self") == null) {
				JSONObject newMap = new JSONObject();
				try {
					newMap.put("father", map.get("id"));
					newMap.put("module", "1");
					newMap.put("user", DianKan.mUserInfo.userID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ServerProxy server = ServerProxy
						.getServerProxyInstance(context);
				int ret = server.sendRequst(newMap);

				// On success the count goes up by one in both label and map, for example "4"
				// becomes "5", a missing or "null" count becomes "1", and like_self becomes true.
				if (ret == 0) {
					if ((map.get("likecount") != null)
							&& !"null".equals(map.get("likecount"))) {
						like_count.setText(""
								+ (Integer.parseInt((String) map
										.get("likecount")) + 1));
						data.get(position).put(
								"likecount",
								"" + (Integer.parseInt((String) map
										.get("likecount")) + 1));
					} else {
						like_count.setText("1");
						data.get(position).put(
								"likecount", "1");
					}
					data.get(position).put(
							"like_self", true);
					like_view.setBackgroundResource(R.drawable.liked_pic);
				}
			} else {
				JSONObject newMap = new JSONObject();
				try {
					newMap.put("father", map.get("id"));// current like message
					newMap.put("module", "1");
					newMap.put("user", DianKan.mUserInfo.userID);
					newMap.put("id", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ServerProxy server = ServerProxy
						.getServerProxyInstance(context);
				int ret = server.delMessage(newMap);

				// On success the count goes down by one, for example "5" becomes "4", a missing or
				// "null" count becomes "0", and like_self is set back to null.
				if (ret == 0) {
					if ((map.get("likecount") != null)
							&& !"null".equals(map.get("likecount"))) {
						like_count.setText(""
								+ (Integer.parseInt((String) map
										.get("likecount")) - 1));
						data.get(position).put(
								"likecount",
								"" + (Integer.parseInt((String) map
										.get("likecount")) - 1));
					} else {
						like_count.setText("0");
						data.get(position).put(
								"likecount", "0");
					}
					data.get(position).put(
							"like_self", null);
					like_view.setBackgroundResource(R.drawable.like_pic);
				}
			}
		}

	}
}
