/*
 * Binds a list of message maps to list rows, each showing author, text, up to four pictures,
 * relative time, distance, like and comment counts and an optional voice clip. getView inflates a
 * new row on every call, fills a ViewHolder through initView and loadMyImage, and attaches
 * listeners that open the picture pager or user page, send like or unlike requests through
 * ServerProxy, and play the clip. Playback shares the mPlayer field, the static playingFileName,
 * audio focus, the proximity sensor listener and the audio mode. Completion, permanent focus loss
 * and a click that leaves nothing playing give these back, and stopMedia stops the player and
 * resets sensor and mode from outside. changeData filters allData into data by city.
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.torvebex.diankan.view.MainListViewHeardPic;
import com.torvebex.diankan.view.NoScrollGridView;
import com.torvebex.diankan.view.ShowPicAudioThread;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the proximity sensor listener, which is registered only while a clip is being
 * played.
 */
public class MainListCustomAdapter extends BaseAdapter implements SensorEventListener {

	private static final int CONTEXT_BACKGROUND_GENERAL = R.drawable.main_list_item_textcontent_background_shape2;
	private static final int CONTEXT_BACKGROUND_REMOTE = R.drawable.main_list_item_textcontent_background_shape1;
	private static final String TAG = "CustomAdapter";

	private LayoutInflater layoutInflater;
	/**
	 * One player for all rows of this adapter; the click, completion and focus-loss paths release
	 * it after stopping and put a new one in its place.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private List<Map<String, Object>> data;
	/**
	 * Static, so every adapter instance shares it, while mPlayer belongs to each instance; null
	 * means no clip is recorded as playing. A click compares it with its own file path to choose
	 * between switching clips and stopping.
	 */
	private static String playingFileName = null;
	private Context context;
	private ServerProxy mServerProxy;

	/** 图片加载异步处理 **/
	private ImageLoader mImageLoader;

	/**
	 * Folder where voice clips are looked up by the last segment of their server path, e.g. an
	 * audio value x/y/z maps to this folder plus z.
	 */
	private String fileNameDir;

	/**
	 * The sensor manager and proximity sensor are fetched once in the constructor but registered
	 * per playback click, with this adapter as listener.
	 */
	private SensorManager _sensorManager = null;
	private Sensor mProximiny;
	private AudioManager audioManager;

	// 加载图片设置
	private DisplayImageOptions options, options2;

	/**
	 * data and allData start as the same list object, so addData before any changeData also grows
	 * allData. The context must be able to start activities, since the row listeners call
	 * startActivity on it.
	 */
	public MainListCustomAdapter(Context context, List<Map<String, Object>> data) {
		this.context = context;
		this.data = data;
		this.allData = data;
		layoutInflater = LayoutInflater.from(context);

		mServerProxy = ServerProxy.getServerProxyInstance(context);
		fileNameDir = "/data/data/" + context.getPackageName() + "/files/";

		_sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		// Both option sets turn off memory and disk caching and decode as RGB_565; options is for
		// avatars with the default head placeholder, options2 for message pictures with the
		// default picture placeholder.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_head_pic)
				.showImageOnFail(R.drawable.default_head_pic).cacheInMemory(false)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();

		options2 = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_pic)
				.showImageOnFail(R.drawable.default_pic).cacheInMemory(false)
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).build();
		mImageLoader = ImageLoader.getInstance();

	}

	/**
	 * Rebuilds data as a fresh copy of allData and then removes rows by city. Field 1 keeps rows
	 * whose msg_city equals city once every 市 is stripped from both, field 2 keeps rows where they
	 * differ, and any other value keeps every row. allData itself is never changed, and both keys
	 * must hold non-null strings or replace throws.
	 */
	public void changeData(int field) {
		data = new ArrayList<Map<String, Object>>();
		int i=0;
		for (i=0;i<allData.size();i++){
			data.add(i,allData.get(i));

		}
		Log.e("diankan", "size is " + allData.size());
		// Walks backwards so that removing index i from the copy never shifts a row that is still
		// to be checked; every lower index still lines up with allData.
		for (i = allData.size() - 1; i >= 0; i--) {
			Map<String, Object> map = allData.get(i);
			
			String msg_city = (String) map.get("msg_city");
			String city = (String) map.get("city");
			Log.e("diankan", "msgcity is " + msg_city);
			Log.e("diankan", "city is " + city);
			msg_city = msg_city.replace("市", "");
			city = city.replace("市", "");
			Log.i("****","CustomAdapterfield:"+field);
			Log.e("diankan", "msgcity is " + msg_city);
			Log.e("diankan", "city is " + city);
			Log.e("diankan", "this data is " + i);
			// E.g. msg_city 上海市 and city 上海 both become 上海, so that row stays for field 1 and is
			// removed for field 2.
			if (field == 1 && !msg_city.equals(city))
				data.remove(i);
			if (field == 2 && msg_city.equals(city))
				data.remove(i);

		}

	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow the current filtered order rather than any
		// message id.
		return position;
	}

	/**
	 * allData is the unfiltered list changeData copies from; viewPosition holds the position
	 * getView is building so loadMyImage can read it; mHandler runs the delayed end of the
	 * playback animation.
	 */
	private List<Map<String, Object>> allData;
	private int viewPosition;
	private Handler mHandler = new Handler();

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Map<String, Object> map;
		final ViewHolder viewHolder;
		// Set first so that loadMyImage and the head-picture listener below see this row's
		// position.
		viewPosition = position;
		View view;
		map = data.get(position);
		viewHolder = new ViewHolder();

		// convertView is ignored and a new row is inflated each time, so the holder and all
		// listeners are bound to a row built for this position alone.
		view = layoutInflater.inflate(R.layout.main_listview_item_have_image, null);
		initView(view, viewHolder);

		// The picture block is shown only when pic1 is present; a row with pic2 to pic4 but no
		// pic1 hides all of them.
		if (map.get("pic1") != null && !map.get("pic1").equals("null")) {
			this.loadMyImage(map, viewHolder);

		} else {
			viewHolder.mImageContentLayout.setVisibility(View.GONE);
		}

		// viewPosition equals position at this point, so the listener gets this row's user value.
		viewHolder.headPic.setOnClickListener(new HeadPicClickListener(
				(String) data.get(viewPosition).get("user")));

		// Like state and its listener are set only when DianKan.mUserInfo exists, because
		// LikeOnClickListener reads its userID.
		if (DianKan.mUserInfo != null) {

			// like_self stays null until this user likes the row; LikeOnClickListener writes true
			// or null back into the map to flip it.
			if (map.get("like_self") == null) {
				viewHolder.like.setBackgroundResource(R.drawable.like_pic);

			} else {
				viewHolder.like.setBackgroundResource(R.drawable.liked_pic);

			}

			viewHolder.like.setOnClickListener(new LikeOnClickListener(position,
					viewHolder.like, viewHolder.likeCountTextView));

		}

		viewHolder.commentCount.setText((String) map.get("commentcount"));
		viewHolder.likeCountTextView.setText((String) map.get("likecount"));
		viewHolder.heardPic.setNickName((String) map.get("name"));
		viewHolder.heardPic.setLitterCircleColor((String) map.get("color"));
		// An OutOfMemoryError while loading the avatar is caught so the rest of the row still
		// renders.
		try {
			mImageLoader.displayImage((String) map.get("headpic"), viewHolder.headPic,
					options);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}

		viewHolder.titleTextView.setText((String) map.get("title"));
		viewHolder.textContentTextView.setText(FaceDecode.DecodeAndInsertShow(
				(String) map.get("detail"), context));

		viewHolder.positionTextView.setText((String) map.get("msg_building"));

		// 时间
		long time = Long.parseLong((String) map.get("timestamp"));
		// Timestamps of at most 10 digits are taken as seconds and scaled to milliseconds; longer
		// ones are used as milliseconds. A missing or non-numeric timestamp makes parseLong throw
		// above.
		if (("" + time).length() <= 10) {
			// s
			time = time * 1000;
		}

		long currentTime = System.currentTimeMillis();
		long diffTime = currentTime - time;
		String showTime = null;
		// Up to one minute shows seconds, up to an hour whole minutes, up to a day whole hours,
		// all truncated: e.g. 150000 ms gives 2分前 and 7300000 ms gives 2小时前. Anything older shows
		// the date as yyyy-MM-dd.
		if (diffTime <= 24 * 60 * 60 * 1000) {
			// 24小时以内
			if (diffTime <= 60 * 60 * 1000) {
				// 一小时以内
				if (diffTime <= 60 * 1000) {
					// 一分钟以内
					showTime = (diffTime) / 1000 + "秒前";
				} else {
					showTime = (diffTime) / (60 * 1000) + "分前";
				}
			} else {
				showTime = (diffTime) / (60 * 60 * 1000) + "小时前";
			}
		} else {
			// 大于24小时--->显示时间
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			showTime = sdf.format(new Date(time));
		}

		viewHolder.timeTextView.setText(showTime);

		String distance = null;

		// Distance is worked out only when all four coordinates are present and none is the text
		// null; otherwise distance stays null and is passed as such to the text view.
		if (map.get("lng") != null && map.get("lat") != null) {
			if (map.get("msg_lng") != null && map.get("msg_lat") != null) {
				if (!"null".equals(map.get("lng")) && !"null".equals(map.get("lat"))
						&& !"null".equals(map.get("msg_lng"))
						&& !"null".equals(map.get("msg_lat"))) {
					// 计算米数

					float lng = Float.parseFloat((String) map.get("lng"));
					float lat = Float.parseFloat((String) map.get("lat"));

					float msglng = Float.parseFloat((String) map.get("msg_lng"));
					float msglat = Float.parseFloat((String) map.get("msg_lat"));

					// Below 20000 the row gets bottom color 0; below 1000 the value is cut to
					// whole meters, e.g. 873.6 gives 距离873m; from 1000 it is shown in km with one
					// decimal, e.g. 2460 gives 距离2.5km. From 20000 up the province replaces it and
					// the bottom color is 1. The no-line background is set for the near and far
					// cases but not between 1000 and 20000.
					double dis = CommonUtils.distance(lng, lat, msglng, msglat);
					Log.e("distance", "the distance is " + dis);
					// 显示距离，不显示城市信息
					if (dis < 20000) {
						// 距离小于20km

						viewHolder.heardPic.setHeardBottomColor(0);
						if (dis < 1000) {
							// 距离小于1km
							distance = "距离" + (int) dis + "m";
							viewHolder.background
									.setBackgroundResource(R.drawable.main_list_item_textcontent_background_no_line);
						} else {
							// The pattern needs no integer digit, but here the value is at least 1
							// km so the integer part always appears.
							DecimalFormat df = new DecimalFormat(".0");
							String km = df.format(dis / 1000);
							distance = "距离" + km + "km";
						}
					} else {

						distance = (String) map.get("province");
						viewHolder.heardPic.setHeardBottomColor(1);
						viewHolder.background
								.setBackgroundResource(R.drawable.main_list_item_textcontent_background_no_line);
					}
				}
			}
		}

		viewHolder.distanceTextView.setText(distance);

		// A voice row needs an audio value; an audio_length that does not parse is logged and
		// shown as 0.
		if (map.get("audio") != null && !map.get("audio").equals("null")) {
			String[] splits = ((String) map.get("audio")).split("/");
			long audio_length = 0;

			try {
				audio_length = Long.parseLong((String) map.get("audio_length"));
			} catch (Exception e) {
				Log.e(DianKan.TAG, "audio length pars error");
			}
			// SPACE ends up as four spaces and only goes into the log line.
			String SPACE = "";
			for (int i = 0; i < 4; i++) {
				SPACE += " ";
			}
			((TextView) viewHolder.voice_length).setText(audio_length + "");

			Log.i("****", "SPACE:" + SPACE + ",audio_length:" + audio_length);
			// The clip is looked for locally under its last path segment; when absent,
			// ShowPicAudioThread is started with the voice layout and this path, otherwise the
			// layout is shown at once.
			String fileName = fileNameDir + splits[splits.length - 1];
			File file = new File(fileName);
			if (!file.exists())
				new ShowPicAudioThread(context, viewHolder.voice_layout, fileName, 1)
						.start();
			else
				viewHolder.voice_layout.setVisibility(View.VISIBLE);
			// One listener per row; it owns the focus callback, so requestAudioFocus and every
			// abandonAudioFocus in it are paired on the same object.
			viewHolder.voice_layout.setOnClickListener(new android.view.View.OnClickListener() {

				// 声明监听器
				boolean isSet = false;
				AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
					public void onAudioFocusChange(int focusChange) {

						// A permanent focus loss ends playback with the same release steps as
						// completion: the player is stopped and replaced, then focus, the
						// proximity listener and normal audio mode are given back.
						if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
							// Regaining focus leaves playback as it is
						} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
							// A transient loss leaves playback as it is
						} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
							// Stop playback and release resources
							if (mPlayer.isPlaying()) {
								mPlayer.stop();
								playingFileName = null;
								mPlayer.release();
								mPlayer = new MediaPlayer();
							}
							audioManager.abandonAudioFocus(afChangeListener);
							_sensorManager.unregisterListener(MainListCustomAdapter.this);
							audioManager.setMode(AudioManager.MODE_NORMAL);
						} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
							if (mPlayer.isPlaying()) {
								mPlayer.stop();
								playingFileName = null;
								mPlayer.release();
								mPlayer = new MediaPlayer();
							}
						} else if (focusChange == 0) {
							if (mPlayer.isPlaying()) {
								mPlayer.stop();
								playingFileName = null;
								mPlayer.release();
								mPlayer = new MediaPlayer();
							}
						}
					}
				};

				@Override
				public void onClick(View arg0) {
					// The play animation runs for audio_length seconds, or 10 when the length is
					// missing or 0, and then reverts to the still image; it is timed apart from
					// the player.
					viewHolder.record_anim
							.setBackgroundResource(R.drawable.record_play_anim);
					final AnimationDrawable animation = (AnimationDrawable) viewHolder.record_anim
							.getBackground();
					animation.start();

					long audio_length = 0;
					try {
						audio_length = Long.parseLong((String) map.get("audio_length"));
					} catch (Exception e) {
						Log.e(DianKan.TAG, "audio length pars error");
					}
					if (audio_length == 0)
						audio_length = 10;
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							animation.stop();
							viewHolder.record_anim
									.setBackgroundResource(R.drawable.record_amp3);
						}
					}, audio_length * 1000);
					// Registered on every click and unregistered when the click leaves nothing
					// playing, on completion or on focus loss.
					_sensorManager.registerListener(MainListCustomAdapter.this,
							mProximiny, SensorManager.SENSOR_DELAY_FASTEST);
					// Same path rule as in getView, so the click plays the file that row looked
					// for.
					String[] splits = ((String) map.get("audio")).split("/");
					String fileName = fileNameDir + splits[splits.length - 1];

					// Set the audio focus to music
					int respond = audioManager.requestAudioFocus(afChangeListener,
							AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					// Transient focus on the music stream is requested on each click; when refused
					// nothing is started and the release block below runs.
					if (respond == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						boolean isplaying = false;
						// When isPlaying throws, a fresh player replaces the old one and is
						// treated as idle.
						try {
							isplaying = mPlayer.isPlaying();
						} catch (IllegalStateException e) {
							mPlayer.release();
							mPlayer = new MediaPlayer();
						}

						// Three outcomes: another file playing is stopped and this one started;
						// nothing playing starts this file; this same file playing is stopped and
						// released, so a second click on a playing clip acts as stop.
						if (isplaying && !fileName.equals(playingFileName)) {
							mPlayer.stop();
							isplaying = false;
						}

						if (!isplaying) {
							// setDataSource is valid only on an idle player; after the stop above
							// the player is in the stopped state, so this first attempt throws and
							// the catch releases it and retries on a new player.
							try {
								mPlayer.setDataSource(fileName);
								playingFileName = fileName;
								isSet = true;
								mPlayer.prepare();
								mPlayer.start();

							} catch (Exception e) {
								Log.e("TAG", "播放失败");
								// Failures of the retry are only printed; the player is then not
								// playing, so the block below releases focus and the sensor.
								try {
									mPlayer.release();
									mPlayer = new MediaPlayer();
									mPlayer.setDataSource(fileName);
									playingFileName = fileName;
									mPlayer.prepare();
									mPlayer.start();
								} catch (IllegalArgumentException e1) {
									e1.printStackTrace();
								} catch (SecurityException e1) {
									e1.printStackTrace();
								} catch (IllegalStateException e1) {
									e1.printStackTrace();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
						} else {
							mPlayer.stop();
							playingFileName = null;
							mPlayer.release();
							mPlayer = new MediaPlayer();
						}
					}
					// When focus was refused, playback failed or this click stopped it, the focus,
					// the proximity listener and the audio mode are given back at once.
					if (!mPlayer.isPlaying()) {
						audioManager.abandonAudioFocus(afChangeListener);
						_sensorManager.unregisterListener(MainListCustomAdapter.this);
						audioManager.setMode(AudioManager.MODE_NORMAL);
					}

					// Set after each click on whichever player is current; on completion it stops,
					// releases and replaces that player, clears playingFileName and gives back
					// focus, the sensor and normal mode.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

						@Override
						public void onCompletion(MediaPlayer mp) {
							Log.e("TAG1", "player stop!");
							mPlayer.stop();
							playingFileName = null;
							mPlayer.release();
							mPlayer = new MediaPlayer();
							audioManager.abandonAudioFocus(afChangeListener);
							_sensorManager.unregisterListener(MainListCustomAdapter.this);
							audioManager.setMode(AudioManager.MODE_NORMAL);
						}
					});
				}
			});
		} else {
			viewHolder.voice_layout.setVisibility(View.INVISIBLE);
		}

		Log.e("diankan", "get view end");
		return view;
	}

	/**
	 * Starts ImagePagerActivity with the row's picture URLs as image_urls and the tapped picture's
	 * index as image_index.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only a reading exactly equal to the sensor's maximum range counts as far; any smaller
		// value selects MODE_IN_CALL.
		float distance = event.values[0];

		// 远离听筒时用扬声器，靠近时用听筒
		if (distance == mProximiny.getMaximumRange()) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else {
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {

	}

	/**
	 * 停止音频
	 */
	public void stopMedia() {
		// Stops without releasing the player, clearing playingFileName or abandoning focus; a
		// later click on the same clip then finds it not playing and goes through the
		// release-and-retry path in onClick. A player in an illegal state is ignored here.
		try {
			if (mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.stop();
			}
		} catch (IllegalStateException e) {

		}
		_sensorManager.unregisterListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);
	}

	/**
	 * Holds the views one row needs, found once by initView.
	 */
	static class ViewHolder {
		private TextView likeCountTextView;
		private TextView commentCount;
		private TextView timeTextView;
		private TextView nickName;
		private TextView titleTextView;
		private TextView distanceTextView;
		private TextView positionTextView;
		private TextView textContentTextView;
		private CircleImageView headPic;
		private MainListViewHeardPic heardPic;
		private ImageView record_anim;
		private NoScrollGridView gridview;
		private Button like;
		private View voice_layout;
		private View voice_length;
		private View background;
		private RelativeLayout mImageContentLayout;
		private ImageView pic1ImageView, pic2imageVIew, pic3ImageView, pic4ImageView;

	}

	/**
	 * Looks up each child by id in the main_listview_item_have_image layout, then tags the row
	 * with the holder.
	 */
	private void initView(View view, ViewHolder items) {
		items.likeCountTextView = (TextView) view.findViewById(R.id.likeCountTextView);
		items.commentCount = (TextView) view.findViewById(R.id.commentCountTextView);
		items.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
		items.titleTextView = (TextView) view.findViewById(R.id.contentTitleTextView);
		items.distanceTextView = (TextView) view.findViewById(R.id.distanceTextView);
		items.positionTextView = (TextView) view.findViewById(R.id.positionTextView);
		items.textContentTextView = (TextView) view.findViewById(R.id.contentTextView);
		items.like = (Button) view.findViewById(R.id.likeButton);
		items.heardPic = (MainListViewHeardPic) view.findViewById(R.id.heardPicMyView);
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
	 * Each of pic1 to pic4 that is present and not the text null is loaded from
	 * HTTP_DOWNLOWN_MESSAGE_FILE plus its last path segment into its slot and appended to urls;
	 * the others are made invisible but keep their space. urls holds only present pictures in slot
	 * order, while the listeners below pass the fixed slot indexes 0 to 3.
	 */
	private void loadMyImage(Map<String, Object> map, ViewHolder items) {

		items.mImageContentLayout.setVisibility(View.VISIBLE);
		ArrayList<String> urls = new ArrayList<String>();
		if (map.get("pic1") != null && !map.get("pic1").equals("null")) {
			String[] mMessagePicArray = ((String) map.get("pic1")).split("/");

			ImageLoader
					.getInstance()
					.displayImage(
							HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
									+ mMessagePicArray[mMessagePicArray.length - 1],
							items.pic1ImageView, options2);
			Log.i("devlog", "mainListPath:" + HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ mMessagePicArray[mMessagePicArray.length - 1]);

			items.pic1ImageView.setVisibility(View.VISIBLE);
			urls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ mMessagePicArray[mMessagePicArray.length - 1]);
		} else {
			items.pic1ImageView.setVisibility(View.INVISIBLE);
		}

		if (map.get("pic2") != null && !map.get("pic2").equals("null")) {
			String[] mMessagePicArray = ((String) map.get("pic2")).split("/");
			ImageLoader
					.getInstance()
					.displayImage(
							HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
									+ mMessagePicArray[mMessagePicArray.length - 1],
							items.pic2imageVIew, options2);
			items.pic2imageVIew.setVisibility(View.VISIBLE);
			urls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ mMessagePicArray[mMessagePicArray.length - 1]);
		} else {
			items.pic2imageVIew.setVisibility(View.INVISIBLE);
		}

		if (map.get("pic3") != null && !map.get("pic3").equals("null")) {
			String[] mMessagePicArray = ((String) map.get("pic3")).split("/");
			ImageLoader
					.getInstance()
					.displayImage(
							HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
									+ mMessagePicArray[mMessagePicArray.length - 1],
							items.pic3ImageView, options2);
			items.pic3ImageView.setVisibility(View.VISIBLE);
			urls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ mMessagePicArray[mMessagePicArray.length - 1]);
		} else {
			items.pic3ImageView.setVisibility(View.INVISIBLE);
		}

		if (map.get("pic4") != null && !map.get("pic4").equals("null")) {
			String[] mMessagePicArray = ((String) map.get("pic4")).split("/");
			ImageLoader
					.getInstance()
					.displayImage(
							HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
									+ mMessagePicArray[mMessagePicArray.length - 1],
							items.pic4ImageView, options2);
			items.pic4ImageView.setVisibility(View.VISIBLE);
			urls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE
					+ mMessagePicArray[mMessagePicArray.length - 1]);
		} else {
			items.pic4ImageView.setVisibility(View.INVISIBLE);
		}

		// All four listeners share the same urls list and take the row position from viewPosition.
		items.pic1ImageView.setOnClickListener(new PicClickListener(0, urls,
				viewPosition));
		items.pic2imageVIew
				.setOnClickListener(new PicClickListener(1, urls, viewPosition));
		items.pic3ImageView
				.setOnClickListener(new PicClickListener(2, urls, viewPosition));
		items.pic4ImageView
				.setOnClickListener(new PicClickListener(3, urls, viewPosition));

	}

	/**
	 * Opens the pager at the given picture index and then records the row position in
	 * MainActivity.mPositionItem.
	 */
	class PicClickListener implements View.OnClickListener {
		private int position;
		private ArrayList<String> urls;
		private int itemPositon;

		public PicClickListener(int position, ArrayList<String> urls, int itemPosition) {
			this.position = position;
			this.urls = urls;
			itemPositon=itemPosition;
		}

		@Override
		public void onClick(View v) {
			imageBrower(position, urls);

			MainActivity.mPositionItem = itemPositon;
		}

	}

	/**
	 * Opens UserDataPageActivity for the row's user value, passed as the nameID extra.
	 */
	class HeadPicClickListener implements View.OnClickListener {

		String nameID;

		public HeadPicClickListener(String nameID) {
			this.nameID = nameID;
		}

		@Override
		public void onClick(View v) {
			Intent mIntent = new Intent(context, UserDataPageActivity.class);
			mIntent.putExtra("nameID", nameID);
			context.startActivity(mIntent);
		}

	}

	/**
	 * Image load callbacks; only onLoadingComplete acts, setting the result of
	 * CommonUtils.centerSquareScaleBitmap(bitmap, 100) on mHeadPic, which only the ImageView
	 * constructor sets.
	 */
	private class MyLoadImageListener implements ImageLoadingListener {

		private MainListViewHeardPic mViewHeardPic;
		private ImageView mHeadPic;

		public MyLoadImageListener(MainListViewHeardPic viewHeardPic) {
			mViewHeardPic = viewHeardPic;
		}

		public MyLoadImageListener(ImageView viewHeardPic) {
			mHeadPic = viewHeardPic;
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			if (arg2 != null) {
				mHeadPic.setImageBitmap(CommonUtils
						.centerSquareScaleBitmap(arg2, 100));
			}

		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
			Log.e("imageLoadLog", "onLoadingCancelled....");
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			Log.e("imageLoadLog", "onLoadingFailed ....");
		}

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
			Log.e("imageLoadLog", "onLoadingStarted...");
		}

	}

	/**
	 * Toggles this user's like on the row at position: an unliked row sends a like record through
	 * sendRequst, a liked row removes it through delMessage. Only a return of 0 updates the row,
	 * so any other result leaves count, map and button as they were.
	 */
	private class LikeOnClickListener implements View.OnClickListener {
		int position;
		Button like_view;
		TextView like_count;

		public LikeOnClickListener(int position, Button like_view, TextView like_count) {
			this.position = position;
			this.like_view = like_view;
			this.like_count = like_count;
		}

		@Override
		public void onClick(View v) {
			int ret = -1;
			// position indexes this adapter's data, the rows it shows.
			final Map<String, Object> map = data.get(position);
			if (map.get("like_self") == null) {

				// The like record carries the message id as father, module 1, the user id and the
				// current time in milliseconds.
				JSONObject newMap = new JSONObject();

				try {
					newMap.put("father", map.get("id"));
					newMap.put("module", "1");
					newMap.put("user", DianKan.mUserInfo.userID);
					newMap.put("timestamp", System.currentTimeMillis());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ServerProxy server = ServerProxy
						.getServerProxyInstance(MainListCustomAdapter.this.context);
				ret = server.sendRequst(newMap);
				if (ret == 0) {
					// The count is kept as a string in the map: e.g. 5 becomes 6 both on screen
					// and in data; a missing or null count becomes 1.
					if (map.get("likecount") != null
							&& !"null".equals(map.get("likecount"))) {
						like_count.setText((Integer.parseInt((String) map
								.get("likecount")) + 1) + "");
						data.get(position).put(
								"likecount",
								(Integer.parseInt((String) map.get("likecount")) + 1)
										+ "");
					} else {
						like_count.setText(1 + "");
						data.get(position).put("likecount", "1");
					}
					data.get(position).put("like_self", true);
					like_view.setBackgroundResource(R.drawable.liked_pic);
				}

			} else {
				JSONObject newMap = new JSONObject();

				try {
					newMap.put("father", map.get("id"));
					newMap.put("module", "1");
					newMap.put("user", DianKan.mUserInfo.userID);
					// The removal carries father, module, user and an empty id, and no timestamp.
					newMap.put("id", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				ServerProxy server = ServerProxy
						.getServerProxyInstance(MainListCustomAdapter.this.context);
				ret = server.delMessage(newMap);
				if (ret == 0) {
					// Mirror of the like branch: 6 becomes 5, a missing count becomes 0, and
					// like_self goes back to null so getView and the next click treat the row as
					// unliked.
					if (map.get("likecount") != null
							&& !"null".equals(map.get("likecount"))) {
						like_count.setText((Integer.parseInt((String) map
								.get("likecount")) - 1) + "");
						data.get(position).put(
								"likecount",
								(Integer.parseInt((String) map.get("likecount")) - 1)
										+ "");
					} else {
						like_count.setText(0 + "");
						data.get(position).put("likecount", 0 + "");
					}
					data.get(position).put("like_self", null);
					like_view.setBackgroundResource(R.drawable.like_pic);
				}

			}
		}

	}

	/**
	 * Appends to the list currently shown; before any changeData this is also allData, afterwards
	 * only the filtered copy grows. Entries are cast to Map without checks.
	 */
	public void addData(List data) {

		for (int i = 0; i < data.size(); i++) {
			this.data.add((Map<String, Object>) data.get(i));
		}

	}

	/**
	 * Replaces only the shown list; allData keeps the constructor's list, so a later changeData
	 * filters from that and not from this one.
	 */
	public void setData(List data) {
		this.data = data;

	}
}
