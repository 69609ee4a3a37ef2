package com.calvevik.date.business.work;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.login.bean.AdvertisingBean;
import com.calvevik.date.storage.PreferenceStore;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Periodic refresh of the splash-ad list: posts to the boot index and stores the list as JSON under
 * advertising_list ("" when the answer has no ads), as the home screen does. A failed request keeps
 * the stored list and asks WorkManager to retry.
 */
public class AppAdWorker extends Worker {

    static final String KEY_AD_LIST = "advertising_list";

    public AppAdWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();
        String token = PreferenceStore.getString("access_token", "");
        Request request = new Request.Builder()
                .url(ApiUrls.apiBaseUrl + ApiUrls.bootIndexPath)
                .post(new FormBody.Builder().add("access_token", token == null ? "" : token).build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return Result.retry();
            }
            return store(response.body().string()) ? Result.success() : Result.retry();
        } catch (Exception e) {
            return Result.retry();
        }
    }

    /** Stores the ad list of a {"code":0,"info":{"list":[…]}} answer; false for any other answer. */
    static boolean store(String body) {
        JsonObject root = JsonParser.parseString(body).getAsJsonObject();
        if (!root.has("code") || root.get("code").getAsInt() != 0) {
            return false;
        }
        JsonElement info = root.get("info");
        AdvertisingBean bean = info == null || info.isJsonNull() ? null
                : new Gson().fromJson(info, AdvertisingBean.class);
        if (bean != null && bean.getList() != null && !bean.getList().isEmpty()) {
            PreferenceStore.setString(KEY_AD_LIST, new Gson().toJson(bean.getList()));
        } else {
            PreferenceStore.setString(KEY_AD_LIST, "");
        }
        return true;
    }
}
