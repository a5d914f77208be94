/*
 * Builds a configurable dialog with an optional title, message, embedded view or layout, up to
 * three buttons, and a single- or multi-select list. Builder writes each option straight into a
 * new dialog's private fields, create returns that instance, and show hands it to BaseDialog with
 * the builder's context. initView then reads those fields and sets the visibility of each section
 * in a fixed order, because later steps read visibility that earlier steps set. Button clicks and
 * list taps go back to the listeners stored by the builder.
 */
package com.melrara.browser.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.R;
import com.melrara.browser.base.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class CustomDialog extends BaseDialog {
    @Bind(R.id.ll_content_container)
    LinearLayout ll_content_container;
    @Bind(R.id.tv_dialog_title)
    TextView tv_dialog_title;
    @Bind(R.id.tv_dialog_message)
    TextView tv_dialog_message;
    @Bind(R.id.fl_dialog_container)
    FrameLayout fl_dialog_container;
    @Bind(R.id.rv_dialog)
    RecyclerView recyclerView;
    @Bind(R.id.tv_dialog_cancle)
    TextView tv_dialog_cancle;
    @Bind(R.id.tv_dialog_neutral)
    TextView tv_dialog_neutral;
    @Bind(R.id.tv_dialog_confirm)
    TextView tv_dialog_confirm;
    @Bind(R.id.layout_dialog_button)
    LinearLayout layout_dialog_button;

    private String title;
    private String message;
    private View customView = null;
    /**
     * When this is non-zero and no view was supplied, initView inflates this layout into
     * customView.
     */
    private int layoutId;
    private String confirmStr;
    private String cancleStr;
    private String neutralStr;
    /**
     * Defaults come from color resources. A value of 0 keeps whatever colour the layout sets,
     * because initView applies only non-zero colours.
     */
    private int confirmBtnColor = ColorUtils.getColor(R.color.dialog_confirm_text_color);
    private int cancleBtnColor = ColorUtils.getColor(R.color.dialog_cancel_text_color);

    /**
     * Starts empty and is replaced by setRecyclerData. When non-empty, it puts the dialog into
     * list mode in initView.
     */
    private List<DialogListItem> listItems = new ArrayList<>();
    private RecyclerView.Adapter mAdapter;
    /**
     * Decides whether initView builds MultiSelectDiaglogAdapter or DialogAdapter.
     */
    private boolean multiselect = false;

    private OnDialogItemClickListener onDialogItemClickListener = null;
    private OnDialogConfirmClickListener onDialogConfirmClickListener = null;
    private OnDialogCancleClickListener onDialogCancleClickListener = null;
    private OnDialogNeutralClickListener onDialogNeutralClickListener = null;
    private OnDialogDismissListener onDialogDismissListener = null;
    /**
     * This is the context given to the Builder; show uses it as the host and derives the second
     * argument of BaseDialog's show from it.
     */
    private Context outContext;

    public interface OnDialogItemClickListener {
        void OnDialogItemClick(DialogListItem item);
    }

    public interface OnDialogConfirmClickListener {
        void confirm(CustomDialog dialog);
    }

    public interface OnDialogCancleClickListener {
        void cancle(CustomDialog dialog);
    }

    public interface OnDialogNeutralClickListener {
        void neutral(CustomDialog dialog);
    }

    public interface OnDialogDismissListener {
        void onDismiss(CustomDialog dialog);
    }

    @Override
    public int getLayoutID() {
        return R.layout.dialog_custom_layout;
    }

    @Override
    public void initView(View view) {
        // The title shows only when it is non-empty; a null or empty title hides the view.
        if (!TextUtils.isEmpty(title)) {
            tv_dialog_title.setVisibility(View.VISIBLE);
            tv_dialog_title.setText(title);
        } else {
            tv_dialog_title.setVisibility(View.GONE);
        }

        // A message hides the list view, but a non-empty list later shows the list again and hides
        // the message. Without a message, the title is set to the normal typeface.
        if (!TextUtils.isEmpty(message)) {
            recyclerView.setVisibility(View.GONE);
            tv_dialog_message.setVisibility(View.VISIBLE);
            tv_dialog_message.setText(message);
        } else {
            tv_dialog_message.setVisibility(View.GONE);
            tv_dialog_title.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // Custom content comes from customView first, otherwise from layoutId. With neither, the
        // container is hidden.
        if(customView == null && layoutId == 0) {
            fl_dialog_container.setVisibility(View.GONE);
        } else {
            if(customView == null && layoutId != 0) {
                customView = View.inflate(getContext(), layoutId, null);
            }
            // A view passed to setView may still sit in another parent, or in this container from
            // an earlier initView. addView throws if the child already has a parent, so it is
            // detached first.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            fl_dialog_container.setVisibility(View.VISIBLE);
            fl_dialog_container.addView(customView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // Lets the custom view draw outside the container's bounds.
            fl_dialog_container.setClipChildren(false);
        }

        // Each button shows only when its text is non-empty, even if its listener is null.
        if (TextUtils.isEmpty(confirmStr)) {
            tv_dialog_confirm.setVisibility(View.GONE);
        } else {
            tv_dialog_confirm.setVisibility(View.VISIBLE);
            tv_dialog_confirm.setText(confirmStr);
            if (confirmBtnColor != 0) {
                tv_dialog_confirm.setTextColor(confirmBtnColor);
            }
        }

        if (TextUtils.isEmpty(cancleStr)) {
            tv_dialog_cancle.setVisibility(View.GONE);
        } else {
            tv_dialog_cancle.setVisibility(View.VISIBLE);
            tv_dialog_cancle.setText(cancleStr);
            if (cancleBtnColor != 0) {
                tv_dialog_cancle.setTextColor(cancleBtnColor);
            }
        }

        if (TextUtils.isEmpty(neutralStr)) {
            tv_dialog_neutral.setVisibility(View.GONE);
        } else {
            tv_dialog_neutral.setVisibility(View.VISIBLE);
            tv_dialog_neutral.setText(neutralStr);
        }

        // 当弹出框只有一个按钮时
        TextView button = null;
        // Counts visible children of the button row after the three blocks above. With exactly one
        // visible, for example when only confirm text is set, that button loses its padding and is
        // centred. Every visible child of the row must be a TextView for this cast.
        int visibleCount = 0;
        for (int i = 0; i < layout_dialog_button.getChildCount(); i++) {
            View tempButton = layout_dialog_button.getChildAt(i);
            if (tempButton.getVisibility() == View.VISIBLE) {
                button = (TextView) tempButton;
                visibleCount++;
            }
        }

        if (visibleCount == 1 && button != null) {
            button.setPadding(0, 0, 0, 0);
            button.setGravity(Gravity.CENTER);
        }

        // In list mode the list replaces the body: the message and the whole button row are
        // hidden. The button-row check further down shows the row again if any button text exists.
        if(listItems != null && listItems.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            tv_dialog_message.setVisibility(View.GONE);
            layout_dialog_button.setVisibility(View.GONE);

            // Both adapter constructors assign the dialog's listItems, so the adapter and this
            // method share one list.
            if (multiselect){
                mAdapter = new MultiSelectDiaglogAdapter(listItems, onDialogItemClickListener);
            } else {
                mAdapter = new DialogAdapter(listItems, onDialogItemClickListener);
            }

            recyclerView.setAdapter(mAdapter);
            // This layout manager swallows IndexOutOfBoundsException from onLayoutChildren, so a
            // layout pass that hits a stale position is skipped instead of crashing.
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false){
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IndexOutOfBoundsException e) {}
                }
            });
        }

        // The content area is hidden only when there is no custom view (given or inflated from
        // layoutId), no title and no message; a list alone does not count. Having a custom view
        // removes the area's padding.
        if (customView == null && TextUtils.isEmpty(title) && TextUtils.isEmpty(message)) {
            ll_content_container.setVisibility(View.GONE);
        } else {
            if (customView != null) {
                ll_content_container.setPadding(0, 0, 0, 0);
            }
            ll_content_container.setVisibility(View.VISIBLE);
        }

        // With no button text at all, the row is hidden and the method returns before the list
        // spacing below. Otherwise the row is shown, even if list mode hid it a few steps earlier.
        if(TextUtils.isEmpty(confirmStr) &&
                TextUtils.isEmpty(cancleStr) && TextUtils.isEmpty(neutralStr)) {
            layout_dialog_button.setVisibility(View.GONE);
            return;
        } else {
            layout_dialog_button.setVisibility(View.VISIBLE);
        }

        // A visible list above the buttons gives the row a 10dp top margin, and requestLayout
        // applies the changed params. If a title or message is also set, the list's padding is
        // cleared.
        if(recyclerView.getVisibility() == View.VISIBLE) {
            // 设置Button上间距
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout_dialog_button.getLayoutParams();
            params.topMargin = DisplayUtils.dpToPx(10.0F);
            layout_dialog_button.requestLayout();
            if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(message)) {
                recyclerView.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Cancel falls back to dismiss() when it has no listener. Confirm and neutral do nothing
     * without a listener and do not dismiss on their own, so their listeners have to call dismiss
     * on the dialog they receive.
     */
    @OnClick({R.id.tv_dialog_cancle, R.id.tv_dialog_neutral, R.id.tv_dialog_confirm})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_dialog_cancle:
                if(onDialogCancleClickListener != null) {
                    onDialogCancleClickListener.cancle(this);
                } else {
                    dismiss();
                }
                break;
            case R.id.tv_dialog_confirm:
                if(onDialogConfirmClickListener != null) {
                    onDialogConfirmClickListener.confirm(this);
                }
                break;
            case R.id.tv_dialog_neutral:
                if (onDialogNeutralClickListener != null) {
                    onDialogNeutralClickListener.neutral(this);
                }
                break;
        }
    }

    /**
     * Runs the base class's dismiss handling first and then notifies the dismiss listener, if one
     * is set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDialogDismissListener != null) {
            onDialogDismissListener.onDismiss(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Every setter writes directly into the single CustomDialog made in the constructor and
     * returns the builder for chaining. create returns that same instance, so setters called after
     * create still change it.
     */
    public static class Builder{
        public CustomDialog customDialog;

        public Builder(Context context) {
            customDialog = new CustomDialog();
            customDialog.outContext = context;
        }

        public Builder setTitle(String title) {
            customDialog.title = title;
            return this;
        }

        /**
         * The int overloads resolve string resources through ColorUtils.getContext(), not through
         * the builder's context.
         */
        public Builder setTitle(int title) {
            customDialog.title = ColorUtils.getContext().getString(title);
            return this;
        }

        public Builder setIsMultiSelect(boolean multiselect) {
            customDialog.multiselect = multiselect;
            return this;
        }
        public Builder setMessage(String message) {
            customDialog.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            customDialog.message = ColorUtils.getContext().getString(message);
            return this;
        }

        public Builder setView(View view) {
            customDialog.customView = view;
            return this;
        }

        /**
         * gravity and isCanceledOnTouchOutside are not declared in this class; they come from the
         * BaseDialog hierarchy.
         */
        public Builder setGravity(int gravity) {
            customDialog.gravity = gravity;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            customDialog.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        /**
         * With a null listener the button still shows when its text is non-empty, and clicking it
         * does nothing.
         */
        public Builder setConfirmButton(String content, OnDialogConfirmClickListener listener) {
            customDialog.confirmStr = content;
            customDialog.onDialogConfirmClickListener = listener;
            return this;
        }

        public Builder setConfirmButton(int content, OnDialogConfirmClickListener listener) {
            customDialog.confirmStr = ColorUtils.getContext().getString(content);
            customDialog.onDialogConfirmClickListener = listener;
            return this;
        }

        public Builder setConfirmButtonColor(int color) {
            customDialog.confirmBtnColor = color;
            return this;
        }

        /**
         * With a null listener, the cancel button dismisses the dialog instead.
         */
        public Builder setCancleButton(String content, OnDialogCancleClickListener listener) {
            customDialog.cancleStr = content;
            customDialog.onDialogCancleClickListener = listener;
            return this;
        }

        public Builder setCancleButton(int content, OnDialogCancleClickListener listener) {
            customDialog.cancleStr = ColorUtils.getContext().getString(content);
            customDialog.onDialogCancleClickListener = listener;
            return this;
        }

        public Builder setCancleButtonColor(int color) {
            customDialog.cancleBtnColor = color;
            return this;
        }

        public Builder setNeutralButton(String content, OnDialogNeutralClickListener listener) {
            customDialog.neutralStr = content;
            customDialog.onDialogNeutralClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(int content, OnDialogNeutralClickListener listener) {
            customDialog.neutralStr = ColorUtils.getContext().getString(content);
            customDialog.onDialogNeutralClickListener = listener;
            return this;
        }

        public Builder setOnDialogDismissListener(OnDialogDismissListener listener) {
            customDialog.onDialogDismissListener = listener;
            return this;
        }

        /**
         * A non-empty list switches initView into list mode. For a single-choice list, a null
         * listener makes row taps do nothing.
         */
        public Builder setRecyclerData(List<DialogListItem> listItems, OnDialogItemClickListener listener){
            customDialog.listItems = listItems;
            customDialog.onDialogItemClickListener = listener;
            return this;
        }

        public CustomDialog create() {
            return customDialog;
        }
    }

   /**
    * Single-choice list over the dialog's listItems. A row shows the pressed checkbox when its
    * item's selectId equals its own position, and after a tap exactly one item is marked.
    */
   public class DialogAdapter extends RecyclerView.Adapter<DialogViewHolder>{
        private OnDialogItemClickListener onDialogItemClickListener;

        public DialogAdapter(List<DialogListItem> items, OnDialogItemClickListener listener) {
            // Assigns the outer dialog's listItems, turning null into an empty list. The passed
            // listener is stored in this adapter's own field, which shadows the dialog's field.
            listItems = (items == null ? new ArrayList<>() : items);
            onDialogItemClickListener = listener;
        }

        @Override
        public int getItemCount(){
            return listItems.size();
        }

        @Override
        public void onBindViewHolder(DialogViewHolder holder, final int position) {
            if(holder != null) {
                String content = listItems.get(position).content;
                holder.tv_dialog_item.setText(content);
                holder.iv_dialog_item.setVisibility(View.VISIBLE);
                // selectId holds the chosen row's position: row 2 is checked only when its item's
                // selectId is 2. After any tap, every other item holds -1.
                if (listItems.get(position).selectId == position) {
                    holder.iv_dialog_item.setImageDrawable(ColorUtils.getDrawable(R.drawable.checkbox_pressed));
                } else {
                    holder.iv_dialog_item.setImageDrawable(ColorUtils.getDrawable(R.drawable.checkbox_normal));
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener the tap is ignored entirely. Otherwise all items are
                        // reset to -1, the tapped item gets its position, and the whole list is
                        // told to redraw.
                        if(onDialogItemClickListener != null) {
                            for ( DialogListItem item: listItems){
                                item.selectId = -1;
                            }
                            listItems.get(position).selectId = position;
                            notifyDataSetChanged();
                            // The callback and dismiss are posted, so they run after this click
                            // handling returns and the redraw has been requested.
                            v.post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the hosting activity is gone or finishing by the time the
                                    // post runs, neither the callback nor dismiss happens.
                                    if (getActivity() == null || getActivity().isFinishing()){
                                        return;
                                    }
                                    onDialogItemClickListener.OnDialogItemClick(listItems.get(position));
                                    // A delivered tap closes the dialog right after the listener
                                    // runs.
                                    dismiss();
                                }
                            });
                        }
                    }
                });
            }
        }

       @Override
       public DialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
           // Rows inflate dialog_custom_item, whose two views DialogViewHolder binds.
           return new DialogViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_item, parent, false));
       }
   }

    /**
     * Multi-select list over the dialog's listItems. A tap flips the item's isChecked and swaps
     * only that holder's checkbox icon, without notifying the adapter, so callers read the choices
     * from the isChecked fields of the items they passed in.
     */
    public class MultiSelectDiaglogAdapter extends RecyclerView.Adapter<MultiDialogViewHolder>{
        private OnDialogItemClickListener onDialogItemClickListener;

        public MultiSelectDiaglogAdapter(List<DialogListItem> items, OnDialogItemClickListener listener) {
            listItems = (items == null ? new ArrayList<>() : items);
            onDialogItemClickListener = listener;
        }

        @Override
        public int getItemCount(){
            return listItems.size();
        }

        @Override
        public void onBindViewHolder(MultiDialogViewHolder holder, final int position) {
            if(holder != null) {
                // item is captured for this bind, so a tap changes the item shown at bind time. A
                // recycled holder gets a new listener for its new item when it is bound again.
                final DialogListItem item = listItems.get(position);
                String content = item.videoName;
                holder.mVideoName.setText(content);
                holder.mCheckbox.setImageDrawable(ColorUtils.getDrawable(item.isChecked ? R.drawable.checkbox_pressed : R.drawable.checkbox_normal));
                // mediaType must be non-null because equals is called on it. "audio" gets the
                // music icon; any other value restores the icon the row layout originally had.
                if (item.mediaType.equals("audio")){
                    holder.mMediaType.setImageDrawable(ColorUtils.getDrawable(R.drawable.icon_music));
                } else {
                    holder.mMediaType.setImageDrawable(holder.mDefaultMediaType);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        item.isChecked = !item.isChecked;
                        if (!item.isChecked) {
                            holder.mCheckbox.setImageDrawable(ColorUtils.getDrawable(R.drawable.checkbox_normal));
                        } else {
                            holder.mCheckbox.setImageDrawable(ColorUtils.getDrawable(R.drawable.checkbox_pressed));
                        }
                    }
                });
            }
        }

        @Override
        public MultiDialogViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MultiDialogViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_item_multiselect, parent, false));
        }
    }

    /**
     * Holds one single-choice row; ButterKnife.bind fills its two fields from the item view.
     */
    class DialogViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_dialog_item)
        TextView tv_dialog_item;
        @Bind(R.id.iv_dialog_item)
        ImageView iv_dialog_item;

        public DialogViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
    /**
     * Needs outContext, which only the Builder sets. The context and its class name are passed to
     * BaseDialog's show.
     */
    public void show() {
        show(outContext, outContext.getClass().getName());
    }

    /**
     * Holds one multi-select row and remembers the layout's original media-type icon.
     */
    class MultiDialogViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.video_download_check)
        ImageView mCheckbox;
        @Bind(R.id.video_download_video_name)
        TextView mVideoName;
        @Bind(R.id.detect_media_type)
        ImageView mMediaType;
        /**
         * Kept so that a recycled holder which showed the music icon can go back to the original
         * icon for a non-audio row.
         */
        Drawable mDefaultMediaType;

        public MultiDialogViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mDefaultMediaType = mMediaType.getDrawable();
        }
    }
}
