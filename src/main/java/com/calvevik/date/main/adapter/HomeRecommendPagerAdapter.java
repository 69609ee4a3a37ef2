/*
 * Serves one fragment per recommend record in a pager, built by the supplied FragmentFactory from
 * the record and its position. setRecords replaces the whole list and notifies the pager; a null
 * or empty list leaves it empty. The base class hooks look records up by position, find their
 * current index through List.indexOf, which uses equals, and compare old and new records, which
 * here always counts as different. The base class only resumes the current fragment.
 */
package com.calvevik.date.main.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvevik.date.main.bean.HomeRecommendListBean;
import com.calvevik.date.main.home.adapter.FragmentFactory;
import com.calvevik.date.view.adapter.FragmentStatePagerAdapterCompat;

import java.util.ArrayList;
import java.util.List;

public class HomeRecommendPagerAdapter extends FragmentStatePagerAdapterCompat {

    private FragmentFactory<HomeRecommendListBean.RecordsBean> fragmentFactory;
    /**
     * Owned copy: setRecords copies into it, so later changes to the caller's list are not seen.
     */
    private List<HomeRecommendListBean.RecordsBean> records = new ArrayList<>();

    public HomeRecommendPagerAdapter(FragmentManager fm, FragmentFactory<HomeRecommendListBean.RecordsBean> fragmentFactory) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentFactory = fragmentFactory;
    }

    public void setRecords(List<HomeRecommendListBean.RecordsBean> records) {
        this.records.clear();
        if (null != records && records.size() > 0) {
            this.records.addAll(records);
        }
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // An out-of-range position passes a null record to the factory.
        return fragmentFactory.createFragment(getRecord(position), position);
    }

    /**
     * Returns the record at the given position, or null if the position is out of range.
     */
    protected HomeRecommendListBean.RecordsBean getRecord(int position) {
        if (position >= 0 && position < records.size()) {
            return records.get(position);
        }
        return null;
    }

    /**
     * Returns the current index of the given record, or -1 if it is no longer in the adapter.
     */
    protected int indexOfRecord(HomeRecommendListBean.RecordsBean record) {
        return records.indexOf(record);
    }

    /**
     * Records are never treated as the same item.
     */
    protected boolean isSameRecord(HomeRecommendListBean.RecordsBean oldRecord, HomeRecommendListBean.RecordsBean newRecord) {
        return false;
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    protected Object getItemData(int position) {
        return getRecord(position);
    }

    @Override
    protected int getDataPosition(Object data) {
        return indexOfRecord((HomeRecommendListBean.RecordsBean) data);
    }

    @Override
    protected boolean dataEquals(Object oldData, Object newData) {
        return isSameRecord((HomeRecommendListBean.RecordsBean) oldData, (HomeRecommendListBean.RecordsBean) newData);
    }

    @Override
    public Fragment getFragment(int position) {
        // Only delegates to the base class; overriding it makes the method public for callers.
        return super.getFragment(position);
    }

}
