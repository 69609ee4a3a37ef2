/*
 * Declares a factory that turns one data item and its position into a Fragment.
 */
package com.calvevik.date.main.home.adapter;

import androidx.fragment.app.Fragment;

public interface FragmentFactory<T> {
    /**
     * 根据数据和position 创建 对应的Fragment
     */
    Fragment createFragment(T data, int position);
}
