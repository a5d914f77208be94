package com.melrara.browser.bean;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A bookmark of one privacy user (table "bookmark").
 */
@DatabaseTable(tableName = "bookmark")
public class BookmarkItem extends PageItem {
}
