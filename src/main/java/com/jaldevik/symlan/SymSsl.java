/*
 * Builds one TLS SSLContext for the app from a BKS keystore that ships as a raw resource, choosing
 * the keystore file by Android version. The same keystore feeds both the trust managers and the
 * key managers, so it supplies both the peers to trust and the app's own key and certificate. The
 * context is built on the first successful call, kept in a static field and returned on later
 * calls; a failure while building it returns null.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class SymSsl {
    /**
     * Set by initKeyStore and handed back to every later caller; the method is synchronized, so
     * concurrent first calls cannot build two contexts.
     */
    private static SSLContext sslContext;

    private static final String KeyStorePwd = "KEYSTORE_PASSWORD";
    /**
     * Both passwords are the same string: KeyStorePwd unlocks the keystore file, and KeyPwd
     * unlocks the private key entries in it for KeyManagerFactory.
     */
    private static final String KeyPwd = "KEYSTORE_PASSWORD";  // same with KeyStorePwd;

    // Android 4.1.x and older use the v1 key/cert;
    static public synchronized SSLContext initKeyStore(Context context) {
        if (sslContext != null)
            return sslContext;

        try {
            int symlanKeyStore;
            // JELLY_BEAN_MR1 is API 17 (Android 4.2), so API 16 and below load ylan_v1.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                symlanKeyStore = R.raw.ylan;
            }
            else {
                symlanKeyStore = R.raw.ylan_v1;
            }

            // BKS is the Bouncy Castle keystore format that Android's KeyStore supports; a wrong
            // password or unreadable file ends in the IOException or CertificateException branch
            // below.
            KeyStore keyStore = KeyStore.getInstance("BKS");
            keyStore.load(context.getResources().openRawResource(symlanKeyStore), KeyStorePwd.toCharArray());

            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, KeyPwd.toCharArray());

            sslContext = SSLContext.getInstance("TLS");
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();
            // Passing both arrays makes the context present the app's key and check peers against
            // the same keystore; the new SecureRandom seeds its handshakes.
            sslContext.init(keyManagers, trustManagers, new SecureRandom());

            SSLEngine engine = sslContext.createSSLEngine();
            String[] protocols = engine.getSupportedProtocols();
            for (String protocol : protocols) {
                Utils.logd("Engine supported protocol: " +  protocol);
            }

            String[] protocolv1 = new String [] {"TLSv1"};
            engine.setEnabledProtocols(protocolv1);
        } catch (KeyStoreException e) {
            // Each checked failure prints the stack trace and returns null, so callers of
            // initKeyStore must handle a null context.
            e.printStackTrace();
            return null;
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (CertificateException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } catch (UnrecoverableKeyException e) {
            e.printStackTrace();
            return null;
        } catch (KeyManagementException e) {
            e.printStackTrace();
            return null;
        }

        Utils.logd("successfully init ssl context");
        return sslContext;
    }
}
