/*
 * Builds a multi-type adapter for the user detail page by registering one item provider per
 * section: hint, category, auth, basic info, dynamic posts, labels and gifts. The isSexMan flag is
 * passed to four of the providers, and the context only to the label provider. Each entity's item
 * type chooses the provider that draws it.
 */
package com.calvevik.date.main.me.adapter;

import android.content.Context;

import com.chad.library.adapter.base.BaseProviderMultiAdapter;
import com.calvevik.date.main.bean.UserDetailMultiEntity;
import com.calvevik.date.main.me.adapter.userdetail.UserDetailAuthProvider;
import com.calvevik.date.main.me.adapter.userdetail.UserDetailCategoryProvider;
import com.calvevik.date.main.me.adapter.userdetail.UserDetailHintProvider;
import com.calvevik.date.main.me.adapter.userdetail.UserDetailGiftProvider;
import com.calvevik.date.main.me.adapter.userdetail.UserDetailInfoProvider;
import com.calvevik.date.main.me.adapter.userdetail.UserDetailDynamicProvider;
import com.calvevik.date.main.me.adapter.userdetail.UserDetailLabelProvider;

import java.util.List;

public class UserDetailAdapter extends BaseProviderMultiAdapter<UserDetailMultiEntity> {

    public UserDetailAdapter(Context context, boolean isSexMan) {
        // 提示
        addItemProvider(new UserDetailHintProvider(isSexMan));
        // 分类
        addItemProvider(new UserDetailCategoryProvider());
        // 认证
        addItemProvider(new UserDetailAuthProvider(isSexMan));
        // 基本信息
        addItemProvider(new UserDetailInfoProvider(isSexMan));
        // 动态
        addItemProvider(new UserDetailDynamicProvider(isSexMan));
        // 标签
        addItemProvider(new UserDetailLabelProvider(context));
        // 礼物
        addItemProvider(new UserDetailGiftProvider());
    }

    /**
     * Returns the entity's own type while the position lies inside the list, and -1 otherwise; for
     * example, position 5 in a list of 5 gives -1, a type that no provider is expected to claim.
     */
    @Override
    protected int getItemType(List<? extends UserDetailMultiEntity> data, int position) {
        if (position >= 0 && position < data.size()) {
            return data.get(position).getItemType();
        }
        return -1;
    }
}
