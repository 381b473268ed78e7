package de.valsania.android.billing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import de.valsania.android.Constants;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase's signature against the app's public key (Constants.BASE64_PUBLIC_KEY).
 */
public class PurchaseSecurity {

    /**
     * False for missing data, an unusable key or a signature that does not match; never throws.
     */
    public static boolean verifyValidSignature(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) return false;
        try {
            byte[] keyBytes = Base64.decode(Constants.BASE64_PUBLIC_KEY, Base64.DEFAULT);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e("PurchaseSecurity", "signature check failed: " + e);
            return false;
        }
    }
}
