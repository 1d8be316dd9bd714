/*
 * Lazily builds one shared OkHttp client and returns it on every later call. The client gets fixed
 * timeouts, the chunking network interceptor, a hostname verifier and, when MSMCertificates
 * supplies both a trust manager and a socket factory, a custom TLS setup. The verifier accepts a
 * host only if it matches a known suffix or the host of the session's current server URL, and the
 * standard certificate check also passes.
 */
package de.garvovel.msm2.work.rest;

import de.garvovel.msm2.app.MSMAPI;
import de.garvovel.msm2.app.session.SessionManager;

import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public final class MSMClient {

    /**
     * Built on the first getClient call and never rebuilt.
     */
    private static OkHttpClient client;

    public static OkHttpClient getClient() {
        if (client == null) {
            client = buildClient();
        }
        return client;
    }

    private static OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.hostnameVerifier(getHostnameVerifier());
        // Connecting may take up to 10 seconds; each read or write may then wait up to 60 seconds.
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        // Added as a network interceptor, so it sees the final request body just before it is
        // written to the connection.
        builder.networkInterceptors().add(MSMInterceptor.INSTANCE);
        // If either the trust manager or the socket factory is null, OkHttp keeps the platform's
        // default TLS setup.
        X509TrustManager trustManager = MSMCertificates.getCustomTrustManager();
        if (trustManager != null) {
            SSLSocketFactory socketFactory = MSMCertificates.getSocketFactory(trustManager);
            if (socketFactory != null) {
                builder.sslSocketFactory(socketFactory, trustManager);
            }
        }
        return builder.build();
    }

    private static HostnameVerifier getHostnameVerifier() {
        // A host is accepted if it ends with a known suffix or equals the host of the configured
        // server URL, and the certificate matches the host; a null host is rejected.
        return (hostname, session) -> {
            if (hostname == null) {
                return false;
            }
            for (String suffix : MSMAPI.HOSTNAME_SUFFIXES) {
                if (hostname.endsWith(suffix)) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                }
            }
            // The server URL is read during each check, so changing it in the session affects
            // later handshakes without rebuilding the client.
            String url = SessionManager.INSTANCE.getServerURL();
            if (url != null) {
                return hostname.equals(MSMAPI.hostname(url))
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
            return false;
        };
    }
}
