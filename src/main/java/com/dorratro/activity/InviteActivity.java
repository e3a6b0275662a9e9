/*
 * Hosts two tabs whose fragments are created on first use, cached in fragments and put into
 * id_content by showFragment, which also highlights the chosen tab.
 */
package com.dorratro.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.fragment.InviteFragment1;
import com.dorratro.fragment.InviteFragment2;
import com.umeng.analytics.MobclickAgent;

/**
 * 邀请好友：我的邀请码、填写邀请码两个标签
 */
public class InviteActivity extends FragmentActivity implements View.OnClickListener {
    private TextView back;
    private TextView[] tabs;
    private Fragment[] fragments = new Fragment[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_activity);
        back = (TextView) findViewById(R.id.back);
        tabs = new TextView[]{(TextView) findViewById(R.id.tab1), (TextView) findViewById(R.id.tab2)};
        back.setOnClickListener(this);
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
        showFragment(0);
    }

    @Override
    public void onClick(View v) {
        // Back returns early; any other click is matched against tabs by identity.
        if (v.getId() == R.id.back) {
            finish();
            return;
        }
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
            // Index 0 gives InviteFragment1, and any other index gives InviteFragment2.
            fragments[i] = i == 0 ? new InviteFragment1() : new InviteFragment2();
        }
        // The cached instance is placed back into id_content on each switch.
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
