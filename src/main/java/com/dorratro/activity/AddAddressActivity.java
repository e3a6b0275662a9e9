/*
 * Form for adding a delivery address: receiver name, phone, a region chosen on a three-level
 * province/city/district wheel filled from Myapplication's region lists, and a street detail. Save
 * validates the fields in order. It then posts them with the user's credentials, region ids,
 * is_default "1" and an installation id. On error "0" it returns name, phone, combined address and
 * the new address_id to the caller with RESULT_OK and finishes.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bigkoo.pickerview.OptionsPickerView;
import com.dorratro.application.Myapplication;
import com.dorratro.model.index.ProvinceBean;
import com.dorratro.model.index.User;
import com.dorratro.utils.CheckMobileAndEmail;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//添加地址
public class AddAddressActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private TextView name;
	private TextView phone;
	private TextView privince;
	private TextView address;
	private TextView baochun;
	private RequestQueue requestQueue;
	private Request<JSONObject> requestAddAddress;
	private Myapplication myapplication;
	private OptionsPickerView pvOptions;
	/**
	 * Wheel data filled by myapplication.regionOptions; picker indices are positions inside these
	 * nested lists, not indices into list2 or list3.
	 */
	private ArrayList<ProvinceBean> options1Items = new ArrayList<ProvinceBean>();
	private ArrayList<ArrayList<String>> options2Items = new ArrayList<ArrayList<String>>();
	private ArrayList<ArrayList<ArrayList<String>>> options3Items = new ArrayList<ArrayList<ArrayList<String>>>();
    private User user;
    private String  address_province;//省
    private String  address_city;//市
    private String  address_district;//区
    /**
     * Only these ids are posted. They stay null until the picker callback runs, and that callback
     * is also the only code here that sets privince's text, which is checked before saving.
     */
    private String  address_province_id;//省
    private String  address_city_id;//市
    private String  address_district_id;//区
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_address_actvity);
		user = SaveUser.readuser(this);
		requestQueue = Volley.newRequestQueue(this);
		// Region names, ids and index maps all come from this application object.
		myapplication=(Myapplication)getApplicationContext();
		init();

	}
	private void init(){
		back = (ImageView) findViewById(R.id.back);
		name = (TextView) findViewById(R.id.name);
		phone = (TextView) findViewById(R.id.phone);
		privince = (TextView) findViewById(R.id.privince);
		address = (TextView) findViewById(R.id.address);
		baochun = (TextView) findViewById(R.id.baochun);
		
		back.setOnClickListener(this);
		privince.setOnClickListener(this);
		baochun.setOnClickListener(this);
		// Must run after the views are bound, because the picker callback writes into privince.
		setOptions();
	}
	
	 /**
	   * 设置选项
	   *
	   */
	  private void setOptions() {

	   
	    pvOptions = new OptionsPickerView<ProvinceBean>(this);
	   
	    //滚轮的省、市、区取自 Myapplication 的 list1..3（下标与 list1_id..3_id 对应），每个省列它自己的市、每个市列它自己的区
	    myapplication.regionOptions(options1Items, options2Items, options3Items);
	    //三级联动效果
	    pvOptions.setPicker(options1Items, options2Items, options3Items, true);
	    pvOptions.setTitle("选择城市");
	    //设置是否循环滚动
	    pvOptions.setCyclic(false, false, false);
	    //设置默认选中的三级项目
	    pvOptions.setSelectOptions(0, 1, 0);
	    //监听确定选择按钮
	    pvOptions.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
	      @Override
	      public void onOptionsSelect(int options1, int option2, int options3) {
	        //返回的分别是三个级别的选中位置
	    	  UtilTools.log(options1+"");
	    	  UtilTools.log(option2+"");
	    	  UtilTools.log(options3+"");
	    	  // Maps picker positions to list indices: if getList2_rows().get(2) is [5, 7],
	    	  // choosing province 2's second city gives city 7. The district then comes from
	    	  // getList3_rows().get(7), which is indexed by city, not by province.
	    	  int city = myapplication.getList2_rows().get(options1).get(option2);//选中的市、区在 list2、list3 里的下标
	    	  int district = myapplication.getList3_rows().get(city).get(options3);
	    	  // Names are joined without separators; this text is shown in privince and later
	    	  // prefixed to the street address in the result.
	    	  String tx =myapplication.getList1().get(options1)
	    	  +myapplication.getList2().get(city)
	    	  +myapplication.getList3().get(district);

	       UtilTools.log(tx);
	       address_province = myapplication.getList1().get(options1);
	       address_city = myapplication.getList2().get(city);
	       address_district = myapplication.getList3().get(district);
	       
	       address_province_id = myapplication.getList1_id().get(options1);
	       address_city_id = myapplication.getList2_id().get(city);
	       address_district_id = myapplication.getList3_id().get(district);
	       privince.setText(tx);
	      }
	    });
	  
	  }
	  /**
	   * Called only after onClick's validation passes; reads the form fields at that moment.
	   */
	  private void makeHttpAddAddress(){
		  
	    	String url = "https://api.shop.example/order/address/add_address";
	    	Map<String,String> map =new HashMap<String,String>();
	    	map.put("user_id",user.getUser_id());
	    	map.put("token",user.getToken());
	    	map.put("timestamp",user.getTimestamp());  
	    	map.put("from","Android");
	    	map.put("address",address.getText().toString());
	    	map.put("city",address_city_id);
	    	map.put("consignee",name.getText().toString());
	    	map.put("district",address_district_id);
	    	// Every address saved here is sent as the default.
	    	map.put("is_default","1");
	    	map.put("mobile",phone.getText().toString());
	    	map.put("province",address_province_id);
	    	map.put("uuid",Installation.id(this));
	    	
	    	requestAddAddress = new NormalPostRequest(url,new Response.Listener<JSONObject>(){

				@Override
				public void onResponse(JSONObject response) {
					UtilTools.log(response.toString());
					try {
						// Other error codes give no feedback; parsing failures are only printed.
						if(response.getString("error").equals("0")){
							UtilTools.toast(AddAddressActivity.this, "保存成功");
							String address_id = response.getJSONObject("data").getString("address_id");
							Intent intent = new Intent();
							intent.putExtra("name", name.getText().toString());//返回名字
							intent.putExtra("phone", phone.getText().toString());//返回手机
							// The caller receives the region text followed by the street detail as
							// one string.
							intent.putExtra("address", privince.getText().toString() + address.getText().toString());//返回地址
							intent.putExtra("address_id", address_id);//返回地址ID
							// Delivered to the activity that started this one for a result.
							AddAddressActivity.this.setResult(Activity.RESULT_OK, intent);
							AddAddressActivity.this.finish();
						}
					
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
	    		
	    	},new Response.ErrorListener(){

				@Override
				public void onErrorResponse(VolleyError error) {
					UtilTools.toast(AddAddressActivity.this, "网络状态不好");
				}
	    		
	    	},map);
	    	requestQueue.add(requestAddAddress);
	    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AddAddressActivity.this.finish();
			break;
		// Opens the region wheel built in setOptions.
		case R.id.privince:
			 pvOptions.show();
			break;
		case R.id.baochun:
			// Checks run in order and stop at the first failure, toasting its message. The phone
			// must be non-empty and also pass CheckMobileAndEmail before region and street are
			// checked.
			if(name.getText().toString().equals("")){
				UtilTools.toast(this, "请填写收货人");
			}else if(phone.getText().toString().equals("")){
				UtilTools.toast(this, "请填写手机号");
			}else if(!CheckMobileAndEmail.checkMobileNumber(phone.getText().toString())){
				UtilTools.toast(this, "请填写正确的手机号");
			}else if(privince.getText().toString().equals("")){
				UtilTools.toast(this, "请填写省市地区");
			}else if(address.getText().toString().equals("")){
				UtilTools.toast(this, "请填写详细地址");
			}else{
				makeHttpAddAddress();
			}
			
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 统计显示页面 onPause pair
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
