/*
 * Keeps one home-screen shortcut as an ORMLite row, with plain getters and setters and no logic of
 * its own. Several fields describe the same icon in different ways: an asset name, stored bytes,
 * or a resource id with a colour. The user and channel fields decide which rows belong to whom and
 * where they are shown.
 */
package com.melrara.browser.bean;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A home shortcut of one privacy user (table "recommend"). icon names an asset under
 * home_conf/app; without one the shortcut shows iconRes on color. channel is null for shortcuts
 * shown in every region.
 */
@DatabaseTable(tableName = "recommend")
public class RecommendItem implements Serializable {
    /**
     * The database fills in the id on insert, so a new object keeps 0 until it is created.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String title;

    @DatabaseField
    private String url;

    @DatabaseField
    private String icon;

    /**
     * Raw image bytes, kept in a BYTE_ARRAY column next to the asset name held in icon.
     */
    @DatabaseField(dataType = DataType.BYTE_ARRAY)
    private byte[] iconBytes;

    @DatabaseField
    private int iconRes;

    @DatabaseField
    private int color;

    /**
     * The column name is given explicitly as "index", the same as the field name.
     */
    @DatabaseField(columnName = "index")
    private int index;

    /**
     * A null user is stored as "admin" when the row is created, the same default used by the other
     * per-user tables here.
     */
    @DatabaseField(defaultValue = "admin")
    private String user;

    /**
     * A null channel is stored as SQL NULL, which is the case of a shortcut shown in every region.
     */
    @DatabaseField
    private String channel;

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

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public byte[] getIconBytes() {
        return iconBytes;
    }

    public void setIconBytes(byte[] iconBytes) {
        this.iconBytes = iconBytes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }
}
