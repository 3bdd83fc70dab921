/*
 * Profile page of another user, whose id arrives in the "nameID" extra. onCreate fetches the
 * profile map once from ServerProxy and fills the views from it by key. Text fields fall back to
 * placeholder labels when the value is the string "null". The two message buttons and the photo
 * open other activities with values taken from the same map. setBadgeView turns the level and a
 * digit string into the three badge images.
 */
package com.torvebex.diankan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.view.CustomImageView;

import java.util.ArrayList;
import java.util.Map;

public class UserDataPageActivity extends Activity {

//	获取用户信息
	Map<String, Object> userInfoMap;
//	获取控件
	private ImageView badge_level_bg,badge_level,badge_buttom;
//	传递过来的userid
	String nameID;
//	标记的数量
	private int badgenum;
	/**
	 * Indexed directly by level, so it covers levels 0 to 15; indexes 0 and 1 both use num1.
	 */
	int[] num = {R.drawable.num1, R.drawable.num1, R.drawable.num2,
			R.drawable.num3, R.drawable.num4, R.drawable.num5,
			R.drawable.num6, R.drawable.num7, R.drawable.num8,
			R.drawable.num9, R.drawable.num10, R.drawable.num11,
			R.drawable.num12, R.drawable.num13, R.drawable.num14, R.drawable.num15 };
//	等级颜色，
	int[] badge_bg_color={R.drawable.badge_bg_green,
			R.drawable.badge_bg_blue,R.drawable.badge_bg_pink,R.drawable.badge_bg_red};
//		徽章颜色
		private int[] badge_buttom_color={
				R.drawable.badge_buttom_szt,R.drawable.badge_buttom_bjg,
				R.drawable.badge_buttom_hmg,R.drawable.badge_buttom_zdx,
				R.drawable.badge_buttom_lbs,R.drawable.badge_buttom_hjj,
				R.drawable.badge_buttom_bty,R.drawable.badge_buttom_bjg,
				};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.userdatapage);
		ServerProxy server=ServerProxy.getServerProxyInstance(this);
		badge_level_bg = (ImageView) findViewById(R.id.badge_top_bg);
		badge_level = (ImageView) findViewById(R.id.badge_top_level);
		badge_buttom = (ImageView) findViewById(R.id.badge_buttom);
		nameID=getIntent().getStringExtra("nameID");
		// Every view below reads from this map, so keys such as name, gender and mood must be
		// present.
		userInfoMap=server.getUserInfo(nameID, 0);
		
		
		View back = findViewById(R.id.back_layout);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		View liuyan = findViewById(R.id.liuyan);
		liuyan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Type 5 carries both message_secret and comment_secret; the reply button below
				// sends type 6 with comment_secret only.
				Intent i = new Intent(UserDataPageActivity.this,MessageWhoseActivity.class);
				i.putExtra("userID",nameID);
				i.putExtra("name", (String)userInfoMap.get("name"));
				i.putExtra("message_secret", (String)userInfoMap.get("message_secret"));
				i.putExtra("comment_secret", (String)userInfoMap.get("comment_secret"));
				i.putExtra("type", 5);
				startActivity(i);
			}
		});


		Button huifu=(Button) findViewById(R.id.huifu);
		huifu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				/**回复**/
				Intent i = new Intent(UserDataPageActivity.this,MessageWhoseActivity.class);
				i.putExtra("userID",nameID);
				i.putExtra("name", (String)userInfoMap.get("name"));
				i.putExtra("comment_secret", (String)userInfoMap.get("comment_secret"));
				i.putExtra("type", 6);
				startActivity(i);

			}
		});


		CustomImageView head_pic = (CustomImageView) findViewById(R.id.photo);
		// Decoding is skipped when headpic is absent or the string "null"; otherwise it must be a
		// byte array of encoded image data.
		if (userInfoMap.get("headpic") != null && !"null".equals(userInfoMap.get("headpic"))) {
			byte[] b = (byte[])userInfoMap.get("headpic");
			head_pic.setImageBitmap(BitmapFactory.decodeByteArray(b, 0, b.length));
			head_pic.setBorderColor((String)userInfoMap.get("color"));
			head_pic.setBorderWidth(6);
		}
		head_pic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Opens the full picture from headpicurl as the only entry of a one-item list.
				Intent intent = new Intent(UserDataPageActivity.this, ImagePagerActivity.class);
				ArrayList<String> urls = new ArrayList<String>();
				urls.add((String) userInfoMap.get("headpicurl"));
				intent.putExtra("image_urls", urls);
				intent.putExtra("image_index", 0);
				startActivity(intent);
			}
		});
		// Any failure here, such as a missing key, a non-numeric level or a level outside the num
		// table, is logged and leaves the badge images unset without stopping the page.
		try{
			setBadgeView(Integer.valueOf(userInfoMap.get("level").toString()), userInfoMap.get("badgebuttomstring").toString());
		}catch (Exception e) {
			Log.e(DianKan.TAG,"setBadgeView error");
			e.printStackTrace();
		}
		TextView name = (TextView) findViewById(R.id.nicheng);
		// Each text field shows its placeholder label when the server sends the literal string
		// "null".
		name.setText(userInfoMap.get("name").toString().equals("null") ? "昵称" : userInfoMap.get("name").toString());
		ImageView gender = (ImageView) findViewById(R.id.gender);
		// The gender icon is shown only for the two values compared here; anything else hides it.
		if(userInfoMap.get("gender").toString().equals("男")){
			gender.setVisibility(View.VISIBLE);
			gender.setBackgroundResource(R.drawable.gender_man);
		}else if(userInfoMap.get("gender").toString().equals("女")){
			gender.setVisibility(View.VISIBLE);
			gender.setBackgroundResource(R.drawable.gender_woman);
		}else{
			gender.setVisibility(View.GONE);
		}
		TextView mood = (TextView) findViewById(R.id.mood);
		mood.setText(userInfoMap.get("mood").toString().equals("null") ? "个性签名" : userInfoMap.get("mood").toString());
		TextView xingzuo = (TextView) findViewById(R.id.xingzuo);
		xingzuo.setText(userInfoMap.get("constellation").toString().equals("null") ? "星座" : userInfoMap.get("constellation").toString());
		TextView blood_type = (TextView) findViewById(R.id.blood_type);
		blood_type.setText(userInfoMap.get("bloodtype").toString().equals("null") ? "血型" : userInfoMap.get("bloodtype").toString());
		TextView province_city = (TextView) findViewById(R.id.province_city);
		
		String province = userInfoMap.get("province").toString().equals("null") ? "省份" : userInfoMap.get("province").toString();
		String city = userInfoMap.get("city").toString().equals("null") ? "城市" : userInfoMap.get("city").toString();
		province_city.setText(province+"-"+city);
		ImageView color = (ImageView) findViewById(R.id.color);
		String characterColor = (String) userInfoMap.get("color");
		// Only four color names change the icon; any other value keeps the layout's default image.
		if ("红色".equals(characterColor)) {
			color.setImageResource(R.drawable.setting_userinfor_red);
		} 
		if ("蓝色".equals(characterColor)) {
			color.setImageResource(R.drawable.setting_userinfor_blue);
		} 
		if ("黄色".equals(characterColor)) {
			color.setImageResource(R.drawable.setting_userinfor_yellow);
		} 
		if ("绿色".equals(characterColor)) {
			color.setImageResource(R.drawable.setting_userinfor_green);
		} 
	}

	/**
	 * Counts the non-'0' digits into badgenum and keeps the index of the last '2' as m. For
	 * "01200": badgenum 2, m 2, so badge_buttom_color[2]; with no '2', m stays 0. Level 12 then
	 * picks band 2, the pink background, and num[12]. A null string leaves all three images
	 * unchanged.
	 */
	private void setBadgeView(int level,String badgeButtomString) {

		if (badgeButtomString != null) {
			badgenum = 0;
			int m=0;
			int i=0;
			for (int j = 0; j < badgeButtomString.length(); j++) {
				if (badgeButtomString.charAt(j) != '0') {
					badgenum=badgenum+1;
				}
				if(badgeButtomString.charAt(j)=='2'){
					m=j;
				}
			}
			badge_buttom.setBackgroundResource(badge_buttom_color[m]);
//			图标样式
			if (level < 3) {
				i=0;
			} else if (level < 10) {
				i=1;
			} else if (level < 15) {
				i=2;
			} else if (level == 15) {
				i=3;
			}
			badge_level_bg.setBackgroundResource(badge_bg_color[i]);
			badge_level.setBackgroundResource(num[level]);
		}

	}
}
