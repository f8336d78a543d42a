package api;

import android.os.Handler;
import android.os.Looper;

import config.AppConfig;
import app.util.AppLog;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The studio server's Retrofit client, built on AppConfig.baseUrl, with the request and response
 * log. Callbacks run on the main thread.
 */
public class ApiClient {
    public static Retrofit retrofit;
    public static boolean loading;

    /** Builds the client once, and again only when AppConfig.baseUrl has changed. */
    public static void init() {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(AppConfig.baseUrl)) {
            Handler main = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConfig.baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(main::post)
                    .build();
        }
    }

    public static void setLoading(boolean value) {
        loading = value;
    }

    public static void logRequest(String tag, String apiName) {
        AppLog.info(tag, "Request " + apiName);
    }

    public static void logResponse(String tag, String kind, String apiName, String url, String code, String body) {
        AppLog.info(tag, kind + " " + apiName + " " + url + " " + code + " " + body);
    }
}
