/*
 * Password change form: the confirm button compares the two new-password fields and, when they
 * match, posts the old and new passwords with the stored auth fields through Volley. The reply's
 * error field decides between a success toast and the server's message. The screen stays open
 * either way, and back just finishes it.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dorratro.model.index.User;
import com.dorratro.utils.Installation;
import com.dorratro.utils.NormalPostRequest;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ModifyPasswordActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private EditText old_account,account1,account2;
	private TextView queding;
	private RequestQueue requestQueue;
	private User user;
	private Request<JSONObject> modifrequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modif_password_activity);
		init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.queding:
			// Only the two new entries are compared, as exact text, and a mismatch shows a toast
			// and sends nothing. Two empty fields count as equal, so a request is still sent.
			if(!account1.getText().toString().equals(account2.getText().toString())){
				UtilTools.toast(this, "两次密码不一样");
			}else{
				modifyhttp(old_account.getText().toString(),account1.getText().toString());
			}
			break;

		default:
			break;
		}
	}
	private void init(){
		back=(ImageView) findViewById(R.id.back);
		old_account=(EditText) findViewById(R.id.old_account);
		account1=(EditText) findViewById(R.id.account1);
		account2=(EditText) findViewById(R.id.account2);
		queding=(TextView) findViewById(R.id.queding);
		requestQueue=Volley.newRequestQueue(this);
		// The saved user is read once here, so the auth fields sent later are the ones stored when
		// the screen opened.
		user=SaveUser.readuser(this);
		back.setOnClickListener(this);
		queding.setOnClickListener(this);
	}
	private void modifyhttp(String old_password,String password){
		String url="https://api.example/user/user/edit_password";
		Map<String, String> map=new HashMap<>();
		map.put("user_id", user.getUser_id());
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("uuid", Installation.id(this));
		map.put("from", "Android");
		map.put("old_password", old_password);
		map.put("password", password);
		modifrequest=new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				UtilTools.log(response.toString());
				try {
					// A missing error key throws inside the try and is only printed, so no message
					// appears.
					if(response.getString("error").equals("0")){
						// Success neither finishes the screen nor clears the fields.
						UtilTools.toast(ModifyPasswordActivity.this, "修改密码成功");
					}else{
						UtilTools.toast(ModifyPasswordActivity.this, response.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, map);
		requestQueue.add(modifrequest);
	}
}
