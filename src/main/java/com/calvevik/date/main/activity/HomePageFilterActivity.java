/*
 * Lets the user edit the home-page list filter, which is a province and an age range, and send it
 * to the server. initData fetches the stored filter into the *FromServer fields and the labels,
 * and the pickers fill the selected* fields through onOptionSelect. On back or save, exitWithCheck
 * compares the two sets of fields and either finishes at once or sends the changes, asking first
 * when leaving by back. Each successful submit posts a type-20 MsgEvent on EventBus with the
 * resulting place and ages, then finishes. Tapping a picker row disables it until
 * initDialogProvider's timer turns it back on.
 */
package com.calvevik.date.main.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;
import com.calvevik.common.rx.SchedulerTransformer;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseActivity;
import com.calvevik.date.dialog.AgePickerDialog;
import com.calvevik.date.dialog.CityPickerDialog;
import com.calvevik.date.eventbus.MsgEvent;
import com.calvevik.date.http.ApiUrls;
import com.calvevik.date.http.HttpClient;
import com.calvevik.date.http.callback.ResponseCallback;
import com.calvevik.date.http.exception.ApiException;
import com.calvevik.date.http.model.HttpParams;
import com.calvevik.date.http.request.LiveDataRequest;
import com.calvevik.date.login.bean.City;
import com.calvevik.date.login.bean.CityBean;
import com.calvevik.date.login.bean.CommonBean;
import com.calvevik.date.login.bean.County;
import com.calvevik.date.login.bean.Province;
import com.calvevik.date.main.bean.AgeOneBean;
import com.calvevik.date.main.bean.HomepageListFilterBean;
import com.calvevik.date.storage.PreferenceStore;
import com.calvevik.date.utils.StreamUtils;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;
import com.gyf.immersionbar.ImmersionBar;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.jaaksi.pickerview.dialog.OnPickerChooseListener;
import org.jaaksi.pickerview.picker.BasePicker;
import org.jaaksi.pickerview.picker.OptionPicker;
import org.jaaksi.pickerview.widget.PickerView;

public class HomePageFilterActivity extends BaseActivity implements View.OnClickListener, OptionPicker.OnOptionSelectListener {
    private FrameLayout titleLayout;
    private ImageView backButton;
    private TextView saveText;
    private LinearLayout locationLayout;
    private TextView locationText;
    private LinearLayout ageLayout;
    private TextView ageText;

    private OptionPicker locationPicker;
    private OptionPicker agePicker;
    /**
     * Parsed content of the city.json asset. buildProvinceList clears and refills it on every
     * location tap.
     */
    private List<CityBean> cityList = new ArrayList<>();
    /**
     * Place code from the server, kept as a string; it stays empty when the server sent no place.
     */
    private String currentCityCode = "";
    /**
     * Province areaId chosen in the location picker. It stays empty until a pick, and
     * exitWithCheck and both submit methods treat empty as no change.
     */
    private String selectedCityCode = "";
    /**
     * Province name from the server, used to preselect the location picker row.
     */
    private String provinceName = "";
    /**
     * Age bounds from the server. Both stay 0 when the server's age_max is 0, and 0 is read
     * everywhere as no stored value.
     */
    private int ageMinFromServer = 0;
    private int ageMaxFromServer = 0;
    /**
     * Ages picked in the age picker, stored so that min is never above max; 0 means nothing was
     * picked.
     */
    private int selectedAgeMin = 0;
    private int selectedAgeMax = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_page_filter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // titleLayout is read here, after super.onCreate, so it has to be assigned by then for the
        // title bar to be adjusted.
        ImmersionBar.setTitleBar(this, titleLayout);
    }

    @Override
    protected void initView() {
        titleLayout = (FrameLayout)findViewById(R.id.fl_homepage_filter_title);
        backButton = (ImageView)findViewById(R.id.iv_homepage_filter_back);
        saveText = (TextView)findViewById(R.id.tv_homepage_filter_save);
        locationLayout = (LinearLayout)findViewById(R.id.ll_homepage_filter_location);
        locationText = (TextView)findViewById(R.id.tv_homepage_filter_location);
        ageLayout = (LinearLayout)findViewById(R.id.ll_homepage_filter_age);
        ageText = (TextView)findViewById(R.id.tv_homepage_filter_age);
    }

    @Override
    protected void initData() {
        // Loads the server's stored filter so the labels and the *FromServer fields hold it before
        // any edit.
        requestFilterInfo();
    }

    @Override
    protected void initListener() {
        backButton.setOnClickListener(this);
        saveText.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        ageLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_homepage_filter_back:
                exitWithCheck(1);
                break;
            case R.id.ll_homepage_filter_age:
                // Disabling the row stops repeated taps from opening a second picker.
                // initDialogProvider turns it back on after the picker is shown.
                ageLayout.setClickable(false);
                showAgePicker();
                break;
            case R.id.ll_homepage_filter_location:
                // Same guard for location. If building the province list fails, onError in
                // loadProvinces re-enables the row instead.
                locationLayout.setClickable(false);
                loadProvinces();
                break;
            case R.id.tv_homepage_filter_save:
                exitWithCheck(2);
                break;
            default:
                break;
        }
        // Every click, including unmatched ids, is passed to the analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    // action 1 = back (ask before leaving), 2 = save; finishes directly when nothing changed
    private void exitWithCheck(int action) {
        // Nothing counts as changed when the city is unpicked or equal to the server code, and
        // each age bound is unpicked or equal to the server value. Example: the server holds 20-30
        // and the user picks 20-35; max differs, so back shows the tips dialog and save calls
        // submitFilter.
        if (TextUtils.equals(currentCityCode, selectedCityCode) || TextUtils.isEmpty(selectedCityCode)) {
            if (ageMinFromServer == selectedAgeMin || selectedAgeMin == 0) {
                if (ageMaxFromServer == selectedAgeMax || selectedAgeMax == 0) {
                    finish();
                } else if (action == 1) {
                    showModifyTipsDialog();
                } else {
                    submitFilter();
                }
            } else if (action == 1) {
                showModifyTipsDialog();
            } else {
                submitFilter();
            }
        } else if (action == 1) {
            showModifyTipsDialog();
        } else {
            submitFilter();
        }
    }

    /**
     * Shown when leaving by back with edits. Confirming sends them through submitAgeFilter, and
     * cancelling finishes without sending anything.
     */
    private void showModifyTipsDialog() {
        TipsDialogFragment tipsDialog = TipsDialogFragment.newInstance(true);
        tipsDialog.setContent(getString(R.string.modify_data_hint));
        tipsDialog.setDialogListener(new CommDialogFragment.CommDialogListener() {
            @Override
            public void onConfirm() {
                tipsDialog.dismiss();
                submitAgeFilter();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        tipsDialog.show(getSupportFragmentManager(), "TipsDialogFragment");
    }

    private void loadProvinces() {
        // Reading and parsing the asset runs on the io scheduler, while the picker is built and
        // shown on the main thread.
        Observable.create(new ObservableOnSubscribe<List<Province>>() {
            @Override
            public void subscribe(ObservableEmitter<List<Province>> emitter) throws Exception {
                if (!emitter.isDisposed()) {
                    // Per RxJava's create operator, an exception thrown while building the list
                    // that is not an IOException reaches onError below.
                    emitter.onNext(buildProvinceList());
                    emitter.onComplete();
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Object o) {
                onProvincesLoaded((List<Province>) o);
            }

            public void onProvincesLoaded(List<Province> provinces) {
                showLocationPicker(provinces);
            }

            @Override
            public void onError(Throwable e) {
                // Re-enables the row at once, because initDialogProvider only starts after a
                // picker is shown.
                e.printStackTrace();
                locationLayout.setClickable(true);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Copies the parsed CityBean list into the three-level Province, City and County tree handed
     * to the location picker. If opening or reading the asset throws IOException, the error is
     * printed and the list comes back empty.
     */
    private List<Province> buildProvinceList() {
        List<Province> provinceList = new ArrayList<>();
        try {
            // Cleared first so that repeated taps don't append the asset's entries a second time.
            cityList.clear();
            String cityJson = StreamUtils.readStream(getAssets().open("city.json"));
            cityList.addAll(JSON.parseArray(cityJson, CityBean.class));
            for (int i = 0; i < cityList.size(); i++) {
                Province province = new Province();
                province.areaId = cityList.get(i).getAreaId();
                province.areaName = cityList.get(i).getAreaName();
                province.citys = new ArrayList<>();
                for (int j = 0; j < cityList.get(i).getCities().size(); j++) {
                    City city = new City();
                    city.areaId = cityList.get(i).getCities().get(j).getAreaId();
                    city.areaName = cityList.get(i).getCities().get(j).getAreaName();
                    city.counties = new ArrayList<>();
                    for (int k = 0; k < cityList.get(i).getCities().get(j).getCounties().size(); k++) {
                        County county = new County();
                        county.areaId = cityList.get(i).getCities().get(j).getCounties().get(k).getAreaId();
                        county.areaName = cityList.get(i).getCities().get(j).getCounties().get(k).getAreaName();
                        city.counties.add(county);
                    }
                    province.citys.add(city);
                }
                provinceList.add(province);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return provinceList;
    }

    private void showAgePicker() {
        List options1 = new ArrayList<>();
        List options2 = new ArrayList<>();
        // Ages 18 through 75 inclusive, 58 entries, with the same objects in both wheels. id holds
        // the number and age holds the label with a suffix string.
        for (int i = 18; i < 76; i++) {
            AgeOneBean age = new AgeOneBean();
            age.id = i;
            age.age = i + getText(R.string.sui).toString();
            options1.add(age);
            options2.add(age);
        }
        org.jaaksi.pickerview.widget.DefaultCenterDecoration centerDecoration = new org.jaaksi.pickerview.widget.DefaultCenterDecoration(this);
        centerDecoration.setLineColor(Color.parseColor("#F5F4F6")).
                setDrawable(Color.parseColor("#F5F4F6")).
                setLineWidth(0.0f).setMargin(0, 0, 0, 0);
        // Two-wheel picker, tagged 2 below so onOptionSelect can tell it from the location picker.
        // This activity receives the selection.
        agePicker = new OptionPicker.Builder(this, 2, this)
                .dialog(new AgePickerDialog())
                .setInterceptor(new BasePicker.Interceptor() {
                    @Override
                    public void intercept(PickerView pickerView, LinearLayout.LayoutParams lp) {
                        pickerView.setVisibleItemCount(7);
                        pickerView.setColor(Color.parseColor("#FB446F"), Color.parseColor("#999999"));
                        pickerView.setCenterDecoration(centerDecoration);
                        pickerView.setTextSize(15, 20);
                    }
                })
                .create();
        agePicker.setPadding(0, 0, 0, 0);
        AgePickerDialog pickerDialog = (AgePickerDialog)agePicker.dialog();
        Dialog dialog = pickerDialog.getDialog();
        // Taps outside don't close the sheet, and the sheet sits at the bottom of the window.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        pickerDialog.setListener(new OnPickerChooseListener() {
            @Override
            public boolean onConfirm() {
                return true;
            }

            @Override
            public void onCancel() {
            }
        });

        agePicker.setTag(2);
        agePicker.setData(options1, options2);
        // With no stored range it preselects 28 and 35, otherwise the server's bounds, all passed
        // as strings.
        if (ageMinFromServer == 0 && ageMaxFromServer == 0) {
            agePicker.setSelectedWithValues("28", "35");
        } else {
            agePicker.setSelectedWithValues(ageMinFromServer + "", ageMaxFromServer + "");
        }
        agePicker.show();

        // Starts the 1.5 s timer that re-enables both rows.
        initDialogProvider();
    }

    private void showLocationPicker(List<Province> option) {
        org.jaaksi.pickerview.widget.DefaultCenterDecoration centerDecoration = new org.jaaksi.pickerview.widget.DefaultCenterDecoration(this);
        centerDecoration.setLineColor(Color.parseColor("#F5F4F6")).
                setDrawable(Color.parseColor("#F5F4F6")).
                setLineWidth(0.0f).setMargin(0, 0, 0, 0);
        // Tagged 1 below, so onOptionSelect reads only items[0], the province, from this picker.
        locationPicker = new OptionPicker.Builder(this, 1, this)
                .dialog(new CityPickerDialog())
                .setInterceptor(new BasePicker.Interceptor() {
                    @Override
                    public void intercept(PickerView pickerView, LinearLayout.LayoutParams lp) {
                        pickerView.setVisibleItemCount(7);
                        pickerView.setColor(Color.parseColor("#FB446F"), Color.parseColor("#999999"));
                        pickerView.setCenterDecoration(centerDecoration);
                        pickerView.setTextSize(15, 20);
                    }
                })
                .create();
        locationPicker.setPadding(0, 0, 0, 0);
        CityPickerDialog pickerDialog = (CityPickerDialog)locationPicker.dialog();
        Dialog dialog = pickerDialog.getDialog();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        pickerDialog.setListener(new OnPickerChooseListener() {
            @Override
            public boolean onConfirm() {
                return true;
            }

            @Override
            public void onCancel() {
            }
        });

        locationPicker.setTag(1);
        locationPicker.setData(option);
        // Preselects the server's province by name, and only when the server sent one.
        if (!TextUtils.isEmpty(provinceName)) {
            locationPicker.setSelectedWithValues(new String[]{provinceName});
        }
        locationPicker.show();

        initDialogProvider();
    }

    private void requestFilterInfo() {
        // The access token from preferences is the only parameter sent.
        String token = PreferenceStore.getString("access_token");
        ((LiveDataRequest)HttpClient.request(ApiUrls.BASE_URL + ApiUrls.GET_HOMEPAGE_FILTER).addParam("access_token", token))
                .execute(new ResponseCallback<HomepageListFilterBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(HomepageListFilterBean bean) {
                        applyFilterInfo(bean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void applyFilterInfo(HomepageListFilterBean bean) {
                        // Ages are taken only when age_max is non-zero. A missing range leaves
                        // both *FromServer fields at 0 and the label unchanged.
                        if (bean.getAge_max() != 0) {
                            ageMinFromServer = bean.getAge_min();
                            ageMaxFromServer = bean.getAge_max();
                            ageText.setText(ageMinFromServer + "-" + ageMaxFromServer);
                        }
                        if (bean.getPlace() != null) {
                            provinceName = bean.getPlace().getProvince();
                            // Appending "" turns the code into the string that is compared with
                            // selectedCityCode.
                            currentCityCode = bean.getPlace().getCode() + "";
                            locationText.setText(provinceName);
                        }
                    }
                });
    }

    private void submitFilter() {
        String token = PreferenceStore.getString("access_token");
        HttpParams params = new HttpParams();
        // place_city_code is sent only when a different, non-empty province was picked.
        if (!TextUtils.equals(currentCityCode, selectedCityCode) && !TextUtils.isEmpty(selectedCityCode)) {
            params.put("place_city_code", selectedCityCode);
        }
        // Each bound sends the picked value when it differs and is non-zero, else the server value
        // if that is non-zero, else nothing. Example: server 20-30 and picked 22-30 send
        // age_min=22 and age_max=30.
        if (ageMinFromServer == selectedAgeMin || selectedAgeMin == 0) {
            if (ageMinFromServer != 0) {
                params.put("age_min", ageMinFromServer + "");
            }
        } else {
            params.put("age_min", selectedAgeMin + "");
        }
        if (ageMaxFromServer == selectedAgeMax || selectedAgeMax == 0) {
            if (ageMaxFromServer != 0) {
                params.put("age_max", ageMaxFromServer + "");
            }
        } else {
            params.put("age_max", selectedAgeMax + "");
        }
        ((LiveDataRequest)HttpClient.request(ApiUrls.BASE_URL + ApiUrls.SAVE_HOMEPAGE_FILTER)
                .addParam("access_token", token)
                .addParams(params))
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean bean) {
                        onSubmitSuccess(bean);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void onSubmitSuccess(CommonBean bean) {
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(20);
                        // The event carries the picked code if it changed, else the server code,
                        // else an empty string. Ages follow the same rule as the request, with 0
                        // standing for an omitted bound.
                        if (!TextUtils.equals(currentCityCode, selectedCityCode) && !TextUtils.isEmpty(selectedCityCode)) {
                            msgEvent.setPlaceCityCode(selectedCityCode);
                        } else if (!TextUtils.isEmpty(currentCityCode)) {
                            msgEvent.setPlaceCityCode(currentCityCode);
                        } else {
                            msgEvent.setPlaceCityCode("");
                        }
                        if (ageMinFromServer == selectedAgeMin || selectedAgeMin == 0) {
                            if (ageMinFromServer != 0) {
                                msgEvent.setAgeMin(ageMinFromServer);
                            } else {
                                msgEvent.setAgeMin(0);
                            }
                        } else {
                            msgEvent.setAgeMin(selectedAgeMin);
                        }
                        if (ageMaxFromServer == selectedAgeMax || selectedAgeMax == 0) {
                            if (ageMaxFromServer != 0) {
                                msgEvent.setAgeMax(ageMaxFromServer);
                            } else {
                                msgEvent.setAgeMax(0);
                            }
                        } else {
                            msgEvent.setAgeMax(selectedAgeMax);
                        }
                        // The province name is read from the label, which shows the picked name or
                        // the server's.
                        msgEvent.setPlaceProvince(locationText.getText().toString());
                        EventBus.getDefault().post(msgEvent);

                        // Finish is called only on success; onError here does not call it.
                        finish();
                    }
                });
    }

    /**
     * Sends the same parameters as submitFilter, but to the update endpoint; it is reached from
     * the tips dialog's confirm button. Its success event has the same type, code and ages, but no
     * province name.
     */
    private void submitAgeFilter() {
        String token = PreferenceStore.getString("access_token");
        HttpParams params = new HttpParams();
        if (!TextUtils.equals(currentCityCode, selectedCityCode) && !TextUtils.isEmpty(selectedCityCode)) {
            params.put("place_city_code", selectedCityCode);
        }
        if (ageMinFromServer == selectedAgeMin || selectedAgeMin == 0) {
            if (ageMinFromServer != 0) {
                params.put("age_min", ageMinFromServer + "");
            }
        } else {
            params.put("age_min", selectedAgeMin + "");
        }
        if (ageMaxFromServer == selectedAgeMax || selectedAgeMax == 0) {
            if (ageMaxFromServer != 0) {
                params.put("age_max", ageMaxFromServer + "");
            }
        } else {
            params.put("age_max", selectedAgeMax + "");
        }
        ((LiveDataRequest)HttpClient.request(ApiUrls.BASE_URL + ApiUrls.UPDATE_HOMEPAGE_FILTER)
                .addParam("access_token", token)
                .addParams(params))
                .execute(new ResponseCallback<CommonBean>(dialogProvider, true, false) {
                    @Override
                    public void onSuccess(CommonBean data) {
                        onSubmitSuccess(data);
                    }

                    @Override
                    public void onError(ApiException e) {
                        super.onError(e);
                    }

                    public void onSubmitSuccess(CommonBean data) {
                        MsgEvent msgEvent = new MsgEvent();
                        msgEvent.setType(20);
                        if (!TextUtils.equals(currentCityCode, selectedCityCode) && !TextUtils.isEmpty(selectedCityCode)) {
                            msgEvent.setPlaceCityCode(selectedCityCode);
                        } else if (!TextUtils.isEmpty(currentCityCode)) {
                            msgEvent.setPlaceCityCode(currentCityCode);
                        } else {
                            msgEvent.setPlaceCityCode("");
                        }
                        if (ageMinFromServer == selectedAgeMin || selectedAgeMin == 0) {
                            if (ageMinFromServer != 0) {
                                msgEvent.setAgeMin(ageMinFromServer);
                            } else {
                                msgEvent.setAgeMin(0);
                            }
                        } else {
                            msgEvent.setAgeMin(selectedAgeMin);
                        }
                        if (ageMaxFromServer == selectedAgeMax || selectedAgeMax == 0) {
                            if (ageMaxFromServer != 0) {
                                msgEvent.setAgeMax(ageMaxFromServer);
                            } else {
                                msgEvent.setAgeMax(0);
                            }
                        } else {
                            msgEvent.setAgeMax(selectedAgeMax);
                        }
                        // Unlike submitFilter, no placeProvince is set before posting.
                        EventBus.getDefault().post(msgEvent);

                        finish();
                    }
                });
    }

    // Makes the location and age entries clickable again 1.5 s after a picker was opened
    public void initDialogProvider() {
        // The timer emits once and completes. The re-enabling is done in onComplete, onNext does
        // nothing, and the Disposable is not kept.
        Observable.timer(1500, TimeUnit.MILLISECONDS)
                .compose(new SchedulerTransformer<>())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        onTimerTick(aLong);
                    }

                    public void onTimerTick(Long aLong) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                        locationLayout.setClickable(true);
                        ageLayout.setClickable(true);
                    }
                });
    }

    @Override
    public void onOptionSelect(OptionPicker picker, int[] index, org.jaaksi.pickerview.dataset.OptionDataSet[] items) {
        // Tag 1 is the location picker: only the province column is read, and its areaId becomes
        // selectedCityCode.
        if (((Integer)picker.getTag()) == 1) {
            Province province = (Province)items[0];
            selectedCityCode = ((Province)items[0]).areaId;
            locationText.setText(province.areaName);
            locationText.setTextColor(ContextCompat.getColor(this, R.color.red_rose));
        } else if (((Integer)picker.getTag()) == 2) {
            AgeOneBean section1 = (AgeOneBean)items[0];
            AgeOneBean second = (AgeOneBean)items[1];
            // The two wheels can be set in either order, so the smaller id becomes the min.
            // Example: 40 and 25 give 25-40.
            if (section1.id > second.id) {
                selectedAgeMin = second.id;
                selectedAgeMax = section1.id;
            } else {
                selectedAgeMin = section1.id;
                selectedAgeMax = second.id;
            }
            ageText.setText(selectedAgeMin + "-" + selectedAgeMax);
            ageText.setTextColor(ContextCompat.getColor(this, R.color.red_rose));
        }
        // Recolours the save label after any pick from either picker.
        saveText.setTextColor(ContextCompat.getColor(this, R.color.black_pale));
    }

    @Override
    public void onBackPressed() {
        // The system back button takes the same path as the back arrow, so unsaved edits bring up
        // the tips dialog.
        exitWithCheck(1);
    }
}
