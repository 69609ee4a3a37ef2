/*
 * Wraps one SmsApi call: saveSettings sends the inherited url, then the setSetting value, then the
 * setToken value. Any of these that was never set is passed as null.
 */
package com.calvevik.date.main.http.user.request;

import com.calvevik.date.main.http.ApiConfig;
import com.calvevik.date.main.http.user.api2.SmsApi;
import com.calvevik.date.model.HttpResp;

import io.reactivex.Observable;

public class SettingRequest extends ApiConfig {

    private final SmsApi api;

    private String token;

    private String setting;

    public SettingRequest(SmsApi api) {
        this.api = api;
    }

    public SettingRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public SettingRequest setSetting(String setting) {
        this.setting = setting;
        return this;
    }

    public Observable<HttpResp> saveSettings() {
        return api.sendSmsCode(url, setting, token);
    }

}
