/*
 * Lets the user pick one of two delivery options and returns the choice to the caller as the
 * peisong extra, "1" or "2". Tapping an option swaps the highlighted and plain backgrounds and
 * text colors between the two views and records its code; leaving by the back icon or the back key
 * returns RESULT_OK with the current code.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.umeng.analytics.MobclickAgent;

public class DistributionActivity extends Activity {
	
	private TextView peisong_huodao,peisong_zaixian;
	private ImageView back;
	/**
	 * Defaults to "1", the peisong_zaixian option, so leaving without a tap still returns a value.
	 */
	private String peisong="1";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.distribution_activity);
		init();
	}

	private void init() {
		peisong_huodao=(TextView)findViewById(R.id.peisong_huodao);
		peisong_zaixian=(TextView)findViewById(R.id.peisong_zaixian);
		back=(ImageView)findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("peisong", peisong);
				setResult(RESULT_OK,intent);
				finish();
			}
		});
		peisong_huodao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				peisong_huodao.setBackgroundResource(R.drawable.pay_bg);
				peisong_huodao.setTextColor(getResources().getColor(R.color.red));
				peisong_zaixian.setBackgroundResource(R.drawable.corners_bg);
				peisong_zaixian.setTextColor(getResources().getColor(R.color.grey3));
				peisong="2";
			}
		});
		
		peisong_zaixian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				peisong_zaixian.setBackgroundResource(R.drawable.pay_bg);
				peisong_zaixian.setTextColor(getResources().getColor(R.color.red));
				peisong_huodao.setBackgroundResource(R.drawable.corners_bg);
				peisong_huodao.setTextColor(getResources().getColor(R.color.grey3));
				peisong="1";
			}
		});
		
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		intent.putExtra("peisong", peisong);
		setResult(RESULT_OK,intent);
		// The result is set before super.onBackPressed, which finishes the activity; a result set
		// after finishing would not reach the caller.
		super.onBackPressed();
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
