package com.melrara.browser.dao2;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.melrara.browser.dao.BrowserDatabaseHelper;
import com.melrara.framework.util.LogUtils;

import java.util.List;

/**
 * Base for ORMLite DAOs keyed by Integer ids. If getDao fails here, dao stays null and every
 * method returns its empty result (0, null or false) instead of throwing.
 */
public abstract class BaseDao<T> {

    protected Dao<T, Integer> dao = null;


    public BaseDao(Class<T> clazz) {
        try {
            dao = BrowserDatabaseHelper.getInstance().getDao(clazz);
        } catch (Exception e) {
            LogUtils.logException(e);
            dao = null;
        }
    }


    /**
     * 添加单条记录
     *
     * @param t 数据对象
     * @return 添加记录是否成功
     */
    public int insert(T t) {
        if (dao != null) {
            try {
                return dao.create(t);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        // A 0 here covers both "dao unavailable" and "create threw", so callers cannot tell these
        // apart from a create that wrote no row.
        return 0;
    }

    /**
     * 更新记录
     *
     * @param t 数据对象
     * @return 更新是否成功
     */
    public int update(T t) {
        if (dao != null) {
            try {
                return dao.update(t);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return 0;
    }

    /**
     * 查询所有记录
     *
     * @return 记录列表
     */
    public List<T> queryAll() {
        if (dao != null) {
            try {
                return dao.queryForAll();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        // Returns null rather than an empty list when dao is null or the query fails, so callers
        // must null-check.
        return null;
    }

    /**
     * 批量删除记录
     *
     * @param list 列表
     * @return 是否删除成功
     */
    public final boolean removeAll(List<T> list) {
        if (dao != null) {
            try {
                int size = list.size();
                // True only if the deleted count equals the list size, so a partial delete reports
                // false. A null list throws at size(), which is logged, and the method returns
                // false.
                if (size == dao.delete(list)) {
                    return true;
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return false;
    }

    /**
     * 删除单挑记录
     *
     * @param t 记录
     * @return 是否删除成功
     */
    public final int remove(T t) {
        if (dao != null) {
            try {
                return dao.delete(t);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return 0;
    }

    /**
     * 删除
     *
     * @param id 主键
     * @return 是否删除成功。
     */
    public final int removeById(int id) {
        if (dao != null) {
            try {
                return dao.deleteById(id);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return 0;
    }

    /**
     * 清空
     */
    public void clear() {
        if (dao != null) {
            try {
                DeleteBuilder<T, Integer> deleteBuilder = dao.deleteBuilder();
                // A DeleteBuilder with no where clause deletes every row of the table.
                deleteBuilder.delete();
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }
}
