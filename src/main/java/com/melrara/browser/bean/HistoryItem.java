package com.melrara.browser.bean;

import com.j256.ormlite.table.DatabaseTable;

/**
 * A visited page of one privacy user (table "history").
 */
@DatabaseTable(tableName = "history")
public class HistoryItem extends PageItem {
}
