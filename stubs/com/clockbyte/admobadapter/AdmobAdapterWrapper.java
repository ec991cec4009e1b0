/*
 * Stand-in for the native-ad list adapter (not served here). No native ad ever fills, so the list
 * gets exactly the wrapped adapter's rows, and the wrapped adapter's changes are passed on.
 */
package com.clockbyte.admobadapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class AdmobAdapterWrapper extends BaseAdapter {
    private BaseAdapter adapter;

    public AdmobAdapterWrapper(Context context, String[] testDevicesIds) {
    }

    public AdmobAdapterWrapper(Context context, String admobNativeUnitId) {
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        });
    }

    public void setInstallAdsLayoutContext(NativeAdLayoutContext layoutContext) {
    }

    public void setContentAdsLayoutContext(NativeAdLayoutContext layoutContext) {
    }

    /**
     * The ad limit, spacing and first-index settings are ignored here, while the library uses them
     * to place ad rows among the wrapped rows.
     */
    public void setLimitOfAds(int limitOfAds) {
    }

    public void setNoOfDataBetweenAds(int noOfDataBetweenAds) {
    }

    public void setFirstAdIndex(int firstAdIndex) {
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return adapter.getView(position, convertView, parent);
    }
}
