package com.sellevia.promarket.model;

import com.sellevia.promarket.model.converter.ConverterFactory;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import unnamed.bc0;
import unnamed.pd0;
import unnamed.r90;

/**
 * Holds one shared request builder configured once with timeouts, interceptor, TLS and converter.
 */
public class RetrofitManager {
    public static volatile RetrofitManager INSTANCE;
    /**
     * Each phase gets 10 seconds: 10L with TimeUnit.SECONDS in addTimeouts.
     */
    public static final long CONNECT_TIME_OUT_SECONDS = 10L;
    public static final long READ_TIME_OUT_SECONDS = 10L;
    public static final long WRITE_TIME_OUT_SECONDS = 10L;

    public final pd0.b mRetrofitBuilder;

    public RetrofitManager() {
        final r90.b okHttpClientBuilder = new r90.b();
        okHttpClientBuilder
                .e(true);
        // Applied in order to the same builder: timeouts, then interceptor, then TLS settings.
        final r90.b addSslBuilder = addSSL(addInterceptors(addTimeouts(okHttpClientBuilder)));
        final pd0.b retrofitBuilder = new pd0.b();
        retrofitBuilder.f(addSslBuilder.b());
        retrofitBuilder.a(ConverterFactory.create());
        mRetrofitBuilder = retrofitBuilder;
    }

    /**
     * Each call sets the base path on the shared builder and builds a new instance for the given
     * interface.
     */
    public static <T> T create(Class<T> service) {
        // The trailing slash matters: a relative path such as getHot is appended after market/;
        // without it the last segment would be replaced.
        final String BASE_URL = "https://stats.appvendor.example/romapi/market/";
        final pd0.b mRetrofitBuilder = getInstance().mRetrofitBuilder;
        mRetrofitBuilder.b(BASE_URL);
        final pd0 retrofit = mRetrofitBuilder.d();
        return retrofit.b(service);
    }

    private r90.b addTimeouts(r90.b builder) {
        builder.d(CONNECT_TIME_OUT_SECONDS, TimeUnit.SECONDS);
        builder.g(READ_TIME_OUT_SECONDS, TimeUnit.SECONDS);
        builder.c(WRITE_TIME_OUT_SECONDS, TimeUnit.SECONDS);
        return builder;
    }

    private r90.b addInterceptors(r90.b builder) {
        bc0 loggingInterceptor = new bc0();
        loggingInterceptor.d(bc0.a.NONE);
        builder.a(loggingInterceptor);
        return builder;
    }

    private r90.b addSSL(r90.b builder) {
        // The socket factory and the trust manager both use HttpsTrustManager, so checks go
        // through the same delegate.
        builder.f(HttpsTrustManager.createSSLSocketFactory(), new HttpsTrustManager());
        return builder;
    }

    public static RetrofitManager getInstance() {
        if (INSTANCE == null) {
            synchronized (RetrofitManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new RetrofitManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Delegates every certificate check to the platform default trust manager, looked up anew on
     * each call.
     */
    public static class HttpsTrustManager implements X509TrustManager {
        /**
         * Private, so instances come only from this class, as in addSSL and
         * createSSLSocketFactory.
         */
        private HttpsTrustManager() {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            systemTrustManager().checkClientTrusted(x509Certificates, s);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            systemTrustManager().checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            // Advertises no issuers; verification itself still happens in the check methods via
            // the system store.
            return new X509Certificate[0];
        }

        // The platform's default trust manager, backed by the system CA store.
        private static X509TrustManager systemTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                // The first X509TrustManager wins; if none exists, a CertificateException is
                // thrown below.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                // Lookup errors are wrapped so callers of the check methods only ever see
                // CertificateException.
                throw new CertificateException(e);
            }
            throw new CertificateException("No system X509TrustManager available");
        }

        public static SSLSocketFactory createSSLSocketFactory() {
            SSLSocketFactory ssfFactory = null;
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                // No key managers are supplied, so no client certificate is configured here.
                sc.init(null, new TrustManager[]{new HttpsTrustManager()}, new SecureRandom());
                ssfFactory = sc.getSocketFactory();
            } catch (Exception e) {
                // Any failure is printed and the method returns null instead of throwing.
                e.printStackTrace();
            }
            return ssfFactory;
        }

        /**
         * Despite its name, it returns whatever the platform default hostname verifier decides.
         */
        public static class TrustAllHostnameVerifier implements HostnameVerifier {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        }
    }
}
