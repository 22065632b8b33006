// Stand-in for the calendar library's LicenseValidator: it records the keys it is given and
// accepts none of them; the stand-in has no licensed mode.
package com.miginfocom.util;

import java.util.ArrayList;
import java.util.List;

public final class LicenseValidator {

    private static final List<String> KEYS = new ArrayList<String>();

    private LicenseValidator() {
    }

    public static synchronized void setLicenseKey(String key) {
        KEYS.add(key);
    }
}
