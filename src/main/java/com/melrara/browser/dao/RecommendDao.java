/*
 * Singleton data access for the recommended shortcut tiles, scoped to GlobalConfig.currentUser
 * and, for most operations, to GlobalConfig.recommendChannel. getDisplayItems builds the visible
 * list of at most 15 tiles. insert uses the size of that list both as the capacity check and as
 * the next index, so new tiles are appended at the end. Tiles without an icon get a random icon
 * and color from RecommendIconPicker.
 */
package com.melrara.browser.dao;

import android.text.TextUtils;

import com.melrara.browser.GlobalConfig;
import com.melrara.browser.activity.recommend.RecommendIconPicker;
import com.melrara.browser.bean.RecommendItem;
import com.melrara.browser.dao2.BaseDao;
import com.melrara.framework.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendDao extends BaseDao<RecommendItem> {
    public static RecommendDao instance = null;

    public RecommendDao() {
        super(RecommendItem.class);
    }

    public static RecommendDao getInstance() {
        if (instance == null) {
            synchronized (RecommendDao.class) {
                if (instance == null) {
                    instance = new RecommendDao();
                }
            }
        }
        return instance;
    }
    
    @Override
    public final int insert(RecommendItem item) {
        try {
            if(hasUrl(item.getUrl())){
                return 0;
            }
            if(getDisplayItems().size()==15){
                return -1;
            }
            item.setIndex(getDisplayItems().size());
            item.setUser(GlobalConfig.currentUser);
            if(TextUtils.isEmpty(item.getIcon())){
                int[] iconAndcolor = RecommendIconPicker.randomIconAndColor();
                item.setIconRes(iconAndcolor[0]);
                item.setColor(iconAndcolor[1]);
            }
            return super.insert(item);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return 0;
    }

    public final void saveAll(List<RecommendItem> list){
        // The channel is set first, so the duplicate check and the stored row both use the current
        // channel. insert's result is not checked, so duplicates and tiles past the 15 limit are
        // dropped without notice.
        if(list.size()>0){
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setChannel(GlobalConfig.recommendChannel);
                insert(list.get(i));
            }
        }
    }

    /**
     * Checks only the current channel, so the same url under another channel counts as absent.
     */
    private boolean hasUrl(String url) {
        if (dao != null) {
            try {
                List<RecommendItem> list = dao.queryBuilder().where()
                        .eq("url", url)
                        .and().eq("user", GlobalConfig.currentUser)
                        .and().eq("channel",GlobalConfig.recommendChannel)
                        .query();
                return list.size() > 0;
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return false;
    }
    
    @Override
    public final int update(RecommendItem item) {
        try {
            List<RecommendItem> list = dao.queryBuilder()
                    .where()
                    .eq("url", item.getUrl())
                    .and()
                    .eq("user", GlobalConfig.currentUser).query();
            if (list != null && list.size() > 0) {
                item.setUser(GlobalConfig.currentUser);
                return super.update(item);
            } else {
                return insert(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    @Override
    public final void clear() {
        try {
            List<RecommendItem> all = dao.queryBuilder()
                    .where()
                    .eq("user", GlobalConfig.currentUser)
                    .and()
                    .eq("channel",GlobalConfig.recommendChannel)
                    .query();
            if (all != null) {
                removeAll(all);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills up to 15 slots: current-channel tiles first, by ascending index, then null-channel
     * tiles for the remaining slots. With 11 channel tiles, at most 4 null-channel tiles follow.
     * Both lists are added only after both queries succeed, so an error gives an empty list.
     */
    public final List<RecommendItem> getDisplayItems(){
        List<RecommendItem> allItems = new ArrayList<RecommendItem>();
        try {
            List<RecommendItem> channelItems = dao.queryBuilder().limit(15L).orderBy("index", true).where()
                    .eq("user", GlobalConfig.currentUser)
                    .and()//and用在前面
                    .eq("channel", GlobalConfig.recommendChannel)
                    .query();

            List<RecommendItem> nullChannelItems = dao.queryBuilder().limit(15L-channelItems.size()).orderBy("index", true).where()
                    .eq("user", GlobalConfig.currentUser)
                    .and()
                    .isNull("channel")
                    .query();

            allItems.addAll(channelItems);
            allItems.addAll(nullChannelItems);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return allItems;
    }

}
