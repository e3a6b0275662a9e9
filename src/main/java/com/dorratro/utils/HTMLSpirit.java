/*
 * Rewrites HTML for the current network setting. On setting "1" or "2", each .jpg URL gets an
 * image resize query for a third or a half of the given width; on any other setting, URLs stay as
 * they are. In every case, quoted numeric width and height attributes are removed and the result
 * is trimmed.
 */
package com.dorratro.utils;

import android.content.Context;

import com.dorratro.application.Myapplication;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HTMLSpirit {

    /**
     * 切换原图和压缩图片，并去掉width和height属性
     */
    public static String delHTMLTag(String htmlStr, Context context, int width){
        // The application context must be a Myapplication, or this cast fails.
        Myapplication myapplication= (Myapplication) context.getApplicationContext();
        String network=myapplication.getNetwork();
        // Every ".jpg" in the whole HTML gets the suffix, including ".JPG", whose case is kept.
        String regEx_jpg="\\.jpg";
        String regEx_width = "width=\\\"[0-9]*\\\"";
        String regEx_height = "height=\\\"[0-9]*\\\"";
        Pattern p_jpg = Pattern.compile(regEx_jpg, Pattern.CASE_INSENSITIVE);
        Matcher m_jpg = p_jpg.matcher(htmlStr);
        if(network.equals("1")){
            // Example: width 1080 turns "a.jpg" into "a.jpg?imageView2/2/w/360". The division is
            // integer division, so width 1000 gives 333.
            htmlStr = m_jpg.replaceAll("$0?imageView2/2/w/"+width/3); //替换为压缩图片
        }else if(network.equals("2")){
            htmlStr = m_jpg.replaceAll("$0?imageView2/2/w/"+width/2); //替换为压缩图片
        }
        Pattern p_width = Pattern.compile(regEx_width, Pattern.CASE_INSENSITIVE);
        Matcher m_width = p_width.matcher(htmlStr);
        htmlStr = m_width.replaceAll(""); //过滤width属性

        Pattern p_height = Pattern.compile(regEx_height, Pattern.CASE_INSENSITIVE);
        Matcher m_height = p_height.matcher(htmlStr);
        htmlStr = m_height.replaceAll(""); //过滤height属性

        return htmlStr.trim();
    }
}
