/*
 * Holds static credentials and an environment label for one of two platforms. setPlatform copies
 * the TJ or AH constants into the mutable PLATFORMINFO fields and picks ENVIRONMENT from whether
 * the app is debuggable. Because these are plain statics, readers see whatever the last
 * setPlatform call chose, and ENVIRONMENT reads "release" until the first call.
 */
package com.qd.ui.biz;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class PlatformInfo {
    public static final String TJAPPID = "YOUR_TJ_APP_ID";
    public static final String TJAPPSECURITY = "YOUR_TJ_APP_SECRET";
    public static final String TJENTERPRISESENDERCODE ="YOUR_TJ_SENDER_CODE";

    public static final String AHAPPID = "YOUR_AH_APP_ID";
    public static final String AHAPPSECURITY = "YOUR_AH_APP_SECRET";
    public static final String AHENTERPRISESENDERCODE = "YOUR_AH_SENDER_CODE";

    public static String PLATFORMINFOAPPID = "";
    public static String PLATFORMINFOAPPSECURITY ="";
    public static String PLATFORMINFOENTERPRISESENDERCODE ="";
    public static  String ENVIRONMENT="release";
    public static  String DEBUGENVIRONMENT="debug";
    public static  String FORMALENVIRONMENT="release";

    /**
     * True only when application info exists and carries FLAG_DEBUGGABLE, which the build sets for
     * debuggable builds.
     */
    public static boolean isDebug(Context context) {
        return (context.getApplicationInfo() != null &&
                (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    }

    public static final int TJ = 1;
    public static final int AH = 2;

    /**
     * Any pf other than TJ (1) or AH (2), for example 0, sets all three PLATFORMINFO fields and
     * ENVIRONMENT to empty strings.
     */
    public static void setPlatform(int pf, Context context) {
        switch (pf) {
            case TJ:
                PLATFORMINFOAPPID = TJAPPID;
                PLATFORMINFOAPPSECURITY = TJAPPSECURITY;
                PLATFORMINFOENTERPRISESENDERCODE = TJENTERPRISESENDERCODE;
                // A debuggable build gets DEBUGENVIRONMENT and any other build gets
                // FORMALENVIRONMENT.
                if (isDebug(context)) {
                    ENVIRONMENT = DEBUGENVIRONMENT;
                } else {
                    ENVIRONMENT = FORMALENVIRONMENT;//release
                }
                break;
            case AH:
                PLATFORMINFOAPPID = AHAPPID;
                PLATFORMINFOAPPSECURITY = AHAPPSECURITY;
                PLATFORMINFOENTERPRISESENDERCODE = AHENTERPRISESENDERCODE;
                if (isDebug(context)) {
                    ENVIRONMENT = DEBUGENVIRONMENT;
                } else {
                    ENVIRONMENT = FORMALENVIRONMENT;//release
                }
                break;
            default:
                PLATFORMINFOAPPID = "";
                PLATFORMINFOAPPSECURITY = "";
                PLATFORMINFOENTERPRISESENDERCODE = "";
                ENVIRONMENT = "";
                break;
        }
    }
}
