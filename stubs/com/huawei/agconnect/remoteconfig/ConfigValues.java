// Stand-in for the AppGallery Connect Remote Configuration SDK (served by no registry here):
// a fixed key -> value map as delivered by one fetch.
package com.huawei.agconnect.remoteconfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class ConfigValues {

    private final Map<String, Object> values;

    ConfigValues(Map<String, Object> values) {
        this.values = Collections.unmodifiableMap(new HashMap<>(values));
    }

    Map<String, Object> values() {
        return values;
    }
}
