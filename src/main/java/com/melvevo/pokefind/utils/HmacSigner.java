/*
 * Signs a string with HMAC-SHA256, keyed by the bytes of ApiConfig.secondaryKey, and returns the
 * MAC as single-line Base64, or null when the algorithm or the key is rejected.
 */
package com.melvevo.pokefind.utils;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSigner {

    public static String signHmac(String data) {
        String ret = null;
        SecretKeySpec signingKey = new SecretKeySpec(ApiConfig.secondaryKey.getBytes(), "HmacSHA256");

        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);

            // compute the hmac

            mac.update(data.getBytes());

            byte[] rawHmac = mac.doFinal();

            // NO_WRAP keeps the 32-byte MAC as one 44-character line with no trailing newline.
            ret = new String(Base64.encode(rawHmac, Base64.NO_WRAP));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (InvalidKeyException e) {
            e.printStackTrace();

        }

        return ret;
    }

}
