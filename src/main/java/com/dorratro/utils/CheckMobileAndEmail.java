/*
 * Two static format checks built on Pattern.matches, which must match the whole string; a null
 * argument throws NullPointerException.
 */
package com.dorratro.utils;

import java.util.regex.Pattern;

public class CheckMobileAndEmail {

    /**
     * 邮箱格式
     */
    public static boolean checkEmail(String email) {
        return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email);
    }

    /**
     * 手机号格式：1开头的11位数字
     */
    public static boolean checkMobileNumber(String mobileNumber) {
        return Pattern.matches("^1[3-9]\\d{9}$", mobileNumber);
    }
}
