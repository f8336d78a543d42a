package app.api;

import api.ApiClient;
import config.AppConfig;

import retrofit2.Retrofit;

/**
 * The Retrofit client of the push relay the Home tab posts to. The code names no address of its
 * own for the relay, so it uses AppConfig.baseUrl, with ApiClient's converter and log.
 */
public class FcmApiClient {
    public static Retrofit retrofit;

    public static void init() {
        ApiClient.init();
        if (retrofit == null || !retrofit.baseUrl().toString().equals(AppConfig.baseUrl)) {
            retrofit = ApiClient.retrofit.newBuilder().baseUrl(AppConfig.baseUrl).build();
        }
    }

    public static void logRequest(String tag, String apiName) {
        ApiClient.logRequest(tag, apiName);
    }

    public static void logResponse(String tag, String kind, String apiName, String url, String code, String body) {
        ApiClient.logResponse(tag, kind, apiName, url, code, body);
    }
}
