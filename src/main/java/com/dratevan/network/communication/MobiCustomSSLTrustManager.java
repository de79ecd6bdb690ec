/*
 * Builds an X509TrustManager from a TrustManagerFactory and passes each check to it. getInstance
 * sets up the factory either with no keystore, which gives the platform's default trust, or, when
 * pinning is on, with a keystore holding only the given certificates. checkServerTrusted then adds
 * a pinning message to failures, and getAcceptedIssuers reports the pinned list.
 */
package com.dratevan.network.communication;

import com.dratevan.android.component.logging.DratevanLogger;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Decides whether a server's certificate chain is trusted. Without pinning the platform's own
 * trust manager decides; with pinning only a chain that verifies against the pinned certificates
 * passes: the server's own certificate is pinned, or is signed by a pinned one.
 */
public class MobiCustomSSLTrustManager implements X509TrustManager {

    // The platform's trust manager, or with pinning on one made from the pinned certificates alone.
    private final X509TrustManager trustManager;
    private final ArrayList<X509Certificate> pinnedCertificates;
    private final boolean isSSLPinningEnable;
    private final boolean isLogEnabled;

    private MobiCustomSSLTrustManager(X509TrustManager trustManager, ArrayList<X509Certificate> pinnedCertificates,
                                      boolean isSSLPinningEnable, boolean isLogEnabled) {
        this.trustManager = trustManager;
        this.pinnedCertificates = pinnedCertificates;
        this.isSSLPinningEnable = isSSLPinningEnable;
        this.isLogEnabled = isLogEnabled;
    }

    public static TrustManager getInstance(ArrayList<X509Certificate> certificates, boolean isSSLPinningEnable, boolean isLogEnabled)
            throws NoSuchAlgorithmException, KeyManagementException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        try {
            // Left null when pinning is off, and factory.init(null) then makes the factory use the
            // platform's default trust store.
            KeyStore pinnedStore = null;
            if (isSSLPinningEnable) {
                pinnedStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null arguments creates an empty in-memory keystore before the
                // pinned entries are added.
                pinnedStore.load(null, null);
                for (int i = 0; i < certificates.size(); i++) {
                    // The aliases pinned0, pinned1 and so on keep each entry distinct, because a
                    // repeated alias would replace the earlier certificate.
                    pinnedStore.setCertificateEntry("pinned" + i, certificates.get(i));
                }
            }
            factory.init(pinnedStore);
        } catch (KeyStoreException | IOException | CertificateException e) {
            // Keystore failures are rethrown as the KeyManagementException that the method
            // declares.
            throw new KeyManagementException(e);
        }
        X509TrustManager trustManager = null;
        // If the factory returns several X509 trust managers, the last one is kept.
        for (TrustManager candidate : factory.getTrustManagers()) {
            if (candidate instanceof X509TrustManager) {
                trustManager = (X509TrustManager) candidate;
            }
        }
        return new MobiCustomSSLTrustManager(trustManager, certificates, isSSLPinningEnable, isLogEnabled);
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        trustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // With pinning on, any chain that the pinned-only trust manager rejects fails with a "not
        // pinned" CertificateException wrapping the original cause. Without pinning, the
        // platform's exception is rethrown unchanged.
        try {
            trustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            if (!isSSLPinningEnable) {
                throw e;
            }
            if (isLogEnabled) {
                DratevanLogger.error("MobiCustomSSLTrustManager", "Server certificate is not pinned");
            }
            throw new CertificateException("Server certificate is not pinned", e);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // With pinning on, the pinned certificates are returned as a new array; otherwise the
        // delegate's accepted issuers are returned.
        if (isSSLPinningEnable && pinnedCertificates != null) {
            return pinnedCertificates.toArray(new X509Certificate[0]);
        }
        return trustManager.getAcceptedIssuers();
    }
}
