/*
 * Holds one search-box input as an ORMLite row, with its text, creation time and owning user
 * mapped to columns through the annotations. It is read and written through plain getters and
 * setters.
 */
package com.melrara.browser.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A recent search-box input of one privacy user (table "inputrecent").
 */
@DatabaseTable(tableName = "inputrecent")
public class InputRecentItem implements Serializable {
    /**
     * The database assigns the id on insert, so a new object keeps 0 until it is created.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String content;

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
