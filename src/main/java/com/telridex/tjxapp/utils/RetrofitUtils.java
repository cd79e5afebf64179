/*
 * Builds and holds one shared OkHttp client and Retrofit instance for the app's JSON API, plus a
 * separate variant with 500 ms timeouts. Every call passes three application interceptors in the
 * order added. The first rewrites form POST bodies as JSON and URL-decodes response bodies, the
 * second attaches the login token and refreshes it from response headers, and the third logs the
 * traffic. The token lives in mToken, is persisted under "token" in SharedPreferencesUtil's
 * preferences and is copied into the WebView cookie store. SharedPreferencesUtil.init and
 * BaseApplication must be ready before the first getInstance, because the constructor reads both.
 */
package com.telridex.tjxapp.utils;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.telridex.tjxapp.BuildConfig;
import com.telridex.tjxapp.base.BaseApplication;
import com.telridex.tjxapp.base.BaseResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RetrofitUtils {

    private static RetrofitUtils mInstance;
    private Retrofit mRetrofit;
    private OkHttpClient mOkHttpClient;
    /**
     * Current token, sent in the "token" request header; null means requests go out without it.
     * The TokenInterceptor classes are inner classes, so every one this instance creates shares
     * this field.
     */
    private String mToken;
    private String CER="-----BEGIN CERTIFICATE-----\n" +
            "MIIFeDCCBGCgAwIBAgIQauQFlYyfe1ZwrNdmlMaoIjANBgkqhkiG9w0BAQsFADCB\n" +
            "lDELMAkGA1UEBhMCVVMxHTAbBgNVBAoTFFN5bWFudGVjIENvcnBvcmF0aW9uMR8w\n" +
            "HQYDVQQLExZTeW1hbnRlYyBUcnVzdCBOZXR3b3JrMR0wGwYDVQQLExREb21haW4g\n" +
            "VmFsaWRhdGVkIFNTTDEmMCQGA1UEAxMdU3ltYW50ZWMgQmFzaWMgRFYgU1NMIENB\n" +
            "IC0gRzEwHhcNMTcwNTI1MDAwMDAwWhcNMTgwNTI1MjM1OTU5WjAZMRcwFQYDVQQD\n" +
            "DA5hcHAudGp4Zml0LmNvbTCCASIwDQYJKoZIhvcNAQEBBQADggEPADCCAQoCggEB\n" +
            "AInKkIXQQNrIxFD8akljEWjiOpUH0U2zZGZLY3zENW33eY7Izez4cZ4vksjHbcq8\n" +
            "Cp4uejMw9nIOObEt8kdPURis4Q4XC5Ehv8xy/WTKooPHNk6Qm6ic2Xj2iZZSmlg1\n" +
            "vZGBsVEkDy90/2WhGGrDtlFsSGXCiysibhQNTLUwmTHyyqBUJDqUDOxpLCn7/pIz\n" +
            "SYczhSm7IyS06nnhOxQdBrhqvIKZLD8wfzNQSZVrdwdMwjgNPy+pMtZcnddfJIuf\n" +
            "N+k+QYAQGRJTDIE0K//eECSLX8EC06/tGDv+lwShSxssBnrwTDxzaedM/6feKMd1\n" +
            "iZeYPlwebnyBpz2H9P1RCfkCAwEAAaOCAj4wggI6MBkGA1UdEQQSMBCCDmFwcC50\n" +
            "anhmaXQuY29tMAkGA1UdEwQCMAAwYQYDVR0gBFowWDBWBgZngQwBAgEwTDAjBggr\n" +
            "BgEFBQcCARYXaHR0cHM6Ly9kLnN5bWNiLmNvbS9jcHMwJQYIKwYBBQUHAgIwGQwX\n" +
            "aHR0cHM6Ly9kLnN5bWNiLmNvbS9ycGEwHwYDVR0jBBgwFoAUXGGesHZBqWqqQwvh\n" +
            "x24wKW6xzTYwDgYDVR0PAQH/BAQDAgWgMB0GA1UdJQQWMBQGCCsGAQUFBwMBBggr\n" +
            "BgEFBQcDAjBXBggrBgEFBQcBAQRLMEkwHwYIKwYBBQUHMAGGE2h0dHA6Ly9oYy5z\n" +
            "eW1jZC5jb20wJgYIKwYBBQUHMAKGGmh0dHA6Ly9oYy5zeW1jYi5jb20vaGMuY3J0\n" +
            "MIIBBAYKKwYBBAHWeQIEAgSB9QSB8gDwAHUA3esdK3oNT6Ygi4GtgWhwfi6OnQHV\n" +
            "XIiNPRHEzbbsvswAAAFcPuBXqgAABAMARjBEAiBvaPMefIvZFQ7+XBoUbfvjvItH\n" +
            "twXjFsoMsadRuc8mMQIgFzztEhysAjYGllNt/2fHfSRITzqfFPOX6v467/9TnoUA\n" +
            "dwCkuQmQtBhYFIe7E6LMZ3AKPDWYBPkb37jjd80OyA3cEAAAAVw+4FfmAAAEAwBI\n" +
            "MEYCIQCzsblJ87bE+XYR/PnazBmicY77IFRbpAoWTET5Z8ZsKwIhALQc9rKQWwsJ\n" +
            "9ntiKY/RMaXNX1ZToxNdBtzlTYQzXygNMA0GCSqGSIb3DQEBCwUAA4IBAQB9FxDG\n" +
            "R9sGb00JQaiCu2xMfEQJs3EoyNpn9wjEtxqbJhwhDbfHqs8Va1axw70C/7Ul0TZk\n" +
            "qpw/9JOGq9zQAanRkl0eZ6trL+epaJpea+iUjMQE9JnH9Xhcl5qklgYqrsrPtbTX\n" +
            "j9pexPhhm9U4ZD01xgQ9yX82qNCAKandF+bZEBkksE0C0UR97kwvbQlTMxUZv2s8\n" +
            "G89epTJdhyw2vuDLDsAFgBY3XsXYuFFximAspyu6xs/GIUBAXwv7lBPke7GKJLl0\n" +
            "ByVs83crqTIsVmekoJzVisxHuPUdCF261Wx5DSnrrqafUBCFKBNhB1+0AelluyHq\n" +
            "7xVObJXBun9LsnYy\n" +
            "-----END CERTIFICATE-----";
    public RetrofitUtils() {
        // Application interceptors run in the order added. EncryptionInterceptor sees the request
        // first and the response last, so the later two see the JSON body, and the logged response
        // is the raw body before URL-decoding. The cache holds 100 * 1024 * 1024 = 104,857,600
        // bytes in the app cache dir.
        mOkHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(BaseApplication.getInstance().getCacheDir(), 100 * 1024 * 1024))
                .addInterceptor(new EncryptionInterceptor())
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        // Delegates to the platform's default HttpsURLConnection verifier, so
                        // hostname checks follow that default's rules.
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .build();
        // Retrofit requires its base URL to end in "/". Bodies are converted with the Gson from
        // GsonUtils.gson(), and calls can return rx Observables.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(apiUrl())
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(mOkHttpClient)
                .build();
    }

    /**
     * 服务器地址: BuildConfig 的值, 或系统属性 server.url (如 http://127.0.0.1:8080/, 本机运行和测试用).
     * The API is at api/ under it.
     */
    public static String baseUrl() {
        return System.getProperty("server.url", BuildConfig.BASE_URL);
    }

    public static String apiUrl() {
        return System.getProperty("server.url") == null ? BuildConfig.API_BASE_URL : baseUrl() + "api/";
    }

    public static RetrofitUtils getInstance() {
        // Double-checked locking: the unlocked check skips the lock once the instance is built.
        // The second check inside the lock stops two threads that both saw null from each building
        // an instance.
        if (mInstance == null) {
            synchronized (RetrofitUtils.class) {
                if (mInstance == null) {
                    mInstance = new RetrofitUtils();
                }
            }
        }
        return mInstance;
    }

    public <T> T getService(Class<T> service) {
        return mRetrofit.create(service);
    }

    public <T> T getServiceForTime(Class<T> cls) {
        // Builds a new client and Retrofit on every call, with 500 ms connect, write and read
        // timeouts instead of 20 s. Its new TokenInterceptor rereads the stored token into the
        // shared mToken, and it uses the same cache directory and base URL as the main client.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(500, TimeUnit.MILLISECONDS)
                .writeTimeout(500, TimeUnit.MILLISECONDS)
                .readTimeout(500, TimeUnit.MILLISECONDS)
                .cache(new Cache(BaseApplication.getInstance().getCacheDir(), 100 * 1024 * 1024))
                .addInterceptor(new EncryptionInterceptor())
                .addInterceptor(new TokenInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(apiUrl())
                .addConverterFactory(GsonConverterFactory.create(GsonUtils.gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(okHttpClient)
                .build();
        return retrofit.create(cls);
    }

    /**
     * Subscription and unsubscription run on the io scheduler, and results are delivered on the
     * Android main thread. Apply it with compose().
     */
    // Callers name the content type (<Teacher> on an Observable<BaseResponse<Teacher>>), so T is
    // the content, not the item. The three callers that compose something else (a Bitmap, a zip)
    // cast it to the raw type.
    public static <T> Observable.Transformer<BaseResponse<T>, BaseResponse<T>> thread2Main() {
        // The raw cast lets a Transformer<T, T> stand for Transformer<BaseResponse<T>,
        // BaseResponse<T>>. It only changes schedulers and never touches items, so the item type
        // does not matter at runtime.
        return (Observable.Transformer) new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable.unsubscribeOn(Schedulers.io())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Returns a TLS socket factory whose trust manager trusts only the certificates read from the
     * given streams. If any step throws, it prints the stack trace and returns null.
     */
    public SSLSocketFactory setCertificates(InputStream... certificates) {
        try
        {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null) initialises an empty in-memory store; setCertificateEntry throws on a
            // store that was never loaded.
            keyStore.load(null);
            int index = 0;

            for (InputStream certificate : certificates) {

                String certificateAlias = Integer.toString(index++);
                keyStore.setCertificateEntry(certificateAlias,
                        certificateFactory.generateCertificate(certificate));

                try {
                    if (certificate != null)
                        certificate.close();
                } catch (IOException e) {}
            }

            SSLContext sslContext = SSLContext.getInstance("TLS");

            TrustManagerFactory trustManagerFactory =
                    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());

            trustManagerFactory.init(keyStore);
            // No key managers are given, so the context presents no client certificate and only
            // decides which server certificates are trusted.
            sslContext.init(null, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    private class TokenInterceptor implements Interceptor {
        public TokenInterceptor() {
            // Runs on every construction, so each new instance overwrites mToken with the
            // persisted value and re-syncs the cookie.
            mToken = SharedPreferencesUtil.getInstance().getSharedPreferences().getString("token", null);
            if (mToken != null) {
                syncCookie(mToken);
                LogUtils.i("token loaded");
            }
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // With no token the request is passed on unchanged; otherwise a "token" header is
            // added.
            Request newRequest = mToken == null ?
                    originalRequest : originalRequest.newBuilder().addHeader("token", mToken).build();
            Response response = chain.proceed(newRequest);
            // A "token" response header replaces mToken. apply() writes it to preferences
            // asynchronously, and syncCookie gives the WebView cookie store the same value.
            String token = response.header("token");
            if (token != null) {
                mToken = token;
                SharedPreferencesUtil.getInstance().getSharedPreferences().edit().putString("token", mToken).apply();
                syncCookie(mToken);
            }
            return response;
        }
    }


    /**
     * Rewrites form POST bodies as JSON and URL-decodes every response body before it reaches
     * Retrofit.
     */
    class EncryptionInterceptor implements Interceptor {
        public final MediaType JSON
                = MediaType.parse("application/json; charset=utf-8");

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String method = request.method();
            // OkHttp requires a POST to carry a body, so body() is non-null here. Only FormBody
            // bodies are converted; any other POST body, such as multipart, passes through
            // unchanged.
            if ("post".equalsIgnoreCase(method) && request.body().contentType() != JSON) {
                if (request.body() instanceof FormBody) {
                    FormBody formBody = (FormBody) request.body();
                    // A HashMap keeps one value per name, so for repeated fields the last value
                    // wins, and field order is lost. Fields a=1 and b=2 become one JSON object
                    // with keys a and b.
                    Map<String, String> params = new HashMap<>();
                    for (int i = 0; i < formBody.size(); i++) {
                        params.put(formBody.name(i), formBody.value(i));
                    }
                    String q = GsonUtils.toJSONString(params);
                    request = request.newBuilder().post(RequestBody.create(JSON, q)).build();
                }
            }
            Response response = chain.proceed(request);
            // string() reads the whole body into memory and closes it, which is why the response
            // is rebuilt with a new body below.
            String str = response.body().string();

            try {
                // URL-decoding also turns "+" into a space, so "a%20b+c" becomes "a b c". A
                // malformed escape such as a lone "%" throws, and then the undecoded text is kept.
                str = URLDecoder.decode(str, "utf-8");
            } catch (Exception e) {
                //Do nothing
            }

            // The new body is always labelled application/json UTF-8, whatever type the server
            // sent.
            return response.newBuilder().body(ResponseBody.create(JSON, str)).build();
        }
    }

        /**
     * This is used to intercept every request
     */
    class LoggingInterceptor implements Interceptor {

        private final Charset UTF8 = Charset.forName("UTF-8");
        @Override public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            String method = request.method();

            // t1 is taken before the request body is logged, so the reported time includes that
            // logging as well as the network call.
            long t1 = System.nanoTime();
            COLLECT_REQUEST_INFO:
            {

                StringBuilder sb = new StringBuilder();
                sb.append("\n");

                RequestBody userBody = request.body();
                // The body is copied into a separate Buffer so its text can be logged; a null
                // body, as on a GET, logs an empty string.
                Buffer userBuf = new Buffer();
                if (userBody != null) {
                    userBody.writeTo(userBuf);
                }

                sb.append(userBuf.readString(UTF8));
                LogUtils.i(String.format("Sending request %s%n%s,",
                        request.url(),
                        sb));
            }

            Response response = null;
            // If proceed throws, the exception is printed and passed on to the caller.
            try {
                response = chain.proceed(request);
            } catch (Exception e) {
                e.printStackTrace();
                throw e;
            }

            COLLECT_RESPONSE_INFO:
            {
                if (response == null) {
                    break COLLECT_RESPONSE_INFO;
                }
                ResponseBody responseBody = response.body();
                BufferedSource source = responseBody.source();
                source.request(Long.MAX_VALUE); // Buffer the entire body.
                Buffer buffer = source.buffer();
                long t2 = System.nanoTime();

                StringBuilder sb = new StringBuilder();

                sb.setLength(0);
                // Reading a clone leaves the buffered bytes unconsumed, so EncryptionInterceptor
                // and Retrofit still get the whole body.
                StringBuilder append = sb.append(buffer.clone().readString(UTF8));
                // Elapsed nanoseconds are divided by 1e6, so 12,345,678 ns prints as 12.3ms.
                LogUtils.i(String.format("Received response for %s \ncontent %s \nin %.1fms",
                        response.request().url(),
                        append,
                        (t2 - t1) / 1e6d));
            }

            return response;
        }
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    private boolean syncCookie(String token) {
        CookieManager manager = CookieManager.getInstance();

        manager.setAcceptCookie(true);

        manager.setCookie(
                baseUrl(),
                        "token = " + token + "; "
                                + "domain="
                                + URI.create(baseUrl()).getHost());

        String cookieString = manager.getCookie(baseUrl());

        // Before Lollipop, cookies reach persistent storage only through a CookieSyncManager sync.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(BaseApplication.getInstance()).sync();
        }

        return !android.text.TextUtils.isEmpty(cookieString);
    }

    public String getToken(){
        return mToken;
    }

    public void clearToken() {
        // Clears only the in-memory token, so later requests go out without the header. The stored
        // preference and the cookie stay, and a TokenInterceptor built afterwards, as by
        // getServiceForTime, reads the stored token back.
        mToken = null;
    }
}
