/*
 * Singleton data access for recently entered input text, on BaseDao and filtered by
 * GlobalConfig.currentUser. insert deduplicates by content, so entering the same text again only
 * moves it to the front of the newest-first order. queryAll both reads the list and prunes it to
 * ten entries.
 */
package com.melrara.browser.dao;

import com.melrara.browser.GlobalConfig;
import com.melrara.browser.bean.InputRecentItem;
import com.melrara.browser.dao2.BaseDao;
import com.melrara.framework.util.LogUtils;

import java.util.List;

public class InputRecentDao extends BaseDao<InputRecentItem> {
    private static InputRecentDao instance;

    private InputRecentDao() {
        super(InputRecentItem.class);
    }

    /**
     * Returns the first row with this exact content for the current user, or null when there is
     * none or the query fails.
     */
    private InputRecentItem findByContent(String content){
        try {
            List<InputRecentItem> list = dao.queryBuilder()
                    .where()
                    .eq("content", content)
                    .and()
                    .eq("user",GlobalConfig.currentUser)
                    .query();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    public static InputRecentDao getInstance() {
        if (instance == null) {
            synchronized (InputRecentDao.class) {
                if (instance == null) {
                    instance = new InputRecentDao();
                }
            }
        }
        return instance;
    }

    @Override
    public final int insert(InputRecentItem item) {
        try {
            InputRecentItem out = findByContent(item.getContent());
            if(out!=null){
                out.setCreateAt(System.currentTimeMillis());
                out.setUser(GlobalConfig.currentUser);
                return super.update(out);
            }else {
                item.setUser(GlobalConfig.currentUser);
                return super.insert(item);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return 0;
    }

    @Override
    public final List<InputRecentItem> queryAll() {
        List<InputRecentItem> list = null;
        try {
            list = dao.queryBuilder()
                    .orderBy("createAt", false)
                    .where()
                    .eq("user",GlobalConfig.currentUser)
                    .query();
            // Reading also deletes. With 13 rows, the three oldest (indices 10 to 12) are removed
            // from the database and the first 10 are returned.
            if(list!=null&&list.size()>10){
                dao.delete(list.subList(10, list.size()));
                list = list.subList(0, 10);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return list;
    }

    @Override
    public final void clear() {
        try {
            List<InputRecentItem> all = dao.queryBuilder()
                    .where()
                    .eq("user", GlobalConfig.currentUser)
                    .query();
            if (all != null) {
                removeAll(all);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
