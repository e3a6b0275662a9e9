/*
 * Stores the signed-in user's fields as strings in one SharedPreferences file and reads them back.
 * writeuser saves only fields that are non-empty, so it can add or update values but never blank
 * one. clear blanks them by writing empty strings to all eight keys. readuser fills a new User
 * from every key and uses an empty string for any key never written, so a cleared store and an
 * empty one read the same.
 */
package com.dorratro.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorratro.model.index.User;

public class SaveUser {
    private static final String PREFERENCES_NAME = "com_weibo_sdk_android";
    private static final String USER_NAME = "user_name";
    private static final String USER_HEAD = "user_head";
    private static final String TIMESTAMP = "timestamp";
    private static final String TOKEN = "token";
    private static final String USER_ID = "user_id";
    private static final String MOBILE_PHONE = "mobile_phone";
    private static final String BACKGROUND_PIC = "background_pic";
    private static final String IS_MODIFY = "is_modify";

    private String timestamp;
    private String token;
    private String user_name;
    private String user_id;
    private String user_head;

    //ok 写上用户数据的函数
    public static void writeuser(Context context, User user){
        // A null context makes this a no-op. Every getter of user must return non-null, since
        // equals is called on each one.
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            // Example: a user with token "" and user_id "7" updates user_id and keeps whatever
            // token was stored before.
            if(!user.getUser_name().equals("")){
                editor.putString(USER_NAME,user.getUser_name());
            }
            if(!user.getUser_head().equals("")){
                editor.putString(USER_HEAD,user.getUser_head());
            }
            if(!user.getTimestamp().equals("")){
                editor.putString(TIMESTAMP,user.getTimestamp());
            }
            if(!user.getToken().equals("")){
                editor.putString(TOKEN,user.getToken());
            }
            if(!user.getUser_id().equals("")){
                editor.putString(USER_ID,user.getUser_id());
            }
            if(!user.getMobile_phone().equals("")){
                editor.putString(MOBILE_PHONE,user.getMobile_phone());
            }
            if(!user.getBackground_pic().equals("")){
                editor.putString(BACKGROUND_PIC,user.getBackground_pic());
            }
            if(!user.getIs_modify().equals("")){
                editor.putString(IS_MODIFY,user.getIs_modify());
            }
            // commit writes synchronously; its boolean result is ignored.
            editor.commit();
        }
    }
    //ok 读出用户的函数
    public static User readuser(Context context){

        // A null context gives null rather than an empty User, so callers must check the result.
        if(context==null){
            return null;
        }else{
            User user=new User();
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
            user.setUser_name(pref.getString(USER_NAME,""));
            user.setUser_head(pref.getString(USER_HEAD,""));
            user.setToken(pref.getString(TOKEN,""));
            user.setUser_id(pref.getString(USER_ID,""));
            user.setTimestamp(pref.getString(TIMESTAMP,""));
            user.setMobile_phone(pref.getString(MOBILE_PHONE,""));
            user.setBackground_pic(pref.getString(BACKGROUND_PIC,""));
            user.setIs_modify(pref.getString(IS_MODIFY,""));

            return user;
        }
    }
    //清空数据
    public static void clear(Context context){
        if(context!=null){
            SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,Context.MODE_APPEND);
            SharedPreferences.Editor editor = pref.edit();
            // Keys are set to empty strings rather than removed; readuser treats both cases the
            // same.
            editor.putString(TOKEN,"");
            editor.putString(USER_ID,"");
            editor.putString(USER_NAME,"");
            editor.putString(USER_HEAD,"");
            editor.putString(TIMESTAMP,"");
            editor.putString(MOBILE_PHONE,"");
            editor.putString(BACKGROUND_PIC,"");
            editor.putString(IS_MODIFY,"");
            editor.commit();
        }
    }
}
