/*
 * On process start, creates the shipping list, initialises the crash-report, customer-chat and
 * social-sharing SDKs, and installs a CustomExceptionHandler for uncaught exceptions. Its fields
 * act as process-wide shared state: screens store and read invoice choices, the chosen address,
 * the order id and lists, and the three region levels through the getters and setters.
 * regionOptions turns those region lists, joined by the list2_rows and list3_rows index tables,
 * into the nested lists a three-level picker needs.
 */
package com.dorratro.application;

import android.app.Application;

import com.mechat.mechatlibrary.MCClient;
import com.mechat.mechatlibrary.callback.OnInitCallback;
import com.dorratro.model.index.Address;
import com.dorratro.model.index.ProvinceBean;
import com.dorratro.model.index.Shopping;
import com.dorratro.utils.CustomExceptionHandler;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.socialize.PlatformConfig;

import java.util.ArrayList;
import java.util.List;

public class Myapplication extends Application {
    /**
     * String flags that start as "0" or "1" and change only through their setters; nothing in this
     * class reads them itself.
     */
    private String fapiao_head = "0", fapiao_context = "0", pay = "1", fanhui = "1";
    private String Network;
    private Address address;
    private List<String> list1_id;
    private List<String> list2_id;
    private List<String> list3_id;
    private List<String> list1;
    private List<String> list2;
    private List<String> list3;
    private List<List<Integer>> list2_rows = new ArrayList<List<Integer>>();// 第i个省的市在 list2 里的下标
    private List<List<Integer>> list3_rows = new ArrayList<List<Integer>>();// list2 第i个市的区在 list3 里的下标
    private List<Shopping> shippinglist;
    private String orderId;
    private List<Shopping> orderLists;
    private String orderhuo;

    @Override
    public void onCreate() {
        super.onCreate();
        // Only this list and the region rows are created at start. Every other list, the address and
        // the order fields stay null until a setter runs, so callers must handle null.
        shippinglist = new ArrayList<Shopping>();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        MCClient.init(this, "YOUR_MECHAT_APP_KEY", new OnInitCallback() {
            @Override
            public void onSuccess(String s) {

            }

            @Override
            public void onFailed(String s) {

            }
        });
        //微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        //新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        // QQ和Qzone appid appkey
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Becomes the default uncaught-exception handler for all threads of the process, replacing
        // any default set earlier, including one set by the SDK calls above.
        Thread.setDefaultUncaughtExceptionHandler(new CustomExceptionHandler(this));
    }

    public String getOrderhuo() {
        return orderhuo;
    }

    public void setOrderhuo(String orderhuo) {
        this.orderhuo = orderhuo;
    }

    public String getFanhui() {
        return fanhui;
    }

    public void setFanhui(String fanhui) {
        this.fanhui = fanhui;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPay() {
        return pay;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public List<Shopping> getOrderLists() {
        return orderLists;
    }

    public void setOrderLists(List<Shopping> orderLists) {
        this.orderLists = orderLists;
    }

    public String getFapiao_context() {
        return fapiao_context;
    }

    public void setFapiao_context(String fapiao_context) {
        this.fapiao_context = fapiao_context;
    }

    public String getFapiao_head() {
        return fapiao_head;
    }

    public void setFapiao_head(String fapiao_head) {
        this.fapiao_head = fapiao_head;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public List<String> getList1_id() {
        return list1_id;
    }

    public void setList1_id(List<String> list1_id) {
        this.list1_id = list1_id;
    }

    public List<String> getList2_id() {
        return list2_id;
    }

    public void setList2_id(List<String> list2_id) {
        this.list2_id = list2_id;
    }

    public List<String> getList3_id() {
        return list3_id;
    }

    public void setList3_id(List<String> list3_id) {
        this.list3_id = list3_id;
    }

    public List<String> getList1() {
        return list1;
    }

    public void setList1(List<String> list1) {
        this.list1 = list1;
    }

    public List<String> getList2() {
        return list2;
    }

    public void setList2(List<String> list2) {
        this.list2 = list2;
    }

    public List<String> getList3() {
        return list3;
    }

    public void setList3(List<String> list3) {
        this.list3 = list3;
    }

    /**
     * These index tables have no setters: callers fill the live lists returned by the getters, and
     * the tables last for the whole process.
     */
    public List<List<Integer>> getList2_rows() {
        return list2_rows;
    }

    public List<List<Integer>> getList3_rows() {
        return list3_rows;
    }

    /**
     * 地址选择器的三级滚轮：每个省列它自己的市、每个市列它自己的区（按 list2_rows / list3_rows）
     */
    public void regionOptions(ArrayList<ProvinceBean> provinces, ArrayList<ArrayList<String>> cities,
                              ArrayList<ArrayList<ArrayList<String>>> districts) {
        // The province count comes from list2_rows, not list1, so list1 must hold at least that
        // many names. list2, list3 and list3_rows must cover every index the rows point to, or get
        // throws IndexOutOfBoundsException.
        for (int p = 0; p < list2_rows.size(); p++) {
            provinces.add(new ProvinceBean(list1.get(p)));
            ArrayList<String> names2 = new ArrayList<String>();
            ArrayList<ArrayList<String>> names3 = new ArrayList<ArrayList<String>>();
            // Example: list2_rows [[0, 1], [2]] and list3_rows [[0], [1, 2], [3]] give cities
            // [[c0, c1], [c2]] and districts [[[d0], [d1, d2]], [[d3]]], where cN is list2.get(N)
            // and dN is list3.get(N).
            for (int city : list2_rows.get(p)) {
                names2.add(list2.get(city));
                ArrayList<String> names = new ArrayList<String>();
                for (int district : list3_rows.get(city)) {
                    names.add(list3.get(district));
                }
                names3.add(names);
            }
            // Results are appended to the caller's lists, which are not cleared first, so calling
            // twice with the same lists repeats every province.
            cities.add(names2);
            districts.add(names3);
        }
    }

    public String getNetwork() {
        return Network;
    }

    public void setNetwork(String network) {
        Network = network;
    }

    public List<Shopping> getShippinglist() {
        return shippinglist;
    }

    /**
     * Replaces the list created in onCreate; passing null here makes getShippinglist return null.
     */
    public void setShippinglist(List<Shopping> shippinglist) {
        this.shippinglist = shippinglist;
    }
}
