/*
 * Five order tabs share showFragment, which highlights the chosen tab, creates its fragment on
 * first use and puts it into id_content. The starting tab comes from the MeFragment string extra,
 * parsed as an index that defaults to 0. Tabs 0 and 2 both use PayFragment with a different status
 * argument, while the other tabs use their own fragment classes.
 */
package com.dorratro.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.fragment.PayFragment;
import com.dorratro.fragment.ReturnFragment;
import com.dorratro.fragment.TakeFragment;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的订单：额外参数 "MeFragment" 选标签，"0" 全部、"1" 待付款、"2" 待发货、"3" 待收货、"4" 退货；
 * 没有参数（购物车结算后打开）时显示全部
 */
public class OrderActivity extends FragmentActivity implements View.OnClickListener {
    private TextView back;
    private TextView[] tabs;
    /**
     * One slot per tab, in the same order as tabs; null until that tab is first shown.
     */
    private Fragment[] fragments = new Fragment[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity);
        back = (TextView) findViewById(R.id.back);
        tabs = new TextView[]{(TextView) findViewById(R.id.quanbu), (TextView) findViewById(R.id.wait_pay_text),
                (TextView) findViewById(R.id.wait_deliver_text), (TextView) findViewById(R.id.wait_take_text),
                (TextView) findViewById(R.id.return_take_text)};
        back.setOnClickListener(this);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        int i = 0;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("MeFragment") != null) {
            // The extra has to be a number from 0 to 4; parseInt throws on anything that is not a
            // number.
            i = Integer.parseInt(bundle.getString("MeFragment"));
        }
        showFragment(i);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
        // The clicked view is matched by identity to find its tab index.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showFragment(i);
            }
        }
    }

    private void showFragment(int i) {
        for (int j = 0; j < tabs.length; j++) {
            tabs[j].setTextColor(Color.parseColor(j == i ? "#D61B22" : "#666666"));
        }
        if (fragments[i] == null) {
            switch (i) {
                case 0:
                    // Tab 0 and tab 2 are separate PayFragment instances that differ only in their
                    // status argument.
                    fragments[i] = payFragment("1");
                    break;
                case 1:
                    // The pending-payment tab uses PayFragment with no arguments.
                    fragments[i] = new PayFragment();
                    break;
                case 2:
                    fragments[i] = payFragment("3");
                    break;
                case 3:
                    fragments[i] = new TakeFragment();
                    break;
                case 4:
                    fragments[i] = new ReturnFragment();
                    break;
            }
        }
        // The cached fragment is put back into id_content each time its tab is chosen.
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

    /** PayFragment's order list for another state (1 all, 3 unshipped). */
    private static PayFragment payFragment(String status) {
        // Each call builds a new instance, so the fragments cache is what keeps one per tab.
        PayFragment fragment = new PayFragment();
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }
}
