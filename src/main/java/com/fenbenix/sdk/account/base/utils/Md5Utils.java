/*
 * Produces the lowercase hex MD5 digest of a string's UTF-8 bytes, returning an empty string if
 * MD5 cannot be obtained.
 */
package com.fenbenix.sdk.account.base.utils;

import java.security.MessageDigest;

public class Md5Utils {
   private static String MD5 = "MD5";
    private static final String ENCODE_UTF8="UTF-8";

    public static String textOfMd5(String text) {
        MessageDigest digest ;
        try{
            digest = MessageDigest.getInstance(MD5);
        }catch (Exception e){
          e.printStackTrace();;
            return "";
        }

        byte[] b = text.getBytes(java.nio.charset.Charset.forName(ENCODE_UTF8));
        byte[] result = digest.digest(b);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Masking turns signed bytes into 0..255, and values below 16 get a leading zero (10
            // becomes "0a"), so the result is always 32 characters.
            int number = result[i] & 0xff;
            if (number < 16) {
                buffer.append("0");
            }
            buffer.append(Integer.toHexString(number));
        }
        return buffer.toString();
    }


}
