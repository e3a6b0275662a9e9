/*
 * Static helpers that copy fields from a login or profile JSON response into a WeiXingRequest or a
 * User. Each wraps its reads in a try block that catches every exception and prints it. A missing
 * key therefore stops copying at that key, leaves earlier setters applied and reports no error to
 * the caller. The message-checking login helpers fill token, user id and timestamp from the nested
 * "data" object only when "message" equals the success text. The profile helpers take the name and
 * avatar from top-level keys.
 */
package com.dorratro.utils;

import android.util.Log;

import com.dorratro.model.index.User;
import com.dorratro.model.index.WeiXingRequest;

import org.json.JSONObject;

public  class  GetJson{

    /*提取微信的登录信息  */
    public static void setweixingUser2(JSONObject jsonObject, WeiXingRequest weiXingRequest , User user){

        try
        {
            // getString throws on a missing key. For example, a response without "province" still
            // sets sex, nickname and unionid, but none of the fields after it and neither user
            // field.
            weiXingRequest.setSex(jsonObject.getString("sex"));
            weiXingRequest.setNickname(jsonObject.getString("nickname"));
            weiXingRequest.setUnionid(jsonObject.getString("unionid"));
            weiXingRequest.setProvince(jsonObject.getString("province"));
            weiXingRequest.setOpenid(jsonObject.getString("openid"));
            weiXingRequest.setLanguage(jsonObject.getString("language"));
            weiXingRequest.setHeadimgurl(jsonObject.getString("headimgurl"));
            weiXingRequest.setCountry(jsonObject.getString("country"));
            weiXingRequest.setCity(jsonObject.getString("city"));

            // The user gets the same nickname and headimgurl that were just copied into the
            // request.
            user.setUser_name(jsonObject.getString("nickname"));
            user.setUser_head(jsonObject.getString("headimgurl"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*提取微博的登录信息  */
    public static void setweiboUser(JSONObject jsonObject, User user){

        try
        {
            // Any other message leaves user untouched; a missing "message" key throws and is
            // caught in the same way.
            if (jsonObject.getString("message").equals("登录成功"))
            {
                JSONObject jsonuser = jsonObject.getJSONObject("data");
                user.setTimestamp(jsonuser.getString("timestamp"));
                user.setToken(jsonuser.getString("token"));
                user.setUser_id(jsonuser.getString("user_id"));
                Log.v("Xiang    ", jsonuser.getString("timestamp"));
                Log.v("Xiang    ", jsonuser.getString("user_id"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*提取微博的用户信息  */
    public static void setweiboUser2(JSONObject jsonObject, User user){

        try
        {

            user.setUser_name(jsonObject.getString("screen_name"));
            user.setUser_head(jsonObject.getString("avatar_large"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*提取微博的登录信息  */
    public static void setweiboUser1(JSONObject jsonObject, User user){

        try
        {
            // Same steps as setweiboUser.
            if (jsonObject.getString("message").equals("登录成功"))
            {
                JSONObject jsonuser = jsonObject.getJSONObject("data");
                user.setTimestamp(jsonuser.getString("timestamp"));
                user.setToken(jsonuser.getString("token"));
                user.setUser_id(jsonuser.getString("user_id"));
                Log.v("Xiang    ", jsonuser.getString("timestamp"));
                Log.v("Xiang    ", jsonuser.getString("user_id"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    /*提取qq的登录信息  */
    public static void setqqUser(JSONObject jsonObject, User user){

        try
        {
            // Same steps as setweiboUser and setweiboUser1.
            if (jsonObject.getString("message").equals("登录成功"))
            {
                JSONObject jsonuser = jsonObject.getJSONObject("data");
                user.setTimestamp(jsonuser.getString("timestamp"));
                user.setToken(jsonuser.getString("token"));
                user.setUser_id(jsonuser.getString("user_id"));
                Log.v("Xiang    ", jsonuser.getString("timestamp"));
                Log.v("Xiang    ", jsonuser.getString("user_id"));
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*提取qq的用户昵称和头像*/
    public static void setqqUser2(JSONObject jsonObject, User user){

        try
        {

            user.setUser_name(jsonObject.getString("nickname"));
            // The avatar comes from the figureurl_qq_2 key.
            user.setUser_head(jsonObject.getString("figureurl_qq_2"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*提取账号登录的用户信息  */
    public static void loginUser(JSONObject jsonObject, User user){

        try
        {
            // Unlike the other login helpers, this one does no message check: it reads the nested
            // data object directly and stores the nickname too.
            JSONObject jsonuser = jsonObject.getJSONObject("data");
            user.setUser_name(jsonuser.getString("nickname"));
            user.setToken(jsonuser.getString("token"));
            user.setUser_id(jsonuser.getString("user_id"));
            user.setTimestamp(jsonuser.getString("timestamp"));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
