/*
 * Checks a purchase's signed data against a Base64 signature with an RSA public key taken from
 * PublicKeyProvider, using SHA1withRSA. verifyPurchase rejects empty inputs, decodes the key on
 * every call through decodePublicKey, and then calls verifySignature. A bad key spec or a failed
 * signature step ends in false. A missing RSA KeyFactory is rethrown as RuntimeException.
 */
package app.billing;

import android.text.TextUtils;
import android.util.Base64;

import app.playlock.PublicKeyProvider;

import com.huawei.agconnect.crash.AGConnectCrash;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public abstract class PurchaseVerifier {

    /**
     * Read once when the class loads. If it is empty, every verifyPurchase call returns false.
     */
    private static final String publicKey = PublicKeyProvider.getPublicKey();

    /**
     * Expects a Base64 X.509 (SubjectPublicKeyInfo) encoded key. An InvalidKeySpecException is
     * turned into IOException, which verifyPurchase maps to false.
     */
    public static PublicKey decodePublicKey(String base64Key) throws IOException {
        try {
            byte[] decodedKey = Base64.decode(base64Key, Base64.DEFAULT);
            return KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            AGConnectCrash.getInstance().recordException(e);
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            String msg = "Invalid key specification: " + e;
            AGConnectCrash.getInstance().recordException(e);
            throw new IOException(msg);
        }
    }

    /**
     * Returns false if the signature is not valid Base64, if verification fails, or if the
     * algorithm or key is rejected. signedData is hashed in the platform default charset, so it
     * must match the bytes that were signed.
     */
    public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
        byte[] sig;
        try {
            sig = Base64.decode(signature, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            AGConnectCrash.getInstance().recordException(e);
            return false;
        }
        try {
            Signature signatureAlgorithm = Signature.getInstance("SHA1withRSA");
            signatureAlgorithm.initVerify(publicKey);
            signatureAlgorithm.update(signedData.getBytes());
            if (!signatureAlgorithm.verify(sig)) {
                return false;
            }
            return true;
        } catch (NoSuchAlgorithmException e) {
            AGConnectCrash.getInstance().recordException(e);
            return false;
        } catch (InvalidKeyException e) {
            AGConnectCrash.getInstance().recordException(e);
            return false;
        } catch (SignatureException e) {
            AGConnectCrash.getInstance().recordException(e);
            return false;
        }
    }

    /**
     * A null or empty signedData, key or signature returns false before any decoding.
     */
    public static boolean verifyPurchase(String signedData, String signature) {
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(publicKey) ||
                TextUtils.isEmpty(signature)) {
            return false;
        }

        PublicKey key;
        try {
            key = decodePublicKey(publicKey);
        } catch (IOException e) {
            return false;
        }
        return verifySignature(key, signedData, signature);
    }
}
