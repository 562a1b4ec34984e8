/*
 * Checks a Play Billing purchase on a background thread and publishes the outcome through two
 * volatile fields that another thread polls. init must run first, because the base64 RSA public
 * key is read from resources only there. verifyPurchase raises the busy flag, then starts a thread
 * that requires the purchase to list the product's SKU and carry a valid SHA1withRSA signature
 * over its original JSON. The thread stores PASSED or FAILED and only then clears the flag, so a
 * caller that sees isVerifying go false reads the final state.
 */
package com.ralvalor.unity.game.androidsupport;

import android.app.Activity;
import android.util.Base64;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.drasavia.ads.demo.resources.R;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks a purchase against the store's public key, off the caller's thread, as Unity polls
 * isVerifying and getVerifyState.
 */
public class Unity2AndroidPurchaseVerify {

    public static final int VERIFY_STATE_NONE = 0;
    public static final int VERIFY_STATE_PASSED = 1;
    public static final int VERIFY_STATE_FAILED = 2;

    static String TAG = Unity2AndroidPurchaseVerify.class.getSimpleName();

    private Activity m_activity;

    private String m_base64PublicKey;

    /**
     * Written on the worker thread and read on the caller's; volatile makes each write visible
     * without locking.
     */
    private volatile boolean m_isVerifying;

    /**
     * verifyPurchase never resets this to NONE, so while a later check runs it still holds the
     * previous result; read it only once isVerifying is false.
     */
    private volatile int m_verifyState = VERIFY_STATE_NONE;

    public void init(Activity p_activity)
    {
        m_activity = p_activity;
        m_base64PublicKey = m_activity.getString(R.string.product_64_key);
    }

    public void verifyPurchase(final Purchase purchase, final SkuDetails details)
    {
        // Set before the thread starts, so a poll made right after this call already sees true
        // instead of racing the thread.
        m_isVerifying = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean passed = false;
                try {
                    // The purchase must be for this product and signed with the store's key.
                    passed = purchase.getSkus().contains(details.getSku())
                            && isSignatureValid(purchase.getOriginalJson(), purchase.getSignature());
                } catch (Exception e) {
                    // Any exception, such as undecodable base64 or a bad key, leaves passed false,
                    // so the state becomes FAILED rather than the thread dying with the flag stuck
                    // true.
                    Log.e(TAG, "IAP: verifyPurchase failed: " + e);
                }
                // The state is stored before the flag is cleared; in the other order a poller
                // could see verification finished and still read the old state.
                m_verifyState = passed ? VERIFY_STATE_PASSED : VERIFY_STATE_FAILED;
                m_isVerifying = false;
            }
        }).start();
    }

    private boolean isSignatureValid(String signedData, String signature) throws Exception
    {
        byte[] keyBytes = Base64.decode(m_base64PublicKey, Base64.DEFAULT);
        // The key is expected as X.509 SubjectPublicKeyInfo bytes and is decoded again on every
        // call.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(keyBytes));
        Signature verifier = Signature.getInstance("SHA1withRSA");
        verifier.initVerify(key);
        // The signature covers the exact UTF-8 bytes of the original JSON, so any re-serialised or
        // reformatted JSON fails to verify.
        verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
        return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
    }

    public boolean isVerifying(){
        return m_isVerifying;
    }

    public int getVerifyState(){
        return m_verifyState;
    }
}
