/*
 * Shows a three-page image guide on the first launch and goes straight to LoadingActivity on later
 * launches. The first-run flag lives under "isfrist" in the "welcome" preferences: onCreate reads
 * it, init clears it, and a false value makes onCreate forward at once. mHandler is handed to the
 * pager's OnPageChangeListener and lights one of three dots according to msg.arg1.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.adapter.ViewPagerAdapter;
import com.dorratro.listener.OnPageChangeListener;
import com.dorratro.utils.UtilTools;

import java.util.ArrayList;

// 欢迎页面
public class WelcomeActivity extends Activity {
    private ViewPager viewPager;
    private ImageView guideOrder1;
    private ImageView guideOrder2;
    private ImageView guideOrder3;
    private TextView enterButton;
    private ViewPagerAdapter adapter;
    SharedPreferences settings; //获取偏好中保存的数据
    SharedPreferences.Editor editor; //获取可编辑的偏好对象
    /**
     * Created with the no-argument constructor while the activity is constructed, so it runs on
     * the main thread's looper. An arg1 of 0, 1 or 2 makes that dot red and the other two white;
     * any other value leaves the dots as they are.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 0:
                    guideOrder1.setImageResource(R.drawable.red_dot);
                    guideOrder2.setImageResource(R.drawable.white_dot);
                    guideOrder3.setImageResource(R.drawable.white_dot);
                    Log.v("Xiang", "1");
                    break;
                case 1:
                    guideOrder1.setImageResource(R.drawable.white_dot);
                    guideOrder2.setImageResource(R.drawable.red_dot);
                    guideOrder3.setImageResource(R.drawable.white_dot);
                    Log.v("Xiang", "2");
                    break;
                case 2:
                    guideOrder1.setImageResource(R.drawable.white_dot);
                    guideOrder2.setImageResource(R.drawable.white_dot);
                    guideOrder3.setImageResource(R.drawable.red_dot);
                    Log.v("Xiang", "3");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_activity);
        settings =getSharedPreferences("welcome",MODE_PRIVATE);
        // The editor has to exist before init, which writes the flag through it.
        editor=settings.edit();
        // read the flag before init() overwrites it
        boolean isFirstIn = settings.getBoolean("isfrist", true);
        // init runs on every launch, so the pager and its images are built even when the activity
        // forwards straight away.
        init();
        if(!isFirstIn){
            startActivity(new Intent(WelcomeActivity.this, LoadingActivity.class));
            WelcomeActivity.this.finish();
        }

    }
    private void init() {
        viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        guideOrder1 = (ImageView) findViewById(R.id.guide_order1);
        guideOrder2 = (ImageView) findViewById(R.id.guide_order2);
        guideOrder3 = (ImageView) findViewById(R.id.guide_order3);
        enterButton = (TextView) findViewById(R.id.guide_enter_button);
        adapter = new ViewPagerAdapter(getViews());
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new OnPageChangeListener(mHandler));
        // The flag is cleared as soon as the guide is shown, not when the enter button is tapped,
        // so leaving the guide by any route still counts as seen. commit writes synchronously.
        editor.putBoolean("isfrist", false);
        editor.commit();
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeActivity.this, LoadingActivity.class));
                WelcomeActivity.this.finish();
            }
        });
    }

    /**
     * Builds the three guide pages in display order; their order lines up with the three dots that
     * mHandler lights for arg1 values 0 to 2.
     */
    private ArrayList<View> getViews() {
        ArrayList<View> views = new ArrayList<>();
        ImageView img1 = new ImageView(this);
        ImageView img2 = new ImageView(this);
        ImageView img3 = new ImageView(this);
        img1.setImageBitmap(UtilTools.readBitMap(this, R.mipmap.yingdao_01));
        img2.setImageBitmap(UtilTools.readBitMap(this, R.mipmap.yingdao_02));
        img3.setImageBitmap(UtilTools.readBitMap(this, R.mipmap.yingdao_04));
        views.add(img1);
        views.add(img2);
        views.add(img3);
        return views;
    }
}
