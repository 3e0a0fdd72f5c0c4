/*
 * A table row holding one JSON text under its key.
 */
package com.talviren.httplib.cache;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * Maps to the xUtils table "cache": one answer's JSON under its key.
 */
@Table(name = "cache")
public class CacheDto {

    /**
     * The key is the primary key and is not generated, so it must be set before saving.
     */
    @Column(name = "key", isId = true, autoGen = false)
    private String key;

    @Column(name = "value")
    private String value;

    /**
     * Needed so the ORM can create instances when reading rows.
     */
    public CacheDto() {
    }

    public CacheDto(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
