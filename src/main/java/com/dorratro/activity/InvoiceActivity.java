/*
 * Lets the user pick between two toggle views, enter text in fapiao_head and choose one of eight
 * categories in a grid, then returns those choices. The toggles restyle each other as a pair and
 * hide or show lin. The grid draws the categories from fapiaos, and fapiao_colers marks the
 * selected one with "1". Confirming stores the fapiao_head text and the chosen category in the
 * application object, puts them into the result intent, and finishes.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.dorratro.application.Myapplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 发票
 */
public class InvoiceActivity extends Activity implements View.OnClickListener {
    private ImageView back;
    private GridView gridview;
    private LinearLayout lin;
    private TextView fapiao_need,fapiao_need_no, queding;
    private EditText fapiao_head;
    /**
     * fapiaos and fapiao_colers are parallel arrays: index i of fapiao_colers is "1" when category
     * i of fapiaos is selected and "0" otherwise. getCount uses fapiaos.length while getView
     * indexes both arrays, so the two must keep the same length.
     */
    private String[] fapiaos;
    private String[] fapiao_colers;
    private Myapplication myapplication;
    /**
     * Chosen category text. It starts as "0" until a grid cell is tapped, so confirming without a
     * pick stores and returns "0".
     */
    private String fapiao="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invoice_activity);
        fapiaos = new String[]{"办公用品", "家居用品", "日用品", "玩具", "饰品","包箱","电子产品","体育用品"};
        fapiao_colers = new String[]{"0","0","0","0","0","0","0","0"};
        // Values set on the application object at confirm outlive this activity and can be read by
        // any screen that reads them there.
        myapplication = (Myapplication) getApplicationContext();
        init();
    }

    private void init() {
        fapiao_need = (TextView) findViewById(R.id.fapiao_need);
        fapiao_need_no = (TextView) findViewById(R.id.fapiao_need_no);
        queding = (TextView) findViewById(R.id.queding);
        fapiao_head=(EditText)findViewById(R.id.fapiao_head);
        back=(ImageView)findViewById(R.id.back);
        gridview = (GridView) findViewById(R.id.gridview);
        lin = (LinearLayout) findViewById(R.id.lin);
        fapiao_need.setOnClickListener(this);
        fapiao_need_no.setOnClickListener(this);
        queding.setOnClickListener(this);
        back.setOnClickListener(this);
        // Cells are drawn straight from the two arrays by position.
        gridview.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return fapiaos.length;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A fresh view is inflated on every call and convertView is not reused, so each
                // cell gets its own listener bound to its own position.
                View view = LayoutInflater.from(InvoiceActivity.this).inflate(R.layout.invoice_gridview_item, null);
                TextView text = (TextView) view.findViewById(R.id.text);
                text.setText(fapiaos[position]);
                /**
                 * 发票内容选中状态
                 */
                if (fapiao_colers[position].equals("1")) {
                    text.setBackgroundResource(R.drawable.pay_bg);
                    text.setTextColor(getResources().getColor(R.color.red));
                } else {
                    text.setBackgroundResource(R.drawable.corners_bg);
                    text.setTextColor(getResources().getColor(R.color.grey3));
                }
                /**
                 * 发票内容点击事件
                 */
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replacing the whole array clears any earlier pick, so at most one entry
                        // is ever "1". For example, tapping index 2 and then index 5 leaves only
                        // index 5 marked and fapiao set to "包箱". notifyDataSetChanged then redraws
                        // every cell from the new array.
                        fapiao_colers = new String[]{"0", "0", "0", "0", "0","0","0","0"};
                        fapiao_colers[position] = "1";
                           fapiao=fapiaos[position];
                        notifyDataSetChanged();
                    }
                });
                return view;
            }
        });
    }
  @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fapiao_need:
                // Marks fapiao_need with the selected style and fapiao_need_no with the plain one,
                // then hides lin; the next case does the mirror image and shows lin.
                fapiao_need.setBackgroundResource(R.drawable.pay_bg);
                fapiao_need.setTextColor(getResources().getColor(R.color.red));
                fapiao_need_no.setBackgroundResource(R.drawable.corners_bg);
                fapiao_need_no.setTextColor(getResources().getColor(R.color.grey3));
                lin.setVisibility(View.GONE);
                break;
            case R.id.fapiao_need_no:
                fapiao_need_no.setBackgroundResource(R.drawable.pay_bg);
                fapiao_need_no.setTextColor(getResources().getColor(R.color.red));
                fapiao_need.setBackgroundResource(R.drawable.corners_bg);
                fapiao_need.setTextColor(getResources().getColor(R.color.grey3));
                lin.setVisibility(View.VISIBLE);
                break;
            // Confirm writes the values in two places: into the application object, and into the
            // result intent under the keys fapiao_head and fapiao for a caller that started this
            // screen for a result.
            case R.id.queding:
                myapplication.setFapiao_head(fapiao_head.getText().toString());
                myapplication.setFapiao_context(fapiao);
                Intent intent=new Intent();
                intent.putExtra("fapiao_head",fapiao_head.getText().toString());
                intent.putExtra("fapiao",fapiao);
                setResult(RESULT_OK,intent);
                finish();
            break;
            case R.id.back:
                // Back finishes without setResult, so a caller gets the default canceled result
                // and the application object keeps its earlier values.
                finish();
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
