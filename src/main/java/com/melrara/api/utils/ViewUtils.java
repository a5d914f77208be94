/*
 * Walks a view tree depth first, applying the same flag at every level; a null view is ignored.
 * setSelectedRecursive treats the root differently from its descendants.
 */
package com.melrara.api.utils;

import android.view.View;
import android.view.ViewGroup;

public final class ViewUtils {

    /**
     * 设置组件及其所有子组件的可用状态
     *
     * @param view    父容器
     * @param on      是否可用
     */
    public static void setEnabledRecursive(final View view, final boolean on) {
        // A null root is a no-op, so callers can pass the result of a failed lookup.
        if (view == null) {
            return;
        }
        view.setEnabled(on);
        if (view instanceof ViewGroup) {
            for (int i = 0;i < ((ViewGroup) view).getChildCount();i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child != null) {
                    child.setEnabled(on);
                    if (child instanceof ViewGroup) {
                        // The recursive call sets the child's enabled state again and then
                        // descends into its own children, so every level of nesting is covered.
                        setEnabledRecursive(child, on);
                    }
                }
            }
        }
    }

    /**
     * 设置组件的可用状态及其所有子组件的选中状态
     *
     * @param view    父容器
     * @param on      是否可用/选中
     */
    public static void setSelectedRecursive(final View view, final boolean on) {
        if (view == null) {
            return;
        }
        // The root gets setEnabled, not setSelected. Each child below gets setSelected, and a
        // child that is a ViewGroup is then also enabled or disabled by the recursive call.
        view.setEnabled(on);
        if (view instanceof ViewGroup) {
            for (int i = 0;i < ((ViewGroup) view).getChildCount();i++) {
                View child = ((ViewGroup) view).getChildAt(i);
                if (child != null) {
                    child.setSelected(on);
                    if (child instanceof ViewGroup) {
                        setSelectedRecursive(child, on);
                    }
                }
            }
        }
    }
}
