/*
 * Adapts a CloudApiDataset to the BaseDataSource list interface by forwarding counts, item
 * lookups, view types, insertions, removals, paging and refresh to that dataset. The dataset
 * reference may be null, and every method checks it first, then returns 0 or null or does nothing.
 * Item positions index straight into the dataset's data list.
 */
package com.youku.pgc.cloudapi.base;

import com.youku.framework.base.datasource.BaseDataSource;
import com.youku.pgc.base.TmplDefine;
import com.youku.pgc.cloudapi.EmptyRespObj;
import com.youku.pgc.cloudapi.LayoutRespObj;

import java.util.List;

public class BaseCloudDataSource implements BaseDataSource {

    /**
     * Fixed at construction, and the only state the class holds.
     */
    private CloudApiDataset mDataSet;

    public BaseCloudDataSource(CloudApiDataset dataSet) {
        mDataSet = dataSet;
    }

    public void initData() {

    }

    public void setEmpty(EmptyRespObj empty) {
        if(mDataSet != null) {
            mDataSet.setmEmpty(empty);
        }
    }

    public void setLoadingItem(LayoutRespObj loading) {
        if(mDataSet != null) {
            mDataSet.setLoadingItem(loading);
        }
    }

    @Override
    public int getCount() {
        return mDataSet == null ? 0 : mDataSet.getData().size() ;
    }

    public int getTotal() {
        return mDataSet == null ? 0 : mDataSet.getTotal();
    }

    @Override
    public Object getItem(int position) {
        // A negative position yields null instead of reaching the list.
        return position < 0 || mDataSet == null ? null : mDataSet.getData().get(position);
    }

    public BaseRespObj getItemByObjectId(String objectId) {
        return mDataSet == null ? null : mDataSet.getItemByObjectId(objectId);
    }

    public void removeItemByObjectId(String objectId) {
        // Null id, a missing dataset or an empty data list all return with nothing changed.
        if(mDataSet == null || mDataSet.getData() == null || mDataSet.getData().isEmpty() || objectId == null) {
            return;
        }
        List<BaseRespObj> datas = mDataSet.getData();
        for(int i=0;i<datas.size();i++) {
            BaseRespObj obj = datas.get(i);
            // Equality is tested on the given id, so items whose getObjectId returns null never
            // match.
            if (objectId.equals(obj.getObjectId())) {
                mDataSet.remove(i);
                // Returning after the first match means only one item is removed and the loop
                // never runs on a shifted list.
                return;
            }
        }
    }

    public void addItem(int index, BaseRespObj obj) {
        if(mDataSet == null || mDataSet.getData() == null) return;
        // An index equal to the size is allowed and appends, so with 3 items the indices 0 to 3
        // are accepted.
        if(obj == null || index < 0 || index > mDataSet.getData().size()) return;
        mDataSet.addListItem(index, obj);
    }

    public void addItem(BaseRespObj obj) {
        if(mDataSet == null || mDataSet.getData() == null) return;
        if(obj == null) return;
        mDataSet.addListItem(obj);
    }

    public void delItem(int index) {
        if(mDataSet == null || mDataSet.getData() == null) return;
        if(index < 0 || index > mDataSet.getData().size()) return;
        mDataSet.removeListItem(index);
    }

    @Override
    public int getViewTypeCount() {
        // The count comes from the template definitions, not from the data, so every item's
        // getViewType must stay below it.
        return TmplDefine.getMaxId();
    }

    @Override
    public int getItemViewType(int position) {
        // Stays 0 when the dataset is missing or the position is negative.
        int itemType = 0;
        if(position >= 0 && mDataSet != null && position <= mDataSet.getData().size()) {
            itemType = mDataSet.getData().get(position).getViewType();
        }
        return itemType;
    }

    public void loadData() {
        if (mDataSet != null) {
            mDataSet.loadMoreData();
        }
    }

    public void refresh() {
        if (mDataSet != null) {
            mDataSet.refresh();
        }
    }

}
