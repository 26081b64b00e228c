// Stand-in for the AppGallery Connect Remote Configuration SDK (served by no registry here):
// keeps defaults and applied values in memory. There is no config server; fetch delivers
// whatever SERVER_VALUES holds (empty unless something puts values in it).
package com.huawei.agconnect.remoteconfig;

import com.huawei.hmf.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public final class AGConnectConfig {

    /** What the stand-in "server" returns from fetch. Nothing in the app writes to it. */
    static final Map<String, Object> SERVER_VALUES = new HashMap<>();

    private static final AGConnectConfig INSTANCE = new AGConnectConfig();

    private final Map<String, Object> defaults = new HashMap<>();
    private Map<String, Object> applied = new HashMap<>();
    private ConfigValues lastFetched = new ConfigValues(new HashMap<String, Object>());

    private AGConnectConfig() {
    }

    public static AGConnectConfig getInstance() {
        return INSTANCE;
    }

    public synchronized void applyDefault(Map<String, Object> defaultValues) {
        defaults.putAll(defaultValues);
    }

    /** Replaces the applied values; applied values win over defaults. */
    public synchronized void apply(ConfigValues values) {
        applied = new HashMap<>(values.values());
    }

    /** The values the last fetch delivered; empty before any fetch. */
    public synchronized ConfigValues loadLastFetched() {
        return lastFetched;
    }

    /**
     * Always succeeds with the current server values and records them as last fetched. The
     * interval does not matter here, since there is nothing to cache.
     */
    public Task<ConfigValues> fetch(long intervalSeconds) {
        ConfigValues fetched;
        synchronized (SERVER_VALUES) {
            fetched = new ConfigValues(SERVER_VALUES);
        }
        synchronized (this) {
            lastFetched = fetched;
        }
        return new Task<>(fetched);
    }

    /** Numbers read as their long value, numeric strings are parsed; anything else reads 0. */
    public long getValueAsLong(String key) {
        Object value = getValue(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0L;
            }
        }
        return 0L;
    }

    /** Booleans read as they are, the string "true" (any case) reads true; anything else false. */
    public boolean getValueAsBoolean(String key) {
        Object value = getValue(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            return "true".equalsIgnoreCase(((String) value).trim());
        }
        return false;
    }

    private synchronized Object getValue(String key) {
        Object value = applied.get(key);
        return value != null ? value : defaults.get(key);
    }
}
