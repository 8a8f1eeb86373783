/* Stand-in for the MSA device id service (com.bun.miitmdid.core): answers its listener with an OAID made from the device. */
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    /** Answers the listener at once (the OAID is made from the device's fingerprint, its android id and the app) and returns 0. */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        String device = Build.FINGERPRINT + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + context.getPackageName();
        final String oaid = isGetOAID ? UUID.nameUUIDFromBytes(device.getBytes(StandardCharsets.UTF_8)).toString() : "";
        listener.OnSupport(isGetOAID, new IdSupplier() {
            @Override
            public String getOAID() {
                return oaid;
            }
        });
        return 0;
    }
}
