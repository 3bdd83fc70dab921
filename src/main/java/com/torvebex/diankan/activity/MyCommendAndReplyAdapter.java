/*
 * Binds a list of string-valued map rows into message list items, in one of two modes chosen by
 * type: a reply row shows the decoded reply text, while type 1 shows a line saying the sender
 * liked your message. getView recycles rows through a ViewHolder filled once by initView, then
 * fills in the counts, the relative time, up to four images via loadMyImage and an optional voice
 * clip. A single MediaPlayer is shared by every row. Tapping a clip requests transient audio focus
 * and registers the proximity sensor, whose onSensorChanged switches between normal and in-call
 * audio mode. Completion, focus loss or stopMedia reverse those steps, and the like button posts
 * through ServerProxy before updating the row map and its views.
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
import android.text.TextUtils;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个适配器是用于我回复的和我赞的两个listview使用
 *，根据type来区分究竟是显示回复还是赞
 */
public class MyCommendAndReplyAdapter extends BaseAdapter implements SensorEventListener
{

	private Context context;
	/**
	 * Display mode: 1 renders the row as a like notice, and any other value renders the detail
	 * text; initView separately picks the reply badge only for 0.
	 */
	private int type;
	/**
	 * Row maps keyed by server field names; values are read as Strings, and the literal string
	 * "null" is treated the same as a missing key.
	 */
	private List<Map<String, Object>> data;
	private ImageLoader mImageLoader;
	private LayoutInflater layoutInflater;
	private static final String TAG = "CustomAdapter";
	private static final int CONTEXT_BACKGROUND_GENERAL = R.drawable.main_list_item_textcontent_background_shape_yellow;
	private static final int CONTEXT_BACKGROUND_REMOTE = R.drawable.main_list_item_textcontent_background_shape1;
	/**
	 * Head-picture options; options2 below is the same except for its placeholder, and is used for
	 * message images. Neither caches in memory or on disk, and both decode as RGB_565.
	 */
	private DisplayImageOptions options;
	private DisplayImageOptions options2;
	/**
	 * Created on the constructing thread and used only to stop the playback animation after the
	 * clip's length has passed.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Local directory where a clip is looked up by the last segment of its "audio" path.
	 */
	private String fileNameDir;
	private AudioManager audioManager;
	private Sensor mProximiny;
	private SensorManager _sensorManager;
	/**
	 * One player shared by all rows, so starting a clip on one row replaces whatever another row
	 * loaded.
	 */
	private MediaPlayer mPlayer = new MediaPlayer();
	private ServerProxy mServerProxy;
	/**
	 * Set at the start of each getView call and then read by the head-picture and image click
	 * setup in that same call, so it always matches the row being bound.
	 */
	private int viewPosition;
	

	/**
	 * Caches the system services, image options and ImageLoader once. The list is kept by
	 * reference, so later changes to the caller's list show up here.
	 */
	public MyCommendAndReplyAdapter(Context context,List<Map<String, Object>> data, int type )
	{
		this.context = context;
		this.data =data ;
		layoutInflater = LayoutInflater.from(context);
		this.type = type;
		mServerProxy = ServerProxy.getServerProxyInstance(context);
		fileNameDir = "/data/data/" + context.getPackageName() + "/files/";
		_sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		mProximiny = _sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_head_pic)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_head_pic)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();
		options2 = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.default_pic)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.default_pic)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
				.build();
		mImageLoader = ImageLoader.getInstance();

	}

	@Override
	public int getCount()
	{
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Fills one row. Every view state that differs between rows is set on both branches, because a
	 * recycled convertView still carries the previous row's visibility, background and listeners.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		//记录当前的item位置，用于下面加载图片
		viewPosition = position;
		
		ViewHolder items;
		final Map<String, Object> map = data.get(position);

		// A recycled row already has its ViewHolder in its tag from initView; a new row is
		// inflated without a parent and gets its holder attached there.
		if (convertView != null)
		{
			items = (ViewHolder) convertView.getTag();
		} else
		{
			items = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.my_message_item_hvae_image, null);
			initView(convertView, items);
		}
		
		// Only pic1 decides whether the image area appears at all. A row without pic1 hides the
		// whole area, even if pic2 to pic4 are set.
		if (map.get("pic1") != null && !map.get("pic1").equals("null"))
		{
			loadMyImage(map, items);
		} else
		{
			items.mImageContentLayout.setVisibility(View.GONE);
		}
		items.headPic.setOnClickListener(new HeadPicClickListener((String)data.get(viewPosition).get("user")));
		// The like button gets a listener only when a user is logged in, since the request needs
		// DianKan.mUserInfo.userID; any non-null like_self counts as already liked.
		if (DianKan.mUserInfo != null)
		{
			if (map.get("like_self") == null)
			{
				items.like.setBackgroundResource(R.drawable.like_pic);
			}
			else
			{
				items.like.setBackgroundResource(R.drawable.liked_pic);
			}
			items.like.setOnClickListener(new LikeOnClickListener(position, items.like, items.likeCountTextView));
		}
		items.commentCount.setText((String) map.get("commentcount"));
		items.likeCountTextView.setText((String) map.get("likecount"));
		items.heardPic.setNickName((String) map.get("name"));
		items.heardPic.setLitterCircleColor((String) map.get("color"));
		// 这里是显示头像的代码
		mImageLoader.displayImage((String) map.get("headpic"),items.headPic, options);
		items.titleTextView.setText((String) map.get("title"));
		if(type==1){
		items.textContentTextView.setText((String) map.get("name")+"赞了您的留言！");
		}else{
			items.textContentTextView.setText(FaceDecode.DecodeAndInsertShow((String) map.get("detail"),context));
		}
		items.positionTextView.setText((String) map.get("building"));
		// If parsing fails, time stays 0, so the row shows the date of epoch zero rather than a
		// relative time.
		long time = 0;
		try
		{
			time = Long.parseLong((String) map.get("timestamp"));
			// Timestamps of ten digits or fewer are taken as seconds and scaled to milliseconds.
			// For example, "1500000000" becomes 1500000000000, while a thirteen-digit value is
			// used as is.
			if (("" + time).length() <= 10)
			{
				time = time * 1000;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		// Picks the coarsest unit that fits. 45,000 ms gives "45秒前", 90,000 ms gives 90000/60000 =
		// "1分前", 7,200,000 ms gives "2小时前", and anything past 24 hours is shown as a yyyy-MM-dd
		// date. A timestamp in the future gives a negative difference, which lands in the seconds
		// branch.
		long diffTime = System.currentTimeMillis() - time;
		String timeStr = "";
		if (diffTime <= 24 * 60 * 60 * 1000)
		{
			if (diffTime <= 60 * 60 * 1000)
			{
				if (diffTime <= 60 * 1000)
				{
					timeStr = diffTime / 1000 + "秒前";
				} else
				{
					timeStr = diffTime / (60 * 1000) + "分前";
				}
			} else
			{
				timeStr = diffTime / (60 * 60 * 1000) + "小时前";
			}
		} else
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			timeStr = sdf.format(new Date(time));
		}
		items.timeTextView.setText(timeStr);
		// Runs only when all four coordinates are present and none is the string "null". The
		// distance is computed just for the log and the text background is swapped; otherwise the
		// background stays as the recycled view left it.
		if (map.get("lng") != null && map.get("lat") != null && map.get("msg_lng") != null && map.get("msg_lat") != null&&!"null".equals(map.get("lng"))&&!"null".equals(map.get("lat"))&&!"null".equals(map.get("msg_lng"))&&!"null".equals(map.get("msg_lat")))
		{
			float loc_lng = Float.parseFloat((String) map.get("lng"));
			float loc_lat = Float.parseFloat((String)map.get("lat"));
			float msg_lng = Float.parseFloat((String)map.get("msg_lng"));
			float msg_lat = Float.parseFloat((String)map.get("msg_lat"));
			double distance = CommonUtils.distance(loc_lng, loc_lat, msg_lng, msg_lat);
			Log.e("distance","the distance is "+distance);
	
			if (type==1)
			{
				items.background.setBackgroundResource(R.drawable.main_list_item_textcontent_background_no_line);
			}
			else
			{
				items.background.setBackgroundResource(R.drawable.main_list_item_textcontent_background_no_line);
			}
		
		}
	
		// The distance text view is always hidden in this list.
		items.distanceTextView.setVisibility(View.GONE);
		// The clip's local file name is the last path segment of "audio". For example,
		// "x/y/abc.amr" is looked up as fileNameDir + "abc.amr".
		if (map.get("audio") != null && !map.get("audio").equals("null"))
		{

			String[] audioArray = ((String) map.get("audio")).split("/");
			long audio_length = 0;
			try
			{
				audio_length = Long.parseLong((String)map.get("audio_length"));
			} catch (Exception e)
			{
				Log.e(DianKan.TAG, "audio length pars error");
			}
			String space = "";
			// Four leading spaces pad the length text inside the voice bubble, so a length of 7
			// reads as "    7".
			for (int i = 0; i < 4; i++)
			{
				space += " ";
			}
			((TextView) items.voice_length).setText(space + audio_length);
			final ViewHolder holder = items;
			String fileName = fileNameDir + audioArray[audioArray.length - 1];
			// If the clip is missing locally, ShowPicAudioThread is given the layout and path. If
			// it already exists, the voice bar is shown at once and the text shrinks to one line
			// to make room.
			if (!new File(fileName).exists())
			{
				new ShowPicAudioThread(context, items.voice_layout, fileName, 1).start();
			} else
			{
				items.voice_layout.setVisibility(View.VISIBLE);
				items.textContentTextView.setMaxLines(1);
				items.textContentTextView.setEllipsize(TextUtils.TruncateAt.END);
			}
			items.voice_layout.setOnClickListener(new View.OnClickListener()
			{
				// The shared player may hold another row's clip, or be stopped or in error, so each
				// tap resets it before setting this row's source.
				AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener()
				{
					public void onAudioFocusChange(int focusChange)
					{

						// Transient loss pauses the clip and regaining focus resumes it. Permanent
						// loss stops it and hands back focus, the sensor and the audio mode, just
						// as completion does.
						if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
						{
							if (mPlayer.isPlaying())
								mPlayer.pause();
						} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
						{
							if (!mPlayer.isPlaying())
								mPlayer.start();
						} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
						{
							if (mPlayer.isPlaying())
								mPlayer.stop();
							audioManager.abandonAudioFocus(afChangeListener);
							_sensorManager.unregisterListener(MyCommendAndReplyAdapter.this);
							audioManager.setMode(AudioManager.MODE_NORMAL);
						} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
						{
							if (mPlayer.isPlaying())
								mPlayer.stop();
						} else if (focusChange == 0)
						{
							if (mPlayer.isPlaying())
								mPlayer.stop();
						}
					}
				};

				@Override
				public void onClick(View arg0)
				{
					// The play animation runs for the clip's stated length in seconds, or 10
					// seconds when the length is missing or unparsable. For example, "7" stops it
					// after 7000 ms, even if the tap stopped the audio sooner.
					holder.record_anim.setBackgroundResource(R.drawable.record_play_anim);
					final AnimationDrawable animation = (AnimationDrawable) holder.record_anim.getBackground();
					animation.start();
					long audio_length = 0;
					try
					{
						audio_length = Long.parseLong((String)map.get("audio_length"));
					} catch (Exception e)
					{
						Log.e(DianKan.TAG, "audio length pars error");
					}
					if (audio_length == 0)
						audio_length = 10;
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							animation.stop();
							holder.record_anim.setBackgroundResource(R.drawable.record_amp3);
						}
					}, 1000 * audio_length);
					// The proximity sensor is registered for every playback and unregistered when
					// the tap leaves nothing playing, on completion or on focus loss.
					_sensorManager.registerListener(MyCommendAndReplyAdapter.this, mProximiny, SensorManager.SENSOR_DELAY_FASTEST);
					String[] audioArray = ((String) map.get("audio")).split("/");
					String fileName = fileNameDir + audioArray[audioArray.length - 1];
					// Focus is requested as transient on the music stream, so other apps are
					// expected to pause rather than stop; nothing is played unless the request is
					// granted.
					int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
					{
						// isPlaying throws when the player is in its error state. In that case the
						// player is released and replaced, and the new one counts as not playing.
						boolean isPlaying = false;
						try
						{
							isPlaying = mPlayer.isPlaying();
						} catch (IllegalStateException e)
						{
							mPlayer.release();
							mPlayer = new MediaPlayer();
						}
						// A tap toggles playback: if the shared player is already playing any
						// clip, that clip is stopped instead of this one being started.
						if (!isPlaying)
						{
							try
							{
								// reset returns the player to its idle state, which setDataSource
								// requires. prepare is synchronous, so a large file blocks the tap
								// handler until it is ready.
								mPlayer.reset();
								mPlayer.setDataSource(fileName);
								mPlayer.prepare();
								mPlayer.start();
							} catch (IOException e)
							{
								Log.e("TAG", "播放失败");
							}
						} else
						{
							mPlayer.stop();

						}
					}
					// Focus refused, preparing failed or the tap stopped the clip: the focus, the
					// sensor listener and the audio mode are given back at once.
					if (!mPlayer.isPlaying())
					{
						audioManager.abandonAudioFocus(afChangeListener);
						_sensorManager.unregisterListener(MyCommendAndReplyAdapter.this);
						audioManager.setMode(AudioManager.MODE_NORMAL);
					}
					// The completion listener is set again on every tap because the player object
					// may have been replaced above.
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
					{
						@Override
						public void onCompletion(MediaPlayer mp)
						{
							Log.e("TAG1", "player stop!");
							mPlayer.stop();
							audioManager.abandonAudioFocus(afChangeListener);
							_sensorManager.unregisterListener(MyCommendAndReplyAdapter.this);
							audioManager.setMode(AudioManager.MODE_NORMAL);
						}
					});
				}
			});
		}

		else
		{
			items.voice_layout.setVisibility(View.GONE);
			items.textContentTextView.setMaxLines(3);
			items.textContentTextView.setEllipsize(TextUtils.TruncateAt.END);
		}

		Log.e("diankan","get view end");
		return convertView;
	}

	/**
	 * Opens the image pager at the given index of the row's image URLs. No new-task flag is added,
	 * so context needs to be an Activity.
	 */
	protected void imageBrower(int position, ArrayList<String> urls)
	{
		Log.i("imagetest", "imageBrower");
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event)
	{
		// 距离传感器：远离时正常模式，靠近时切换到听筒模式
		if (event.values[0] == mProximiny.getMaximumRange())
		{
			audioManager.setMode(AudioManager.MODE_NORMAL);
		} else
		{
			audioManager.setMode(AudioManager.MODE_IN_CALL);
		}
	}

	/**
	 * Stops playback if running. IllegalStateException is ignored, so this can be called in any
	 * player state. The sensor listener is removed and the audio mode set back to normal; focus is
	 * left untouched.
	 */
	public void stopMedia()
	{
		try
		{
			if (mPlayer != null)
			{
				if (mPlayer.isPlaying())
				{
					mPlayer.stop();
				}
			}
		} catch (IllegalStateException ex)
		{

		}
		_sensorManager.unregisterListener(this);
		audioManager.setMode(AudioManager.MODE_NORMAL);

	}

	/**
	 * Looks up every child view once per inflated row and stores them in the tag. The reply or
	 * like badge is chosen here from type, so it is fixed for the row's lifetime.
	 */
	private void initView(View view, ViewHolder items)
	{
		items.likeCountTextView = (TextView) view.findViewById(R.id.likeCountTextView);
		items.commentCount = (TextView) view.findViewById(R.id.commentCountTextView);
		items.timeTextView = (TextView) view.findViewById(R.id.timeTextView);
		items.titleTextView = (TextView) view.findViewById(R.id.contentTitleTextView);
		items.distanceTextView = (TextView) view.findViewById(R.id.distanceTextView);
		items.typeflag  = (TextView)view.findViewById(R.id.typeflag);
		if(type == 0 ){
			items.typeflag.setBackgroundResource(R.drawable.reply_image);
		}else{
			items.typeflag.setBackgroundResource(R.drawable.zan_image);
		}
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
		items.mImageContentLayout = (RelativeLayout) view.findViewById(R.id.imageContent);
		items.pic1ImageView = (ImageView) view.findViewById(R.id.showImageView1);
		items.pic2imageVIew = (ImageView) view.findViewById(R.id.showImageView2);
		items.pic3ImageView = (ImageView) view.findViewById(R.id.showImageView3);
		items.pic4ImageView = (ImageView) view.findViewById(R.id.showImageView4);
		view.setTag(items);
		
	}

	/**
	 * Builds each image URL from the download base plus the last path segment of pic1 to pic4.
	 * Missing slots become INVISIBLE rather than GONE, so the remaining images keep their grid
	 * positions.
	 */
	private void loadMyImage(Map<String, Object> map, ViewHolder items)
	{
		items.mImageContentLayout.setVisibility(View.VISIBLE);
		ArrayList<String> imageUrls = new ArrayList<String>();
		if (map.get("pic1") != null && !map.get("pic1").equals("null"))
		{
			String[] picArray = ((String) map.get("pic1")).split("/");
			ImageLoader.getInstance().displayImage(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE + picArray[picArray.length - 1],
					items.pic1ImageView, options2);
			items.pic1ImageView.setVisibility(View.VISIBLE);
			imageUrls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE + picArray[picArray.length - 1]);
		} else
		{
			items.pic1ImageView.setVisibility(View.INVISIBLE);
		}
		if (map.get("pic2") != null && !map.get("pic2").equals("null"))
		{
			String[] picArray = ((String) map.get("pic2")).split("/");
			ImageLoader.getInstance().displayImage(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE + picArray[picArray.length - 1],
					items.pic2imageVIew, options2);
			items.pic2imageVIew.setVisibility(View.VISIBLE);
			imageUrls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE + picArray[picArray.length - 1]);
		} else
		{
			items.pic2imageVIew.setVisibility(View.INVISIBLE);
		}
		if (map.get("pic3") != null && !map.get("pic3").equals("null"))
		{
			String[] picArray = ((String) map.get("pic3")).split("/");
			ImageLoader.getInstance().displayImage(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE + picArray[picArray.length - 1],
					items.pic3ImageView, options2);
			items.pic3ImageView.setVisibility(View.VISIBLE);
			imageUrls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE + picArray[picArray.length - 1]);
		} else
		{
			items.pic3ImageView.setVisibility(View.INVISIBLE);
		}
		if (map.get("pic4") != null && !map.get("pic4").equals("null"))
		{
			String[] picArray = ((String) map.get("pic4")).split("/");
			ImageLoader.getInstance().displayImage(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE + picArray[picArray.length - 1],
					items.pic4ImageView, options2);
			items.pic4ImageView.setVisibility(View.VISIBLE);
			imageUrls.add(HttpConstants.HTTP_DOWNLOWN_MESSAGE_FILE + picArray[picArray.length - 1]);
		} else
		{
			items.pic4ImageView.setVisibility(View.INVISIBLE);
		}
		// The four listeners all share one URL list that holds only the images present, so a
		// listener's index points into that compacted list.
		items.pic1ImageView.setOnClickListener(new PicClickListener(0, imageUrls,viewPosition));
		items.pic2imageVIew.setOnClickListener(new PicClickListener(1, imageUrls,viewPosition));
		items.pic3ImageView.setOnClickListener(new PicClickListener(2, imageUrls,viewPosition));
		items.pic4ImageView.setOnClickListener(new PicClickListener(3, imageUrls,viewPosition));
	
	}


	/**
	 * Per-row cache of child views, kept in the row's tag so that recycled rows skip findViewById.
	 */
	static class ViewHolder
	{
		private MainListViewHeardPic heardPic;
		private CircleImageView headPic;
		private TextView commentCount;
		public TextView typeflag;
		private TextView nickName;
		private TextView likeCountTextView;
		private TextView titleTextView;
		private TextView textContentTextView;
		private TextView timeTextView;
		private TextView positionTextView;
		private TextView distanceTextView;
		private Button like;
		private ImageView record_anim;
		private View voice_layout;
		private View voice_length;
		private View background;
		private NoScrollGridView gridview;
		private RelativeLayout mImageContentLayout;//图片所在的relativelayout
		private ImageView pic1ImageView;
		private ImageView pic2imageVIew;
		private ImageView pic3ImageView;
		private ImageView pic4ImageView;
	}

	/**
	 * Appends rows to the list held here, so data must not be null. Neither this method nor
	 * setData notifies the list, so the caller must call notifyDataSetChanged afterwards.
	 */
	public void addData(List moreData)
	{
		for (int i = 0; i < moreData.size(); i++)
		{
			data.add((Map<String, Object>) moreData.get(i));
		}
	}

	/**
	 * Replaces the list by reference; getCount treats null as an empty list.
	 */
	public void setData(List data) 
	{
		this.data = data;
	}
	/**
	 * Image loading callback: onLoadingComplete draws a non-null bitmap into the ImageView passed
	 * to the second constructor, and the other callbacks only log.
	 */
	private class MyLoadImageListener implements ImageLoadingListener{
		private MainListViewHeardPic mViewHeardPic;
		private ImageView mHeadPic;
		public MyLoadImageListener(MainListViewHeardPic viewHeardPic){
			mViewHeardPic = viewHeardPic;
			
		}
		public MyLoadImageListener(ImageView viewHeardPic){
			mHeadPic = viewHeardPic;
			
		}
		public void onLoadingCancelled(String arg0, View arg1) {
			Log.e("loaderTest", "onLoadingCancelled....");
		}

		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			if(arg2!=null){
				mHeadPic.setImageBitmap(arg2);
			}
		}

		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			Log.e("loaderTest", "onLoadingFailed ....");
		}

		public void onLoadingStarted(String arg0, View arg1) {
			Log.e("loaderTest", "onLoadingStarted...");
		}
		
	}
	/**
	 * Carries the tapped image's index, the row's URL list and the row position, which is
	 * published to MainActivity.mPositionItem when the pager is opened.
	 */
	class PicClickListener implements View.OnClickListener
	{
		private int position;
		private ArrayList<String> urls;
		private int itemPositon;

		public PicClickListener(int position, ArrayList<String> urls,int itemPosition)
		{
			this.position = position;
			this.urls = urls;
			itemPositon = itemPosition;
		}

		@Override
		public void onClick(View v)
		{
			imageBrower(position, urls);
			MainActivity.mPositionItem = itemPositon;
		}
	}
	
	private class LikeOnClickListener implements View.OnClickListener
	{
		int position;
		Button like_view;
		TextView like_count;

		public LikeOnClickListener(int position, Button like_view, TextView like_count)
		{
			this.position = position;
			this.like_view = like_view;
			this.like_count = like_count;
		}

		@Override
		public void onClick(View v)
		{
			// Like state is read from and written to this adapter's data at the same position.
			Map<String, Object> map = data.get(position);
			// A null like_self means not yet liked, so the tap sends a like; otherwise it sends a
			// removal. The map and the views change only when the server call returns 0.
			if (map.get("like_self") == null)
			{
				// The like request names the liked message by its id as "father", with module "1"
				// and the current user's id.
				JSONObject newMap = new JSONObject();
				try
				{
					newMap.put("father", map.get("id"));
					newMap.put("module", "1");
					newMap.put("user", DianKan.mUserInfo.userID);
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
				ServerProxy server = ServerProxy.getServerProxyInstance(context);
				int ret = server.sendRequst(newMap);
				if (ret == 0)
				{
					// The count is updated from the map's string value, for example "4" becomes
					// "5". A missing or "null" count becomes "1". The map is updated too, so a
					// rebind after scrolling shows the new value.
					if (map.get("likecount") != null && !"null".equals(map.get("likecount")))
					{
						like_count.setText("" + (Integer.parseInt((String) map.get("likecount")) + 1));
						data.get(position).put("likecount", "" + (Integer.parseInt((String) map.get("likecount")) + 1));
					}
					else
					{
						like_count.setText("1");
						data.get(position).put("likecount", "1");
					}
					// Storing true makes getView draw this row as liked the next time it is bound.
					data.get(position).put("like_self", true);
					like_view.setBackgroundResource(R.drawable.liked_pic);
				}

			} else
			{
				JSONObject newMap = new JSONObject();
				try
				{
					newMap.put("father", map.get("id"));
					newMap.put("module", "1");
					newMap.put("user", DianKan.mUserInfo.userID);
					newMap.put("id", "");
				} catch (JSONException e)
				{
					e.printStackTrace();

				}
				ServerProxy server = ServerProxy.getServerProxyInstance(context);
				// Removal uses delMessage with the same fields plus an empty id. On success the
				// count goes down by one, for example "5" to "4", or becomes "0" if there was no
				// count.
				int ret = server.delMessage(newMap);
				if (ret == 0)
				{
					if (map.get("likecount") != null && !"null".equals(map.get("likecount")))
					{
						like_count.setText("" + (Integer.parseInt((String) map.get("likecount")) - 1));
						data.get(position).put("likecount", "" + (Integer.parseInt((String) map.get("likecount")) - 1));
					}
					else
					{
						like_count.setText("0");
						data.get(position).put("likecount", "0");
					}
					// Putting null back into the map returns the row to the not-liked state that
					// getView and this listener both test for.
					data.get(position).put("like_self", null);
					like_view.setBackgroundResource(R.drawable.like_pic);
				}
			}

		}
	}

	/**
	 * Opens the profile page of the user stored in the row's "user" field, passed as the "nameID"
	 * extra.
	 */
	class HeadPicClickListener implements View.OnClickListener
	{
		String nameID;

		public HeadPicClickListener(String nameID)
		{
			this.nameID = nameID;

		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(context, UserDataPageActivity.class);
			intent.putExtra("nameID", nameID);
			context.startActivity(intent);
		}
	}

}
