/*
 * Holds event configs keyed by event id and accepts replacements.
 */
package com.elbebex.core.config;

import java.util.Map;

public interface ConfigStore {
    Map<String, EventConfig> getConfigs();

    void updateConfigs(int i, Map<String, EventConfig> map);
}
