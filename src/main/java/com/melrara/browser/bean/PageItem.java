/*
 * Holds the columns shared by the bookmark and history rows. Each annotated subclass gets its own
 * table carrying these same fields, so the two tables have identical columns and one set of
 * getters and setters serves both. The class is abstract and never stored by itself.
 */
package com.melrara.browser.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * The columns that a bookmark and a visited page share: a page of one privacy user. ORMLite reads
 * these fields for each subclass's own table.
 */
public abstract class PageItem implements Serializable {
    /**
     * The id is generated per table on insert, so a bookmark and a history row can have the same
     * id.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String url;

    /**
     * The page icon is kept as raw bytes in a BYTE_ARRAY column, in whatever image encoding the
     * caller stored.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] iconBytes;

    @DatabaseField
    private long createAt;

    /**
     * A null user is stored as "admin" when the row is created.
     */
    @DatabaseField(defaultValue = "admin")
    private String user;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    public long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(long createAt) {
        this.createAt = createAt;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }
}
