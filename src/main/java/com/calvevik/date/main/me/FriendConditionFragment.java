/*
 * Edits the user's partner requirements (location, age range, height range, education and minimum
 * income) and saves them to the account. When the global loading LiveData reports true and the app
 * config is present, option snapshots are taken from the config and the user's saved need is
 * written into the rows and into the snapshots' label lists. Tapping a row opens its picker, which
 * is built once from those snapshots. Each pick updates the string fields, marks the row when it
 * differs from the saved need, and tells the listener whether anything has changed. On submit the
 * fields go to UserSession.updateUserFields, and on success the local user's need is rebuilt from
 * the same fields.
 */
package com.calvevik.date.main.me;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvevik.base.click.NetworkUtils;
import com.calvevik.base.click.SafeClickListener;
import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.date.base.BaseDataFragment;
import com.calvevik.date.business.GlobalConfigManager;
import com.calvevik.date.business.account.UserSession;
import com.calvevik.date.main.bean.PlaceBean;
import com.calvevik.date.main.http.user.model.MakingFriends;
import com.calvevik.date.main.http.user.model.UserInfo;
import com.calvevik.date.main.me.picker.dialog.AgePicker;
import com.calvevik.date.main.me.picker.dialog.EducationPicker;
import com.calvevik.date.main.me.picker.dialog.HeightPicker;
import com.calvevik.date.main.me.picker.dialog.LocationPicker;
import com.calvevik.date.main.me.picker.dialog.MinIncomePicker;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;
import com.calvevik.date.main.me.visitor.VisitorView;
import com.calvevik.date.tools.ToastUtils;
import com.calvevik.date.view.CommItemTextViewLayout;
import com.calvevik.date.view.dialog.CommDialogFragment;
import com.calvevik.date.view.dialog.TipsDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.jaaksi.pickerview.picker.OptionPicker;

public class FriendConditionFragment extends BaseDataFragment {
    private CommItemTextViewLayout locationItem;
    private CommItemTextViewLayout ageItem;
    private CommItemTextViewLayout heightItem;
    private CommItemTextViewLayout educationItem;
    private CommItemTextViewLayout incomeItem;
    /**
     * Stays null when the no-argument constructor is used, so every call through it is
     * null-checked.
     */
    private VisitorView listener;

    /**
     * These strings hold the current selection. They are null until filled from the saved need or
     * picked, and they are what the change checks compare and what gets submitted.
     */
    private String province;
    private String city;
    private String ageMin;
    private String ageMax;
    private String heightMin;
    private String heightMax;
    /**
     * Written only in onLocationPicked; submission sends localCodes instead.
     */
    private String localId;// 省

    private String education;
    private String income;
    /**
     * The selected province code, compared with the saved place code and passed to
     * updateUserFields as the location id.
     */
    private String localCodes;//省编码

    /**
     * Each picker is created on the first tap of its row and then reused, so its preselection is
     * applied only once.
     */
    private OptionPicker educationPicker;//学历选择器
    private OptionPicker incomePicker;//收入选择器
    private OptionPicker agePicker;// 年龄选择器
    private OptionPicker heightPicker;//身高选择器
    private OptionPicker locationPicker;//地区选择器

    /**
     * Each snapshot's nodes are the picker options, and its labels are the values preselected when
     * the picker is first built; the show* methods overwrite those labels.
     */
    private PickerSnapshot educationOptions;
    private PickerSnapshot incomeOptions;
    private PickerSnapshot ageOptions;
    private PickerSnapshot heightOptions;
    private PickerSnapshot locationOptions;

    public static FriendConditionFragment newInstance( final  VisitorView listener) {
        return new FriendConditionFragment(listener);
    }

    public  FriendConditionFragment ( VisitorView listener) {
        this.listener =listener;
    }

    /**
     * Leaves listener null, for example when the system recreates the fragment.
     */
    public FriendConditionFragment() {
    }

    @Override
    protected View createContentView ( ViewGroup container) {
        return LayoutInflater.from( requireContext( )).inflate( R.layout.fragment_friend_condition, container,
                false);
    }

    @Override
    protected View createLoadingView ( ViewGroup container) {
        return LayoutInflater.from( requireActivity( )).inflate( R.layout.loading_comm_layout, container,
                false);
    }

    @Override
    protected void onContentReady ( ) {
        locationItem = (CommItemTextViewLayout) findView( R.id.fragment_fc_location);
        ageItem = (CommItemTextViewLayout) findView( R.id.fragment_fc_age);
        heightItem = (CommItemTextViewLayout) findView( R.id.fragment_fc_height);
        educationItem = (CommItemTextViewLayout) findView( R.id.fragment_fc_education);
        incomeItem = (CommItemTextViewLayout) findView( R.id.fragment_fc_income);
        // The row views must be found before the titles and hints are set on them.
        onConnected();
    }

    /**
     * Sets each row's title and placeholder hint; setItemValue later replaces the hint text with
     * the chosen value.
     */
    private void onConnected ( ) {
        locationItem.setDesTv( getString( R.string.location));
        locationItem.setValHintTv( getString( R.string.perfect_hint));
        ageItem.setDesTv( getString( R.string.age));
        ageItem.setValHintTv( getString( R.string.perfect_hint));
        heightItem.setDesTv( getString( R.string.height));
        heightItem.setValHintTv( getString( R.string.perfect_hint));
        educationItem.setDesTv( getString( R.string.education));
        educationItem.setValHintTv( getString( R.string.perfect_hint));
        incomeItem.setDesTv( getString( R.string.min_income));
        incomeItem.setValHintTv( getString( R.string.perfect_hint));
    }

    @Override
    protected void initData ( ) {
        // Shows the loading page until the config observer calls showContent.
        showLoading2();
        observeLoadState();
    }

    /**
     * When there are unsaved changes, true asks for confirmation first and false submits at once;
     * with no changes the call goes straight to the listener.
     */
    public void toggleLifecycleObservers ( boolean b ) {
        if (hasAnyChange()) {
            if (b) {
                onDisconnected();
            } else {
                submitIfOnline();
            }
        } else {
            if (listener != null) {
                listener .toggleLifecycleObservers( b );
            }
        }
    }

    /**
     * Confirm dismisses the dialog and submits only if the listener's onDisconnected returns true;
     * cancel asks the listener to load data again.
     */
    private void onDisconnected ( ) {
        TipsDialogFragment tipsDialog = TipsDialogFragment.newInstance( true );
        tipsDialog.setContent(getString( R.string.modify_data_hint));
        tipsDialog.setDialogListener(new CommDialogFragment.CommDialogListener( ) {
            @Override
            public void onConfirm ( ) {
                tipsDialog.dismiss();
                if (listener != null) {
                    boolean valComplete = listener .onDisconnected ( );
                    Logger.debug( "requireValComplete=="+valComplete);
                    if (valComplete) {
                        submitIfOnline();
                    }
                }
            }

            @Override
            public void onCancel ( ) {
                if (listener != null) {
                    listener .loadData( );
                }
            }
        });
        tipsDialog.show( getChildFragmentManager(), "TipsDialogFragment");
    }

    // 观察网络请求
    private void observeLoadState ( ) {
        // Uses the fragment as lifecycle owner, so updates stop when it is destroyed and the
        // current value arrives as soon as it is active.
        GlobalConfigManager.getInstance().getLoadingLiveData().observe( this, this::onLoadStateChanged );
    }

    /**
     * A null value is ignored. Any value other than true with a config asks for the config again
     * when online, and otherwise shows a network error toast.
     */
    private void onLoadStateChanged ( Boolean aBoolean ) {
        if (aBoolean != null) {
            if (aBoolean && GlobalConfigManager.getInstance().getAppConfig() != null) {
                // 得到了响应数据
                loadLocationOptions( );//地区选项
                loadHeightOptions( );//身高选项
                loadAgeOptions( );//年龄选项
                loadEducationOptions( );//学历选项
                loadIncomeOptions( ); // 收入
                // Has to run after the load* calls, because the show* methods write into the
                // snapshots' labels and read their nodes.
                fillFromUserNeed( );
                showContent( );
            } else {
                if (NetworkUtils.isNetworkAvailable( requireContext())) {
                    // A later change of the loading LiveData calls this method again, which then
                    // fills the form.
                    GlobalConfigManager.getInstance().loadGlobalConfig(false);
                } else {
                    ToastUtils.show(getString( R.string.network_error));
                }
            }
        }
    }

    /**
     * Does nothing when no user is logged in. When the user has no saved need, the user's own
     * place is used only to preselect the location picker.
     */
    private void fillFromUserNeed ( ) {
        UserInfo info = UserSession.getInstance().getUser();
        if (info != null) {
            MakingFriends need = info.getNeed();
            if(need != null) {
                int ageMin = need.getAge_min( );
                int ageMax = need.getAge_max( );
                int education = need.getEducation( );
                // The height values are read crosswise here and swapped back in showHeightRange,
                // so in the end heightMin holds the stored minimum and heightMax the stored
                // maximum.
                int heightMin = need.getHeight_max( );
                int heightMax = need.getHeight_min( );
                PlaceBean place = need.getPlace( );
                int salaryMin = need.getSalary_min( );

                showLocation(place);
                showAgeRange(ageMin, ageMax);
                showHeightRange(heightMin, heightMax);
                showEducation(education);
                showIncome(salaryMin);
            }else {
                showLocation((PlaceBean) null);
            }
        }
    }

    /**
     * With a saved province, this sets the fields and the row text. Otherwise it falls back to the
     * user's own place, which only preselects the picker and leaves the fields null.
     */
    private void showLocation ( PlaceBean place ) {
        String province = null;
        String code = null;
        if (place != null && !TextUtils.isEmpty( place.getProvince() )) {
            this.province = place.getProvince();
            this.localCodes =  String.valueOf( place.getCode() );
            this.city = place.getCity();

            setItemValue(locationItem, resolveLocationLabel( place.getProvince(), place.getCity()), false);
            province = this.province;
            code = this.localCodes;
        }else{
            UserInfo mUser = UserSession.getInstance( ).getUser( );
            if (mUser != null) {
                PlaceBean placeBean = mUser.getPlace( );
                if(placeBean != null) {
                    province = placeBean.getProvince();
                    code = String.valueOf( placeBean.getCode());
                }
            }

        }

        // Matches on the province's display text. On the first match the labels become [that
        // node's value, code], and if nothing matches the labels stay as they were.
        if (!TextUtils.isEmpty(province) && !TextUtils.isEmpty(code) && locationOptions.nodes != null ) {
            List<PickerNode> provinceNodes = locationOptions.nodes;
            int size = provinceNodes.size();
            for (int i = 0; i < size; i++) {
                if (provinceNodes.get(i).getCharSequence().equals(province)) {
                    locationOptions.labels = new ArrayList<>(2);
                    replaceAll(locationOptions.labels, provinceNodes.get(i).getValue(), code);
                    return;
                }
            }
        }
    }

    private String resolveLocationLabel(String province, String city) {
        if (province.equals( city )) {
            return province;
        }
        return province;
    }

    /**
     * Both bounds must be positive. Otherwise the row keeps its hint and the age labels keep their
     * config values. For example, 22 and 30 give "22-30" and labels [22, 30].
     */
    private void showAgeRange ( int ageMin, int ageMax ) {
        if (ageMin > 0 && ageMax > 0) {
            this.ageMax = String.valueOf( ageMax );
            this.ageMin = String.valueOf( ageMin );
            setItemValue(ageItem, ageMin + "-" + ageMax, false);
            replaceAll(ageOptions.labels, this.ageMin, this.ageMax);
        }
    }

    /**
     * Tracing the stored values min 160 and max 175: the parameters arrive as 175 and 160, the
     * fields end as heightMin "160" and heightMax "175", and the row shows "160-175".
     */
    private void showHeightRange ( int heightMin, int heightMax ) {
        if (heightMin > 0 && heightMax > 0) {
            this.heightMax = String.valueOf( heightMin );
            this.heightMin = String.valueOf( heightMax );
            setItemValue(heightItem, heightMax + "-" + heightMin, false);
            replaceAll(heightOptions.labels, this.heightMin, this.heightMax);
        }
    }

    /**
     * The labels are set before the lookup. The row text changes only when some node's value
     * equals the stored number, and it then shows that node's text.
     */
    private void showEducation ( int education ) {
        if (education > 0) {
            this.education = String.valueOf( education );
            replaceAll(educationOptions.labels, this.education);
            List<PickerNode> eduNodes = educationOptions.nodes;
            String itemValue = String.valueOf(education);
            for (int i = 0; i < eduNodes.size(); i++) {
                if (itemValue.equals(eduNodes.get(i).value)) {
                    setItemValue(educationItem, eduNodes.get(i).getCharSequence().toString(), false);
                    return;
                }
            }
        }
    }

    /**
     * The row shows the raw stored number, not the node's display text.
     */
    private void showIncome ( int salaryMin ) {
        if (salaryMin > 0) {
            this.income = String.valueOf( salaryMin );
            setItemValue(incomeItem, String.valueOf( salaryMin ), false);
            replaceAll(incomeOptions.labels, this.income);
        }
    }

    /**
     * Clears and refills the list in place, so the snapshot keeps the same list object; a null
     * list is skipped.
     */
    private void replaceAll ( List<String> target, String... newValues ) {
        if (target != null) {
            target.clear();
            Collections.addAll(target, newValues);
        }
    }

    /**
     * 加载地区选项
     */
    private void loadLocationOptions ( ) {
        // Needs getAppConfig() to be non-null, which onLoadStateChanged checks before calling
        // this.
        locationOptions = GlobalConfigManager.getInstance( ).getAppConfig( ).getCity( ).copy( );
    }

    /**
     * 加载身高选项
     */
    private void loadHeightOptions ( ) {
        heightOptions = GlobalConfigManager.getInstance( ).getAppConfig( ).getHeight( ).copy( );
    }

    /**
     * 加载年龄选项
     */
    private void loadAgeOptions ( ) {
        ageOptions = GlobalConfigManager.getInstance( ).getAppConfig( ).getAge( ).copy( );
    }

    /**
     * 加载学历选项
     */
    private void loadEducationOptions ( ) {
        educationOptions = GlobalConfigManager.getInstance( ).getAppConfig( ).getEducation( ).copy( );
    }

    /**
     * 加载收入选项
     */
    private void loadIncomeOptions ( ) {
        incomeOptions = GlobalConfigManager.getInstance( ).getAppConfig( ).getMinSalary( ).copy( );
    }


    @Override
    protected void onDataLoaded ( ) {
        // SafeClickListener wraps each row's tap; a picker opens only once its option snapshot
        // exists.
        locationItem.setOnClickListener(new SafeClickListener( ) {
            @Override
            protected void onClickEvent ( View v ) {
                showLocationPicker();
            }
        });
        ageItem.setOnClickListener(new SafeClickListener( ) {
            @Override
            protected void onClickEvent ( View v ) {
                showAgePicker();
            }
        });
        heightItem.setOnClickListener(new SafeClickListener( ) {
            @Override
            protected void onClickEvent ( View v ) {
                showHeightPicker();
            }
        });
        educationItem.setOnClickListener(new SafeClickListener( ) {
            @Override
            protected void onClickEvent ( View v ) {
                showEducationPicker();
            }
        });
        incomeItem.setOnClickListener(new SafeClickListener( ) {
            @Override
            protected void onClickEvent ( View v ) {
                showIncomePicker();
            }
        });
    }

    /**
     * 地区
     */
    private void showLocationPicker ( ) {
        // The snapshot is null before the config arrives and after onDestroy.
        if (locationOptions == null) {
            return;
        }
        if (locationPicker == null) {
            locationPicker = new LocationPicker().createPickerView(requireContext(), 1, 5,
                    (picker, positions, items) -> onLocationPicked(picker, positions, items));
            locationPicker.setData( locationOptions .nodes);
            if (locationOptions.labels != null) {
                locationPicker.setSelectedWithValues( toArray(locationOptions.labels));
            }
        }
        locationPicker.show();
    }

    /**
     * Only the first position is read. The city is set to the province, and the province node's
     * value becomes both localCodes and localId.
     */
    private void onLocationPicked ( OptionPicker picker, int[] positions, org.jaaksi.pickerview.dataset.OptionDataSet[] items ) {
        PickerNode provinceNode = locationOptions.nodes.get(positions[0]);
        this.province = provinceNode.getCharSequence().toString();
        this.localCodes = this.localId = provinceNode.getValue();
        this.city = this.province;
        setItemValue(locationItem, resolveLocationLabel(this.province, this.province), hasLocationChanged());
    }

    /**
     * 切换item 的对号
     */
    private void setItemValue ( CommItemTextViewLayout item, String val, boolean isChange) {
        item.setValHintTv(val);
        item.setValSelected( isChange);
        refreshSaveState();
    }

    /**
     * 对比更改位置
     */
    private boolean hasLocationChanged ( ) {
        // Returns false with no user. With a saved place the codes are compared as strings, with
        // an empty localCodes read as "0": a saved code 0 and no pick count as unchanged. Without
        // a saved need, any non-empty localCodes counts as a change.
        UserInfo mUser = UserSession.getInstance().getUser();
        if (mUser != null) {
            MakingFriends mKeepAround = mUser.getNeed();
            if( mKeepAround != null){
                PlaceBean mLocation =  mKeepAround.getPlace();
                if (mLocation != null) {
                    return isDifferent(String.valueOf(mLocation.getCode()), orZero(localCodes));
                }
            }
            return  !TextUtils.isEmpty( localCodes );
        }
        return  false;
    }

    /**
     * Objects.equals accepts null on either side.
     */
    private boolean isDifferent ( String base, String current ) {
        return !Objects.equals(base, current);
    }

    private void showAgePicker ( ) {
        if (ageOptions == null) {
            return;
        }
        if (agePicker == null) {
            agePicker = new AgePicker().createPickerView(requireContext(), 2, 5,
                    (picker, positions, items) -> onAgePicked(picker, positions, items));

            // The same node list is passed twice, so both selections come from one range.
            agePicker.setData(ageOptions.nodes, ageOptions.nodes);

            if (ageOptions.labels != null) {
                agePicker.setSelectedWithValues(toArray(ageOptions.labels));
            }
        }
        agePicker.show();
    }
    /**
     * The two picks can come in either order, and the larger value always becomes ageMax. For
     * example, picking 35 then 28 gives ageMin "28", ageMax "35" and the label "28-35".
     * Integer.parseInt throws if a node value is not numeric.
     */
    private void onAgePicked ( OptionPicker picker, int[] positions, org.jaaksi.pickerview.dataset.OptionDataSet[] items ) {
        PickerNode ageNode = ageOptions.nodes.get( positions[0] );
        PickerNode secondAgeNode = ageOptions.nodes.get( positions[1] );
        if (Integer.parseInt( ageNode.value ) > Integer.parseInt( secondAgeNode.value )) {
            this.ageMax = ageNode.value;
            this.ageMin = secondAgeNode.value;
        }else{
            this.ageMax = secondAgeNode.value;
            this.ageMin = ageNode.value;
        }
        setItemValue( ageItem, ageMin + "-" + ageMax, hasAgeChanged() );
    }
    /**
     * Copies the labels in order for setSelectedWithValues.
     */
    private String[] toArray ( List<String> mLabels) {
        String[] array = new String[mLabels.size()];
        for (int i = 0; i < mLabels.size(); i++) {
            String mLabel = mLabels.get( i );
            array[i] = mLabel;
        }
        return array;
    }

    private void showHeightPicker ( ) {
        if (heightOptions == null) {
            return;
        }
        if (heightPicker == null) {
            heightPicker = new HeightPicker().createPickerView(requireContext(), 2, 5,
                    (picker, positions, items) -> onHeightPicked(picker, positions, items));

            // As with age, both selections use the same height nodes.
            heightPicker.setData(heightOptions.nodes, heightOptions.nodes);

            if (heightOptions.labels != null) {
                heightPicker.setSelectedWithValues(toArray(heightOptions.labels));
            }
        }
        heightPicker.show();
    }

    /**
     * Orders the two picks the same way as onAgePicked, so heightMin is never greater than
     * heightMax.
     */
    private void onHeightPicked ( OptionPicker picker, int[] positions, org.jaaksi.pickerview.dataset.OptionDataSet[] items ) {
        PickerNode heightNode = heightOptions.nodes.get( positions[0]);
        PickerNode secondHeightNode = heightOptions.nodes.get( positions[1] );
        if (Integer.parseInt( heightNode.value ) > Integer.parseInt( secondHeightNode.value )) {
            this.heightMax = heightNode.value;
            this.heightMin = secondHeightNode.value;
        }else{
            this.heightMax = secondHeightNode.value;
            this.heightMin = heightNode.value;
        }
        setItemValue( heightItem, heightMin + "-" + heightMax, hasHeightChanged() );
    }

    private void showEducationPicker ( ) {
        if (educationOptions == null) {
            return;
        }
        if(educationPicker == null){
            educationPicker = new EducationPicker().createPickerView(requireContext(), 1, 4,
                    (picker, positions, items) -> onEducationPicked(picker, positions, items));
            educationPicker.setData( educationOptions .nodes );
            if (educationOptions.labels != null) {
                educationPicker.setSelectedWithValues( toArray(educationOptions.labels));
            }
        }
        educationPicker.show();
    }

    /**
     * Stores the node's value for submission and shows its display text on the row.
     */
    private void onEducationPicked ( OptionPicker picker, int[] positions, org.jaaksi.pickerview.dataset.OptionDataSet[] items ) {
        PickerNode educationNode = educationOptions.nodes.get( positions[0]);
        this.education = educationNode.getValue() ;
        setItemValue( educationItem, educationNode.getCharSequence().toString(), hasEducationChanged() );
    }

    private void showIncomePicker ( ) {
        if (incomeOptions == null) {
            return;
        }
        if (incomePicker == null) {
            incomePicker = new MinIncomePicker().createPickerView(requireContext(), 1, 5,
                    (picker, positions, items) -> onIncomePicked(picker, positions, items));

            incomePicker.setData( incomeOptions .nodes );
            if (incomeOptions.labels != null) {
                incomePicker.setSelectedWithValues( toArray(incomeOptions.labels));
            }
        }
        incomePicker.show();
    }

    private void onIncomePicked ( OptionPicker picker, int[] positions, org.jaaksi.pickerview.dataset.OptionDataSet[] items ) {
        // Unlike education, the income row shows the node's value, not its display text.
        this.income = incomeOptions.nodes.get( positions[0]).value;
        setItemValue( incomeItem, this.income, hasIncomeChanged() );
    }

    /**
     * String.valueOf on a stored 0 gives "0", which equals orZero of an empty field, so an unset
     * stored bound and an empty selection match. Either bound differing is enough to count as a
     * change.
     */
    private boolean hasAgeChanged ( ) {
        UserInfo mUser = UserSession.getInstance( ).getUser( );
        if (mUser != null) {
            MakingFriends mKeepAround = mUser.getNeed();
            if( mKeepAround != null){
                return isDifferent(String.valueOf(mKeepAround.getAge_min()), orZero(ageMin)) ||
                        isDifferent(String.valueOf(mKeepAround.getAge_max()), orZero(ageMax));
            }
            // Without a saved need, a change needs both bounds to be set.
            return !TextUtils.isEmpty(ageMin) && !TextUtils.isEmpty(ageMax);
        }
        return false;
    }

    private boolean hasHeightChanged ( ) {
        UserInfo mUser = UserSession.getInstance( ).getUser( );
        if (mUser != null) {
            MakingFriends mKeepAround = mUser.getNeed();
            if( mKeepAround != null){
                return isDifferent(String.valueOf(mKeepAround.getHeight_min()), orZero(heightMin)) ||
                        isDifferent(String.valueOf(mKeepAround.getHeight_max()), orZero(heightMax));
            }
            return !TextUtils.isEmpty(heightMax) && !TextUtils.isEmpty(heightMin);
        }
        return false;
    }

    /**
     * Maps null or empty to "0" so that it compares equal with an unset stored int.
     */
    private String orZero(String val) {
        return TextUtils.isEmpty(val) ? "0" : val;
    }

    private boolean hasEducationChanged ( ) {
        UserInfo mUser = UserSession.getInstance( ).getUser( );
        if (mUser != null) {
            MakingFriends mKeepAround = mUser.getNeed();
            if( mKeepAround != null){
                return isDifferent(String.valueOf(mKeepAround.getEducation()), orZero(education));
            }
            return  !TextUtils.isEmpty( education );
        }
        return  false;
    }

    private boolean hasIncomeChanged ( ) {
        UserInfo mUser = UserSession.getInstance( ).getUser( );
        if (mUser != null) {
            MakingFriends mKeepAround = mUser.getNeed();
            if(mKeepAround != null){
                return isDifferent(String.valueOf(mKeepAround.getSalary_min()), orZero(income));
            }
            return  !TextUtils.isEmpty( income );
        }
        return  false;
    }

    /**
     * Does nothing when not logged in. Otherwise it shows loading and handles the LiveData result
     * in onSubmitResult, with this fragment as owner.
     */
    private void submitCondition ( final String heightMin, final String heightMax, String education,
                                   final String ageMin, final String ageMax, final String localId,
                                   final String income) {
        if (UserSession.getInstance().isLoggedIn()) {
            showLoading(false);
            UserSession.getInstance()
                    .updateUserFields(heightMin, heightMax, education, ageMin, ageMax, localId, income)
                    .observe(this, this::onSubmitResult);
        }
    }

    /**
     * A null result counts as failure. The loading indicator is dismissed on both paths.
     */
    private void onSubmitResult ( Boolean isSuccess ) {
        if (isSuccess != null && isSuccess) {
            // Writes the submitted selection into the cached user before saving it locally, so the
            // change checks then compare against the new values.
            applyNeed(UserSession.getInstance().getUser());
            UserSession.getInstance().postAction(1);
            UserSession.getInstance().saveUserInfo();
            ToastUtils.show(getString(R.string.request_success));
            if (listener != null) {
                listener .notifyDataChanged( );
            }
        } else {
            ToastUtils.show(getString(R.string.request_fail));
        }
        dismissLoading();
    }

    private void applyNeed(UserInfo mUser) {
        MakingFriends mKeepAround = buildNeed();
        mUser.setNeed(mKeepAround);
    }

    /**
     * Every numeric field goes through parseIntOrZero, so an unset choice is stored as 0, which
     * orZero later treats as unchanged.
     */
    private MakingFriends buildNeed ( ) {
        MakingFriends mKeepAround = new MakingFriends();
        mKeepAround.setAge_max( parseIntOrZero( ageMax ) );
        mKeepAround.setAge_min( parseIntOrZero( ageMin ) );
        mKeepAround.setEducation( parseIntOrZero( education ) );
        mKeepAround.setHeight_max( parseIntOrZero( heightMax ) );
        mKeepAround.setHeight_min( parseIntOrZero( heightMin ) );
        mKeepAround.setSalary_min( parseIntOrZero( income ) );
        PlaceBean mLocation = new PlaceBean();
        mLocation.setProvince( province );
        mLocation.setCode( parseIntOrZero( localCodes ) );
        mLocation.setCity(city);
        mKeepAround.setPlace(mLocation);
        return mKeepAround;
    }

    /**
     * Returns 0 for null or empty. Integer.parseInt throws NumberFormatException for non-numeric
     * text.
     */
    private int parseIntOrZero(String value) {
        return !TextUtils.isEmpty(value) ? Integer.parseInt( value) : 0;
    }

    /**
     * Lets the listener enable or disable its action according to whether any row differs from the
     * saved need.
     */
    private boolean refreshSaveState() {
        boolean hasChanged = hasAnyChange();
        if (listener != null) {
            listener .setLoadMoreEnabled(hasChanged);
        }
        return hasChanged;
    }


    @Override
    protected void onTopBarRightTextClick ( ) {
        if (hasAnyChange()) {
            submitIfOnline();
        }
    }

    private void submitIfOnline() {
        if (NetworkUtils.isNetworkAvailable( requireContext())) {
            // localCodes goes into the localId parameter; the localId field itself is not sent.
            submitCondition(heightMin, heightMax, education, ageMin, ageMax, localCodes,  income);
        } else {
            ToastUtils.show(getString(R.string.network_error));
        }
    }

    /**
     * Short-circuits at the first row that differs.
     */
    private boolean hasAnyChange() {
        return hasLocationChanged() || hasHeightChanged() || hasEducationChanged()
                || hasIncomeChanged() || hasAgeChanged();
    }

    @Override
    protected boolean hasTopBar ( ) {
        return false;
    }

    @Override
    protected boolean hasLoadingPage ( ) {
        return true;
    }

    /**
     * Drops the option snapshots so that any later show*Picker call returns early.
     */
    @Override
    public void onDestroy ( ) {
        super.onDestroy( );
        educationOptions = null;
        incomeOptions = null;
        ageOptions = null;
        heightOptions = null;
        locationOptions = null;
    }


}
