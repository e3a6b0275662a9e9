/*
 * Shows flash-sale items from MRTHActivity.list1 in a swipeable cover flow whose item views are
 * built in code rather than inflated. onCreateView sets the shared static context and item width,
 * then gives the list to an adapter that binds each item's image, name, prices and remaining count
 * into a reused CustomViewGroup. Selecting an item updates the page counter and calls setTiem.
 * setTiem computes the time left until that item's end date and restarts a one-second Timer, whose
 * task posts messages to a Handler that redraws the hour, minute and second fields. Clicking an
 * item opens GoodsActivity with its goods id, and onDestroy cancels the running timer.
 */
package com.dorratro.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.MRTHActivity;
import com.dorratro.model.index.MRTH;
import com.dorratro.model.index.User;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MRTHFragent1 extends Fragment {
    private List<MRTH> mrthList;
    /**
     * Width in pixels of each cover-flow item and the side of its square image: the screen width
     * minus 250. It is static so CustomViewGroup can read it, so onCreateView must set it before
     * the adapter creates a view.
     */
    private static int width;
    private RequestQueue requestQueue;
    private Request<JSONObject> requestAllAddress;
    private User user;
    /**
     * Activity context stored statically in onCreateView; the adapter uses it to load images with
     * Picasso.
     */
    private static Context context;
    /**
     * Shows the selected position as "n/total".
     */
    private TextView page;
    private TextView time;
    /**
     * shi, fen and miao show the countdown's hours, minutes and seconds as two digits each.
     */
    private TextView shi;
    private TextView fen;
    private TextView miao;
    /**
     * Timer and task driving the current countdown; setTiem replaces both on each selection, and
     * onDestroy cancels the timer.
     */
    private Timer timer;
    private TimerTask timerTask;
    // 每一条商品的布局
    private static class CustomViewGroup extends LinearLayout {
        //商品名字
        private TextView textView;
        //价格
        private TextView price;
        /**
         * Fixed red label placed before the price.
         */
        private TextView price_text;
        //原价
        private TextView noprice;
        //剩余数量
        private TextView num;
        //抢购按钮
        private TextView num_text;
        //图片
        private ImageView imageView;
        /**
         * linearLayout holds the price row, and linearLayout2 holds the count-and-button row.
         */
        private LinearLayout linearLayout;
        private LinearLayout linearLayout2;

        /**
         * Builds the item from top to bottom: a square image width pixels wide, the name, a row
         * with sale label, price and original price, then a row with remaining count and buy
         * button. Texts set here are defaults that getCoverFlowItem overwrites on every bind.
         */
        private CustomViewGroup(Context context) {
            super(context);
            this.setOrientation(VERTICAL);
            textView=new TextView(context);
            price=new TextView(context);
            price_text=new TextView(context);
            noprice=new TextView(context);
            num=new TextView(context);
            num_text=new TextView(context);
            imageView=new ImageView(context);
            linearLayout=new LinearLayout(context);
            linearLayout2=new LinearLayout(context);
            // 图片布局
            LayoutParams ImagelayoutParams = new LayoutParams(width, width);
            ImagelayoutParams.topMargin = 0;
            ImagelayoutParams.bottomMargin = 0;
            ImagelayoutParams.leftMargin = 0;
            ImagelayoutParams.rightMargin = 0;
            ImagelayoutParams.gravity=Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(ImagelayoutParams);
            // CENTER_INSIDE shrinks a larger picture to fit inside the square, keeping its aspect
            // ratio, and centers it.
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setAdjustViewBounds(true);
            addView(imageView);
            // 商品名字布局
            LayoutParams NamelayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            NamelayoutParams.topMargin = dip2px(context, 15);
            NamelayoutParams.leftMargin = dip2px(context, 15);
            NamelayoutParams.rightMargin = dip2px(context, 15);
            textView.setLayoutParams(NamelayoutParams);
            textView.setTextColor(Color.parseColor("#4E4E4E"));
            // One line with a trailing ellipsis keeps long names from changing the item height.
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            addView(textView);
            //装价格布局
            LayoutParams linearLayoutlayoutParams= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            linearLayoutlayoutParams.topMargin = dip2px(context, 6);
            linearLayoutlayoutParams.leftMargin = dip2px(context, 15);
            linearLayoutlayoutParams.rightMargin = dip2px(context, 15);
            linearLayout.setLayoutParams(linearLayoutlayoutParams);
            linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            // linearLayout keeps LinearLayout's default horizontal orientation, so label, price
            // and original price sit side by side.
            addView(linearLayout);
            // 秒杀价
            LayoutParams pricetextlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            price_text.setLayoutParams(pricetextlayoutParams);
            price_text.setTextColor(Color.parseColor("#D61B22"));
            price_text.setText("秒杀价:￥");
            price_text.setTextSize(12);
            linearLayout.addView(price_text);
            // 价格
            LayoutParams pricelayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            price.setLayoutParams(pricelayoutParams);
            price.setTextColor(Color.parseColor("#D61B22"));
            price.setText("30.00");
            price.setTextSize(18);
            linearLayout.addView(price);
            // 原价布局
            LayoutParams nopricelayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            nopricelayoutParams.leftMargin = dip2px(context, 15);
            noprice.setLayoutParams(nopricelayoutParams);
            noprice.setTextColor(Color.parseColor("#C2C2C2"));
            noprice.setText("原价：￥40.00");
            noprice.setTextSize(12);
            linearLayout.addView(noprice);
            // 装立刻抢和数量的布局
            LayoutParams linearLayoutlayoutParams2= new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            linearLayoutlayoutParams2.topMargin = dip2px(context, 10);
            linearLayoutlayoutParams2.leftMargin = dip2px(context, 15);
            linearLayoutlayoutParams2.rightMargin = dip2px(context, 15);
            linearLayoutlayoutParams2.bottomMargin = dip2px(context, 10);
            linearLayout2.setLayoutParams(linearLayoutlayoutParams2);
            linearLayout2.setOrientation(HORIZONTAL);
            linearLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
            addView(linearLayout2);
            //剩余数量
            LayoutParams numlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dip2px(context, 40));
            numlayoutParams.gravity=Gravity.CENTER;
            // With weight 1 on both count and button, the row's spare width is split equally
            // between them.
            numlayoutParams.weight=1;
            num.setLayoutParams(numlayoutParams);
            num.setTextColor(Color.parseColor("#D61B22"));
            num.setText("仅限30件");
            num.setTextSize(16);
            num.setBackgroundResource(R.drawable.activity_mrth_bg);
            num.setGravity(Gravity.CENTER);
            linearLayout2.addView(num);
            //立刻抢
            LayoutParams num_textlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,dip2px(context, 40));
            num_textlayoutParams.gravity=Gravity.CENTER;
            num_textlayoutParams.weight=1;
            num_text.setLayoutParams(num_textlayoutParams);
            num_text.setTextColor(Color.parseColor("#ffffff"));
            num_text.setText("马上抢");
            num_text.setTextSize(16);
            num_text.setBackgroundResource(R.drawable.activity_mrth_bg2);
            num_text.setGravity(Gravity.CENTER);
            linearLayout2.addView(num_text);

        }

        private TextView getTextView() {
            return textView;
        }

        private ImageView getImageView() {
            return imageView;
        }

        private TextView getPrice() {
            return price;
        }
        public TextView getNoprice(){
            return noprice;
        }
        public TextView getNum(){
            return num;
        }

        public TextView getNum_text() {
            return num_text;
        }
    }
    // 填充商品数据
    private class ViewGroupExampleAdapter extends FancyCoverFlowAdapter {
        private List<MRTH> list;
        /**
         * Keeps a reference to the given list rather than a copy, so the count and the bound data
         * follow that list object.
         */
        public ViewGroupExampleAdapter(List<MRTH> list){
            this.list=list;
        }
        @Override
        public int getCount() {
            UtilTools.log("getCount                              "+list.size());
            return list.size();
        }
        @Override
        public Integer getItem(int i) {
            return 0;
        }
        @Override
        public long getItemId(int i) {
            // The position doubles as the item id.
            return i;
        }
        @Override
        public View getCoverFlowItem(int position, View reuseableView, ViewGroup viewGroup) {
            CustomViewGroup customViewGroup = null;
            if (reuseableView != null) {
                customViewGroup = (CustomViewGroup) reuseableView;
            } else {
                customViewGroup = new CustomViewGroup(viewGroup.getContext());
                customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(width,FancyCoverFlow.LayoutParams.MATCH_PARENT));
                customViewGroup.setBackgroundResource(R.drawable.wrth_bg);
            }
            // Picasso shows the default image while loading and again if the load fails.
            Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu).into(customViewGroup.getImageView());
            customViewGroup.getTextView().setText(list.get(position).getGoods_name());
            // 显示立刻抢的剩余数量
            customViewGroup.getNum().setText("仅剩"+list.get(position).getApp_promote_number()+"件");
            customViewGroup.getPrice().setText(list.get(position).getPromote_price());
            customViewGroup.getNoprice().setText("原价：￥"+list.get(position).getShop_price());
            // Draws the original price struck through.
            customViewGroup.getNoprice().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // The count is compared as text, so only the exact string "0" switches the item to the
            // sold-out gray look and label; any other count restores the in-stock look.
            if(list.get(position).getApp_promote_number().equals("0")){
                customViewGroup.getNum().setBackgroundResource(R.drawable.activity_mrth_gray_bg);
                customViewGroup.getNum_text().setBackgroundResource(R.drawable.activity_mrth_gray_bg2);
                customViewGroup.getNum_text().setText("被秒完啦！");
                customViewGroup.getNum().setTextColor(Color.parseColor("#888888"));
            }else{
                // Resetting background, text and color here means a recycled view that last showed
                // a sold-out item does not keep its gray look.
                customViewGroup.getNum().setBackgroundResource(R.drawable.activity_mrth_bg);
                customViewGroup.getNum_text().setBackgroundResource(R.drawable.activity_mrth_bg2);
                customViewGroup.getNum_text().setText("马上抢");
                customViewGroup.getNum().setTextColor(Color.parseColor("#D61B22"));
            }
            return customViewGroup;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context=getActivity();
        init();
        // The list from MRTHActivity replaces the empty list made by init, so the adapter, page
        // counter and click handler all read MRTHActivity.list1.
        mrthList=MRTHActivity.list1;
        View view=LayoutInflater.from(context).inflate(R.layout.fragment_mrth,null);
        // 倒计时
        time=(TextView)view.findViewById(R.id.time);
        shi=(TextView)view.findViewById(R.id.shi);
        fen=(TextView)view.findViewById(R.id.fen);
        miao=(TextView)view.findViewById(R.id.miao);
        time_lin=(LinearLayout)view.findViewById(R.id.time_lin);
        // With no items, the whole countdown row is hidden; the separate time view is hidden in
        // every case.
        if(mrthList.size()==0){
            time_lin.setVisibility(View.GONE);
        }
        time.setVisibility(View.GONE);

        page=(TextView)view.findViewById(R.id.page);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // On a 1080-pixel-wide screen, each item and its image are 830 pixels wide.
        width = metric.widthPixels-250;
        // 滑动控件
        FancyCoverFlow fancyCoverFlow=(FancyCoverFlow)view.findViewById(R.id.fancyCoverFlow);
        ViewGroupExampleAdapter adapter=new ViewGroupExampleAdapter(mrthList);
        fancyCoverFlow.setAdapter(adapter);
        // Selection is reported only once a fling settles, so the countdown restarts once per
        // fling rather than once for each item passing by.
        fancyCoverFlow.setCallbackDuringFling(false);
        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UtilTools.log("监听器               "+position);
                //更新倒计时和页码
                setTiem(position);
                // Position 0 of five items shows "1/5".
                page.setText((position+1)+"/"+mrthList.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // 点击事件
        fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context, GoodsActivity.class);
                Bundle bundle=new Bundle();
                // The item's goods id is passed under the key goodsId.
                bundle.putString("goodsId",mrthList.get(position).getGoods_id());
                UtilTools.log(mrthList.get(position).getGoods_id()+"           bundle");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            // Stops the timer thread, so no more ticks reach the handler after the fragment is
            // destroyed.
            timer.cancel();
        }
    }
    /**
     * Row holding the countdown; it is hidden when the list is empty.
     */
    private LinearLayout time_lin;
    /**
     * Computes the time left until the end date of the item at position and starts a countdown for
     * it. The current time is formatted and parsed back with the same pattern, which truncates it
     * to whole seconds. If the end date does not parse as yyyy-MM-dd HH:mm:ss, the ParseException
     * is printed and no new countdown starts, so any earlier one keeps running.
     */
    private void setTiem(int position) {
        SimpleDateFormat sDateFormat=new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
        sDateFormat.format(new java.util.Date());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dt = sdf.format(new Date()); // 当前时间
        UtilTools.log("获取当前时间              "+sdf.format(new Date()));
        try {
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
            Date d1 =df.parse(dt);
            Date d2 =df.parse(mrthList.get(position).getEnd_date());
            long diff = d2.getTime() - d1.getTime();//这样得到的差值是毫秒级别
            // days feeds only the log line.
            long days = diff / (1000 * 60 * 60 * 24);//天数
            // hours counts total hours with days included; minutes and seconds are the remainders
            // after it.
            long hours = diff / (1000 * 60 * 60);//小时
            long minutes = (diff - hours * (1000 * 60 * 60)) / (1000 * 60);//分钟
            long miaos=(diff - hours * (1000 * 60 * 60)-minutes*(1000* 60)) / (1000);//秒数
            UtilTools.log(days+"天"+hours+"小时"+minutes+"分"+miaos+"秒");
            // hours 已包含天数，不再单独加 days
            long remainingMillis=hours*60*60*1000+minutes*60*1000+miaos*1000;
            // A local handler created on the calling thread, which is the UI thread for selection
            // callbacks, so handleMessage can update the text views. Each selection gets its own
            // handler carrying that item's remaining time.
            class MyHandler extends Handler {
                private long time;
                long hours=0;
                long minutes=0;
                long miaos=0;
                public MyHandler(long time) {
                    this.time = time;
                }
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == 1) {
                        // Each tick takes one second off, stopping at zero, before display. The first
                        // digits appear one second after selection, already one second lower.
                        time = Math.max(time - 1000, 0);
                        // Splits the remaining time again, with hours holding whole hours
                        // including any days.
                        hours= time / 3600000;
                        minutes = (time- hours * 1000 * 60 * 60) / 60000;
                        miaos =(time- hours * 1000 * 60 * 60 - minutes * 1000 * 60) / 1000;
                        // With more than 23 hours left, the hour field shows an ellipsis while
                        // minutes and seconds still show; 25h 1m 1s displays as … 01 01.
                        if(hours>23){
                            shi.setText("…");
                        }else{
                            // Values below 10 get a leading zero, so 7 shows as 07.
                            if(hours<10){
                                shi.setText("0"+hours);
                            }else{
                                shi.setText(""+hours);
                            }
                        }
                        if(minutes<10){
                            fen.setText("0"+minutes);
                        }else{
                            fen.setText(""+minutes);
                        }
                        if(miaos<10){
                            miao.setText("0"+miaos);
                        }else{
                            miao.setText(""+miaos);
                        }
                    }
                }
            }
            final MyHandler myHandler = new MyHandler(remainingMillis);
            // A TimerTask that has been scheduled cannot be scheduled again, so a new one is built
            // each time. Any earlier task and its timer are cancelled first so it stops sending
            // ticks to the handler of the previously selected item.
            if (timerTask==null){
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer thread, so it only posts a message, and the handler
                        // updates the views on the UI thread.
                        Message message = new Message();
                        message.what = 1;
                        myHandler.sendMessage(message);
                    }
                };
            }else{
                // timer was created together with the previous task, so it is non-null whenever
                // timerTask is.
                timerTask.cancel();
                timer.cancel();
                timerTask = new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        myHandler.sendMessage(message);
                    }
                };
            }
            timer = new Timer();
            // The first tick comes after one second, then one comes every second.
            timer.schedule(timerTask,1000,1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * Creates the Volley queue and reads the saved user through context, so context must already
     * be set.
     */
    private void init(){
        requestQueue=Volley.newRequestQueue(context);
        user=SaveUser.readuser(context);
        mrthList=new ArrayList<>();
    }
    /**
     * Converts dp to pixels using the screen density, adding 0.5 before truncating to round: 15 dp
     * at density 1.5 gives 22.5 + 0.5 = 23 pixels.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 30 pixels at density 2.0 gives 15 + 0.5 = 15.5,
     * truncated to 15.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
