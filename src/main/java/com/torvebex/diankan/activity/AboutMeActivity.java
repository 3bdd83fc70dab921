/*
 * Runs a profile screen with five menu rows and a badge-edit link, each paired with a red dot
 * whose visibility comes from a six-character '0'/'1' status string. Clicking an entry clears its
 * dot through reCode and redraws all dots via setPointView; the badge link also opens
 * MyBadgeActivity. setBadgeView builds the badge panel once, from a level number and a per-badge
 * digit string. initView must run before the other setup calls, because they use the views it
 * looks up.
 */
package com.torvebex.diankan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;

/**
 * 关于我
 */

public class AboutMeActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "AboutMeAtivity ";
    //各个菜单项
    RelativeLayout[] menuItems;


    //条数标识
    private ImageView[] point;
    RelativeLayout rootLayout;
    int currentIndex = 0;


    //勋章
    private ImageView badge_buttom;
    private ImageView badge_level;
    private String level;
    private String badgeLevel;
    private ImageView badge_level_bg;
    /**
     * Indexed by a badge's position in the badge string and kept parallel to nowbadgeName, so both
     * arrays need the same eight entries.
     */
    private int[] badge_buttom_color = {R.drawable.badge_buttom_szt, R.drawable.badge_buttom_bjg,
            R.drawable.badge_buttom_hmg, R.drawable.badge_buttom_zdx, R.drawable.badge_buttom_lbs,
            R.drawable.badge_buttom_hjj, R.drawable.badge_buttom_bty, R.drawable.badge_buttom_bjg};

    /**
     * One background per level band; setBadgeView picks the index from the level.
     */
    int[] badge_bg_color = {R.drawable.badge_bg_green, R.drawable.badge_bg_blue, R.drawable.badge_bg_pink, R.drawable.badge_bg_red};
    /**
     * Indexed directly by level, so the level must be 0 to 15; indexes 0 and 1 show the same
     * image.
     */
    int[] num = {R.drawable.num1, R.drawable.num1, R.drawable.num2, R.drawable.num3, R.drawable.num4,
            R.drawable.num5, R.drawable.num6, R.drawable.num7, R.drawable.num8, R.drawable.num9,
            R.drawable.num10, R.drawable.num11, R.drawable.num12, R.drawable.num13, R.drawable.num14,
            R.drawable.num15};

    private TextView nowlevel;
    private TextView nowbadge;
    private TextView badges;

    private TextView edit_badge;
    /**
     * Incremented once per non-'0' character each time setBadgeView runs.
     */
    private int badgenum = 0;

    private String[] nowbadgeName = {"生铸铁", "白精钢", "红玫瑰", "紫丁香", "绿宝石", "黄金甲", "白铁翼", "铂金冠"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aboutme_main);

        // Sized for the five menu rows; the array must exist before initView fills it.
        menuItems = new RelativeLayout[5];
        initView();
        // level and badgeLevel are only logged here; setBadgeView below receives testLevel and
        // testBadgeButtomString instead.
        level = DianKan.mUserInfo.level;
        Log.i("****", "AboutMeAtivity level:" + level);
        badgeLevel = DianKan.mUserInfo.badgebuttomstring;
        Log.i("****", "AboutMeAtivity badgeLevel:" + badgeLevel);
        // With "110010", dots 0, 1 and 4 become visible and the others are hidden.
        setPointView(statusString);
        setBadgeView(testLevel, testBadgeButtomString);
        setGroupListenner();
    }


    //    0:消息 1:发表 2:收藏 3:看过 4:聊天 5:勋章

    @Override
    public void onClick(View view) {
        // Each case clears the dot at its index from the 0 to 5 mapping above, then redraws every
        // dot from the new string.
        switch (view.getId()) {
            case R.id.mymessage: {
                statusString = reCode(statusString, 0, 0);
                setPointView(statusString);
            }
            break;
            case R.id.mypublish: {
                statusString = reCode(statusString, 1, 0);
                setPointView(statusString);
            }
            break;
            case R.id.mycollect: {
                statusString = reCode(statusString, 2, 0);
                setPointView(statusString);
            }
            break;
            case R.id.mysaw: {
                statusString = reCode(statusString, 3, 0);
                setPointView(statusString);
            }
            break;
            case R.id.mychat: {
                statusString = reCode(statusString, 4, 0);
                setPointView(statusString);
            }
            break;
            case R.id.edit_badge: {
                statusString = reCode(statusString, 5, 0);
                setPointView(statusString);
                // The dot is cleared and redrawn before the badge screen opens.
                startActivity(new Intent(getApplicationContext(), MyBadgeActivity.class));
            }
            break;
            default: {
            }
            break;
        }
    }

    // 初始化红点view
    private void initView() {
        menuItems[0] = (RelativeLayout) findViewById(R.id.mymessage);
        menuItems[1] = (RelativeLayout) findViewById(R.id.mypublish);
        menuItems[2] = (RelativeLayout) findViewById(R.id.mycollect);
        menuItems[3] = (RelativeLayout) findViewById(R.id.mysaw);
        menuItems[4] = (RelativeLayout) findViewById(R.id.mychat);

        edit_badge = (TextView) findViewById(R.id.edit_badge);

        badge_level_bg = (ImageView) findViewById(R.id.badge_top_bg);
        badge_level = (ImageView) findViewById(R.id.badge_top_level);
        badge_buttom = (ImageView) findViewById(R.id.badge_buttom);

        nowlevel = (TextView) findViewById(R.id.nowlevel);
        nowbadge = (TextView) findViewById(R.id.nowbadge);
        badges = (TextView) findViewById(R.id.badges);

        // Six dots; index 5 belongs to the badge editor, matching the six-character status string.
        point = new ImageView[6];
        point[0] = (ImageView) findViewById(R.id.red_point1);
        point[1] = (ImageView) findViewById(R.id.red_point2);
        point[2] = (ImageView) findViewById(R.id.red_point3);
        point[3] = (ImageView) findViewById(R.id.red_point4);
        point[4] = (ImageView) findViewById(R.id.red_point5);
        point[5] = (ImageView) findViewById(R.id.red_point6);

    }

    private void setPointView(String statusString) {
        // Walks the whole string, so it must not be longer than six characters; characters other
        // than '0' and '1' leave that dot unchanged.
        for (int i = 0; i < statusString.length(); i++) {
            if (statusString.charAt(i) == '0') {
                point[i].setVisibility(View.GONE);
            } else if (statusString.charAt(i) == '1') {
                point[i].setVisibility(View.VISIBLE);
            }
        }
    }

    // 设置菜单项和勋章编辑的点击监听
    private void setGroupListenner() {
        // Reuses the currentIndex field as the loop counter, which ends at 5 after the call.
        currentIndex = 0;
        while (currentIndex < 5) {
            menuItems[currentIndex].setOnClickListener(this);
            currentIndex++;
        }
        edit_badge.setOnClickListener(this);
    }

    /**
     * 设置勋章
     *
     * @param level            等级/A
     * @param badgeButtomString 背景/B
     */
    private void setBadgeView(int level, String badgeButtomString) {
        // 总背景/B
        int m = 0;
        // Every non-'0' character counts as an owned badge, and the last '2' marks the current
        // one. For "11121001", six characters are non-zero and the '2' is at index 3, so m is 3.
        // With no '2', m stays 0.
        for (int j = 0; j < badgeButtomString.length(); j++) {
            if (badgeButtomString.charAt(j) != '0') {
                ++badgenum;
            }
            if (badgeButtomString.charAt(j) == '2') {
                m = j;
            }
        }
        //当前背景/B
        badges.setText(badgenum + "枚");
        nowbadge.setText(nowbadgeName[m]);//设置当前勋章文字
        badge_buttom.setBackgroundResource(badge_buttom_color[m]);//底色

        //等级勋章/A
        int k = 0;
        // Bands: below 3 gives 0, 3 to 9 gives 1, 10 to 14 gives 2, and exactly 15 gives 3. For
        // testLevel 13, k is 2 and num[13] is shown.
        if (level < 3) {
            k = 0;
        } else if (level < 10) {
            k = 1;
        } else if (level < 15) {
            k = 2;
        } else if (level == 15) {
            k = 3;
        }
        badge_level_bg.setBackgroundResource(badge_bg_color[k]);
        badge_level.setBackgroundResource(num[level]);

        //底下文字and底色
        nowlevel.setText(level + "级");


    }


    /**
     * Field initializers run before onCreate, so these values are ready when it uses them.
     */
    String statusString = "110010";
    int testLevel = 13;
    String testBadgeButtomString = "11121001";

    // 只要还有红点，就把指定位置的红点清除
    private String reCode(String statusString, int postion, int num) {
        // Example: "110010" with position 4 becomes "110000". If the string holds no '1', it comes
        // back unchanged.
        String result = "";
        // Fixed at six slots, so the input string must not be longer than six characters.
        String[] temp = new String[6];
        for (int i = 0; i < statusString.length(); i++) {
            temp[i] = statusString.charAt(i) + "";
        }
        for (int i = 0; i < statusString.length(); i++) {
            // Only checks whether any '1' exists and stops at the first one; the cleared slot is
            // always postion, not i.
            if (temp[i].equals("1")) {
                temp[postion] = "0";
                break;
            }
        }
        // Rebuilds only as many characters as the input had, so a position past its length is
        // silently dropped.
        for (int i = 0; i < statusString.length(); i++) {
            result = result + temp[i];
        }
        return result;
    }

}
