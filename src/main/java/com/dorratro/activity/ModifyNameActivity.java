/*
 * Nickname editor: it fills the field from the saved user and, when save is tapped, posts the text
 * with the stored auth fields through Volley. A success reply returns the new name to the caller
 * with result code 1 and closes the screen; any other reply shows the server message and keeps the
 * screen open.
 */
package com.dorratro.activity;

import android.app.Activity;
import android.content.Intent;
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

public class ModifyNameActivity extends Activity implements View.OnClickListener{
	private ImageView back;
	private TextView baocun;
	private EditText name_edit;
	private RequestQueue requestQueue;
	private User user;
	private Request<JSONObject> modifrequest;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_name_activity);
		init();
	}
	private void init(){
		back=(ImageView) findViewById(R.id.back);
		baocun=(TextView) findViewById(R.id.baochun);
		name_edit=(EditText) findViewById(R.id.name_edit);
		back.setOnClickListener(this);
		baocun.setOnClickListener(this);
		requestQueue=Volley.newRequestQueue(this);
		user=SaveUser.readuser(this);
		name_edit.setText(user.getUser_name());
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.baochun:
			// The text is sent as typed, with no trimming or empty check.
			modifyhttp(name_edit.getText().toString());
			break;
		default:
			break;
		}
	}
	private void modifyhttp(final String name){
		String url="https://api.example/user/user/nickname";
		Map<String, String> map=new HashMap<>();
		map.put("user_id", user.getUser_id());
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("uuid", Installation.id(this));
		map.put("from", "Android");
		map.put("nickname", name);
		modifrequest=new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				UtilTools.log(response.toString());
				try {
					// Success is the string "0" in the error field. If that key is missing, the
					// JSONException is caught and only printed, so the screen stays open with no
					// message.
					if(response.getString("error").equals("0")){
						Intent intent=new Intent();
						intent.putExtra("name", name);
						// MeShezhiActivity's onActivityResult checks for code 1 with a name extra
						// on request code 1 to update its label; the saved user is not rewritten
						// here.
						setResult(1,intent);
						finish();
					}else{
						UtilTools.toast(ModifyNameActivity.this,response.getString("message"));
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
