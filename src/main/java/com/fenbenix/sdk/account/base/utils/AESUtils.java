/*
 * Static AES helpers that encrypt and decrypt strings, carrying ciphertext as Base64 text through
 * Base64Utils, plus a random alphanumeric string generator.
 */
package com.fenbenix.sdk.account.base.utils;

import java.security.SecureRandom;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {
    private static  String AES = "AES";

    /**
     * AES密钥解密数据
     */
    public static String decryptAES(String data, String key)  {

        try {
            // The raw bytes of the key string become the AES key, so they must total 16, 24 or 32
            // bytes or init throws and null is returned.
            byte[] bytes = key.getBytes();
            SecretKey sk = new SecretKeySpec(bytes, AES);
            Cipher cipher = Cipher.getInstance(AES);
            cipher.init(Cipher.DECRYPT_MODE, sk);
            // Decoding the Base64 text must come before decryption, because doFinal works on the
            // raw ciphertext bytes.
            bytes = cipher.doFinal(Base64Utils.decode(data));
            return new String(bytes);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     *  AES密钥加密数据
     */
   public static String encryptAES(String data,String key){
       try {
           byte[] bytes = key.getBytes();
           SecretKey sk = new SecretKeySpec(bytes, AES);
           Cipher cipher = Cipher.getInstance(AES);
           cipher.init(Cipher.ENCRYPT_MODE,sk);
           byte[] result = cipher.doFinal(data.getBytes());
           return Base64Utils.encode(result);
       }catch (Exception e){
           e.printStackTrace();
       }
      return null;
   }

    public static String getRandomString(int length ){
        String str="abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random=new SecureRandom();
        StringBuffer sb=new StringBuffer();
        for(int i=0;i<length;i++){
            // The bound of 62 equals the alphabet length, so each index falls in 0..61.
            int number=random.nextInt(62);
            sb.append(str.charAt(number));
        }
        return sb.toString();
    }

}
