/*
 * Hosts four tabs, each backed by a fragment that is created on first selection and cached in
 * fragments. showFragment recolors the tab labels and swaps the chosen fragment into id_content.
 * The details button opens JFDatailActivity, and setjifen lets a hosted fragment write the points
 * total into the header.
 */
package com.dorratro.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.fragment.JFFragment1;
import com.dorratro.fragment.JFFragment2;
import com.dorratro.fragment.JFFragment3;
import com.dorratro.fragment.JFFragment4;
import com.umeng.analytics.MobclickAgent;

/**
 * 积分中心：积分换购、积分兑券、赚积分、如何使用四个标签；总积分由 JFFragment1 通过 setjifen 填上
 */
public class IntegralActivity extends FragmentActivity implements View.OnClickListener {
    private TextView back;
    private TextView jifen;
    private TextView mingxi;
    private TextView[] tabs;
    /**
     * Indexed like tabs; a null slot means that tab has not been opened yet.
     */
    private Fragment[] fragments = new Fragment[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.integral_activity);
        back = (TextView) findViewById(R.id.back);
        jifen = (TextView) findViewById(R.id.jifen);
        mingxi = (TextView) findViewById(R.id.mingxi);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab1), (TextView) findViewById(R.id.tab2),
                (TextView) findViewById(R.id.tab3), (TextView) findViewById(R.id.tab4)};
        back.setOnClickListener(this);
        mingxi.setOnClickListener(this);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showFragment(0);
    }

    /**
     * Public so that a hosted fragment can push the total into the header view.
     */
    public void setjifen(String total) {
        jifen.setText(total);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.mingxi:
                startActivity(new Intent(IntegralActivity.this, JFDatailActivity.class));
                break;
            default:
                // Tab clicks fall through to here; the clicked view is matched by identity against
                // tabs to find its index.
                for (int i = 0; i < tabs.length; i++) {
                    if (tabs[i] == v) {
                        showFragment(i);
                    }
                }
                break;
        }
    }

    private void showFragment(int i) {
        for (int j = 0; j < tabs.length; j++) {
            // The selected tab is drawn red and the others grey.
            tabs[j].setTextColor(Color.parseColor(j == i ? "#D61B22" : "#666666"));
        }
        // Reusing the cached instance means a tab keeps the same fragment object across switches.
        if (fragments[i] == null) {
            switch (i) {
                case 0:
                    fragments[i] = new JFFragment1();
                    break;
                case 1:
                    fragments[i] = new JFFragment2();
                    break;
                case 2:
                    fragments[i] = new JFFragment3();
                    break;
                case 3:
                    fragments[i] = new JFFragment4();
                    break;
            }
        }
        // replace takes whatever fragment is currently in id_content out and puts the chosen one
        // in.
        getSupportFragmentManager().beginTransaction().replace(R.id.id_content, fragments[i]).commit();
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
