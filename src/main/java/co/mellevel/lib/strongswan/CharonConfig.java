/*
 * Holds the engine profile as a tree of LinkedHashMaps: put walks the dotted key down to a leaf,
 * and write prints the tree recursively in insertion order. For example, put("connection.server",
 * "vpn.example") creates the section connection with the leaf server.
 */
package co.mellevel.lib.strongswan;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The profile handed to the tunnel engine's initiate(): dotted keys become nested sections,
 * written as
 * <pre>
 * connection {
 * server="vpn.example"
 * }
 * </pre>
 * Values are quoted with \ escaping " and \; null values are left out.
 */
public final class CharonConfig {
    final Map<String, Object> entries = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public void put(String key, Object value) {
        Map<String, Object> section = entries;
        // Split on literal dots: "a.b.c" walks sections a and b and stores the leaf c.
        String[] parts = key.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object child = section.get(parts[i]);
            // A plain value at a section's key is replaced by a new empty section, which drops the
            // value.
            if (!(child instanceof Map)) {
                child = new LinkedHashMap<String, Object>();
                section.put(parts[i], child);
            }
            section = (Map<String, Object>) child;
        }
        section.put(parts[parts.length - 1], value);
    }

    @SuppressWarnings("unchecked")
    public void write(Map<String, Object> section, StringBuilder out) {
        for (Map.Entry<String, Object> entry : section.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                out.append(entry.getKey()).append(" {\n");
                write((Map<String, Object>) value, out);
                out.append("}\n");
            } else if (value != null) {
                // Backslashes are escaped first, so the backslashes added for quotes are not
                // doubled: a"b becomes a\"b.
                String text = String.valueOf(value).replace("\\", "\\\\").replace("\"", "\\\"");
                out.append(entry.getKey()).append("=\"").append(text).append("\"\n");
            }
        }
    }
}
