/*
 * Static format checks that return false for null and otherwise require the whole string to match.
 */
package com.ixvenor.utils;

import java.util.regex.Pattern;

/**
 * 手机号与邮箱格式检查
 */
public class CheckUtil {

    /** 大陆手机号: 11 位, 以 1 开头 */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Word characters, '.', '+' or '-' before '@', dotted domain labels after it, and an ending of
     * two or more letters.
     */
    private static final Pattern MAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$");

    public static boolean isPhone(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isMail(String mail) {
        return mail != null && MAIL.matcher(mail).matches();
    }
}
