/*
 * Shows a list of GridItem objects as pages of grids inside a ViewPager, with an optional row of
 * page dots below it. The constructor reads styled attributes, inflates the pager layout and sizes
 * the pager to hold one full page of rows. setData splits the list into pages, giving each page a
 * GridView with its own GridPageAdapter, hands the grids to a GridPagerAdapter, then calls
 * setCurrentItem to draw the dots and install the page listener that keeps currentPage up to date.
 * A cell click arrives as a position within its page and is offset by currentPage to become an
 * index into the full list before reaching the outer listener.
 */
package com.melrara.browser.activity.download.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrara.browser.R;

import java.util.ArrayList;
import java.util.List;

public class PageGridView<T extends PageGridView.GridItem> extends FrameLayout {
    private Context context;
    private ViewPager viewPager;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;
    private View rootView;
    private List<T> datas;

    LinearLayout dotContainer;
    private int pageCount;
    /**
     * Index of the page now shown, kept by the page change listener; used to offset click
     * positions and to find the dot to unmark.
     */
    int currentPage = 0;

    int selectedDotRes;
    int normalDotRes;
    private int numColumns = 0;
    /**
     * Last page asked for through setCurrentItem; setData reapplies it, clamped to the new page
     * count.
     */
    private int currentItem = 0;
    private int itemsPerPage;
    private int itemLayoutRes;
    private boolean showDots;
    private int dotGravity;
    private int paddingLeft;
    private int paddingRight;
    private int paddingTop;
    private int paddingBottom;
    private int dotPadding;
    private int dotBackgroundColor;
    private int pageBackgroundRes;
    private int pagePadding;

    /**
     * One adapter per page, in page order; setData rebuilds this list, and notifyAdapters walks
     * it.
     */
    private List<GridPageAdapter> pageAdapters;
    private List gridViews;

    public PageGridView(Context context) {
        this(context, null, 0);
    }

    public PageGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Attributes are read by styleable index, each with a default: 8 items per page, 4
        // columns, dots shown, dots centred, white page background.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageGridView);
        itemsPerPage = a.getInteger(10, 8);
        numColumns = a.getInteger(9, 4);
        showDots = a.getBoolean(7, true);
        selectedDotRes = a.getResourceId(11,
                R.drawable.shape_dot_selected);
        normalDotRes = a.getResourceId(12,
                R.drawable.shape_dot_normal);
        itemLayoutRes = a.getResourceId(8,
                R.layout.item_view);
        dotGravity = a.getInt(1, 1); // 默认居中
        paddingLeft = a.getDimensionPixelOffset(4, 0);
        paddingRight = a.getDimensionPixelOffset(5, 0);
        paddingTop = a.getDimensionPixelOffset(6, 0);
        paddingBottom = a.getDimensionPixelOffset(3, 0);
        // -1 marks "no single dot padding given", so the per-side paddings are used instead.
        dotPadding = a.getDimensionPixelOffset(2, -1);
        dotBackgroundColor = a.getColor(0, -1);
        pageBackgroundRes = a.getResourceId(13,
                android.R.color.white);
        pagePadding = a.getDimensionPixelOffset(14, 0);
        a.recycle();

        this.context = context;
        inflater = LayoutInflater.from(this.context);
        rootView = inflater.inflate(R.layout.vp_gridview, this, true);
        viewPager = rootView.findViewById(R.id.view_pager);
        viewPager.setBackgroundResource(pageBackgroundRes);
        viewPager.setPadding(pagePadding, pagePadding, pagePadding, pagePadding);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Pager height is rows per page times the item layout's declared height plus padding on
        // both sides; for 8 items, 4 columns, a 100px item and 10px page padding: ceil(8/4)=2,
        // 2*100+2*10 = 220px. It depends on the item layout declaring a fixed height.
        layoutParams.height = (int) Math.ceil(itemsPerPage * 1.0f /
                numColumns) * inflater.inflate(itemLayoutRes, this, false)
                .getLayoutParams().height + pagePadding * 2;
        viewPager.setLayoutParams(layoutParams);

        dotContainer = rootView.findViewById(R.id.ll_dot);
        // Values other than 0, 1 and 2 leave the container's gravity as inflated.
        if (dotGravity == 0) {
            dotContainer.setGravity(Gravity.LEFT);
        } else if (dotGravity == 1) {
            dotContainer.setGravity(Gravity.CENTER);
        } else if (dotGravity == 2) {
            dotContainer.setGravity(Gravity.RIGHT);
        }

        if (dotPadding != -1) {
            dotContainer.setPadding(dotPadding, dotPadding, dotPadding, dotPadding);
        } else {
            dotContainer.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
        dotContainer.setBackgroundColor(dotBackgroundColor);
    }

    /**
     * Refreshes every page's grid after items in the current list change; the number of pages is
     * not recomputed, so adding or removing items needs setData.
     */
    public final void notifyAdapters() {
        if (null == pageAdapters || pageAdapters.size() == 0) {
            return;
        }
        for (GridPageAdapter adapter : pageAdapters) {
            adapter.notifyDataSetChanged();
        }
    }

    public List<T> getDatas() {
        return datas;
    }

    /**
     * What each cell needs from an item: getView shows the name, loads the icon into the ImageView
     * and prints the count as text.
     */
    public interface GridItem {
        void loadIcon(ImageView imageView);

        int getCount();

        String getName();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * Moves the pager and rebuilds the dots on every call: old dots are removed, one dot per page
     * is inflated in the normal state, and the dot at position is marked selected. With dots off
     * or one page or fewer, the dots are cleared and the listener only tracks currentPage. Each
     * call replaces the pager's previous page listener.
     */
    public void setCurrentItem(int position) {
        currentItem = position;
        viewPager.setCurrentItem(currentItem);
        if (showDots && pageCount > 1) {
            if (dotContainer.getChildCount() > 0) {
                dotContainer.removeAllViews();
            }
            for (int i = 0; i < pageCount; i++) {
                dotContainer.addView(inflater.inflate(R.layout.dot, null));
                ImageView imageView = dotContainer.getChildAt(i).findViewById(R.id.v_dot);
                imageView.setImageResource(normalDotRes);
            }

            ImageView imageView = dotContainer.getChildAt(currentItem)
                    .findViewById(R.id.v_dot);
            imageView.setImageResource(selectedDotRes);

            // Unmarks the dot at currentPage before marking the new one, so currentPage must match
            // the highlighted dot.
            viewPager.setOnPageChangeListener(new EmptyPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    ImageView imageView = dotContainer.getChildAt(currentPage)
                            .findViewById(R.id.v_dot);
                    imageView.setImageResource(normalDotRes);

                    imageView = dotContainer.getChildAt(position).findViewById(R.id.v_dot);
                    imageView.setImageResource(selectedDotRes);
                    currentPage = position;
                }
            });
        } else {
            if (dotContainer.getChildCount() > 0) {
                dotContainer.removeAllViews();
            }
            viewPager.setOnPageChangeListener(new EmptyPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    currentPage = position;
                }
            });
        }
    }

    /**
     * Replaces the whole content: page adapters and grids are rebuilt from scratch, and the list
     * is kept, not copied, so later in-place edits show after notifyAdapters.
     */
    public void setData(List<T> datas) {
        if (pageAdapters == null) {
            pageAdapters = new ArrayList();
        } else {
            pageAdapters.clear();
        }

        this.datas = datas;
        // Pages are rounded up; 19 items with 8 per page give ceil(2.375) = 3 pages. An empty list
        // gives 0 pages, and setCurrentItem then receives 0 and clears the dots.
        pageCount = (int) Math.ceil(this.datas.size() * 1.0D / this.itemsPerPage);
        gridViews = new ArrayList();

        // Reset so click offsets start from the first page until the page listener reports a
        // selection.
        currentPage = 0;
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = new GridView(this.context);
            gridView.setNumColumns(numColumns);
            gridView.setOverScrollMode(OVER_SCROLL_NEVER);

            GridPageAdapter gridPageAdapter = new GridPageAdapter(this.context, this.datas, i,
                    this.itemsPerPage);
            pageAdapters.add(gridPageAdapter);

            gridView.setAdapter(gridPageAdapter);
            gridViews.add(gridView);
            gridPageAdapter.itemClickListener = new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Converts a position within the page to a list index; the third cell
                    // (position 2) on page 1 with 8 per page gives 2 + 1*8 = 10.
                    position = position + currentPage * itemsPerPage;
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            };
        }

        this.viewPager.setAdapter(new GridPagerAdapter(gridViews));
        // Reapplies the previously set page position, kept within the new page count, and redraws
        // the dots.
        setCurrentItem(Math.max(0, Math.min(currentItem, pageCount - 1)));
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Serves the prebuilt grid views as pages: each view is added to the container when the pager
     * asks for it, returned as its own key, and matched by identity in isViewFromObject.
     */
    final class GridPagerAdapter extends PagerAdapter {
        private List<View> pages;

        public GridPagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return this.pages == null ? 0 : this.pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(this.pages.get(position));
            return this.pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(this.pages.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shows one page-sized window of the shared item list; page-local positions map to list
     * indexes as position + pageIndex * pageSize.
     */
    final class GridPageAdapter<T extends GridItem> extends BaseAdapter {
        private List<T> items;
        private int pageIndex;
        private int pageSize;
        OnItemClickListener itemClickListener;
        private LayoutInflater inflater;

        public GridPageAdapter(Context context, List<T> items, int pageIndex, int pageSize) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;
            this.pageIndex = pageIndex;
            this.pageSize = pageSize;
        }

        @Override
        public final int getCount() {
            // Full pages report pageSize and the last page the rest; with 19 items and 8 per page,
            // page 0 has 8 cells (19 > 8) and page 2 has 19 - 16 = 3 (19 is not above 24).
            return (this.items.size() > (this.pageIndex + 1) * this.pageSize) ? this.pageSize :
                    (this.items.size() - this.pageIndex * this.pageSize);
        }

        @Override
        public final Object getItem(int position) {
            return this.items.get(position + this.pageIndex * this.pageSize);
        }

        @Override
        public final long getItemId(int position) {
            return position + this.pageIndex * this.pageSize;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            View root;
            ViewHolder holder;
            if (convertView == null) {
                root = inflater.inflate(itemLayoutRes, parent, false);
                holder = new ViewHolder();
                holder.root = root;
                holder.iconView = root.findViewById(R.id.category_icon);
                holder.nameView = root.findViewById(R.id.category_name);
                holder.countView = root.findViewById(R.id.count);
                root.setTag(holder);
            } else {
                root = convertView;
                holder = ((ViewHolder) root.getTag());
            }

            final int itemIndex = position + this.pageIndex * this.pageSize;
            // A custom item layout may lack any of these views, so each one is filled only if it
            // was found.
            if (holder.nameView != null) {
                holder.nameView.setText(items.get(itemIndex).getName());
            }
            if (holder.iconView != null) {
                items.get(itemIndex).loadIcon(holder.iconView);
            }
            if (holder.countView != null) {
                holder.countView.setText(String.valueOf(items.get(itemIndex).getCount()));
            }
            items.get(itemIndex);

            // A new listener is set on each bind because position is captured, and a recycled view
            // may now show a different cell; it reports the page-local position, which setData's
            // listener converts.
            holder.root.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
            return root;
        }

        final class ViewHolder {
            public View root;
            public ImageView iconView;
            public TextView nameView;
            public TextView countView;
        }
    }

    /**
     * No-op listener so anonymous subclasses need only override onPageSelected.
     */
    class EmptyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

}
