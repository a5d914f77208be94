/*
 * Singleton data access for the host whitelist, built on BaseDao and scoped to whichever user
 * GlobalConfig.currentUser names at call time. Lookup, listing and clearing all filter on that
 * user. insert acts as an upsert by host name, so this path keeps at most one row per host for
 * each user. Failures are logged and come back as 0 or null, or have no effect, instead of being
 * thrown.
 */
package com.melrara.browser.dao;

import com.melrara.browser.GlobalConfig;
import com.melrara.browser.bean.AdvBlockWhite;
import com.melrara.browser.dao2.BaseDao;
import com.melrara.framework.util.LogUtils;

import java.util.List;

public class AdvBlockWhiteDao extends BaseDao<AdvBlockWhite> {
    private static AdvBlockWhiteDao instance = null;

    private AdvBlockWhiteDao() {
        super(AdvBlockWhite.class);
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static AdvBlockWhiteDao getInstance() {
        if (instance == null) {
            synchronized (AdvBlockWhiteDao.class) {
                if (instance == null) {
                    instance = new AdvBlockWhiteDao();
                }
            }
        }
        return instance;
    }

    @Override
    public final int insert(AdvBlockWhite item) {
        try {
            AdvBlockWhite out = findByHostName(item.getHostName());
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

    /**
     * The same host stored under another user is not matched. Returns null when nothing matches or
     * the query fails.
     */
    public final AdvBlockWhite findByHostName(String hostName){
        try {
            List<AdvBlockWhite> list = dao.queryBuilder()
                    .where().eq("hostName", hostName)
                    .and().eq("user",GlobalConfig.currentUser)
                    .query();
            if (list != null && list.size() > 0) {
                return list.get(0);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    @Override
    public final List<AdvBlockWhite> queryAll() {
        List<AdvBlockWhite> list = null;
        try {
            list = dao.queryBuilder()
                    .orderBy("createAt", false)
                    .where()
                    .eq("user", GlobalConfig.currentUser)
                    .query();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return list;
    }

    @Override
    public final void clear() {
        try {
            List<AdvBlockWhite> all = dao.queryBuilder()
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
