package com.fenbenix.sdk.account.base.auth;

import com.fenbenix.sdk.account.base.utils.Md5Utils;

import java.security.SecureRandom;

/**
 * The proof a guest registration carries: a random key b and the code c = MD5(chars + b), which
 * the account server checks against the random chars it is sent.
 */
public class RandomString {
    private final SecureRandom random = new SecureRandom();

    public Validate getValidates(String chars) {
        Integer key = 100000 + random.nextInt(900000);
        return new Validate(key, Md5Utils.textOfMd5(chars + key));
    }

    public static class Validate {
        private final Integer bValue;
        private final String cValue;

        Validate(Integer bValue, String cValue) {
            this.bValue = bValue;
            this.cValue = cValue;
        }

        public Integer getbValue() {
            return bValue;
        }

        public String getcValue() {
            return cValue;
        }
    }
}
