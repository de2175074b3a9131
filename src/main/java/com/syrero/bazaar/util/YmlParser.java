package com.syrero.bazaar.util;

import com.syrero.bazaar.Bazaar;

import java.io.File;
import java.util.List;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Typed reads from one YAML file, which is read when the parser is built. Dotted paths such as
 * "click.left" reach into sections. A read succeeds only when the path holds a value of the asked
 * type; otherwise it returns the default with success false.
 */
public class YmlParser {

    private final File file;
    private final YamlConfiguration config;

    public YmlParser(Bazaar plugin, File file) {
        this.file   = file;
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public ConfigReturn getBooleanValue(String path, boolean defaultValue, boolean logError) {
        return result(path, config.isBoolean(path), config.getBoolean(path), defaultValue, logError);
    }

    public ConfigReturn getIntValue(String path, int defaultValue, boolean logError) {
        return result(path, config.isInt(path), config.getInt(path), defaultValue, logError);
    }

    public ConfigReturn getStringValue(String path, String defaultValue, boolean logError) {
        return result(path, config.isString(path), config.getString(path), defaultValue, logError);
    }

    /**
     * On failure the list is null.
     */
    public ConfigReturn getStringList(String path, boolean logError) {
        return result(path, config.isList(path), config.getStringList(path), null, logError);
    }

    /**
     * logError: log a missing or wrongly typed value as an error.
     */
    private ConfigReturn result(String path, boolean success, Object value, Object defaultValue, boolean logError) {
        if (!success && logError) {
            Logging.error("YmlParser.001", "YmlParser", "result", "Missing or invalid value for " + path + " in " + file.getName());
        }
        return new ConfigReturn(success, success ? value : defaultValue);
    }

    /**
     * The outcome of one read: success and the value (the default on failure).
     */
    public static class ConfigReturn {

        private final boolean success;
        private final Object value;

        public ConfigReturn(boolean success, Object value) {
            this.success = success;
            this.value   = value;
        }

        public boolean success() {
            return this.success;
        }
        public boolean getBoolean() {
            return (Boolean) this.value;
        }
        public int getInt() {
            return (Integer) this.value;
        }
        public String getString() {
            return (String) this.value;
        }
        @SuppressWarnings("unchecked")
        public List<String> getStringList() {
            return (List<String>) this.value;
        }
    }
}
