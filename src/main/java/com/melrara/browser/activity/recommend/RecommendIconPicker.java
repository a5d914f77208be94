package com.melrara.browser.activity.recommend;

import com.melrara.browser.R;
import com.melrara.browser.bean.RecommendItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The default home shortcuts, and the letter-tile look of shortcuts without an icon: a shortcut's
 * iconRes is a 1-based index into the tile backgrounds (0: none) and its color the letter colour
 * that goes with that background.
 */
public final class RecommendIconPicker {

    private static final int[] BACKGROUNDS = {
            R.drawable.recommend_bg_1, R.drawable.recommend_bg_2, R.drawable.recommend_bg_3,
            R.drawable.recommend_bg_4, R.drawable.recommend_bg_5};
    private static final int[] COLORS = {0xFFB71C1C, 0xFF1B5E20, 0xFF0D47A1, 0xFFE65100, 0xFF4A148C};

    /** Title, address and icon (an asset under RecommendImageView.HOME_ICON) of each default. */
    private static final String[][] DEFAULTS = {
            {"Google", "https://www.google.com/", "google.png"},
            {"YouTube", "https://www.youtube.com/", "youtube.png"},
            {"Facebook", "https://www.facebook.com/", "facebook.png"},
            {"Wikipedia", "https://www.wikipedia.org/", "wikipedia.png"},
            {"Amazon", "https://www.amazon.com/", "amazon.png"},
            {"Twitter", "https://twitter.com/", "twitter.png"},
            {"Instagram", "https://www.instagram.com/", "instagram.png"},
            {"Yahoo", "https://www.yahoo.com/", "yahoo.png"},
            {"Bing", "https://www.bing.com/", "bing.png"},
            {"Reddit", "https://www.reddit.com/", "reddit.png"}};

    private static final Random random = new Random();

    public static List<RecommendItem> pickRecommendations() {
        List<RecommendItem> items = new ArrayList<>();
        for (String[] site : DEFAULTS) {
            RecommendItem item = new RecommendItem();
            item.setTitle(site[0]);
            item.setUrl(site[1]);
            item.setIcon(site[2]);
            items.add(item);
        }
        return items;
    }

    /**
     * @return {iconRes, color}
     */
    public static int[] randomIconAndColor() {
        int i = random.nextInt(BACKGROUNDS.length);
        return new int[]{i + 1, COLORS[i]};
    }

    public static int getBackgroundRes(int iconRes) {
        return BACKGROUNDS[iconRes > 0 ? (iconRes - 1) % BACKGROUNDS.length : 0];
    }
}
