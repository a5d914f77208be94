/*
 * Mutable row model shared by both list adapters: content and selectId drive single-choice rows;
 * videoName, mediaType and isChecked drive multi-select rows.
 */
package com.melrara.browser.view.dialog;

public class DialogListItem {
    public int id;
    public String content;
    public String videoName;
    public boolean isChecked;
    public String mediaType;
    public String url;
    public int selectId;

    public DialogListItem(){

    }

    public DialogListItem(int id, String content, int selectId) {
        this.id = id;
        this.content = content;
        this.selectId = selectId;
    }
}
