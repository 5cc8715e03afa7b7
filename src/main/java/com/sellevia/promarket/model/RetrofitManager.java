/*
 * Builds the Retrofit setup that every remote service shares. A lazily created singleton
 * configures one OkHttp client with retries, 10-second timeouts, a logging interceptor and a TLS
 * socket factory. create then sets the base URL on the shared Retrofit builder and returns a
 * service proxy. HttpsTrustManager passes every certificate check on to the platform's default
 * X509 trust manager.
 */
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

import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import okhttp3.OkHttpClient;

public class RetrofitManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built manager.
     */
    public static volatile RetrofitManager INSTANCE;
    /**
     * Each timeout is 10 seconds. A request can therefore wait up to 10 s to connect and then up
     * to 10 s for each read or write stall.
     */
    public static final long CONNECT_TIME_OUT_SECONDS = 10L;
    public static final long READ_TIME_OUT_SECONDS = 10L;
    public static final long WRITE_TIME_OUT_SECONDS = 10L;

    /**
     * This one builder is reused by every create call. Each call overwrites its base URL before
     * building, so every service built from it gets the same base URL and client.
     */
    public final Retrofit.Builder mRetrofitBuilder;

    public RetrofitManager() {
        final OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        okHttpClientBuilder
                .retryOnConnectionFailure(true);
        // Timeouts, then the interceptor, then TLS are applied to the same builder. Each helper
        // returns its argument, so the chain configures one client.
        final OkHttpClient.Builder addSslBuilder = addSSL(addInterceptors(addTimeouts(okHttpClientBuilder)));
        final Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(addSslBuilder.build());
        // Request and response bodies are converted by this project's ConverterFactory, with no
        // other converter registered.
        retrofitBuilder.addConverterFactory(ConverterFactory.create());
        mRetrofitBuilder = retrofitBuilder;
    }

    public static <T> T create(Class<T> service) {
        // The base ends with a slash, so relative paths such as getHot are appended after the
        // market segment rather than replacing it.
        final String BASE_URL = "https://stats.appvendor.example/romapi/market/";
        final Retrofit.Builder retrofitBuilder = getInstance().mRetrofitBuilder;
        retrofitBuilder.baseUrl(BASE_URL);
        return retrofitBuilder.build().create(service);
    }

    private OkHttpClient.Builder addTimeouts(OkHttpClient.Builder builder) {
        builder.readTimeout(READ_TIME_OUT_SECONDS, TimeUnit.SECONDS);
        builder.writeTimeout(WRITE_TIME_OUT_SECONDS, TimeUnit.SECONDS);
        builder.connectTimeout(CONNECT_TIME_OUT_SECONDS, TimeUnit.SECONDS);
        return builder;
    }

    private OkHttpClient.Builder addInterceptors(OkHttpClient.Builder builder) {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Level NONE makes the interceptor log nothing. Raising the level is enough to turn on
        // logging for every call.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        builder.addInterceptor(loggingInterceptor);
        return builder;
    }

    private OkHttpClient.Builder addSSL(OkHttpClient.Builder builder) {
        // The socket factory and OkHttp both get an HttpsTrustManager, so server certificate
        // checks go through systemTrustManager.
        builder.sslSocketFactory(HttpsTrustManager.createSSLSocketFactory(), new HttpsTrustManager());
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
     * Delegates both client and server certificate checks to the platform's default trust manager,
     * which it looks up again on every check.
     */
    public static class HttpsTrustManager implements X509TrustManager {
        private HttpsTrustManager() {
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            systemTrustManager().checkClientTrusted(x509Certificates, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
            // A failed lookup or an untrusted chain throws CertificateException, and the TLS
            // handshake is aborted.
            systemTrustManager().checkServerTrusted(x509Certificates, authType);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }

        // The platform's default trust manager, backed by the system CA store.
        private static X509TrustManager systemTrustManager() throws CertificateException {
            try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // Initializing with a null KeyStore makes the factory use the platform's default
                // CA store.
                factory.init((KeyStore) null);
                // Returns the first X509TrustManager the factory yields. Any other kind of manager
                // is skipped.
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (GeneralSecurityException e) {
                throw new CertificateException(e);
            }
            // Reached only when the factory yields no X509TrustManager at all.
            throw new CertificateException("No system X509TrustManager available");
        }

        public static SSLSocketFactory createSSLSocketFactory() {
            SSLSocketFactory ssfFactory = null;
            try {
                SSLContext sc = SSLContext.getInstance("TLS");
                // Passing null key managers means no client certificate is offered. The
                // HttpsTrustManager makes every peer check go through the system store.
                sc.init(null, new TrustManager[]{new HttpsTrustManager()}, new SecureRandom());
                ssfFactory = sc.getSocketFactory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return ssfFactory;
        }

        public static class TrustAllHostnameVerifier implements HostnameVerifier {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // Returns whatever the platform's default verifier decides for this hostname and
                // session.
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        }
    }
}
