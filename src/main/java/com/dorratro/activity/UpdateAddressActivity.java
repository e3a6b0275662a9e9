/*
 * Fills an edit form from the Address held on the application object and sends the edited record
 * back to the server. init copies the address into the views and records the default flag, then
 * setOptions builds a three-level province, city and district picker from region lists that the
 * application object supplies. Confirming the picker stores the chosen region ids and sets
 * ischoose to "1". Tapping save checks the phone length and then calls makeHttpUpdateAddress2,
 * which sends the picked ids, or makeHttpUpdateAddress1, which resends the ids already on the
 * stored address. Both requests carry the user's credentials, which onCreate reads from SaveUser.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.Address;
import com.dorratro.model.index.ProvinceBean;
import com.dorratro.model.index.User;
import com.dorratro.pickerView.OptionsPickerView;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Edits the address stored on the application object. Saving posts every field to update_address;
 * the screen closes once the server accepts it.
 */
public class UpdateAddressActivity extends Activity implements View.OnClickListener {
    private ImageView back;
    private TextView name, phone, privince, address, baochun;
    /**
     * The record being edited, taken from the application object in onCreate; both save paths send
     * its address_id, but its region ids are sent only when the picker was never confirmed.
     */
    private Address myaddress;
    private RequestQueue requestQueue;
    private User user;
    private Myapplication myapplication;
    private OptionsPickerView pvOptions;
    /**
     * Parallel picker data for the three levels, filled in place by regionOptions in setOptions
     * and then handed to the picker; nothing here reads them again.
     */
    private ArrayList<ProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<>();
    /**
     * Region ids from the last picker confirmation; they stay null until the picker is confirmed,
     * which is why save sends them only once ischoose is "1".
     */
    private String address_province_id, address_city_id, address_district_id;
    /**
     * Becomes "1" on the first picker confirmation and never goes back to "0" while this screen
     * lives.
     */
    private String ischoose = "0";
    /**
     * Sent as is_default; kept as the string "1" or "0" in step with the checkbox.
     */
    private String check;
    private CheckBox checkBox;
    private Request<JSONObject> requestUpdateAddress;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_address_actvity);
        user = SaveUser.readuser(this);
        requestQueue = Volley.newRequestQueue(this);
        myapplication = (Myapplication) getApplicationContext();
        // Must be read before init, since init fills every view and the default flag from it.
        myaddress = myapplication.getAddress();
        UtilTools.log(myaddress.getProvince_id());
        UtilTools.log(myaddress.getCity_id());
        UtilTools.log(myaddress.getDistrict_id());
        UtilTools.log(myaddress.getAddress_id());
        init();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);
        name = (TextView) findViewById(R.id.name);
        phone = (TextView) findViewById(R.id.phone);
        privince = (TextView) findViewById(R.id.privince);
        address = (TextView) findViewById(R.id.address);
        baochun = (TextView) findViewById(R.id.baochun);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        name.setText(myaddress.getConsignee());
        phone.setText(myaddress.getMobile());
        privince.setText(myaddress.getProvince() + myaddress.getCity() + myaddress.getDistrict());
        address.setText(myaddress.getAddress());
        // Only the exact string "1" counts as default; any other value starts the box unchecked.
        if (myaddress.getIs_default().equals("1")) {
            checkBox.setChecked(true);
            check = "1";
        } else {
            checkBox.setChecked(false);
            check = "0";
        }

        back.setOnClickListener(this);
        privince.setOnClickListener(this);
        baochun.setOnClickListener(this);
        // The listener is attached after the initial setChecked, so that call does not reach it;
        // that is why check is set by hand above.
        checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    check = "1";
                } else {
                    check = "0";
                }
            }
        });
        // Runs last because it needs myapplication, which onCreate sets before calling init.
        setOptions();
    }

    @SuppressWarnings("unchecked")
    private void setOptions() {
        // 选项选择器
        pvOptions = new OptionsPickerView<>(this);
        // 每个省列它自己的市、每个市列它自己的区（Myapplication 的 list2_rows / list3_rows）
        myapplication.regionOptions(options1Items, options2Items, options3Items);

        pvOptions.setPicker(options1Items, options2Items, options3Items, true);
        pvOptions.setTitle("选择城市");
        // 设置默认选中的三级项目
        //监听确定选择按钮
        pvOptions.setCyclic(false, false, false);
        pvOptions.setSelectOptions(0, 1, 0);
        pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                ischoose = "1";
                UtilTools.log(options1 + "");
                UtilTools.log(option2 + "");
                UtilTools.log(options3 + "");
                //返回的分别是三个级别的选中位置
                int city = myapplication.getList2_rows().get(options1).get(option2);// 选中的市、区在 list2、list3 里的下标
                int district = myapplication.getList3_rows().get(city).get(options3);
                // Names are joined with no separator, matching how init shows the stored region.
                String tx = myapplication.getList1().get(options1) + myapplication.getList2().get(city) + myapplication.getList3().get(district);
                UtilTools.log(tx);
                address_province_id = myapplication.getList1_id().get(options1);
                address_city_id = myapplication.getList2_id().get(city);
                address_district_id = myapplication.getList3_id().get(district);
                privince.setText(tx);
            }
        });
    }
    /**
     * Used when no region was picked: the province, city and district ids come from the stored
     * address, while name, phone and street text are read from the views at tap time.
     */
    private void makeHttpUpdateAddress1() {
        String url = "https://api.shop.example/order/address/update_address";
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        map.put("address", address.getText().toString());
        map.put("city", myaddress.getCity_id());
        map.put("consignee", name.getText().toString());
        map.put("district", myaddress.getDistrict_id());
        map.put("is_default", check);
        map.put("mobile", phone.getText().toString());
        map.put("province", myaddress.getProvince_id());
        map.put("address_id", myaddress.getAddress_id());
        requestUpdateAddress = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // error is compared as a string; if the key is missing, the JSON exception is
                    // only printed and the screen stays open with no message.
                    if (response.getString("error").equals("0")) {
                        UtilTools.log("修改地址成功");
                        finish();
                    } else {
                        UtilTools.toast(UpdateAddressActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the screen stays open, so the user can tap save again.
                UtilTools.toast(UpdateAddressActivity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestUpdateAddress);
    }
    /**
     * Used after a picker confirmation: the region ids come from the picker, while address_id
     * still comes from the stored address, so the same record is updated.
     */
    private void makeHttpUpdateAddress2() {
        String url = "https://api.shop.example/order/address/update_address";
        Map<String, String> map = new HashMap<>();
        map.put("user_id", user.getUser_id());
        map.put("token", user.getToken());
        map.put("timestamp", user.getTimestamp());
        map.put("from", "Android");
        map.put("address", address.getText().toString());
        map.put("city", address_city_id);
        map.put("consignee", name.getText().toString());
        map.put("district", address_district_id);
        map.put("is_default", check);
        map.put("mobile", phone.getText().toString());
        map.put("province", address_province_id);
        map.put("address_id", myaddress.getAddress_id());
        requestUpdateAddress = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                UtilTools.log(response.toString());
                try {
                    // As on the other path, the screen closes only when error is the string "0";
                    // otherwise the server's message is shown.
                    if (response.getString("error").equals("0")) {
                        finish();
                    } else {
                        UtilTools.toast(UpdateAddressActivity.this, response.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                UtilTools.toast(UpdateAddressActivity.this, "网络状态不好");
            }
        }, map);
        requestQueue.add(requestUpdateAddress);
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.privince:
                pvOptions.show();
                break;
            case R.id.baochun:
                // Only the character count is checked, so any 11-character entry passes; anything
                // shorter or longer gets a toast and no request is sent.
                if (phone.getText().toString().length() == 11) {
                    // ischoose decides whether the picked or the stored region ids are sent.
                    if (ischoose.equals("1")) {
                        makeHttpUpdateAddress2();
                    } else {
                        makeHttpUpdateAddress1();
                    }
                } else {
                    UtilTools.toast(UpdateAddressActivity.this, "手机号为11位");
                }
                break;
        }
    }
    /**
     * Paired with onPause so the analytics agent sees this screen open and close.
     */
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

}
