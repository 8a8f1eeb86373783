/*
 * Obtains the OAID through the MSA identifier library and reports it under the oaid key. initEntry
 * loads the library and starts initialisation; its callback stores a supported, non-empty OAID in
 * GADCPreferences. build only reads that stored value, so it reflects the callback only after the
 * callback has run.
 */
package com.quadania.mobileappsdk.datasdk.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.quadania.mobileappsdk.datasdk.internal.GADCHashMap;
import com.quadania.mobileappsdk.datasdk.internal.GADCPreferences;

public class GADCBaseMsa extends GADCIData {

    public GADCBaseMsa(Context context) {
        super(context);
    }
    @Override
    public GADCHashMap build() {
        dataMap.clear();
        try {
            String id = GADCPreferences.getOAId(context);
            dataMap.put("oaid", id);
        } catch (Throwable e) {
            // nothing to do
        }
        return dataMap;
    }
    /**
     * The InitSdk return code is only logged. The OAID arrives through OnSupport, and a null
     * supplier or an unsupported result leaves the stored value unchanged.
     */
    private static int initMdidSdk(final Context cxt) {
        int code= MdidSdkHelper.InitSdk(cxt, true, new IIdentifierListener(){
            @Override
            public void OnSupport(boolean isSupport, IdSupplier supplier) {
                if ( supplier == null ) {
                    return;
                }
                String oaid = supplier.getOAID();
                Log.d("GiantSdkDC", "oaid : " + oaid );

                if (isSupport && !TextUtils.isEmpty(oaid)){
                    GADCPreferences.saveOAId(cxt,oaid);
                }
            }
        });
        Log.d("GiantSdkDC", "return value: " + code);
        return code;
    }
    /**
     * initMdidSdk runs even when InitEntry throws; that error is only printed.
     */
    public static void initEntry(Context context){
        try{
            JLibrary.InitEntry(context);
        }catch (Throwable t){
            t.printStackTrace();
        }
        initMdidSdk(context);
    }
}
