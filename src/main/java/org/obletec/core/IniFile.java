package org.obletec.core;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The one ini file shared by the whole client. Values are read and written in memory; only
 * updateFile puts them on disk, as [Section] and key=value lines.
 */
public class IniFile {

    private static IniFile instance = null;
    private String fileName;
    private Map<String, Map<String, String>> sections = new LinkedHashMap<String, Map<String, String>>();

    private IniFile(String fileName) {
        this.fileName = fileName;
        File file = new File(fileName);
        // An absent file starts empty and is created by the first updateFile.
        if (!file.exists()) {
            return;
        }
        try {
            BufferedReader in = new BufferedReader(new FileReader(file));
            Map<String, String> section = null;
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = getSection(line.substring(1, line.length() - 1).trim());
                } else if (section != null && line.indexOf('=') > 0) {
                    // Keys may hold spaces, e.g. "User Name"; only the first '=' splits.
                    section.put(line.substring(0, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1).trim());
                }
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the named file, unless it is the one already loaded, and keeps it as the shared
     * instance.
     */
    public static synchronized IniFile getInstance(String fileName) {
        if (instance == null || !instance.fileName.equals(fileName)) {
            instance = new IniFile(fileName);
        }
        return instance;
    }

    /**
     * Returns the shared instance. When no file was loaded yet, as when the settings window is
     * started on its own, the default file in the user's home folder is loaded.
     */
    public static synchronized IniFile getInstance() {
        if (instance == null) {
            instance = new IniFile(System.getProperty("user.home") + "\\systemsdesign.ini");
        }
        return instance;
    }

    private Map<String, String> getSection(String name) {
        Map<String, String> section = sections.get(name);
        if (section == null) {
            section = new LinkedHashMap<String, String>();
            sections.put(name, section);
        }
        return section;
    }

    public synchronized String readString(String section, String key, String defaultValue) {
        Map<String, String> s = sections.get(section);
        String value = s == null ? null : s.get(key);
        return value == null ? defaultValue : value;
    }

    public int readInteger(String section, String key, int defaultValue) {
        try {
            return Integer.parseInt(readString(section, key, Integer.toString(defaultValue)));
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    /** "true" or "1" (any case) read as true, anything else stored as false. */
    public boolean readBool(String section, String key, boolean defaultValue) {
        String value = readString(section, key, null);
        if (value == null) {
            return defaultValue;
        }
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public synchronized void writeString(String section, String key, String value) {
        getSection(section).put(key, value);
    }

    public void writeInteger(String section, String key, int value) {
        writeString(section, key, Integer.toString(value));
    }

    /** Writes every section back to the file, replacing its contents. */
    public synchronized void updateFile() {
        try {
            PrintWriter out = new PrintWriter(new FileWriter(fileName));
            for (Map.Entry<String, Map<String, String>> section : sections.entrySet()) {
                out.println("[" + section.getKey() + "]");
                for (Map.Entry<String, String> entry : section.getValue().entrySet()) {
                    out.println(entry.getKey() + "=" + entry.getValue());
                }
                out.println();
            }
            out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
}
