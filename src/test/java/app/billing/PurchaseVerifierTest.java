/*
 * Tests PurchaseVerifier with RSA key pairs made for each test. sign produces a SHA1withRSA
 * signature in Base64, the form that verifyPurchase and verifySignature read. One test feeds
 * verifyPurchase empty, null, malformed and foreign signatures, and expects false for each. The
 * other test round-trips a public key through decodePublicKey, then checks a signature against the
 * exact data and against altered data.
 */
package app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class PurchaseVerifierTest {
    private static final String DATA = "{\"orderId\":\"GPA.1\",\"productId\":\"play_lock42pro\"}";

    /** Signs with a key pair made here; the app's own key is never used for signing. */
    private static String sign(KeyPair pair, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(pair.getPrivate());
        signature.update(data.getBytes());
        // DEFAULT wraps lines every 76 characters, so a 256-byte signature, 344 characters long,
        // spans several lines.
        return Base64.encodeToString(signature.sign(), Base64.DEFAULT);
    }

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048-bit keys give 256-byte signatures.
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    @Test
    public void verifyPurchaseRejectsMissingOrBadSignatures() throws Exception {
        String foreign = sign(newKeyPair(), DATA);
        // Empty data fails even with a well-formed signature.
        assertFalse(PurchaseVerifier.verifyPurchase("", foreign));
        assertFalse(PurchaseVerifier.verifyPurchase(DATA, ""));
        assertFalse(PurchaseVerifier.verifyPurchase(DATA, null));
        // A single character cannot be valid Base64, yet verifyPurchase returns false instead of
        // throwing.
        assertFalse("not Base64", PurchaseVerifier.verifyPurchase(DATA, "A"));
        assertFalse("signed by another key", PurchaseVerifier.verifyPurchase(DATA, foreign));
    }

    @Test
    public void verifySignatureChecksDataAgainstADecodedKey() throws Exception {
        KeyPair pair = newKeyPair();
        String encodedKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.DEFAULT);
        PublicKey key = PurchaseVerifier.decodePublicKey(encodedKey);
        // Equal to the generated public key, so encoding and then decoding the key loses nothing.
        assertEquals(pair.getPublic(), key);

        String signature = sign(pair, DATA);
        assertTrue(PurchaseVerifier.verifySignature(key, DATA, signature));
        // One trailing space changes the signed bytes, so the same signature no longer verifies.
        assertFalse(PurchaseVerifier.verifySignature(key, DATA + " ", signature));
        // Base64 that decodes but is not a key makes decodePublicKey throw IOException.
        assertThrows(IOException.class, () -> PurchaseVerifier.decodePublicKey("AAAA"));
    }
}
