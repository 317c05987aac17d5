/*
 * Holds a record name that is fixed at construction and an insertion-ordered map from field names
 * to texts, which callers fill through getFields.
 */
package com.jalvimex.sa.android.data;

import java.util.LinkedHashMap;

/**
 * One history record: the name of its element and its fields, in the order the server sent them.
 */
public class HistoryFields {

    private final String name;
    private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

    public HistoryFields(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the live map, not a copy. Parser adds each field through it.
     */
    public LinkedHashMap<String, String> getFields() {
        return fields;
    }
}
