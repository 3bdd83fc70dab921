/*
 * Lets the user pick a hometown in two steps with one list. The first tap chooses a province from
 * province_item and refills the list with that province's cities. The second tap saves the
 * province and city through SettingUpdateInfo.hometown and closes the screen. The province field
 * decides which step a tap belongs to, so the click handler and showList share it.
 */
package com.torvebex.diankan.activity.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.torvebex.diankan.R;
import com.torvebex.diankan.activity.ProvinceName;

/**
 * 修改家乡：先选省份，再选城市
 */
public class UserinfoHometownActivity extends Activity {

	private ListView listView;
	private String[] provinces;
	/** 已选的省份，未选时为null */
	private String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_userinfo_hometown);
		final TextView title = (TextView) findViewById(R.id.titleText);
		listView = (ListView) findViewById(R.id.list);
		provinces = getResources().getStringArray(R.array.province_item);
		showList(provinces);
		findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (province == null) {
					province = provinces[position];
					title.setText(province);
					// The entry at the same position in ProvinceName.city is read as a
					// string-array resource id, so that array must be in the same order as
					// province_item.
					showList(getResources().getStringArray(ProvinceName.city[position]));
				} else {
					String city = (String) parent.getItemAtPosition(position);
					if (!SettingUpdateInfo.hometown(province, city, UserinfoHometownActivity.this)) {
						Toast.makeText(UserinfoHometownActivity.this, "修改失败，稍后再试", Toast.LENGTH_SHORT).show();
					}
					// The screen returns RESULT_OK whether or not the update succeeded, while the
					// back button finishes without setting a result.
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}

	private void showList(String[] items) {
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.setting_hometown_listview_item, items));
	}
}
