/*
 * Shows the user's badge screen: a level banner with three progress bars, and eight badges that
 * can each be locked, available or worn. onCreate shows a progress dialog and starts a worker
 * thread that loads like and comment counts from ServerProxy. It then posts to adapterHandler,
 * which runs on the main thread: it binds the views, unlocks badges whose thresholds are met,
 * draws the level and badge state, and wires up the clicks. Badge state lives in
 * testBadgeButtomString, one digit per badge; clicks rewrite it and both exit paths upload it.
 */
package com.torvebex.diankan.activity;

import android.app.Activity;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.view.DianKanProgressDialog;

import java.util.List;
import java.util.Map;

/**
 * @Description: 我的勋章主界面
 */
public class MyBadgeActivity extends Activity implements View.OnClickListener{
	
	private ImageView badge_buttom;
	private RelativeLayout backbtn;
	/**
	 * badge_list, point and badge_use are 1-based arrays of nine, so index k holds badge k-1 of
	 * the code string and index 0 stays empty.
	 */
	private LinearLayout badge_list[];
	private TextView tv1,tv2,tv3,tv4,tv5,tv6,tv7,tv8;
	private ImageView progress1,progress2,progress3;
	private ImageView point[];
	private ImageView badge_use[];
	
	TextView nowlevel,nowbadge;
	private ClipDrawable clip1,clip2,clip3;
	ImageView badge_level_bg,badge_level;//顶部背景和等级 
	ServerProxy mServerProxy;
	
	/**
	 * Holds the number image for each level and is indexed directly by level, so valid levels are
	 * 0 to 15; levels 0 and 1 both show num1.
	 */
	int num[]={
			R.drawable.num1,R.drawable.num1,R.drawable.num2,R.drawable.num3,R.drawable.num4,R.drawable.num5,R.drawable.num6,
			R.drawable.num7,R.drawable.num8,R.drawable.num9,R.drawable.num10,R.drawable.num11,R.drawable.num12,R.drawable.num13,
			R.drawable.num14,R.drawable.num15
	};
	/**
	 * Holds the banner backgrounds chosen in setBadgeView, one for each of levels 0–2, 3–9, 10–14
	 * and exactly 15.
	 */
	int badge_bg_color[]={
			R.drawable.badge_bg_green,R.drawable.badge_bg_blue,R.drawable.badge_bg_pink,R.drawable.badge_bg_red
	};
	/**
	 * Holds the worn-badge image for each code position 0–7, in the same order as nowbadgeName.
	 */
	private int badge_buttom_color[]={
			R.drawable.badge_buttom_szt,R.drawable.badge_buttom_bjg,R.drawable.badge_buttom_hmg,
			R.drawable.badge_buttom_zdx,R.drawable.badge_buttom_lbs,R.drawable.badge_buttom_hjj,
			R.drawable.badge_buttom_bty,R.drawable.badge_buttom_bjg_max
	};
	
	int testLevel=0;//测试标志勋章在当前级别
	/**
	 * Badge code with one digit per badge: '0' locked, '1' available, '2' worn. The default
	 * applies when the user has no saved code. Its length must not exceed 8, the size of the work
	 * arrays in reCode and replace.
	 */
	String testBadgeButtomString="00000000";
	DianKanProgressDialog progressDialog;
	
	private String[] nowbadgeName={"生铸铁","白精钢","红玫瑰","紫丁香","绿宝石","黄金甲","白铁翼","铂金冠"};
	int level_exp[]={0,5,15,30,50,100,200,500,1000,2000,3000,6000,10000,18000,30000};//exp等级
	/**
	 * zan_num and discuessed_num are written on the worker thread in getUserData and read by
	 * initView once the handler message arrives.
	 */
	int zan_num=0;// 点赞的数量
	int discuessed_num=0;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mybadge);
		mServerProxy=ServerProxy.getServerProxyInstance(this);
		progressDialog=new DianKanProgressDialog(this);
		// The dialog stays up until adapterHandler closes it after the data has loaded.
		progressDialog.show();
		getUserData();	
	}
	
	/**
	 * 获取点赞和评论的数据
	 */
	private void getUserData(){
		new Thread(){
			public void run() {
				// Module 1 results are counted as likes; only the size of the list is used.
				List<Map<String, Object>> data=mServerProxy.getMessageByUserAndModule(DianKan.mUserInfo.userID, 1);
				zan_num=data.size();
				//评论数量
				data=mServerProxy.getMessageByUserAndModule(DianKan.mUserInfo.userID, 2);
				discuessed_num=data.size();
				//更新被评论次数到服务器
				UserUpdateInfo.discussedcount(discuessed_num+"", MyBadgeActivity.this);
				// Integer.valueOf throws NumberFormatException if level is not a decimal integer.
				testLevel=Integer.valueOf(DianKan.mUserInfo.level);
				//没有保存的勋章编码时使用默认值
				if(!DianKan.mUserInfo.badgebuttomstring.equals(""))
					testBadgeButtomString=DianKan.mUserInfo.badgebuttomstring;
				// UI work is handed to adapterHandler because views may only be touched on the
				// main thread.
				adapterHandler.sendEmptyMessage(0);
			}
		}.start();
	}
	
	/**
	 * This handler is created while the activity is constructed, so it runs on the main thread.
	 */
	Handler adapterHandler=new Handler(){
        public void handleMessage(Message msg) {
        	// initView must run first: it looks up the views and ClipDrawables the later calls
        	// use. It also unlocks badges in testBadgeButtomString before setBadgeButtomView draws
        	// the code.
        	initView();
			setBadgeView(testLevel);
			setBadgeButtomView(testBadgeButtomString);
			setListenner();
			progressDialog.close();
		};
	};
	
	private void setListenner(){
		// The loop starts at 1 because the arrays are 1-based, and it routes all eight rows to
		// onClick.
		for(int i=1;i<9;i++){
			badge_list[i].setOnClickListener(this);
		}					
		backbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//更新到服务器
				UserUpdateInfo.BadgeButtomString(testBadgeButtomString, MyBadgeActivity.this);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {		
		super.onBackPressed();
		UserUpdateInfo.BadgeButtomString(testBadgeButtomString, this);
		finish();
	}
	
	
	/**
	 * @Description：传入级别，设定勋章级别背景
	 */
	private void setBadgeView(int level){
		int bg=0;
		// Picks the banner colour: for example, level 7 falls in the 3–9 range and gets index 1,
		// the blue background.
		if(level<3){bg=0;}
		else if(level<10){bg=1;}
		else if(level<15){bg=2;}
		else if(level==15){bg=3;}
		//传入等级显示达成进度
		if(level<=3){
			clip1.setLevel((level-1)*10000/2);
			clip2.setLevel(0);
			clip3.setLevel( 0);
		}
		else if(level<=10){
			clip1.setLevel(10000);
			// The second bar fills over levels 3–10 while the first stays full; for example level
			// 5 gives (5-3)*10000/7 = 2857.
			clip2.setLevel((level-3)*10000/7);
			clip3.setLevel(0);
		}
		else if(level<=15){
			clip1.setLevel(10000);
			clip2.setLevel(10000);
			// The third bar fills over levels 10–15; for example level 12 gives (12-10)*10000/5 =
			// 4000.
			clip3.setLevel((level-10)*10000/5);
		}
		badge_level_bg.setBackgroundResource(badge_bg_color[bg]);
		// level indexes num directly, so a level above 15 would overrun the 16-entry array.
		badge_level.setBackgroundResource(num[level]);
		nowlevel.setText("当前等级 - "+level+"级");
	}
	
	
	/**
	 * @Description:传入勋章编码表，设定勋章使用状态 
	 * 0 未解锁
	 * 1 可用未使用
	 * 2 使用中
	 */
	private void setBadgeButtomView(String badgeButtomString){
		// m ends at the first '2' in the code; if there is no '2', the bottom image is left
		// unchanged.
		int m=0;
		int wearing=0;
		for(int i=0;i<badgeButtomString.length();i++){
			if(badgeButtomString.charAt(i)=='2'){
				wearing=1;
				m=i;
				break;
			}
		}
		if(wearing==1)badge_buttom.setBackgroundResource(badge_buttom_color[m]);
		
		// k runs from 1 to length, so point[k] and badge_use[k] show code digit k-1. A digit other
		// than 0, 1 or 2 leaves that row's images as they were.
		for(int k=1;k<badgeButtomString.length()+1;k++){
			if(badgeButtomString.charAt(k-1)=='0'){
				point[k].setBackgroundResource(R.drawable.badge_used_img_use);
				badge_use[k].setBackgroundResource(R.drawable.aboutme_unlock_btn);
			}
			else if(badgeButtomString.charAt(k-1)=='1'){
				point[k].setBackgroundResource(R.drawable.badge_used_img_used);
				badge_use[k].setBackgroundResource(R.drawable.aboutme_use_unchecked_btn);
			}
			else if(badgeButtomString.charAt(k-1)=='2'){
				point[k].setBackgroundResource(R.drawable.badge_used_img_used);
				badge_use[k].setBackgroundResource(R.drawable.aboutme_use_checked_btn);
			}
		}
		boolean worn=false;
		// The label shows the last '2' found, or "无" if there is none; after reCode changes the
		// code, at most one '2' remains.
		for(int i=0;i<badgeButtomString.length();i++){
			if(badgeButtomString.charAt(i)=='2')
			{
				worn=true;
				nowbadge.setText("当前佩章 - "+nowbadgeName[i]);					
			}
		}
		if(worn==false)nowbadge.setText("当前佩章 - 无");
	}
	
	
	
	/**
	 * 初始化控件，并根据用户数据更新勋章解锁状态
	 */
	private void initView(){
		badge_level_bg = (ImageView)findViewById(R.id.badge_top_bg);
		badge_level = (ImageView)findViewById(R.id.badge_top_level);
		badge_buttom=(ImageView)findViewById(R.id.badge_buttom);
		
    	nowlevel=(TextView)findViewById(R.id.nowlevel);
		nowbadge=(TextView)findViewById(R.id.nowbadge);	
		nowlevel = (TextView)findViewById(R.id.nowlevel);
		nowbadge = (TextView)findViewById(R.id.nowbadge);		
		progress1=(ImageView)findViewById(R.id.badge_progress1);
		progress2=(ImageView)findViewById(R.id.badge_progress2);
		progress3=(ImageView)findViewById(R.id.badge_progress3);
		// Each progress image's background must be a ClipDrawable, or these casts throw
		// ClassCastException.
		clip2=(ClipDrawable) progress2.getBackground();
		clip3=(ClipDrawable) progress3.getBackground();
		clip1=(ClipDrawable) progress1.getBackground();
		// These arrays have nine slots so that badge k can use index k; slot 0 is never filled.
		point=new ImageView[9];
		point[1]=(ImageView)findViewById(R.id.szt_img);
		point[2]=(ImageView)findViewById(R.id.bjg_img);
		point[3]=(ImageView)findViewById(R.id.hmg_img);		
		point[4]=(ImageView)findViewById(R.id.zdx_img);
		point[5]=(ImageView)findViewById(R.id.lbs_img);
		point[6]=(ImageView)findViewById(R.id.hjj_img);
		point[7]=(ImageView)findViewById(R.id.bty_img);
		point[8]=(ImageView)findViewById(R.id.bjg_max_img);
		badge_use=new ImageView[9];
		badge_use[1]=(ImageView)findViewById(R.id.szt_use);
		badge_use[2]=(ImageView)findViewById(R.id.bjg_use);
		badge_use[3]=(ImageView)findViewById(R.id.hmg_use);		
		badge_use[4]=(ImageView)findViewById(R.id.zdx_use);
		badge_use[5]=(ImageView)findViewById(R.id.lbs_use);
		badge_use[6]=(ImageView)findViewById(R.id.hjj_use);
		badge_use[7]=(ImageView)findViewById(R.id.bty_use);
		badge_use[8]=(ImageView)findViewById(R.id.bjg_max_use);
		
		
		badge_list=new LinearLayout[9];
		badge_list[1]=(LinearLayout)findViewById(R.id.szt);
		badge_list[2]=(LinearLayout)findViewById(R.id.bjg);
		badge_list[3]=(LinearLayout)findViewById(R.id.hmg);
		badge_list[4]=(LinearLayout)findViewById(R.id.zdx);
		badge_list[5]=(LinearLayout)findViewById(R.id.lbs);
		badge_list[6]=(LinearLayout)findViewById(R.id.hjj);		
		badge_list[7]=(LinearLayout)findViewById(R.id.bty);
		badge_list[8]=(LinearLayout)findViewById(R.id.bjg_max);
		backbtn=(RelativeLayout)findViewById(R.id.backbtn);
		
		tv1=(TextView)findViewById(R.id.tv1);
		tv2=(TextView)findViewById(R.id.tv2);
		tv3=(TextView)findViewById(R.id.tv3);
		tv4=(TextView)findViewById(R.id.tv4);
		tv5=(TextView)findViewById(R.id.tv5);
		tv6=(TextView)findViewById(R.id.tv6);
		tv7=(TextView)findViewById(R.id.tv7);
		tv8=(TextView)findViewById(R.id.tv8);
		
		// Each block below follows one rule. Below its threshold the counter shows
		// count/threshold; at or above it, the counter is hidden and that code position is raised
		// from '0' to '1', while '1' or '2' is kept. For example, boardcount 12 hides tv1, unlocks
		// position 0 and shows 12/45 in tv2. The counts must parse as integers.
		if(Integer.valueOf(DianKan.mUserInfo.boardcount)<5){
			tv1.setText(DianKan.mUserInfo.boardcount+"/5");
			tv2.setText(DianKan.mUserInfo.boardcount+"/45");
		}
		else{
			tv1.setVisibility(View.GONE);
			if(testBadgeButtomString.charAt(0)=='0')testBadgeButtomString=replace(testBadgeButtomString, 0, 1);
		}
		if(Integer.valueOf(DianKan.mUserInfo.boardcount)<45){
			tv2.setText(DianKan.mUserInfo.boardcount+"/45");
		}
		else{
			tv2.setVisibility(View.GONE);
			if(testBadgeButtomString.charAt(1)=='0')testBadgeButtomString=replace(testBadgeButtomString, 1, 1);
		}
		
		// Unlike the other positions, position 2 is locked again below 30 likes. From 30 on it
		// is raised from '0' to '1' like the others, and a worn '2' is kept.
		tv3.setText(zan_num+"/30");
		if(zan_num<30){
			testBadgeButtomString=replace(testBadgeButtomString, 2, 0);
		}else if(testBadgeButtomString.charAt(2)=='0'){
			testBadgeButtomString=replace(testBadgeButtomString, 2, 1);
		}
		
		if(Integer.valueOf(DianKan.mUserInfo.browsecount)<88){
			tv4.setText(DianKan.mUserInfo.browsecount+"/88");
		}
		else{
			tv4.setVisibility(View.GONE);
			if(testBadgeButtomString.charAt(3)=='0')testBadgeButtomString=replace(testBadgeButtomString, 3, 1);
		}
		
		if(Integer.valueOf(DianKan.mUserInfo.discusscount)<200){
			tv5.setText(DianKan.mUserInfo.discusscount+"/200");
		}
		else{
			tv5.setVisibility(View.GONE);
			if(testBadgeButtomString.charAt(4)=='0')testBadgeButtomString=replace(testBadgeButtomString, 4, 1);
		}
		
		if(Integer.valueOf(DianKan.mUserInfo.level)<10){
			tv6.setText(DianKan.mUserInfo.level+"/10");
			// tv8 is set here and again below whenever level is under 15.
			tv8.setText(DianKan.mUserInfo.level+"/15");
		}
		else{
			tv6.setVisibility(View.GONE);
			if(testBadgeButtomString.charAt(5)=='0')testBadgeButtomString=replace(testBadgeButtomString, 5, 1);
		}
		
		//被评论数量
		if(discuessed_num<200){
			tv7.setText(discuessed_num+"/200");
		}
		else{
			tv7.setVisibility(View.GONE);
			if(testBadgeButtomString.charAt(6)=='0')testBadgeButtomString=replace(testBadgeButtomString, 6, 1);
		}
		
		if(Integer.valueOf(DianKan.mUserInfo.level)<15){
			tv8.setText(DianKan.mUserInfo.level+"/15");
		}
		else{
			tv8.setVisibility(View.GONE);
			if(testBadgeButtomString.charAt(7)=='0')testBadgeButtomString=replace(testBadgeButtomString, 7, 1);
		}
		
		//先将获取的信息保存到static用户对象
		DianKan.mUserInfo.badgebuttomstring=testBadgeButtomString;
		
	}
	
	
	/**
	 * 0 未解锁
	 * 1 可用未使用
	 * 2 使用中
	 */
	public void onClick(View v) {
		// Each badge row id maps to its code position 0–7, and the view is redrawn right after the
		// code changes.
		switch (v.getId()) {
		case R.id.szt://生铸铁
			testBadgeButtomString=reCode(testBadgeButtomString, 0, 2);
			setBadgeButtomView(testBadgeButtomString);			
			break;
		case R.id.bjg://白精钢
			testBadgeButtomString=reCode(testBadgeButtomString, 1, 2);					
			setBadgeButtomView(testBadgeButtomString);						
			break;
		case R.id.hmg://红玫瑰
			testBadgeButtomString=reCode(testBadgeButtomString, 2, 2);		
			setBadgeButtomView(testBadgeButtomString);	
			break;
		case R.id.zdx://紫丁香
			testBadgeButtomString=reCode(testBadgeButtomString, 3, 2);			
			setBadgeButtomView(testBadgeButtomString);
			break;
		case R.id.lbs://绿宝石
			testBadgeButtomString=reCode(testBadgeButtomString, 4, 2);						
			setBadgeButtomView(testBadgeButtomString);
			break;
		case R.id.hjj://黄金甲
			testBadgeButtomString=reCode(testBadgeButtomString, 5, 2);						
			setBadgeButtomView(testBadgeButtomString);	
			break;
		case R.id.bty://白铁翼
			testBadgeButtomString=reCode(testBadgeButtomString, 6, 2);						
			setBadgeButtomView(testBadgeButtomString);	
			break;
		case R.id.bjg_max://铂金冠
			testBadgeButtomString=reCode(testBadgeButtomString, 7, 2);						
			setBadgeButtomView(testBadgeButtomString);	
			break;
		default:
			break;
		}
	}
	
	/**
	 * Makes the badge at postion the worn one. If that badge is not locked, every '2' becomes '1',
	 * and then postion, now '1', becomes '2'. A locked badge leaves the code unchanged. For
	 * example, "12100000" with postion 2 gives "11200000", and clicking the badge already worn
	 * keeps it worn.
	 */
	private String reCode(String badgeButtomString,int postion,int num){
		String result="";
		String temp[]=new String[8];
		for(int i=0;i<badgeButtomString.length();i++)
			temp[i]=badgeButtomString.charAt(i)+"";
		if(badgeButtomString.charAt(postion)!='0'){
     		for(int i=0;i<badgeButtomString.length();i++)
     			if(temp[i].equals("2"))
         			temp[i]="1";
     		if(temp[postion].equals("1"))temp[postion]="2";
		}
		for(int i=0;i<badgeButtomString.length();i++)
			result+=temp[i];		
		return result;
	}
	
	/**
	 * Returns a copy of the code with the digit at postion set to num; for example
	 * replace("00000000", 0, 1) gives "10000000". A postion outside the string changes nothing.
	 */
	private String replace(String badgeButtomString,int postion,int num){
		String result="";
		String temp[]=new String[8];
		for(int i=0;i<badgeButtomString.length();i++)
			temp[i]=badgeButtomString.charAt(i)+"";
		for(int i=0;i<badgeButtomString.length();i++)
			if(i==postion) temp[i]=num+"";
		for(int i=0;i<badgeButtomString.length();i++)
			result+=temp[i];		
		return result;
	}	
	
}
