package com.galbeto.threefan.utils;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import com.galbeto.threefan.bean.AdDataBean;

import java.util.List;

/**
 * Ads are the same item when their ids match, and unchanged when they are the same bean.
 */
public class AdDataDiffCallBack extends DiffUtil.Callback {
    private final List<AdDataBean> oldList;
    private final List<AdDataBean> newList;

    public AdDataDiffCallBack(List<AdDataBean> oldList, List<AdDataBean> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return TextUtils.equals(oldList.get(oldItemPosition).getId(), newList.get(newItemPosition).getId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return oldList.get(oldItemPosition).equals(newList.get(newItemPosition));
    }
}
