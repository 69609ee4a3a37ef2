/*
 * Turns a server GlobalConfig into ready-to-show picker data and a few plain settings. load copies
 * the scalar fields and then runs one parser per picker. Each parser builds a PickerSnapshot whose
 * nodes hold value/label pairs, with children for two-level lists such as job and city, and whose
 * labels hold the default or preselected entries. A parser whose source list is null or empty
 * returns before touching its field, so the snapshot from an earlier load stays, or the field
 * stays null if none was ever built. Getters expose these fields, and two name lookups search the
 * education and marriage nodes by id.
 */
package com.calvevik.date.business;

import com.calvevik.common.log.Logger;
import com.calvevik.date.R;
import com.calvevik.base.BaseApplication;
import com.calvevik.date.main.http.comm.model.AgeScope;
import com.calvevik.date.main.http.comm.model.BirthScope;
import com.calvevik.date.main.http.comm.model.City;
import com.calvevik.date.main.http.comm.model.CityItem;
import com.calvevik.date.main.http.comm.model.Education;
import com.calvevik.date.main.http.comm.model.FirstRechargeConfig;
import com.calvevik.date.main.http.comm.model.GlobalConfig;
import com.calvevik.date.main.http.comm.model.HeightScope;
import com.calvevik.date.main.http.comm.model.IntimacyConf;
import com.calvevik.date.main.http.comm.model.Job;
import com.calvevik.date.main.http.comm.model.JobItem;
import com.calvevik.date.main.http.comm.model.LiveSetting;
import com.calvevik.date.main.http.comm.model.MaritalStatus;
import com.calvevik.date.main.http.comm.model.MinSalaryScope;
import com.calvevik.date.main.http.comm.model.SalaryScope;
import com.calvevik.date.main.http.comm.model.WithdrawalsConfig;
import com.calvevik.date.main.me.picker.data.PickerNode;
import com.calvevik.date.main.me.picker.data.PickerSnapshot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class AppConfig {

    /**
     * Server time taken from config.getTimestamp(); stored as given, with no adjustment here.
     */
    public long timestamp;
    /**
     * Copied as is from the config; GlobalConfigManager works it out from the server timestamp and
     * the request time before load runs.
     */
    public long locServiceDiffTime;
    public boolean acRechargeBanner;
    public int customCharge;
    private int levelStatus;
    public String giftVoteUrl;
    public String realObjectUrl;
    private String rechargeGiftSwitch;
    private GlobalConfig.Rp rp;
    private PickerSnapshot age;
    private PickerSnapshot height;
    private PickerSnapshot city;
    /**
     * Flat variant of city: the same top-level codes and names, with no children attached.
     */
    private PickerSnapshot cityShort;
    private PickerSnapshot job;
    private PickerSnapshot salary;
    private PickerSnapshot marriage;
    private PickerSnapshot education;
    private PickerSnapshot minSalary;
    private PickerSnapshot birthYear;
    /**
     * Built from the device clock rather than from the config, by buildDateFilter on every load.
     */
    private PickerSnapshot dateFilter;
    private PickerSnapshot liveCallFee;
    private PickerSnapshot livePrivateFee;
    private WithdrawalsConfig withdrawalsConfig;
    private IntimacyConf intimacyConf;
    private String isFirstRecharge;
    private FirstRechargeConfig firstRechargeConfig;
    /**
     * 1 when the user-level entry is on, from the global config.
     */
    public int getLevelStatus() {
        return levelStatus;
    }

    public int getCustomCharge() {
        return customCharge;
    }
    public String getIsFirstRecharge() {
        return isFirstRecharge;
    }
    public String getRechargeGiftSwitch() {
        return rechargeGiftSwitch;
    }
    public boolean isAcRechargeBanner() {
        return acRechargeBanner;
    }

    public PickerSnapshot getLiveCallFee() {
        return liveCallFee;
    }
    public PickerSnapshot getLivePrivateFee() {
        return livePrivateFee;
    }

    public PickerSnapshot getBirthYear() {
        return birthYear;
    }

    public WithdrawalsConfig getWithdrawalsConfig() {
        return withdrawalsConfig;
    }

    public IntimacyConf getIntimacyConf() {
        return intimacyConf;
    }

    public PickerSnapshot getJob() {
        return job;
    }

    public PickerSnapshot getSalary() {
        return salary;
    }

    public PickerSnapshot getMarriage() {
        return marriage;
    }

    public GlobalConfig.Rp getRp() {
        return rp;
    }

    public FirstRechargeConfig getFirstRechargeConfig() {
        return firstRechargeConfig;
    }

    /**
     * The scalar fields are assigned unconditionally, so a missing value in a newer config
     * replaces the old one, while the picker parsers keep their old snapshot when their list is
     * empty. buildDateFilter needs no config, and its place in the sequence does not affect the
     * other parsers, since each one reads only its own part of config.
     */
    void load(GlobalConfig config) {
        this.giftVoteUrl = config.gift_vote_url;
        this.realObjectUrl = config.real_object_url;
        this.rechargeGiftSwitch = config.recharge_gift_switch;
        this.timestamp = config.getTimestamp();
        this.locServiceDiffTime = config.locServiceDiffTime;
        this.acRechargeBanner = config.ac_recharge_banner;
        this.rp = config.rp;
        parseAge(config);
        parseCity(config);
        parseCityShort(config);
        parseHeight(config);
        parseEducation(config);
        parseMinSalary(config);
        parseBirthYear(config);
        parseMarriage(config);
        parseSalary(config);
        parseJob(config);
        parseWithdrawals(config);
        parseIntimacy(config);
        buildDateFilter();
        parseLiveCallFee(config);
        parseLivePrivateFee(config);
        parseFirstRecharge(config);
        this.isFirstRecharge = config.getIs_first_recharge();
        this.customCharge = config.getIs_custom_charge();
        this.levelStatus = config.level_status;

    }

    private void parseFirstRecharge(final GlobalConfig config){
        this.firstRechargeConfig = config.getFirst_recharge_popup();
    }

    public PickerSnapshot getDateFilter() {
        return dateFilter;
    }

    // Year/month picker data from the current month back to June 2020.
    public void buildDateFilter() {

        // Example with current year Y two years after 2020 and current month 3: the loop visits Y,
        // Y-1 and 2020. Y gets months 1..3, Y-1 gets 1..12 and 2020 gets 6..12, and labels become
        // the strings of Y and 3.
        dateFilter = new PickerSnapshot();
        dateFilter.nodes = new ArrayList<>();

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;

        Logger.debug("setupFilterDateViewData year =" + year + "; month =" + month);

        // labels act as the preselection, pointing at the current year and month.
        dateFilter.labels = new ArrayList<>(2);
        dateFilter.labels.add(String.valueOf(year));
        dateFilter.labels.add(String.valueOf(month));

        for (int y = year; y >= 2020; y--) {

            PickerNode yearNode = new PickerNode();
            yearNode.value = String.valueOf(y);
            yearNode.label = String.valueOf(y);

            // Only the current year is cut at the current month and only 2020 starts at month 6;
            // every other year spans 1..12. If the current year were 2020 and the month before
            // June, index would exceed maxMonth and that year would get an empty month list.
            int maxMonth = year == y ? month : 12;
            int index = y == 2020 ? 6 : 1;

            yearNode.children = new ArrayList<>(maxMonth);
            for (int m = index; m <= maxMonth; m++) {
                PickerNode monthNode = new PickerNode();
                monthNode.label = String.valueOf(m);
                monthNode.value = String.valueOf(m);
                yearNode.children.add(monthNode);
            }

            // Inserting at position 0 reverses the loop order, so nodes run from 2020 first to the
            // current year last.
            dateFilter.nodes.add(0, yearNode);
        }
    }

    private void parseWithdrawals(GlobalConfig config) {
        withdrawalsConfig = config.getWithdraw();
    }

    private void parseIntimacy(GlobalConfig config) {
        intimacyConf = config.getIntimacy_conf();
    }

    /**
     * Two-level tree: each Job becomes a node valued by its numeric id as a string, and its
     * JobItems become children. A job with no items gets no children list from this method.
     */
    private void parseJob(GlobalConfig config) {
        List<Job> jobList = config.getJob();
        if (jobList == null || jobList.size() <= 0) {
            return;
        }

        job = new PickerSnapshot();
        job.nodes = new ArrayList<>(jobList.size());
        for (int i = 0, size = jobList.size(); i < size; i++) {
            PickerNode node = new PickerNode();
            Job jobElement = jobList.get(i);
            node.value = String.valueOf(jobElement.getId());
            node.label = jobElement.getName();
            job.nodes.add(node);

            List<JobItem> jobItemList = jobElement.getItems();
            if (jobItemList == null || jobItemList.size() <= 0) {
                continue;
            }

            node.children = new ArrayList<>(jobItemList.size());
            for (int j = 0, length = jobItemList.size(); j < length; j++) {
                final PickerNode childrenNode = new PickerNode();
                childrenNode.value = String.valueOf(jobItemList.get(j).getId());
                childrenNode.label = jobItemList.get(j).getName();
                node.children.add(childrenNode);
            }
        }
    }

    /**
     * Flat list of salary ranges valued by id and labelled by text. labels holds a single entry,
     * the default salary id as a string.
     */
    private void parseSalary(GlobalConfig config) {
        SalaryScope scope = config.getSalary();
        List<SalaryScope.SalaryRange> salaryRangeList = scope.getRange();
        if (salaryRangeList == null || salaryRangeList.size() <= 0) {
            return;
        }

        salary = new PickerSnapshot();
        salary.nodes = new ArrayList<>(salaryRangeList.size());
        salary.labels = new ArrayList<>(1);
        salary.labels.add(String.valueOf(scope.getSalaryDef()));

        for (int i = 0, size = salaryRangeList.size(); i < size; i++) {

            PickerNode node = new PickerNode();
            node.value = String.valueOf(salaryRangeList.get(i).getId());
            node.label = salaryRangeList.get(i).getText();
            salary.nodes.add(node);
        }
    }

    /**
     * The single default year is wrapped in a one-element list so fillRange can handle it the same
     * way as the age and height ranges. Each year then appears as both value and label.
     */
    private void parseBirthYear(GlobalConfig config) {
        BirthScope scope = config.getBirth_year();
        List<Integer> birthRangeList = scope.getRange();
        if (birthRangeList == null || birthRangeList.size() <= 0) {
            return;
        }

        birthYear = new PickerSnapshot();
        birthYear.nodes = new ArrayList<>(birthRangeList.size());
        List<Integer> defaultRange = new ArrayList<>(1);
        defaultRange.add(scope.getBirthDef());
        fillRange(defaultRange, birthRangeList, birthYear);

    }

    /**
     * Flat list of marital statuses; labels holds only the default id, matching the node values,
     * which are ids as strings.
     */
    private void parseMarriage(GlobalConfig config) {
        MaritalStatus scope = config.getMarriage();
        List<MaritalStatus.MaritalItem> marriageItem = scope.getRange();
        if (marriageItem == null || marriageItem.size() <= 0) {
            return;
        }

        marriage = new PickerSnapshot();
        marriage.nodes = new ArrayList<>(marriageItem.size());

        List<String> labelList = new ArrayList<>(1);
        labelList.add(String.valueOf(scope.getDefId()));
        marriage.labels = labelList;

        for (int i = 0, size = marriageItem.size(); i < size; i++) {
            PickerNode node = new PickerNode();
            node.value = String.valueOf(marriageItem.get(i).getId());
            node.label = marriageItem.get(i).getText();
            marriage.nodes.add(node);
        }
    }

    /**
     * Example: selectId 3 is turned into "3" and matched against node values. The result is the
     * matching text, or null when education was never built or no node has that id.
     */
    public String getEducationName(int selectId) {
        if (education != null) {
            return findText(String.valueOf(selectId), education.nodes);
        }
        return null;
    }

    /**
     * Same lookup as getEducationName, over the marriage nodes.
     */
    public String getMarriageName(int selectId) {
        if (marriage != null) {
            return findText(String.valueOf(selectId), marriage.nodes);
        }
        return null;
    }

    /**
     * Linear scan by exact string equality, so the first node with a matching value wins. "3"
     * matches a value of "3" but not "03".
     */
    private String findText(final String selectId, final List<PickerNode> nodes) {
        if (nodes == null || nodes.size() <= 0) {
            return null;
        }

        for (int i = 0, size = nodes.size(); i < size; i++) {
            if (selectId.equals(nodes.get(i).value)) {
                return nodes.get(i).label;
            }
        }

        return null;
    }

    /**
     * Unlike the id-based pickers, codes are used directly as node values, without conversion. A
     * city whose item list is empty stays a leaf node.
     */
    private void parseCity(GlobalConfig config) {
        List<City> cityItems = config.getCity();
        if (cityItems == null || cityItems.size() <= 0) {
            return;
        }

        city = new PickerSnapshot();
        city.nodes = new ArrayList<>(cityItems.size());

        for (int i = 0, size = cityItems.size(); i < size; i++) {

            City cityItem = cityItems.get(i);

            PickerNode node = new PickerNode();
            node.value = cityItem.getCode();
            node.label = cityItem.getName();
            city.nodes.add(node);

            List<CityItem> cItems = cityItem.getItems();
            if (cItems == null || cItems.size() <= 0) {
                continue;
            }

            node.children = new ArrayList<>(cItems.size());
            for (int j = 0, length = cItems.size(); j < length; j++) {
                final PickerNode childrenNode = new PickerNode();
                childrenNode.value = cItems.get(j).getCode();
                childrenNode.label = cItems.get(j).getName();
                node.children.add(childrenNode);
            }
        }
    }

    // Top-level cities only, without their sub-items.
    private void parseCityShort(GlobalConfig config) {
        List<City> cityItems = config.getCity();
        if (cityItems == null || cityItems.size() <= 0) {
            return;
        }

        cityShort = new PickerSnapshot();
        cityShort.nodes = new ArrayList<>(cityItems.size());

        for (int i = 0, size = cityItems.size(); i < size; i++) {

            City cityItem = cityItems.get(i);

            PickerNode node = new PickerNode();
            node.value = cityItem.getCode();
            node.label = cityItem.getName();
            cityShort.nodes.add(node);
        }
    }

    /**
     * Only height also sets selected, to the default height. Its labels come from the scope's
     * default range.
     */
    private void parseHeight(GlobalConfig config) {
        HeightScope scope = config.getHeight();
        List<Integer> range = scope.getRange();
        if (range == null || range.isEmpty()) {
            return;
        }

        height = new PickerSnapshot();
        height.selected = String.valueOf(scope.getDefaultHeight());
        height.nodes = new ArrayList<>(range.size());
        fillRange(scope.getDefault_range(), range, height);

    }

    /**
     * Example: default range [20, 30] gives labels ["20", "30"], and a range of ages gives one
     * node per age, with value and label both that number as text.
     */
    private void parseAge(GlobalConfig config) {
        AgeScope scope = config.getAge();
        List<Integer> range = scope.getRange();
        if (range == null || range.isEmpty()) {
            return;
        }

        age = new PickerSnapshot();
        age.nodes = new ArrayList<>(range.size());
        fillRange(scope.getDefault_range(), range, age);
    }

    /**
     * Precondition: snapshot.nodes must already be a list, because nodes are appended to it.
     * labels are replaced only when defaultRange has entries; otherwise they keep whatever the new
     * snapshot started with. Every range value becomes a node whose value and label are the same
     * string.
     */
    private void fillRange(List<Integer> defaultRange, List<Integer> range, PickerSnapshot snapshot) {

        if (defaultRange != null && defaultRange.size() > 0) {
            snapshot.labels = new ArrayList<>(range.size());
            snapshot.labels.add(String.valueOf(defaultRange.get(0)));

            for (int i = 1; i < defaultRange.size(); i++) {
                snapshot.labels.add(String.valueOf(defaultRange.get(i)));
            }
        }

        if (range == null || range.isEmpty()) {
            return;
        }

        for (int i = 0, size = range.size(); i < size; i++) {
            PickerNode node = new PickerNode();
            int value = range.get(i);
            node.value = String.valueOf(value);
            node.label = String.valueOf(value);
            snapshot.nodes.add(node);
        }
    }

    /**
     * Flat list of education levels; labels holds the default id so it can be matched against node
     * values.
     */
    private void parseEducation(GlobalConfig config) {
        Education scope = config.getEducation();
        List<Education.EducationItem> educationList = scope.getRange();
        if (educationList == null || educationList.isEmpty()) {
            return;
        }

        education = new PickerSnapshot();

        List<String> labelList = new ArrayList<>(1);
        labelList.add(String.valueOf(scope.getDefId()));
        education.labels = labelList;

        education.nodes = new ArrayList<>(educationList.size());
        for (int i = 0, size = educationList.size(); i < size; i++) {

            PickerNode node = new PickerNode();
            node.value = String.valueOf(educationList.get(i).getId());
            node.label = educationList.get(i).getText();
            education.nodes.add(node);
        }
    }

    /**
     * The default is read before the range check, but it is only used when a range exists; it is
     * passed to fillRange as a one-element label list.
     */
    private void parseMinSalary(GlobalConfig config) {
        MinSalaryScope scope = config.getMin_salary();
        int defaultValue = scope.getDefMinSalary();
        List<Integer> range = scope.getRange();
        if (range == null || range.isEmpty()) {
            return;
        }

        minSalary = new PickerSnapshot();
        minSalary.nodes = new ArrayList<>(range.size());

        List<Integer> defaultRange = new ArrayList<>(1);
        defaultRange.add(defaultValue);

        fillRange(defaultRange, range, minSalary);
    }

    /**
     * Unlike the other pickers, labels list every fee, not one default. Example: fees [0, 10, 20]
     * give labels ["0", "10", "20"] and three nodes valued "0", "10" and "20". The first is
     * labelled with the free-price string, and the others with the priced string formatted with 10
     * and 20.
     */
    private void parseLiveCallFee(GlobalConfig config) {
        LiveSetting liveSetting = config.getLive_setting();
        if (liveSetting == null) {
            return;
        }
        List<Integer> liveCallFees = liveSetting.getLive_call_fee();
        if (liveCallFees == null || liveCallFees.isEmpty()) {
            return;
        }
        liveCallFee = new PickerSnapshot();

        liveCallFee.labels = new ArrayList<>(liveCallFees.size());
        liveCallFee.labels.add(String.valueOf(liveCallFees.get(0)));
        for (int i = 1; i < liveCallFees.size(); i++) {
            liveCallFee.labels.add(String.valueOf(liveCallFees.get(i)));
        }
        liveCallFee.nodes = new ArrayList<>(liveCallFees.size());
        for (int i = 0; i < liveCallFees.size(); i++) {
            int value = liveCallFees.get(i);
            PickerNode node = new PickerNode();
            node.value = String.valueOf(value);
            // Zero picks the free-price resource; any other fee is passed as the format argument
            // of the priced resource.
            if (value == 0) {
                node.label = BaseApplication.getInstance().getString(R.string.apply_seat_price_free, value);
            } else {
                node.label = BaseApplication.getInstance().getString(R.string.apply_seat_price, value);
            }

            liveCallFee.nodes.add(node);
        }
    }

    /**
     * Same construction as parseLiveCallFee, applied to the private-fee list of the same
     * LiveSetting.
     */
    private void parseLivePrivateFee(GlobalConfig config) {
        LiveSetting liveSetting = config.getLive_setting();
        if (liveSetting == null) {
            return;
        }
        List<Integer> livePrivateFees = liveSetting.getLive_private_fee();
        if (livePrivateFees == null || livePrivateFees.isEmpty()) {
            return;
        }
        livePrivateFee = new PickerSnapshot();

        livePrivateFee.labels = new ArrayList<>(livePrivateFees.size());
        livePrivateFee.labels.add(String.valueOf(livePrivateFees.get(0)));
        for (int i = 1; i < livePrivateFees.size(); i++) {
            livePrivateFee.labels.add(String.valueOf(livePrivateFees.get(i)));
        }
        livePrivateFee.nodes = new ArrayList<>(livePrivateFees.size());
        for (int i = 0; i < livePrivateFees.size(); i++) {
            int value = livePrivateFees.get(i);
            PickerNode node = new PickerNode();
            node.value = String.valueOf(value);
            if (value == 0) {
                node.label = BaseApplication.getInstance().getString(R.string.apply_seat_price_free, value);
            } else {
                node.label = BaseApplication.getInstance().getString(R.string.apply_seat_price, value);
            }

            livePrivateFee.nodes.add(node);
        }
    }

    public PickerSnapshot getEducation() {
        return education;
    }

    public PickerSnapshot getMinSalary() {
        return minSalary;
    }

    public PickerSnapshot getAge() {
        return age;
    }

    public PickerSnapshot getHeight() {
        return height;
    }

    public PickerSnapshot getCity() {
        return city;
    }

}
