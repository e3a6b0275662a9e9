/*
 * Shows a horizontally scrolling cover flow of promotion items from a list the hosting activity
 * already holds, and lets the user ask for a reminder before a promotion starts. A nested view
 * group builds each card in code, and the adapter fills it per position. Selecting a card updates
 * the page counter and the start-time label, and stores that start time both as display text and
 * as a seconds timestamp. Tapping a card opens the goods screen. Tapping its reminder button opens
 * a shared popup where the time can be changed with a date-time picker and confirmed, which posts
 * the goods id, time and saved user credentials through Volley.
 */
package com.dorratro.fragment;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;
import at.technikum.mti.fancycoverflow.FancyCoverFlowAdapter;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.dorratro.activity.GoodsActivity;
import com.dorratro.activity.MRTHActivity;
import com.dorratro.model.index.MRTH;
import com.dorratro.model.index.User;
import com.dorratro.pickerView.OptionsPickerView;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;
import com.umeng.message.UmengRegistrar;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class MRTHFragent2 extends Fragment {
    /**
     * Static so the static helpers and the adapter's image loading can reach the current activity;
     * it is reassigned on every onCreateView.
     */
    private static Context context;
    private FragmentActivity fragmentActivity;
    /**
     * Screen width minus 250 pixels, used as both the card width and the square image size; static
     * because the static nested card class reads it.
     */
    private static int width;
    /**
     * After onCreateView this is the same list object the adapter holds, so positions from the
     * cover-flow listeners index the same items the cards show.
     */
    private List<MRTH> mrthList;
    private TextView page;
    private OptionsPickerView pvOptions;
    private TextView time;
    private LinearLayout time_lin;
    /**
     * Start time as a string of whole seconds since the epoch, produced by dataOne; it is
     * overwritten both by selecting a card and by confirming the picker, and is what gets sent.
     */
    private String timeString;
    private User user;
    private PopupWindow popuWindow;
    // item the reused popup currently refers to
    private int popuPosition;
    /**
     * Display form of the selected item's start time, copied into the popup's time label each time
     * the popup opens.
     */
    private String settime;
    /**
     * Holds the most recent reminder request; each call to httpRemind replaces it.
     */
    private Request<JSONObject> settimehttp;
    private RequestQueue requestQueue;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must be assigned before init runs, because init builds the request queue and reads the
        // saved user from this context.
        context = getActivity();
        fragmentActivity = (FragmentActivity) getActivity();
        UtilTools.log("推送  token                                  "+ UmengRegistrar.getRegistrationId(context));

        init();
        // Replaces the empty list created in init with the activity's shared list, so the adapter
        // below sees whatever that list holds at this point.
        mrthList = MRTHActivity.list2;

        View view = LayoutInflater.from(context).inflate(R.layout.fragment_mrth, null);
        page = (TextView)view.findViewById(R.id.page);
        time = (TextView)view.findViewById(R.id.time);
        time_lin = (LinearLayout)view.findViewById(R.id.time_lin);
        time_lin.setVisibility(View.GONE);
        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        // Example: a 1080-pixel-wide display gives 830, so each card is 830 pixels wide and its
        // image 830 by 830.
        width = metric.widthPixels-250;

        final FancyCoverFlow fancyCoverFlow = (FancyCoverFlow) view.findViewById(R.id.fancyCoverFlow);
        fancyCoverFlow.setAdapter(new ViewGroupExampleAdapter(mrthList));
        // With this off, the selection callback fires once the fling settles rather than for each
        // item passed, so the date parsing below runs once per stop.
        fancyCoverFlow.setCallbackDuringFling(false);
        fancyCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                UtilTools.log("监听器               "+position);
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat df2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                try {
                    // Start dates are expected as "yyyy-MM-dd HH:mm:ss"; if parsing fails, the
                    // exception is swallowed and the label, settime and timeString keep the
                    // previous item's values.
                    Date d1 = df.parse(mrthList.get(position).getStart_date());
                    UtilTools.log(d1 + "");
                    SimpleDateFormat sDateFormat = new SimpleDateFormat("MM月dd日 HH:mm"); 
                    String date = sDateFormat.format(d1);      
                    time.setText(date+" 开始");
                    settime = date;
                    // Formats the date into the dash-separated pattern that dataOne parses,
                    // turning it into a seconds timestamp.
                    timeString = dataOne(df2.format(d1));
                } catch (Exception e) {
                }
                // Shows a one-based counter, for example position 2 of 10 items gives "3/10"; it
                // runs even when the date could not be parsed.
                page.setText((position+1)+"/"+mrthList.size());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        fancyCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsActivity.class);
                Bundle bundle = new Bundle();
                // The goods screen receives the tapped item's id under the key "goodsId".
                bundle.putString("goodsId", mrthList.get(position).getGoods_id());
                UtilTools.log(mrthList.get(position).getGoods_id() + "           bundle");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        return view;
    }

    /**
     * The popup is built once and reused. popuPosition and the shown time are refreshed on each
     * call, so the popup and its "yes" listener always refer to the item whose button was tapped last.
     */
    private void initPopuWindow(View v, final int position) {
        // Stored in a field rather than read from the parameter because the "yes" listener below
        // is created only once and must see the latest position.
        popuPosition = position;
        if (popuWindow == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.activity_mrth_pop, null);
            // Size is given in dp and converted with dip2px, for example 240 dp at density 2.0
            // gives 480 pixels.
            popuWindow = new PopupWindow(contentView, dip2px(context, 240), dip2px(context, 260));
            final TextView textView = (TextView)contentView.findViewById(R.id.time);
            popuWindow.setAnimationStyle(R.style.acitivity_mrth_pop);
            // Kept as a local so the picker callback below can update this same label, which is
            // also the one looked up again after the null check.
            textView.setText(settime);

            contentView.findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popuWindow.dismiss();
                }
            });
            contentView.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popuWindow.dismiss();
                    UtilTools.log("timeString              "+timeString);
                    // Sends timeString as it stands at this moment: the selected card's start
                    // time, or the picker's value if the picker was confirmed after that.
                    httpRemind(mrthList.get(popuPosition).getGoods_id(), timeString);
                }
            });
            contentView.findViewById(R.id.time).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SlideDateTimeListener listener = new SlideDateTimeListener() {
                        private SimpleDateFormat mFormatter = new SimpleDateFormat("MM月dd日 HH:mm");
                        private DateFormat mFormatter2 = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

                        @Override
                        public void onDateTimeSet(Date date) {
                            // 当点击DONE时触发
                            textView.setText(mFormatter.format(date));
                            // A picker choice overrides the selection-derived timestamp until the
                            // next card selection overwrites it again.
                            timeString =dataOne(mFormatter2.format(date));
                        }

                        @Override
                        public void onDateTimeCancel(){
                        }
                    };
                    new SlideDateTimePicker.Builder(fragmentActivity.getSupportFragmentManager())
                            .setListener(listener)
                            .setInitialDate(new Date())
                            .build()
                            .show();
                }

            });
        }
        ((TextView) popuWindow.getContentView().findViewById(R.id.time)).setText(settime);

        // 设置背景图片， 过渡效果变化    
        ColorDrawable cd = new ColorDrawable(0000);
        popuWindow.setBackgroundDrawable(cd);
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // Dims the whole activity window while the popup is up; the dismiss listener restores full
        // opacity, so every path that closes the popup must go through dismiss.
        lp.alpha = 0.4f;
        getActivity().getWindow().setAttributes(lp);
        popuWindow.setOutsideTouchable(true);
        // With a background drawable set, outside-touchable plus focusable lets the popup receive
        // the back key and close on a touch outside it.
        popuWindow.setFocusable(true);
        // The parent view only supplies a window token; the popup is centered in the window
        // regardless of where the button sits.
        popuWindow.showAtLocation((View) v.getParent(), Gravity.CENTER, 0, 0);
        popuWindow.update();
        // Registered on every show, replacing the previous listener, so restoring the alpha reads
        // this fragment's current activity.
        popuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // 在dismiss中恢复透明度    
            public void onDismiss() {
                WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                lp.alpha = 1f;
                getActivity().getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * Parses a "yyyy-MM-dd-HH-mm-ss" string in the default time zone and returns the epoch time in
     * whole seconds as text, or null when parsing fails.
     */
    public String dataOne(String time) {
        SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.CHINA);
        Date date;
        String times = null;
        try {
            date = sdr.parse(time);
            long l = date.getTime();
            String stf = String.valueOf(l);
            // Cutting the millisecond value to its first 10 digits drops the last three, for
            // example 1500000000123 becomes "1500000000"; this assumes a 13-digit millisecond
            // value.
            times = stf.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return times;
    }

    private void init() {
        requestQueue = Volley.newRequestQueue(context);
        // Loads the saved user whose token, timestamp and id httpRemind sends, so a reminder can
        // only be posted when a user has been saved.
        user = SaveUser.readuser(context);
        mrthList = new ArrayList<MRTH>();
    }


    /**
     * Builds one card in code: a square image, a single-line name ending in an ellipsis, a row
     * with sale price and original price, and a row of two equal-weight buttons. The placeholder
     * texts set here are replaced by the adapter for each position. Being static, it can only read
     * the fragment's static fields, such as width.
     */
    private static class CustomViewGroup extends LinearLayout {
        private TextView textView;
        private TextView price;
        private TextView price_text;
        private TextView noprice;
        private TextView num;
        private TextView num_text;
        private ImageView imageView;
        private LinearLayout linearLayout;
        private LinearLayout linearLayout2;

        private CustomViewGroup(Context context) {
            super(context);
            this.setOrientation(LinearLayout.VERTICAL);

            textView = new TextView(context);
            price = new TextView(context);
            price_text = new TextView(context);
            noprice = new TextView(context);
            num = new TextView(context);
            num_text = new TextView(context);
            imageView = new ImageView(context);
            linearLayout = new LinearLayout(context);
            linearLayout2 = new LinearLayout(context);
            // Uses the static width for both sides, so the image fills the card's width as a
            // square.
            LayoutParams ImagelayoutParams = new LayoutParams(width, width);
            ImagelayoutParams.topMargin = 0;
            ImagelayoutParams.bottomMargin = 0;
            ImagelayoutParams.leftMargin = 0;
            ImagelayoutParams.rightMargin = 0;
            ImagelayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            imageView.setLayoutParams(ImagelayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            imageView.setAdjustViewBounds(true);
            addView(imageView);

            LayoutParams NamelayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            NamelayoutParams.topMargin = dip2px(context, 15f);
            NamelayoutParams.leftMargin = dip2px(context, 15f);
            NamelayoutParams.rightMargin = dip2px(context, 15f);
            textView.setLayoutParams(NamelayoutParams);
            textView.setTextColor(Color.parseColor("#4E4E4E"));
            textView.setSingleLine(true);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            addView(textView);

            LayoutParams linearLayoutlayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            linearLayoutlayoutParams.topMargin = dip2px(context, 6f);
            linearLayoutlayoutParams.leftMargin = dip2px(context, 15f);
            linearLayoutlayoutParams.rightMargin = dip2px(context, 15f);
            linearLayout.setLayoutParams(linearLayoutlayoutParams);
            linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
            addView(linearLayout);

            LayoutParams pricetextlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            price_text.setLayoutParams(pricetextlayoutParams);
            price_text.setTextColor(Color.parseColor("#D61B22"));
            price_text.setText("秒杀价:￥");
            price_text.setTextSize(12);
            linearLayout.addView(price_text);

            LayoutParams pricelayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            price.setLayoutParams(pricelayoutParams);
            price.setTextColor(Color.parseColor("#D61B22"));
            price.setText("30.00");
            price.setTextSize(18);
            linearLayout.addView(price);

            LayoutParams nopricelayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            nopricelayoutParams.leftMargin = dip2px(context, 15f);
            noprice.setLayoutParams(nopricelayoutParams);
            noprice.setTextColor(Color.parseColor("#C2C2C2"));
            noprice.setText("原价：￥40.00");
            noprice.setTextSize(12);
            linearLayout.addView(noprice);

            LayoutParams linearLayoutlayoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            linearLayoutlayoutParams2.topMargin = dip2px(context, 10f);
            linearLayoutlayoutParams2.leftMargin = dip2px(context, 15f);
            linearLayoutlayoutParams2.rightMargin = dip2px(context, 15f);
            linearLayoutlayoutParams2.bottomMargin = dip2px(context, 10f);
            linearLayout2.setLayoutParams(linearLayoutlayoutParams2);
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout2.setBackgroundColor(Color.parseColor("#ffffff"));
            addView(linearLayout2);

            LayoutParams numlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dip2px(context, 40f));
            numlayoutParams.gravity = Gravity.CENTER;
            // Both buttons in this row have weight 1, so they split the spare width of the row
            // equally.
            numlayoutParams.weight = 1;
            num.setLayoutParams(numlayoutParams);
            num.setTextColor(Color.parseColor("#F0CD4F"));
            num.setText("仅限30件");
            num.setTextSize(16);
            num.setBackgroundResource(R.drawable.activity_mrth_yallow_bg);
            num.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            linearLayout2.addView(num);

            LayoutParams num_textlayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, dip2px(context, 40f));
            num_textlayoutParams.gravity = Gravity.CENTER;
            num_textlayoutParams.weight = 1;
            num_text.setLayoutParams(num_textlayoutParams);
            num_text.setTextColor(Color.parseColor("#ffffff"));
            num_text.setText("设置通知时间");
            num_text.setTextSize(16);
            num_text.setBackgroundResource(R.drawable.activity_mrth_yellow_bg2);
            num_text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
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

        public TextView getNoprice() {
            return noprice;
        }

        public TextView getNum() {
            return num;
        }

        public TextView getNum_text() {
            return num_text;
        }

    }

    /**
     * Converts dp to pixels by multiplying by screen density and adding 0.5 before truncating,
     * which rounds positive values to the nearest pixel, for example 15 dp at density 3.0 gives
     * 45.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding, for example 45 pixels at density 3.0 gives 15.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    private class ViewGroupExampleAdapter extends FancyCoverFlowAdapter {
        private List<MRTH> list;

        public ViewGroupExampleAdapter(List<MRTH> list){
            this.list = list;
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
            // Ids are simply positions, which is all the click listener's id parameter carries.
            return i;
        }

        @Override
        public View getCoverFlowItem(final int position, View reuseableView, ViewGroup viewGroup) {
            CustomViewGroup customViewGroup;

            // Recycled views are cast straight to CustomViewGroup, which holds because this
            // adapter only ever creates that type.
            if (reuseableView != null) {
                customViewGroup = (CustomViewGroup) reuseableView;
            } else {
                customViewGroup = new CustomViewGroup(viewGroup.getContext());
                // Width and background are set only when a card is first created; a recycled card
                // keeps them.
                customViewGroup.setLayoutParams(new FancyCoverFlow.LayoutParams(MRTHFragent2.width, FancyCoverFlow.LayoutParams.MATCH_PARENT));
                customViewGroup.setBackgroundResource(R.drawable.wrth_bg);
            }

            // Loading into a recycled image view replaces any earlier request for it; the same
            // default image is shown while loading and on failure.
            Picasso.with(context).load(list.get(position).getOriginal_img()).placeholder(R.mipmap.morentu).error(R.mipmap.morentu).into(customViewGroup.getImageView());

            customViewGroup.getTextView().setText(list.get(position).getGoods_name());
            customViewGroup.getNum().setText("限量" + list.get(position).getApp_promote_number() + "件");
            customViewGroup.getPrice().setText(list.get(position).getPromote_price());
            customViewGroup.getNoprice().setText("原价：￥" + list.get(position).getShop_price());
            // Draws a line through the original price so it reads as the crossed-out price next to
            // the sale price.
            customViewGroup.getNoprice().getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            // The listener is replaced on every bind so a recycled card's button opens the popup
            // for its current position.
            customViewGroup.getNum_text().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        initPopuWindow(v,position);
                }
            });

            return customViewGroup;
        }
    }

    private void httpRemind(final String goods_id, String time) {
        String url = "https://api.shop.example/user/push/promote";
        // Sent as form fields: the goods id, the fixed source "Android", the saved user's token,
        // timestamp and id, the seconds timestamp, and the device's push registration id.
        Map<String, String> map = new HashMap<String, String>();
        map.put("goods_id", goods_id);
        map.put("from", "Android");
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("user_id", user.getUser_id());
        map.put("time", time);
        map.put("device_token", UmengRegistrar.getRegistrationId(context));
        settimehttp = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A successful response is only logged; nothing in the screen changes.
                UtilTools.log("mrthfragment2"+response.toString());
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.log("SpecialActivity 搜索" + error.getMessage());
                // Any network or server error logs the message and shows a short notice to the
                // user.
                UtilTools.toast(context, "网络状态不好");
            }
        }, map);
        // Volley sends the request on its own threads and delivers both callbacks on the main
        // thread.
        requestQueue.add(settimehttp);
    }
}
