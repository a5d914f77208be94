/*
 * Singleton data access for bookmarks on top of BaseDao, where every query and write is tied to a
 * user name. Most methods use GlobalConfig.currentUser, while saveForUser and isBookmarkedForUser
 * take the user explicitly. Each write path overwrites the item's user before delegating to the
 * base class, so the stored owner comes from the call and is not carried over from the item. Query
 * errors are logged and turn into null or false.
 */
package com.melrara.browser.dao;

import android.text.TextUtils;

import com.melrara.browser.GlobalConfig;
import com.melrara.browser.bean.BookmarkItem;
import com.melrara.browser.dao2.BaseDao;
import com.melrara.framework.util.LogUtils;

import java.sql.SQLException;
import java.util.List;

public class BookmarkDao extends BaseDao<BookmarkItem> {
    private static BookmarkDao instance = null;

    public BookmarkDao() {
        super(BookmarkItem.class);
    }

    public static BookmarkDao getInstance(){
        if (instance == null) {
            synchronized (BookmarkDao.class) {
                if (instance == null) {
                    instance = new BookmarkDao();
                }
            }
        }
        return instance;
    }

    @Override
    public final int insert(BookmarkItem item) {
        item.setUser(GlobalConfig.currentUser);
        return super.insert(item);
    }

    public final int saveForUser(BookmarkItem item, String user) {
        item.setUser(user);
        return super.insert(item);
    }

    /**
     * Returns null when the dao is missing, nothing matches or the query fails; otherwise returns
     * the first match.
     */
    public final BookmarkItem findByUrl(String url){
        if (dao != null) {
            try {
                List<BookmarkItem> list = dao.queryBuilder().where()
                        .eq("url", url)
                        .and().eq("user", GlobalConfig.currentUser).query();
                if (list.size() > 0) {
                    return list.get(0);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return null;
    }

    /**
     * A url counts as bookmarked only when exactly one row matches, so duplicate rows for the same
     * url and user give false. An empty user or a missing dao also gives false.
     */
    public final boolean isBookmarkedForUser(String url, String user){
        if (dao != null && !TextUtils.isEmpty(user)) {
            try {
                List<BookmarkItem> list = dao.queryBuilder().where()
                        .eq("url", url)
                        .and().eq("user", user).query();
                return list.size() == 1;
            } catch (SQLException e) {
                LogUtils.logException(e);
            }
        }
        return false;
    }

    @Override
    public final int update(BookmarkItem item) {
        item.setUser(GlobalConfig.currentUser);
        return super.update(item);
    }

    /**
     * Uses the same exactly-one rule as isBookmarkedForUser, but for the current user and without
     * the empty-user check.
     */
    public final boolean isBookmarked(String url) {
        if (dao != null) {
            try {
                List<BookmarkItem> list = dao.queryBuilder().where()
                        .eq("url", url)
                        .and().eq("user", GlobalConfig.currentUser).query();
                return list.size() == 1;
            } catch (SQLException e) {
                LogUtils.logException(e);
            }
        }
        return false;
    }

    /**
     * Returns rows newest first by createAt, or null if the query throws.
     */
    public final List<BookmarkItem> findAll() {
        try {
            List<BookmarkItem> list = dao.queryBuilder()
                    .orderBy("createAt", false)
                    .where()
                    .eq("user", GlobalConfig.currentUser)
                    .query();
            return list;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

}
