package com.melrara.browser.activity.tab;

/**
 标签UI的相关操作的callback
 */
public interface TabListener {
    //切换到点击的标签
    public void onTabClicked(int position);
    //删除一个标签
    public void onTabRemoved(int type);
    //滑动删除一个标签
    public void onTabSwiped(int position);
}
