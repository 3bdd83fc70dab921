/*
 * Adapter for a list that shows one main message followed by its comments: row 0 is built from the
 * first entry of mainData, with title, like and comment counts, and each later row from detailData
 * at position minus one. getView inflates a fresh layout for every row and fills in the name,
 * avatar, text, relative time, distance, address, voice clip and picture grid from that row's map.
 * Voice clips play through one MediaPlayer shared by all rows, with audio focus requested on each
 * tap. While a clip plays, the adapter itself listens to the proximity sensor to switch the audio
 * mode. stopMedia lets the owner stop playback and release the sensor and the mode from outside.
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
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.HttpConstants;
import com.torvebex.diankan.util.CommonUtils;
import com.torvebex.diankan.util.FaceDecode;
import com.torvebex.diankan.view.CircleImageView;
import com.torvebex.diankan.view.NoScrollGridAdapter;
import com.torvebex.diankan.view.NoScrollListView;
import com.torvebex.diankan.view.ShowPicAudioThread;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements SensorEventListener so it can register itself as the proximity listener; it is
 * registered in the voice click handler and unregistered when playback ends, focus is lost,
 * nothing starts, or stopMedia is called.
 */
public class DetailListCustomAdapter extends BaseAdapter implements
		SensorEventListener {
	private static final String TAG = "DetailCustomAdapter";

	private Context context;

	/**
	 * Only index 0 is ever read; it holds the main message, and its "user" id also decides who may
	 * see secret comments.
	 */
	private List<Map<String, Object>> mainData;
	/**
	 * Comment rows; list row n shows entry n - 1.
	 */
	private List<Map<String, Object>> detailData;
	private List<Map<String, Object>> data;
	private LayoutInflater layoutInflater;

	/**
	 * A voice clip is looked up here by the last path segment of its audio value, so an audio
	 * value ending in "/abc" maps to this directory plus "abc".
	 */
	private String fileNameDir;

	// playanim
	private Handler mHandler = new Handler();
	// 播放语音
	MediaPlayer mPlayer = new MediaPlayer();
	/**
	 * Path of the clip currently loaded in mPlayer, or null when none is playing; it is static, so
	 * it is shared across adapter instances. Each tap compares against it to decide between
	 * stopping the clip and switching to another one.
	 */
	static String playingFileName = null;

	// 距离感应器
	SensorManager sensorManager;
	/**
	 * The sensor's maximum range serves as the "far" reading in onSensorChanged.
	 */
	Sensor proximitySensor;
	AudioManager audioManager;

	/**
	 * Set at the start of each getView and read straight away to pick the user id for the avatar
	 * listener.
	 */
	private int viewPosition;

	public DetailListCustomAdapter(Context context,
			List<Map<String, Object>> mainData,
			List<Map<String, Object>> detailData) {
		this.context = context;
		this.mainData = mainData;
		this.detailData = detailData;
		layoutInflater = LayoutInflater.from(context);

		// The same path goes to ShowPicAudioThread when the file is missing and later to
		// MediaPlayer.setDataSource, so the download and the playback agree on where a clip lives.
		fileNameDir = "/data/data/" + context.getPackageName() + "/files/";

		sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		proximitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	public int getCount() {
		// Gives one header row plus one row per comment, so 3 comments give 4 rows; the count is 0
		// when detailData is null or there is no main message. mainData is dereferenced here, so
		// it must be non-null.
		return detailData == null || mainData.size() == 0 ? 0 : detailData.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Position 0 maps to the main message and every other position shifts down by one into
		// detailData, which matches getCount.
		return position == 0 ? mainData.get(position) : detailData
				.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		viewPosition = position;
		// A new holder and a new inflated view are made on every call and convertView is never
		// reused, so no state from a recycled row carries over.
		final Items items = new Items();
		Log.e("DetailCustomAdapter", "position is " + position);
		View view;
		if (position == 0) {
			view = layoutInflater.inflate(R.layout.list_detail_first, null);
			items.head_pic = (CircleImageView) view
					.findViewById(R.id.head_pic);
			if(mainData.size()==0){
				return null;
			}
			// Tapping the avatar opens the poster's user page, using the "user" id of the main
			// message.
			items.head_pic
					.setOnClickListener(new HeadPicClickListener((String) mainData.get(
							viewPosition).get("user")));

			items.like = (ImageView) view.findViewById(R.id.like);
			items.name = (TextView) view.findViewById(R.id.name);
			items.time = (TextView) view.findViewById(R.id.time);
			items.distance = (TextView) view.findViewById(R.id.distance);
			items.title = (TextView) view.findViewById(R.id.title);
			items.detail = (TextView) view.findViewById(R.id.details);
			items.gridview = (NoScrollListView) view
					.findViewById(R.id.gridview_first);
			items.addr = (TextView) view.findViewById(R.id.addr);
			items.voice_layout = view.findViewById(R.id.voice_layout);
			items.voice_length = view.findViewById(R.id.voice_length);
			items.record_anim = (ImageView) view.findViewById(R.id.record_anim);
			items.like_count = (TextView) view.findViewById(R.id.like_count);
			items.comment_count = (TextView) view
					.findViewById(R.id.comment_count);
		} else {
			view = layoutInflater.inflate(R.layout.list_detail_comment, null);
			items.head_pic = (CircleImageView) view
					.findViewById(R.id.head_pic);
			// Comment rows take their user id from detailData at position - 1, matching getItem.
			items.head_pic
					.setOnClickListener(new HeadPicClickListener((String) detailData.get(
							viewPosition - 1).get("user")));
			items.name = (TextView) view.findViewById(R.id.name);
			items.time = (TextView) view.findViewById(R.id.time);
			items.distance = (TextView) view.findViewById(R.id.distance);
			items.detail = (TextView) view.findViewById(R.id.details);
			items.gridview = (NoScrollListView) view
					.findViewById(R.id.gridview_comment);
			items.addr = (TextView) view.findViewById(R.id.addr);
			items.voice_layout = view.findViewById(R.id.voice_layout);
			items.voice_length = view.findViewById(R.id.voice_length);
			items.record_anim = (ImageView) view.findViewById(R.id.record_anim);
		}
		view.setTag(items);
		Map<String, Object> map = null;
		if (position == 0) {
			map = mainData.get(position);
			items.title.setText((String) map.get("title"));
			items.comment_count.setText((String) map.get("commentcount"));
			if (map.get("like_self") != null) {
				Log.e("like", "detail like self");
				items.like.setImageResource(R.drawable.liked_pic);
			}
			items.like_count.setText((String) map.get("likecount"));
		} else {
			map = detailData.get(position - 1);

			// secret comments are only shown to their author and the message owner
			if (DianKan.mUserInfo != null) {
				// The check runs only when a user is logged in; a hidden row returns the null_item
				// layout and skips all further binding.
				if ("1".equals((String) map.get("secret"))
						&& !((String) map.get("user"))
								.equals(DianKan.mUserInfo.userID)
						&& !((String) mainData.get(0).get("user"))
								.equals(DianKan.mUserInfo.userID)) {
					view = layoutInflater.inflate(R.layout.null_item, null);
					return view;
				}
			}
		}
		items.name.setText((String) map.get("name"));

		// Avatars show the default head picture while loading and on failure, are cached in memory
		// and on disk, and decode as RGB_565, which uses two bytes per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		// An OutOfMemoryError while starting the avatar load is logged, and binding of the rest of
		// the row continues.
		try {
			ImageLoader.getInstance().displayImage((String) map.get("headpic"),
					items.head_pic, options);
		} catch (OutOfMemoryError err) {
			Log.e(DianKan.TAG, "imageLoader error");
			err.printStackTrace();
		}
		items.detail.setText(FaceDecode.DecodeAndInsertShow((String) map
				.get("detail"), context));
		// deal with addr and distance
		if (position == 0) {
			// The main message reads its address from msg_building, while comments use building.
			items.addr.setText((String) map.get("msg_building"));
		} else {
			items.addr.setText((String) map.get("building"));
		}

		// deal with time
		long time = 0;
		Object obj = map.get("timestamp");
		// A missing timestamp or the literal string "null" leaves time at 0, which makes diff
		// larger than a day, so a formatted date is shown.
		if (obj != null && !"null".equals(obj)) {
			time = Long.parseLong((String) map.get("timestamp"));
			// timestamps in seconds are converted to milliseconds
			if (("" + time).length() <= 10) {
				// For example, 1400000000 has 10 digits and becomes 1400000000000 ms, while a
				// 13-digit value is kept as it is.
				time = time * 1000;
			}
		}
		long diff = System.currentTimeMillis() - time;

		String str;

		// Ages up to a minute show seconds, up to an hour minutes, and up to a day whole hours by
		// integer division; older ones show a yyyy-MM-dd date. For example, a diff of 5400000 ms
		// gives 1 hour.
		if (diff <= 24 * 3600 * 1000) {
			if (diff <= 1 * 3600 * 1000) {
				if (diff <= 60 * 1000) {
					str = diff / 1000 + "秒前";
				} else {
					str = diff / (60 * 1000) + "分前";
				}
			} else {
				str = diff / (3600 * 1000) + "小时前";
			}
		} else {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			Date date = new Date(time);
			str = formatter.format(date);
		}
		items.time.setText(str);

		// deal with distance
		str = null;
		// Distance is shown only when the viewer position (lng/lat) and the message position
		// (msg_lng/msg_lat) are all present and not the string "null"; otherwise str stays null
		// and the field is cleared.
		if (map.get("lng") != null && map.get("lat") != null
				&& map.get("msg_lng") != null && map.get("msg_lat") != null
				&& !"null".equals(map.get("lng"))
				&& !"null".equals(map.get("lat"))
				&& !"null".equals(map.get("msg_lng"))
				&& !"null".equals(map.get("msg_lat"))) {
			float loc_lng = Float.parseFloat((String) map.get("lng"));
			float loc_lat = Float.parseFloat((String) map.get("lat"));
			float msg_lng = Float.parseFloat((String) map.get("msg_lng"));
			float msg_lat = Float.parseFloat((String) map.get("msg_lat"));

			double distance = CommonUtils.distance(loc_lng, loc_lat, msg_lng,
					msg_lat);

			// Under 1000 m the text shows whole metres, and under 20000 m kilometres with one
			// decimal, so 1534 m gives "1.5km"; anything farther shows the province instead.
			if (distance < 20000) {
				if (distance < 1000) {
					str = "距离" + (int) distance + "m";
				} else {
					DecimalFormat df = new DecimalFormat(".0");
					String km = df.format(distance / 1000.0);
					str = "距离" + km + "km";
				}
			} else {
				str = (String) map.get("province");
			}
		}
		items.distance.setText(str);

		// deal with audio
		if (map.get("audio") != null && !"null".equals((String) map.get("audio"))) {
			// The clip's local file name is the last '/' segment of the audio value.
			String audio_split[] = ((String) map.get("audio")).split("/");
			long audio_length = 0;
			try {
				// A missing or unparsable audio_length leaves the displayed length at 0.
				audio_length = Long.parseLong((String) map.get("audio_length"));
			} catch (Exception e) {
				Log.e(DianKan.TAG, "audio length pars error");
			}

			String space = "";
			for (int i = 0; i < 4; i++) {
				space += " ";
			}
			((TextView) items.voice_length).setText(space + audio_length);

			String fileName = fileNameDir
					+ audio_split[audio_split.length - 1];

			// ShowPicAudioThread({Context}, {View}, {audio_file_path},
			// {audio_type}:0图片，1音频，2视频)
			if (!new File(fileName).exists()) {
				// When the clip is not yet on disk, ShowPicAudioThread gets the voice layout and
				// the target path with type 1; otherwise the layout is shown right away.
				new ShowPicAudioThread(context, items.voice_layout, fileName, 1)
						.start();
			} else {
				items.voice_layout.setVisibility(View.VISIBLE);
			}
			// Copied into a final local so the click listener can read this row's map.
			final Map<String, Object> itemMap = map;
			items.voice_layout.setOnClickListener(new View.OnClickListener() {

				boolean isSet = false;

				// On permanent focus loss, a playing clip is stopped and the player replaced with
				// a new instance, because a released MediaPlayer cannot be reused; focus, the
				// sensor listener and the normal mode are then given up. Transient loss and regain
				// do nothing.
				AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
					@Override
					public void onAudioFocusChange(int focusChange) {
						if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
							// nothing to do on a transient loss
						} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
							// nothing to do when focus is regained
						} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
							if (mPlayer.isPlaying()) {
								mPlayer.stop();
								playingFileName = null;
								mPlayer.release();
								mPlayer = new MediaPlayer();
							}
							audioManager.abandonAudioFocus(afChangeListener);
							sensorManager.unregisterListener(DetailListCustomAdapter.this);
							audioManager.setMode(AudioManager.MODE_NORMAL);
							// Stop playback
						} else if (focusChange == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
							if (mPlayer.isPlaying()) {
								mPlayer.stop();
								playingFileName = null;
								mPlayer.release();
								mPlayer = new MediaPlayer();
							}
						}
					}
				};

				public void onClick(View arg0) {
					// The play animation starts on every tap and is stopped by a delayed post
					// after audio_length seconds, or after 10 s when the length is missing or
					// zero; it runs on this timer, not on the end of playback.
					items.record_anim
							.setBackgroundResource(R.drawable.record_play_anim);
					final AnimationDrawable  animation =(AnimationDrawable)items.record_anim.getBackground();
					animation.start();
					long audio_length = 0;
					try {
						audio_length = Long.parseLong((String) itemMap.get("audio_length"));
					} catch (Exception e) {
						Log.e(DianKan.TAG, "audio length pars error");
					}
					if(audio_length==0){
						audio_length=10;
					}
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							animation.stop();
							items.record_anim
									.setBackgroundResource(R.drawable.record_amp3);
						}
					}, audio_length * 1000);
					// Proximity listening starts before focus is requested; the isPlaying check
					// after the focus block removes it again if nothing ends up playing.
					sensorManager.registerListener(DetailListCustomAdapter.this,
							proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);

					String audio_split[] = ((String) itemMap.get("audio"))
							.split("/");
					String fileName = fileNameDir
							+ audio_split[audio_split.length - 1];

					// Transient focus on the music stream is requested on each tap; unless it is
					// granted, nothing is started or stopped.
					int requestResult = audioManager
							.requestAudioFocus(afChangeListener,
									AudioManager.STREAM_MUSIC,
									AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						boolean mIsPlaying = false;
						try {
							// isPlaying throws IllegalStateException on a player in an error or
							// released state; such a player is replaced and treated as idle.
							mIsPlaying = mPlayer.isPlaying();
						} catch (IllegalStateException e1) {
							mPlayer.release();
							mPlayer = new MediaPlayer();
						}
						// another file is playing: stop it and start this one
						if (mIsPlaying && !fileName.equals(playingFileName)) {
							mPlayer.stop();
							mIsPlaying = false;
						}
						// Tapping the clip that is already playing stops and replaces the player;
						// every other case loads the file and plays it. On failure the player is
						// rebuilt and one more attempt is made, and any errors from that attempt
						// are only printed.
						if (!mIsPlaying) {
							try {
								mPlayer.setDataSource(fileName);
								playingFileName = fileName;
								isSet = true;
								mPlayer.prepare();
								mPlayer.start();
							} catch (Exception ex) {
								Log.e("TAG", "播放失败");
								try {
									mPlayer.release();
									mPlayer = new MediaPlayer();
									mPlayer.setDataSource(fileName);
									playingFileName = fileName;
									mPlayer.prepare();
									mPlayer.start();
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								} catch (SecurityException e) {
									e.printStackTrace();
								} catch (IllegalStateException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						} else {
							mPlayer.stop();
							playingFileName = null;
							mPlayer.release();
							mPlayer = new MediaPlayer();
						}
					}
					// focus refused, playback failed or stopped by this tap: give back the focus,
					// the proximity listener and the audio mode
					if (!mPlayer.isPlaying()) {
						audioManager.abandonAudioFocus(afChangeListener);
						sensorManager.unregisterListener(DetailListCustomAdapter.this);
						audioManager.setMode(AudioManager.MODE_NORMAL);
					}
					// Attached to whichever player is current after this tap; when the clip ends,
					// it releases that player, clears playingFileName, and returns focus, the
					// sensor and the audio mode.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.e("TAG1", "player stop!");
							mPlayer.stop();
							playingFileName = null;
							mPlayer.release();
							mPlayer = new MediaPlayer();
							audioManager.abandonAudioFocus(afChangeListener);
							sensorManager.unregisterListener(DetailListCustomAdapter.this);
							audioManager.setMode(AudioManager.MODE_NORMAL);
						}
					});
				}
			});
		}

		// deal with images
		final ArrayList<String> imageUrls = new ArrayList<String>();
		// Up to four pictures, pic1 to pic4, become download URLs in order by appending each
		// value's last path segment to HTTP_DOWNLOWN_MESSAGE_FILE; missing or "null" slots are
		// skipped.
		if (map.get("pic1") != null && !map.get("pic1").equals("null")) {
			String pic1_split[] = ((String) map.get("pic1")).split("/");
			imageUrls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ pic1_split[pic1_split.length - 1]);
		}
		if (map.get("pic2") != null && !map.get("pic2").equals("null")) {
			String pic2_split[] = ((String) map.get("pic2")).split("/");
			imageUrls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ pic2_split[pic2_split.length - 1]);
		}
		if (map.get("pic3") != null && !map.get("pic3").equals("null")) {
			String pic3_split[] = ((String) map.get("pic3")).split("/");
			imageUrls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ pic3_split[pic3_split.length - 1]);
		}
		if (map.get("pic4") != null && !map.get("pic4").equals("null")) {
			String pic4_split[] = ((String) map.get("pic4")).split("/");
			imageUrls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ pic4_split[pic4_split.length - 1]);
		}
		// With no pictures the grid is hidden; since the view is freshly inflated on every call,
		// its visibility never has to be restored.
		if (imageUrls == null || imageUrls.size() == 0) {
			items.gridview.setVisibility(View.GONE);
		} else {
			items.gridview.setAdapter(new NoScrollGridAdapter(context, imageUrls));
		}

		// 点击九宫格查看大图
		items.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				imageBrower(position, imageUrls);
			}
		});
		return view;
	}

	/**
	 * Starts ImagePagerActivity with the URL list under image_urls and the starting index under
	 * image_index; the context must be able to start activities.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Log.i("dev", "detailAdapter imageBrower");
		Intent intent = new Intent(context, ImagePagerActivity.class);

		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	/**
	 * Holder for a row's child views; title, like, like_count and comment_count are set only for
	 * the header row and stay null for comment rows.
	 */
	public final class Items {
		public CircleImageView head_pic;

		public TextView name;

		public TextView time;

		public TextView distance;
		public TextView title;

		public View voice_layout;
		public View voice_length;

		public TextView detail;

		private NoScrollListView gridview;

		public TextView addr;

		public ImageView like;
		public ImageView record_anim;
		public TextView like_count;
		public TextView comment_count;

	}

	// 点击头像跳转到用户首页
	class HeadPicClickListener implements View.OnClickListener {
		/**
		 * User id passed as the nameID extra to UserDataPageActivity.
		 */
		String nameID;

		public HeadPicClickListener(String nameID) {
			this.nameID = nameID;
		}

		@Override
		public void onClick(View v) {
			Intent intentUser = new Intent(context,
					UserDataPageActivity.class);
			intentUser.putExtra("nameID", nameID);
			context.startActivity(intentUser);
		}

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// route audio to the earpiece while the phone is held near the ear
		if (event.values[0] == proximitySensor.getMaximumRange()) {
			// A reading equal to the sensor's maximum range counts as far and restores normal
			// mode; any nearer reading switches to in-call mode.
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Stops a playing clip without releasing the player or clearing playingFileName, and ignores
	 * the IllegalStateException that a released or errored player throws. It then always
	 * unregisters the sensor listener and resets the audio mode.
	 */
	public void stopMedia() {
		try {
			if (mPlayer != null && mPlayer.isPlaying())
				mPlayer.stop();
		} catch (IllegalStateException e) {
		}
		sensorManager.unregisterListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}
}
