package com.elbebex.core.config;

/**
 * The type that the app registers for the "ad_filter" remote config (ConfigManager.registry); the
 * config itself is the JSON object in registry.configs.
 */
public final class AdvBlock {
}
