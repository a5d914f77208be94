package com.melrara.browser.activity.tab;

/**
 标签UI的相关操作的callback
 */
public interface TabListener {
    //新建一个标签
    public void onTabAdded(int type);
    //删除一个标签
    public void onTabRemoved(int type);
    //选中一个标签
    public void onTabSelected(int type);
}
