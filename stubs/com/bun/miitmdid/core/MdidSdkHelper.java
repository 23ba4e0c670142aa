// Stand-in for the MSA OAID SDK's entry point (com.bun.miitmdid.core.MdidSdkHelper), written from
// OaidUtil's calls only. It behaves as a device without OAID support: a PEM certificate is
// accepted, and InitSdk then answers "device not supported" (1008612) without calling the listener;
// without a certificate it answers "cert not init" (1008616).
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    private static final int INIT_ERROR_CERT_ERROR = 1008616;
    private static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    private static String sCert;
    private static long sTimeout;

    /**
     * Only the begin marker is looked for; unlike the MSA SDK, the certificate is never parsed or
     * matched to the app.
     */
    public static boolean InitCert(Context context, String cert) {
        if (cert == null || !cert.contains("-----BEGIN CERTIFICATE-----")) {
            return false;
        }
        sCert = cert;
        return true;
    }

    public static void setGlobalTimeout(long timeout) {
        sTimeout = timeout;
    }

    public static int InitSdk(Context context, boolean isSDKLogOn, boolean isGetOAID, boolean isGetVAID,
                              boolean isGetAAID, IIdentifierListener listener) {
        if (sCert == null) {
            return INIT_ERROR_CERT_ERROR;
        }
        return INIT_ERROR_DEVICE_NOSUPPORT;
    }
}
