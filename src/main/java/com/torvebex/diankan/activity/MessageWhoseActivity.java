/*
 * Shows one list for a user (posts, replied-to messages, collections, messages, browsing history,
 * or another person's posts or replies), chosen by the "type" extra. onCreate starts a spinning
 * loading icon, and a background thread fills the shared list fields through ServerProxy, then
 * posts message 0 to adapterHandler. On the main thread, adapterHandler picks an adapter from
 * adapterType, switches between the content and empty layouts, and starts a slide animation; the
 * end of that animation sends message 1, which hides the loading overlay. For types 0 and 3 both
 * tab lists are fetched up front, so the left and right buttons swap between cached lists without
 * a new request. A tap on a row opens DetailActivity with that row's id, name and coordinates.
 */
package com.torvebex.diankan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torvebex.diankan.DianKan;
import com.torvebex.diankan.R;
import com.torvebex.diankan.serverproxy.ServerProxy;
import com.torvebex.diankan.view.DianKanProgressDialog;
import com.torvebex.diankan.view.EnsureDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点点自己留言界面
 */

public class MessageWhoseActivity extends Activity implements AdapterView.OnItemClickListener {
    /**
     * Only looked up and shown for type 4; for other types this stays null.
     */
    private TextView del_history;
    private Button left;
    private Button right;
    private static final String TAG = "MessageWhoseActiviy";
    /**
     * The list on screen, which onItemClick indexes by position. Worker threads, the tab buttons
     * and the handler all assign it, but the adapter is only built on the main thread.
     */
    List<Map<String, Object>> data;
    View loading;
    boolean liked = false;
    /**
     * onCreate sets this from type: 0 gives 1 and 3 gives 4, while 1 and 2 give 0. Types 4, 5 and
     * 6 keep the initial 0 and so use the default adapter.
     */
    int adapterType = 0;    // 0：默认列表，1：我发布的，2：我评论的，3：我的赞，4：回复我的消息
    /**
     * rotateAnimation spins the loading icon until data arrives; animation is the slide played
     * once it has arrived.
     */
    private Animation rotateAnimation, animation;
    private View loading_layout;
    private ImageView loading_rotate, mIvNoInfo;
    boolean waitData = false;
    /**
     * Per-tab caches: mainData and myCommentData back the two tabs of type 0, and commentData and
     * likeData back the two tabs of type 3. They let a tab switch redraw from memory.
     */
    List<Map<String, Object>> mainData;
    List<Map<String, Object>> myCommentData;
    List<Map<String, Object>> likeData;
    List<Map<String, Object>> commentData;
    private View all_layout, noInfoLayout;
    /**
     * 数据适配handler
     */
    Handler adapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 comes only from the end of the slide animation, so the overlay stays up
            // until the slide has finished. Any other value rebuilds the list.
            if (msg.what == 1) {
                loading_layout.setVisibility(View.GONE);
            } else {
                // Tab types reload data from their cache here, so the list shown always matches
                // the selected tab even if data was changed elsewhere. The default branch uses
                // data exactly as the worker thread left it.
                if (adapterType == 1) {
                    data = mainData;
                    MyPunishAdapter adapter = new MyPunishAdapter(MessageWhoseActivity.this, data);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else if (adapterType == 2) {
                    data = myCommentData;
                    MyCommendAndReplyAdapter adapter = new MyCommendAndReplyAdapter(MessageWhoseActivity.this, data, 0);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else if (adapterType == 3) {
                    data = likeData;
                    // Only the like tab passes 1 as the last argument; the reply lists pass 0.
                    MyCommendAndReplyAdapter adapter = new MyCommendAndReplyAdapter(MessageWhoseActivity.this, data, 1);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else if (adapterType == 4) {
                    data = commentData;
                    MyCommendAndReplyAdapter adapter = new MyCommendAndReplyAdapter(MessageWhoseActivity.this, data, 0);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    MainListCustomAdapter adapter = new MainListCustomAdapter(MessageWhoseActivity.this, data);
                    listView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                }
                // The list shown picks the content or the empty layout, on every rebuild.
                all_layout.setVisibility(data == null || data.size() == 0 ? View.GONE : View.VISIBLE);
                noInfoLayout.setVisibility(data == null || data.size() == 0 ? View.VISIBLE : View.GONE);

                // loadingEnd replaces the spinner with the slide, whereas the separate loading
                // view is hidden at once.
                loadingEnd();
                loading.setVisibility(View.GONE);
            }
        }
    };
    Handler replyAdapterHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Chooses the adapter by type, not adapterType: type 0 gets MyPunishAdapter and every
            // other type gets MainListCustomAdapter. It then closes progressDialog.
            if (type == 0) {
                MyPunishAdapter adapter = new MyPunishAdapter(MessageWhoseActivity.this, data);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                MainListCustomAdapter adapter = new MainListCustomAdapter(MessageWhoseActivity.this, data);
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
            progressDialog.close();
        }
    };

    String id;
    ListView listView;
    DianKanProgressDialog progressDialog;
    ServerProxy mServerProxy;
    /**
     * 界面跳转类型：
     * 0：我的发布（发布/回复）
     * 1：回复过的留言
     * 2：我的收藏
     * 3：我的消息（回复/赞）
     * 4：我看过的
     * 5：某人的留言
     * 6：某人的回复
     */
    int type;
    String msg_lng;
    String msg_lat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_whose);
        Log.i(TAG, "onCreate");

        String userID = getIntent().getStringExtra("userID");
        left = (Button) findViewById(R.id.leftbtn);
        right = (Button) findViewById(R.id.rightbtn);
        // The default of -1 matches no branch below, so no fetch starts and the spinner keeps
        // turning.
        type = getIntent().getIntExtra("type", -1);
        // getMainData and getCommentData query by this id; types 2 and 3 use the logged-in user's
        // id instead, and type 4 passes no id.
        id = userID;

        mServerProxy = ServerProxy.getServerProxyInstance(this);

        TextView msg_owner = (TextView) findViewById(R.id.msg_owner);

        loading_layout = findViewById(R.id.loading_layout);
        // Setting a click listener, even null, makes the overlay clickable, so it takes taps
        // instead of the list beneath while loading.
        loading_layout.setOnClickListener(null);
        loading_rotate = (ImageView) findViewById(R.id.pic);
        // Must run before startLoading, which plays the rotateAnimation built here.
        initAnimation();
        startLoading();
        loading = findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);

        mIvNoInfo = (ImageView) findViewById(R.id.no_info);
        all_layout = findViewById(R.id.all_layout);
        noInfoLayout = findViewById(R.id.no_info_layout);

        // A disabled left button marks the "发布" tab as selected. The thread fetches both tab lists
        // in sequence and posts only once, after both are done, so the reply tab is ready before
        // the first draw.
        if (type == 0) {
            msg_owner.setText("我的发布");
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            left.setText("发布");
            left.setEnabled(false);
            right.setEnabled(true);
            right.setText("回复");
            adapterType = 1;
            new Thread() {
                @Override
                public void run() {
                    mainData = getMainData();
                    data = mainData;
                    myCommentData = getCommentData();
                    adapterHandler.sendEmptyMessage(0);
                }
            }.start();
        } else if (type == 2) {//收藏
            // Collections are shown with the default adapter and no tab buttons.
            adapterType = 0;
            msg_owner.setText("我的收藏");
            left.setVisibility(View.GONE);
            right.setVisibility(View.GONE);
            new Thread() {
                @Override
                public void run() {
                    data = mServerProxy.getCollections(DianKan.mUserInfo.userID);
                    adapterHandler.sendEmptyMessage(0);
                }
            }.start();
        } else if (type == 1) {
            adapterType = 0;
            new Thread() {
                @Override
                public void run() {
                    data = getCommentData();
                    adapterHandler.sendEmptyMessage(0);

                }
            }.start();
        } else if (type == 3) {
            adapterType = 4;
            msg_owner.setText("我的消息");
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.VISIBLE);
            left.setText("回复");
            left.setEnabled(false);
            right.setEnabled(true);
            right.setText("赞");
            new Thread() {
                @Override
                public void run() {
                    // Both modules are fetched before the single post. The reply list (module 2)
                    // is shown first, matching the disabled left "回复" button.
                    commentData = mServerProxy.getMessageByUserAndModule(DianKan.mUserInfo.userID, 2);
                    likeData = mServerProxy.getMessageByUserAndModule(DianKan.mUserInfo.userID, 1);

                    data = commentData;

                    adapterHandler.sendEmptyMessage(0);
                }
            }.start();

        } else if (type == 4) {
            msg_owner.setText("我看过的");
            del_history = (TextView) findViewById(R.id.del_history);
            del_history.setVisibility(View.VISIBLE);
            new Thread() {
                @Override
                public void run() {
                    // getHistory takes no user id, unlike the other fetches.
                    data = mServerProxy.getHistory();

                    adapterHandler.sendEmptyMessage(0);
                }
            }.start();
            del_history.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's confirm action clears the history on the server and empties the
                    // list.
                    showDeleteDialog("是否清空所有浏览历史");
                }
            });
        } else if (type == 5) {
            // Expects a "name" extra naming the person whose posts are listed.
            msg_owner.setText(getIntent().getStringExtra("name").toString() + "的留言");
            new Thread() {
                @Override
                public void run() {
                    data = getMainData();
                    adapterHandler.sendEmptyMessage(0);
                }
            }.start();
        } else if (type == 6) {
            msg_owner.setText(getIntent().getStringExtra("name").toString() + "的回复");
            new Thread() {
                @Override
                public void run() {
                    data = getCommentData();
                    adapterHandler.sendEmptyMessage(0);

                }
            }.start();
        }
        // Marks the left tab as selected by swapping drawables and text colours. For types 0 and 3
        // it switches adapterType to the left tab's list; if that list is still null because the
        // first fetch has not finished, only the button look changes, and the fetch's own post
        // redraws later.
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                left.setEnabled(false);
                left.setBackgroundResource(R.drawable.setting_button_background_leftcircle_press);
                left.setTextColor(getResources().getColor(R.color.white));
                right.setEnabled(true);
                right.setBackgroundResource(R.drawable.selector_right_button);
                right.setTextColor(getResources().getColor(R.color.black));
                if (type == 0) {
                    adapterType = 1;
                    data = mainData;
                    if (mainData != null) {
                        new Thread() {
                            @Override
                            public void run() {
                                // The handler reloads data from mainData by adapterType anyway, so
                                // this thread only posts message 0.
                                data = mainData;
                                adapterHandler.sendEmptyMessage(0);
                            }
                        }.start();
                    }
                } else if (type == 3) {
                    adapterType = 4;
                    data = commentData;
                    if (commentData != null) {
                        new Thread() {
                            @Override
                            public void run() {
                                data = commentData;
                                adapterHandler.sendEmptyMessage(0);
                            }
                        }.start();
                    }
                }

            }
        });
        // Mirrors the left button for the right tab: type 0 shows the replied-to messages
        // (adapterType 2) and type 3 shows likes (adapterType 3).
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                left.setEnabled(true);
                left.setBackgroundResource(R.drawable.selector_left_button);
                left.setTextColor(getResources().getColor(R.color.black));
                right.setEnabled(false);
                right.setBackgroundResource(R.drawable.setting_button_background_rightcircle_press);
                right.setTextColor(getResources().getColor(R.color.white));
                if (type == 0) {
                    adapterType = 2;
                    data = myCommentData;
                    if (myCommentData != null) {
                        new Thread() {
                            @Override
                            public void run() {
                                data = myCommentData;
                                adapterHandler.sendEmptyMessage(0);
                            }
                        }.start();
                    }
                } else if (type == 3) {
                    adapterType = 3;
                    data = likeData;
                    if (likeData != null) {
                        new Thread() {
                            @Override
                            public void run() {
                                data = likeData;
                                adapterHandler.sendEmptyMessage(0);
                            }
                        }.start();
                    }
                }

            }
        });

        // Looked up after the threads start, but their messages are only handled once onCreate has
        // returned on the main thread, so listView is set by then.
        listView = (ListView) findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        View back = findViewById(R.id.back_layout1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    void initAnimation() {
        // One turn of 0 to 360 degrees about the icon's centre, at constant speed over 800 ms;
        // fillAfter keeps the final angle between restarts.
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(800);
        // The listener restarts the rotation on each end, so the spin loops until loadingEnd
        // clears it.
        rotateAnimation.setAnimationListener(new ReStartAnimationListener());
        // Only builds the slide; loadingEnd plays it.
        slideview(0, -100);
    }

    /**
     * Both values are Y offsets in pixels. X stays at 0 and the view moves vertically from
     * fromYValue to toYValue, so (0, -100) lifts it 100 px over 1000 ms with an overshoot.
     */
    public void slideview(float fromYValue, float toYValue) {
        animation = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, fromYValue,
                Animation.ABSOLUTE, toYValue);

        animation.setInterpolator(new OvershootInterpolator());
        animation.setDuration(1000);
        animation.setStartOffset(0);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // A TranslateAnimation moves only the drawing, so after clearing it the view is
                // laid out at the moved place. For (0, -100), top becomes top minus 100, so the
                // icon stays where the slide ended instead of jumping back.
                int top = loading_rotate.getTop() + (int) (toYValue - fromYValue);
                int left = loading_rotate.getLeft();
                int width = loading_rotate.getWidth();
                int height = loading_rotate.getHeight();
                loading_rotate.clearAnimation();
                // Posted before the relayout, but it runs later on the main thread and hides the
                // whole overlay.
                adapterHandler.sendEmptyMessage(1);
                loading_rotate.layout(left, top, left + width, top + height);
            }
        });
    }

    void startLoading() {
        loading_layout.setVisibility(View.VISIBLE);
        loading_rotate.startAnimation(rotateAnimation);
    }

    void loadingEnd() {
        // Stops the looping rotation first so the slide is not replaced by the next restart.
        loading_rotate.clearAnimation();
        loading_rotate.startAnimation(animation);
    }

    private class ReStartAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // reset then start plays the rotation again from 0; a fresh listener is attached each
            // time, which keeps the loop going.
            rotateAnimation.reset();
            rotateAnimation.setAnimationListener(new ReStartAnimationListener());
            rotateAnimation.start();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Only type 4 opens this. "清空" clears the history and "取消" just closes the dialog.
     */
    private void showDeleteDialog(String title) {
        final EnsureDialog dlg = new EnsureDialog(this);
        dlg.setTitleTip(title);
        dlg.setEnsureTip("清空");
        dlg.setCancelTip("取消");
        dlg.setEnsureOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes at once while the delete runs on this thread. data becomes a
                // new empty list, so the list the adapter holds is not changed off the main
                // thread, and a history not yet loaded is no matter. Message 0 then rebuilds the
                // list with the empty layout.
                new Thread() {
                    @Override
                    public void run() {
                        mServerProxy.delAllHistory();
                        data = new ArrayList<Map<String, Object>>();
                        adapterHandler.sendEmptyMessage(0);
                    }
                }.start();
                dlg.close();
            }
        });
        dlg.setCancelOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.close();
            }
        });
        dlg.show();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int positon, long id) {
        // Rows of the message and like tabs stand for a reply or like, so their "father" field is
        // the message opened, and "user" is the logged-in user.
        if (adapterType == 4 || adapterType == 3) {//回复我的消息  //我的赞
            String infoID = (String) data.get(positon).get("father");
            String name = (String) data.get(positon).get("name");
            String msg_lat = (String) data.get(positon).get("msg_lat");
            String msg_lng = (String) data.get(positon).get("msg_lng");
            Log.e("testapp", "on Item click is infoID=" + infoID);
            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("infoID", infoID);
            intent.putExtra("name", name);
            intent.putExtra("msg_lat", msg_lat);
            intent.putExtra("msg_lng", msg_lng);
            intent.putExtra("user", DianKan.mUserInfo.userID);
            startActivity(intent);
        } else if (adapterType != 3) {
            // Other lists hold messages themselves, so the row's own id and its "user" field, the
            // poster, are passed on.
            String infoID = (String) data.get(positon).get("id");
            String name = (String) data.get(positon).get("name");

            String msg_lat = (String) data.get(positon).get("msg_lat");
            String msg_lng = (String) data.get(positon).get("msg_lng");
            String fatherUser = (String) data.get(positon).get("user");

            Intent intent = new Intent(this, DetailActivity.class);
            intent.putExtra("infoID", infoID);
            intent.putExtra("name", name);
            intent.putExtra("msg_lat", msg_lat);
            intent.putExtra("msg_lng", msg_lng);
            intent.putExtra("user", fatherUser);
            startActivity(intent);


        }
    }


    public List<Map<String, Object>> getMainData() {
        List<Map<String, Object>> mList;
        // When the "message_secret" extra is "1", no request is made and the empty list makes the
        // empty layout appear.
        if ("1".equals(getIntent().getStringExtra("message_secret"))) {
            mList = new ArrayList<Map<String, Object>>();
        } else {
            JSONObject map = new JSONObject();
            // Starting with an empty list means a JSONException still returns an empty, non-null
            // list; a successful call replaces it with the server's result.
            mList = new ArrayList<Map<String, Object>>();
            try {
                map.put("user", id);
                map.put("module", "0");
                mList = mServerProxy.getData(map, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mList;
    }

    /**
     * Sends the same query as getMainData, but with no secret check and no fallback list.
     */
    public List<Map<String, Object>> getReplyMeData() {
        JSONObject map = new JSONObject();
        try {
            map.put("user", id);
            map.put("module", "0");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        List<Map<String, Object>> mList = mServerProxy.getData(map, null);
        return mList;
    }

    public List<Map<String, Object>> getCommentData() {
        List<Map<String, Object>> mList, listID;
        // When the "comment_secret" extra is "1", the same shortcut applies as for message_secret
        // in getMainData.
        if ("1".equals(getIntent().getStringExtra("comment_secret"))) {
            mList = new ArrayList<Map<String, Object>>();
        } else {
            JSONObject map = new JSONObject();
            try {
                map.put("user", id);
                map.put("module", "2");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("testapp", "search condition is " + map);
            // Two steps: first the user's module 2 rows, then the module 0 parent of each. For
            // rows with fathers A, B, A, fatherIDs becomes [A, B] in first-seen order, two more
            // requests follow, and the result holds A's parent then B's, one per distinct parent.
            listID = mServerProxy.getData(map, null);

            ArrayList<String> fatherIDs = new ArrayList<String>();
            for (int i = 0; i < listID.size(); i++) {
                String fatherID = (String) listID.get(i).get("father");
                // contains is a linear scan, so removing duplicates costs time quadratic in the
                // row count, with one server request per distinct parent after that.
                if (!fatherIDs.contains(fatherID))
                    fatherIDs.add(fatherID);
            }

            mList = new ArrayList<>();
            for (int i = 0; i < fatherIDs.size(); i++) {
                JSONObject map2 = new JSONObject();
                try {
                    map2.put("id", fatherIDs.get(i));
                    map2.put("module", "0");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A parent that is gone (no row) is left out.
                List<Map<String, Object>> father = mServerProxy.getData(map2, null);
                if (father.size() > 0)
                    mList.add(father.get(0));
            }
        }
        return mList;
    }


    /**
     * Lists module 2 rows whose father is id, building the query as a HashMap and passing "asc"
     * where the other queries pass null.
     */
    public List<Map<String, Object>> getDetailData() {
        Map<String, Object> map = new HashMap<>();
        map.put("father", id);
        map.put("module", "2");
        List<Map<String, Object>> mList = mServerProxy.getData(map, "asc");
        return mList;
    }


}
