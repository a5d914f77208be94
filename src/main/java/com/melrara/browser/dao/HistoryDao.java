/*
 * Singleton data access for browsing history on BaseDao, scoped to GlobalConfig.currentUser except
 * in findByUrlForUser. save is the entry point for recording a visit. A url the user already has
 * is refreshed through update, while a new url first trims the history to 5000 entries, then is
 * inserted and reported to EventReporter. save, update and clear synchronize on the instance, and
 * save calls update while holding that lock, which Java's reentrant monitors allow.
 */
package com.melrara.browser.dao;

import android.text.TextUtils;

import com.melrara.browser.GlobalConfig;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.bean.HistoryItem;
import com.melrara.browser.dao2.BaseDao;
import com.melrara.framework.util.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryDao extends BaseDao<HistoryItem> {
    private static HistoryDao instance = null;

    public HistoryDao() {
        super(HistoryItem.class);
    }

    public static HistoryDao getInstance(){
        if (instance == null) {
            synchronized (HistoryDao.class) {
                if (instance == null) {
                    instance = new HistoryDao();
                }
            }
        }
        return instance;
    }

    /**
     * Never returns null. An empty url, no match or a failed query each give a new blank
     * HistoryItem, so callers must tell not-found apart by its fields.
     */
    public final HistoryItem findByUrl(String url){
        try {
            if(!TextUtils.isEmpty(url)){
                List<HistoryItem> list = dao.queryBuilder()
                        .where()
                        .eq("url", url)
                        .and()
                        .eq("user",GlobalConfig.currentUser)
                        .query();
                if (list != null && list.size() > 0) {
                    return list.get(0);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return new HistoryItem();
    }

    /**
     * Same contract as findByUrl, but for the given user.
     */
    public final HistoryItem findByUrlForUser(String url, String user){
        try {
            if(!TextUtils.isEmpty(url)){
                List<HistoryItem> list = dao.queryBuilder()
                        .where()
                        .eq("url", url)
                        .and()
                        .eq("user",user)
                        .query();
                if (list != null && list.size() > 0) {
                    return list.get(0);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return new HistoryItem();
    }

    public final synchronized void save(HistoryItem item) {
        try {
            List<HistoryItem> list = dao.queryBuilder()
                    .where()
                    .eq("url", item.getUrl())
                    .and()
                    .eq("user", GlobalConfig.currentUser)
                    .query();
            if(list!=null&&list.size()>0){
                update(item);
            }else {
                List<HistoryItem> history = findAll();
                int maxCount = 5000;
                // findAll returns newest first, so the rows removed are the oldest ones from index
                // 5000 on. With 5003 rows, indices 5000 to 5002 go, and the insert below then
                // brings the count to 5001.
                if(history.size()>maxCount){
                    for (int i = maxCount; i < history.size(); i++) {
                        HistoryItem historyItem = history.get(i);
                        removeById(historyItem.getId());
                    }
                }
                item.setUser(GlobalConfig.currentUser);
                insert(item);
                // The event is reported only for urls new to this user, not for refreshed ones.
                Map<String,String> params = new HashMap<String, String>();
                params.put("url",item.getUrl());
                EventReporter.trackEventWithParams("lsbr_history_list",params);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public final synchronized int update(HistoryItem item) {
        try {
            List<HistoryItem> list = dao.queryBuilder()
                    .where()
                    .eq("url", item.getUrl())
                    .and()
                    .eq("user", GlobalConfig.currentUser)
                    .query();
            if (list.size() > 0) {
                HistoryItem historyItem = list.get(0);
                if(item.getIconBytes()!=null){
                    historyItem.setIconBytes(item.getIconBytes());
                }
                if(!TextUtils.isEmpty(item.getTitle())){
                    historyItem.setTitle(item.getTitle());
                }
                historyItem.setUrl(item.getUrl());
                historyItem.setCreateAt(System.currentTimeMillis());
                historyItem.setUser(GlobalConfig.currentUser);
                return super.update(historyItem);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return 0;
    }

    @Override
    public final synchronized void clear() {
        try {
            List<HistoryItem> list = dao.queryBuilder()
                    .where()
                    .eq("user", GlobalConfig.currentUser)
                    .query();
            for (int i = 0; i < list.size(); i++) {
                remove(list.get(i));
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Returns rows newest first by createAt, or null if the query fails.
     */
    public final List<HistoryItem> findAll(){
        try {
            return dao.queryBuilder()
                    .orderBy("createAt", false)
                    .where()
                    .eq("user", GlobalConfig.currentUser)
                    .query();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }
}
