package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;

import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;

/**
 * One kind of collected data: build() fills dataMap from the device and returns it.
 */
public abstract class GADCIData {
    protected final Context context;
    protected final GADCHashMap dataMap = new GADCHashMap();

    public GADCIData(Context context) {
        this.context = context;
    }

    public abstract GADCHashMap build();
}
