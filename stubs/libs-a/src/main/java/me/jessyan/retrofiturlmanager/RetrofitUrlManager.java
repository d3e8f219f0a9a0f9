// Stand-in for RetrofitUrlManager (me.jessyan.retrofiturlmanager): an OkHttp interceptor that sends every request to the
// global domain set at run time (scheme, host, port and base path), except URLs marked with IDENTIFICATION_IGNORE.
package me.jessyan.retrofiturlmanager;

import java.io.IOException;
import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class RetrofitUrlManager {
    /** Appended to a URL (as its fragment) to keep the interceptor from changing it. */
    public static final String IDENTIFICATION_IGNORE = "#url_ignore";

    private static final RetrofitUrlManager INSTANCE = new RetrofitUrlManager();

    private volatile HttpUrl globalDomain;
    private volatile HttpUrl baseUrl;
    private final Interceptor interceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            return chain.proceed(processRequest(chain.request()));
        }
    };

    private RetrofitUrlManager() {
    }

    public static RetrofitUrlManager getInstance() {
        return INSTANCE;
    }

    /** Installs the rewriting interceptor on the client being built. */
    public OkHttpClient.Builder with(OkHttpClient.Builder builder) {
        return builder.addInterceptor(interceptor);
    }

    /** Every later request goes to this domain (an absolute http(s) URL, whose path replaces the base path). */
    public void setGlobalDomain(String globalDomain) {
        HttpUrl url = HttpUrl.parse(globalDomain);
        if (url == null) {
            throw new IllegalArgumentException("Illegal global domain: " + globalDomain);
        }
        this.globalDomain = url;
    }

    /**
     * Names the base URL the Retrofit service was built with, so that its path (not only its host) is swapped for
     * the global domain's. Without it the global domain's path is put in front of the request's path.
     */
    public void startAdvancedModel(String baseUrl) {
        HttpUrl url = HttpUrl.parse(baseUrl);
        if (url == null) {
            throw new IllegalArgumentException("Illegal base url: " + baseUrl);
        }
        this.baseUrl = url;
    }

    /** Marks the URL so the interceptor leaves it as it is. */
    public String setUrlNotChange(String url) {
        return url + IDENTIFICATION_IGNORE;
    }

    private static List<String> segments(HttpUrl url) {
        List<String> list = url.encodedPathSegments();
        // A trailing slash shows up as one empty last segment.
        if (!list.isEmpty() && list.get(list.size() - 1).isEmpty()) {
            return list.subList(0, list.size() - 1);
        }
        return list;
    }

    Request processRequest(Request request) {
        HttpUrl url = request.url();
        String fragment = url.encodedFragment();
        if (fragment != null && ("#" + fragment).equals(IDENTIFICATION_IGNORE)) {
            return request.newBuilder().url(url.newBuilder().fragment(null).build()).build();
        }
        HttpUrl domain = globalDomain;
        if (domain == null) {
            return request;
        }
        List<String> path = url.encodedPathSegments();
        HttpUrl base = baseUrl;
        if (base != null) {
            List<String> basePath = segments(base);
            if (path.size() >= basePath.size() && path.subList(0, basePath.size()).equals(basePath)) {
                path = path.subList(basePath.size(), path.size());
            }
        }
        HttpUrl.Builder builder = url.newBuilder()
                .scheme(domain.scheme())
                .host(domain.host())
                .port(domain.port())
                .encodedPath("/");
        for (String segment : segments(domain)) {
            builder.addEncodedPathSegment(segment);
        }
        for (String segment : path) {
            builder.addEncodedPathSegment(segment);
        }
        return request.newBuilder().url(builder.build()).build();
    }
}
