package de.garvovel.msm2.work.rest;

import de.garvovel.base.sys.util.Logger;

import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS setup for MSMClient. A null result from either method keeps OkHttp's default TLS setup.
 */
public final class MSMCertificates {

    /**
     * The app bundles no certificate of its own, so there is no custom trust manager and the
     * platform's trusted certificates apply.
     */
    public static X509TrustManager getCustomTrustManager() {
        return null;
    }

    /**
     * A TLS socket factory that trusts what the given manager trusts, wrapped in MSMSocketFactory
     * for its send buffer size. Returns null if the TLS context cannot be set up.
     */
    public static SSLSocketFactory getSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[]{trustManager}, null);
            return new MSMSocketFactory(context.getSocketFactory());
        } catch (GeneralSecurityException e) {
            Logger.error(MSMCertificates.class, "unable to create socket factory: " + e.getMessage());
            return null;
        }
    }
}
