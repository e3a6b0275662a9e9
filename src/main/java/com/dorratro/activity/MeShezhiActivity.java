/*
 * Settings screen for the saved user: it fills avatar, background, name and phone from SaveUser,
 * then sends taps to the name, phone and password screens or to a photo picker. For the two
 * images, onClick records which image is being changed in imageType, dialog1 starts a camera or
 * gallery crop into a temporary file, and the TakePhoto callback takeSuccess passes the result to
 * showImg, which previews it and uploads it through the Volley queue. Name and phone edits come
 * back through onActivityResult and only update the labels here.
 */
package com.dorratro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.XSF.quwan.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.jph.takephoto.TakePhotoActivity;
import com.dorratro.model.index.User;
import com.dorratro.ui.CircleImageView;
import com.dorratro.utils.Installation;
import com.dorratro.utils.MultipartEntity;
import com.dorratro.utils.MultipartRequest3;
import com.dorratro.utils.SaveUser;
import com.dorratro.utils.UtilTools;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MeShezhiActivity extends TakePhotoActivity implements View.OnClickListener{
	private CircleImageView head,bg;
	private TextView name,phone;
	private RelativeLayout head_lin,name_lin,phone_lin,modify_lin,background_lin;
	private User user;
	private RequestQueue requestQueue;
	/**
	 * Which image the next crop result belongs to: 1 means avatar, any other value (2 from the
	 * background row) means background. showImg reads it to pick the endpoint, the preview view
	 * and the upload field.
	 */
	private int imageType;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_shezhi_activity);
		init();
	}
	private void init(){
		head_lin=(RelativeLayout) findViewById(R.id.head_lin);
		name_lin=(RelativeLayout) findViewById(R.id.name_lin);
		phone_lin=(RelativeLayout) findViewById(R.id.phone_lin);
		modify_lin=(RelativeLayout) findViewById(R.id.modify_lin);
		background_lin=(RelativeLayout) findViewById(R.id.background_lin);
		head=(CircleImageView) findViewById(R.id.head);
		name=(TextView) findViewById(R.id.name);
		phone=(TextView) findViewById(R.id.phone);
		bg=(CircleImageView) findViewById(R.id.bg);
		bg.setImageBitmap(UtilTools.readBitMap(this, R.mipmap.index_me_banner_bg));
		head_lin.setOnClickListener(this);
		name_lin.setOnClickListener(this);
		phone_lin.setOnClickListener(this);
		modify_lin.setOnClickListener(this);
		background_lin.setOnClickListener(this);
		user=SaveUser.readuser(this);
		requestQueue=Volley.newRequestQueue(this);
		// An empty stored phone shows a fixed not-bound label instead of a blank.
		if(user.getMobile_phone().equals("")){
			phone.setText("未绑定");
		}else{
			phone.setText(user.getMobile_phone());
		}
		// Picasso shows the default head while the remote avatar loads and keeps it if loading
		// fails; with no URL the default is decoded directly.
		if(!user.getUser_head().equals("")){
			Picasso.with(this).load(user.getUser_head()).placeholder(R.mipmap.index_moren_head).error(R.mipmap.index_moren_head).into(head);
		}else{
			head.setImageBitmap(UtilTools.readBitMap(getApplicationContext(), R.mipmap.index_moren_head));
		}
		if(!user.getBackground_pic().equals("")){
			Picasso.with(this).load(user.getBackground_pic()).placeholder(R.mipmap.index_me_banner_bg).error(R.mipmap.index_me_banner_bg).into(bg);
		}else{
			bg.setImageBitmap(UtilTools.readBitMap(getApplicationContext(), R.mipmap.index_me_banner_bg));
		}
		if(!user.getUser_name().equals("")){
			name.setText(user.getUser_name());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.name_lin:
			// Request codes 1 and 2 are matched in onActivityResult to tell a name result from a
			// phone result.
			startActivityForResult(new Intent(this, ModifyNameActivity.class), 1);
			break;
		case R.id.head_lin:
			// imageType must be set before dialog1, because the crop result arrives later in
			// takeSuccess with no other hint of which row was tapped.
			imageType=1;
			dialog1();
			break;
		case R.id.phone_lin:
			startActivityForResult(new Intent(this, BindPhoneActivity.class), 2);
			break;
		case R.id.modify_lin:
			startActivity(new Intent(this, ModifyPasswordActivity.class));
			break;
		case R.id.background_lin:
			imageType=2;
			dialog1();
			break;

		default:
			break;
		}
	}
	private void dialog1() {
		// Each dialog gets one target URI named by the current milliseconds, so successive picks
		// use different files; the camera and gallery buttons both crop into this same URI.
		final Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/temp/" + System.currentTimeMillis() + ".jpg"));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getTakePhoto().picTakeCrop(imageUri);
			}
		});
		builder.setNegativeButton("相册", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				getTakePhoto().picSelectCrop(imageUri);
			}
		});
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	@Override
	public void takeCancel() {
		super.takeCancel();
	}

	@Override
	public void takeFail(String msg) {
		super.takeFail(msg);
	}

	@Override
	public void takeSuccess(Uri uri) {
		super.takeSuccess(uri);
		// Preview and upload start first, then compressPic receives the same cropped file path.
		showImg(uri);
		compressPic(uri.getPath());
	}
	private void showImg(Uri iconUri) {
		String url;
		if(imageType==1){
			url="https://api.example/user/user/update_avatar";
		}else{
			url="https://api.example/user/user/set_bg_pic";
		}
		Map<String, String> map=new HashMap<>();
		map.put("user_id", user.getUser_id());
		map.put("token", user.getToken());
		map.put("timestamp", user.getTimestamp());
		map.put("from", "Android");
		map.put("uuid", Installation.id(this)); 
        // inSampleSize 2 halves each dimension, so a 1200x800 crop decodes to 600x400, a quarter
        // of the pixels, and that smaller bitmap is both previewed and uploaded.
        BitmapFactory.Options option = new BitmapFactory.Options();                                                                                         
        option.inSampleSize = 2; //图片的大小设置 
		Bitmap bitmap = BitmapFactory.decodeFile(iconUri.getPath(), option);
		// A file that cannot be decoded is reported through takeFail, and nothing is shown or
		// uploaded.
		if(bitmap==null){
			takeFail("获取图片失败");
			return;
		}
		if(imageType==1){
			head.setImageBitmap(bitmap);
		}else{
			bg.setImageBitmap(bitmap);
		}
		// A full-quality JPEG copy is written to a fixed path, so each pick overwrites the last
		// one; an IOException is only printed and the upload still goes ahead.
		File file=new File("/mnt/sdcard/pic/01.jpg");
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

        MultipartRequest3 multipartRequest = new MultipartRequest3(url,
                new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            	// The server reply is only logged, and the preview already shown stays whatever
            	// the reply says.
            	Log.e("", "### response : "+response);
            }
        });
        MultipartEntity multi = multipartRequest.getMultiPartEntity();
		multi.addStringPart("user_id", user.getUser_id());
        multi.addStringPart("token", user.getToken());
        multi.addStringPart("timestamp", user.getTimestamp());
        multi.addStringPart("from", "Android");
        // Avatar uploads send the image as user_head plus the installation uuid; background
        // uploads send it as pic without uuid.
        if(imageType==1){
        	multi.addBinaryPart("user_head", getBitmapByte(bitmap));
        	multi.addStringPart("uuid", Installation.id(this));
        }else{
        	multi.addBinaryPart("pic", getBitmapByte(bitmap));
        }
        requestQueue.add(multipartRequest);
	}
	


	/**
	 * Re-encodes the bitmap as quality-100 JPEG in memory on every call; closing a
	 * ByteArrayOutputStream has no effect, so toByteArray still returns the bytes.
	 */
	public byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 1 means the child screen saved. ModifyNameActivity sets it with a name
		// extra, and the phone branch expects a phone extra the same way; other codes, such as
		// after a back press, leave the labels unchanged.
		if(requestCode==1 && resultCode==1){
			Bundle bundle=data.getExtras();
			name.setText(bundle.getString("name"));
		}
		if(requestCode==2 && resultCode==1){
			Bundle bundle=data.getExtras();
			phone.setText(bundle.getString("phone"));
		}
	}
}
