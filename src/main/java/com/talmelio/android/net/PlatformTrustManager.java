/*
 * Delegates every certificate check to the platform's default X509 trust manager, looked up once
 * at construction, so chains are judged only by that manager and no extra rule is added.
 */
package com.talmelio.android.net;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PlatformTrustManager implements X509TrustManager
{
    /** The platform's trust manager, which checks chains against the installed root certificates */
    private final X509TrustManager platform;

    PlatformTrustManager() throws GeneralSecurityException
    {
        // Failures from getInstance or init leave the constructor as a GeneralSecurityException.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Passing a null KeyStore makes the factory use the system's default trust store.
        factory.init((KeyStore) null);
        this.platform = (X509TrustManager) factory.getTrustManagers()[0];
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() { return platform.getAcceptedIssuers(); }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { platform.checkClientTrusted(chain, authType); }
    
    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException { platform.checkServerTrusted(chain, authType); }
    
}
