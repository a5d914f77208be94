/*
 * Runs the full-screen search input. As the user types, it switches the action button between
 * cancel, search and enter, toggles the clear control, and swaps between the recent-input fragment
 * and a list of live suggestions fetched over HTTP. A query reaches performSearch from four paths:
 * the action button, the keyboard's send or enter, a suggestion tap and a recent-entry tap, and
 * each path is followed by trackSearch with its own code. performSearch records the text unless
 * incognito, turns it into a URL, posts it as event 1001 and closes the screen. Suggestion
 * requests are tagged with the class name so that each new edit and onDestroy can cancel them.
 */
package com.melrara.browser.activity.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.melrara.api.utils.ColorUtils;
import com.melrara.browser.GlobalConfig;
import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseActivity;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.bean.InputRecentItem;
import com.melrara.browser.constant.Constants;
import com.melrara.browser.dao.InputRecentDao;
import com.melrara.browser.settings.AppSettings;
import com.melrara.browser.utils.EventBusUtils;
import com.melrara.browser.utils.KeyboardUtils;
import com.melrara.browser.utils.SearchEngineUtils;
import com.melrara.browser.utils.UrlUtils;
import com.melrara.browser.view.dialog.CustomDialog;
import com.melrara.browser.view.dialog.DialogListItem;
import com.melrara.framework.util.LogUtils;
import com.melrara.http.HttpClient;
import com.melrara.http.RequestRunnable;
import com.melrara.http.HttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements the editor listener for keyboard submits and the suggestion listener for taps on
 * suggestion rows.
 */
public class SearchActivity extends BaseActivity implements TextView.OnEditorActionListener, SuggestionsAdapter.OnSuggestionClickListener {

    @Bind(R.id.tv_search_action)
    TextView tv_search_action;
    @Bind(R.id.iv_search_icon)
    ImageView iv_search_icon;
    @Bind(R.id.fl_search_icon)
    View fl_search_icon;
    @Bind(R.id.et_search)
    EditText et_search;
    @Bind(R.id.layout_search_del)
    View layout_search_del;
    @Bind(R.id.rv_search_suggest)
    RecyclerView rv_search_suggest;
    @Bind(R.id.layout_input_recent)
    FrameLayout layout_input_recent;

    private SuggestionsAdapter suggestionsAdapter;
    private InputRecentFragment recentFragment;

    /**
     * Updates the bar from the trimmed text on every edit, including the setText in initView and
     * the one done by the clear control.
     */
    TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                String text = s.toString().trim();

                if (!TextUtils.isEmpty(text)) {
                    // The label only previews what performSearch will do, since performSearch
                    // makes the same isUrl check to choose between a direct URL and a search.
                    if (UrlUtils.isUrl(text)) {
                        tv_search_action.setText(R.string.search_button_enter);
                    } else {
                        tv_search_action.setText(R.string.search_button_search);
                    }
                    layout_search_del.setVisibility(View.VISIBLE);
                    tv_search_action.setTextColor(ColorUtils.getColor(R.color.base_theme_color));
                } else {
                    layout_search_del.setVisibility(View.GONE);
                    // With empty text the button reads cancel; onClick compares against this exact
                    // string to decide whether to close instead of searching.
                    tv_search_action.setText(R.string.base_cancel);
                    tv_search_action.setTextColor(ColorUtils.getColor(R.color.base_text_grey_color));
                }

                // 更新最近输入控件显示
                updateRecentVisibility(text);

                // 搜索提示处理
                if (settings.isSearchSuggestions()) {
                    // Captured into locals so that the callback built below holds the adapter and
                    // activity directly.
                    SuggestionsAdapter adapter = suggestionsAdapter;
                    BaseActivity activity = SearchActivity.this;
                    // 百度、搜狗使用百度的提示接口，其余使用 Google 的
                    String suggestUrl = "https://www.google.com/complete/search?client=android&q=%s";
                    if (AppSettings.getInstance().getSearchEngine() == Constants.SearchEngine.SEARCH_BAIDU
                            || AppSettings.getInstance().getSearchEngine() == Constants.SearchEngine.SEARCH_SOGOU) {
                        suggestUrl = "http://suggestion.baidu.com/su?action=opensearch&ie=utf8&wd=%s";
                    }
                    if (activity != null && !activity.isFinishing()) {
                        if (!TextUtils.isEmpty(text) && text.trim().length() != 0) {
                            // 取消上一次未完成的提示请求
                            HttpClient.getInstance().cancel((Object) activity.getClass().getName());
                            // The text fills the template's %s as typed; for example, text cat
                            // makes the query parameter end in =cat.
                            String requestUrl = String.format(suggestUrl, text);
                            HttpClient client = HttpClient.getInstance();
                            HttpRequest.HttpRequestBuilder builder = new HttpRequest.HttpRequestBuilder();
                            builder.url = requestUrl;
                            // Tagging with the class name is what lets the cancel above and
                            // onDestroy find this request.
                            builder.tag = activity.getClass().getName();
                            builder.callback = new SuggestionsCallback(adapter, activity);
                            // The request is copied field by field from the builder and queued on
                            // the client here, so params, headers, body, timeout and method keep
                            // the builder's defaults.
                            HttpRequest request = new HttpRequest();
                            request.url = builder.url;
                            request.params = builder.params;
                            request.callback = builder.callback;
                            request.tag = builder.tag;
                            request.headers = builder.headers;
                            request.body = builder.body;
                            request.timeout = builder.timeout;
                            request.method = builder.method;
                            // The request is not queued when pendingRequests already contains it
                            // or when url is null.
                            if (!client.pendingRequests.contains(request) && request.url != null) {
                                client.pendingRequests.add(request);
                                client.executor.execute(new RequestRunnable(client, request));
                            }
                        } else {
                            // Empty text clears the suggestions at once instead of waiting for a
                            // request.
                            adapter.suggestions.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception from the UI updates or the request setup is only logged, so one
                // failed edit does not end the screen.
                LogUtils.logException(e);
            }
        }
    };

    @Override
    public final int getLayoutId() {
        return R.layout.activity_search;
    }

    @Override
    public final void initView() {
        et_search.addTextChangedListener(searchTextWatcher);
        et_search.setOnEditorActionListener(this);

        // Privacy mode shows a different icon beside the input.
        iv_search_icon.setImageResource(GlobalConfig.isPrivacyMode() ? R.drawable.input_privacy_icon : R.drawable.search_input_icon);

        rv_search_suggest.setLayoutManager(new LinearLayoutManager(this));
        suggestionsAdapter = new SuggestionsAdapter();
        rv_search_suggest.setAdapter(suggestionsAdapter);
        suggestionsAdapter.listener = this;

        rv_search_suggest.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Dragging a list of more than five suggestions hides the keyboard; returning
                    // false lets the list scroll as usual.
                    if (suggestionsAdapter.getItemCount() > 5) {
                        KeyboardUtils.hideKeyboard(et_search);
                    }
                }
                return false;
            }
        });

        // The keyboard is requested 200 ms later, and only if the screen is not closing by then.
        et_search.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    KeyboardUtils.showKeyboard(et_search);
                }
            }
        }, 200);

        // A value passed in the input_url extra is prefilled and fully selected, so typing
        // replaces it; setText also fires the watcher.
        String inputUrl = getIntent().getStringExtra("input_url");
        if (!TextUtils.isEmpty(inputUrl)) {
            et_search.setText(inputUrl);
            et_search.selectAll();
        }

        // This call is needed because with no extra the watcher never fires, and the recent list
        // must still appear.
        updateRecentVisibility(inputUrl);
    }

    /**
     * Empty content shows the recent-input container and hides the suggestions; any other content
     * does the reverse. Each empty call builds a new InputRecentFragment, sets its click listener
     * before the commit so that its initView can copy it, and replaces the previous fragment,
     * which reloads history. Clearing the field therefore rebuilds the recent list every time.
     */
    private void updateRecentVisibility(String content) {
        if (TextUtils.isEmpty(content)) {
            rv_search_suggest.setVisibility(View.GONE);
            layout_input_recent.setVisibility(View.VISIBLE);
            recentFragment = new InputRecentFragment();
            recentFragment.itemClickListener = new InputRecentAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(InputRecentItem recentItem) {
                    if (recentItem != null) {
                        performSearch(recentItem.getContent());
                        trackSearch("4", recentItem.getContent());
                    }
                }
            };
            getSupportFragmentManager().beginTransaction().replace(R.id.layout_input_recent, recentFragment).commit();
        } else {
            rv_search_suggest.setVisibility(View.VISIBLE);
            layout_input_recent.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @OnClick({R.id.tv_search_action, R.id.layout_search_del, R.id.fl_search_icon})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_action:
                // Compares the visible label with the cancel string that the watcher sets; any
                // other label means search.
                if (TextUtils.equals(tv_search_action.getText().toString(), ColorUtils.getContext().getString(R.string.base_cancel))) {
                    EventReporter.trackEvent("lsbr_searchbar_cancel");
                    onBackPressed();
                } else {
                    String text = et_search.getText().toString().trim();
                    // Trimmed here, as on the editor-action path.
                    performSearch(text);
                    trackSearch("1", text);
                }
                break;
            case R.id.layout_search_del:
                EventReporter.trackEvent("lsbr_delete_input");
                // Setting empty text runs the watcher, which resets the button to cancel and
                // brings back the recent list.
                et_search.setText("");
                break;
            case R.id.fl_search_icon: // 选择搜索引擎
                EventReporter.trackEvent("lsbr_searchbar_selectengine");
                CustomDialog.Builder builder = new CustomDialog.Builder(this);
                List<DialogListItem> items = new ArrayList<>();
                // Each engine entry supplies an id, a title t and a URL template u. The entry
                // whose u matches the current template gets its own loop index as selectId, and
                // the rest get -1.
                JSONArray searchList = SearchEngineUtils.getSearchEngineList();
                String searchTemplate = SearchEngineUtils.getSearchUrlTemplate();
                if (searchList != null) {
                    for (int i = 0; i < searchList.size(); i++) {
                        DialogListItem item = new DialogListItem();
                        // item.id is later used as an index into Constants.SearchEngine.values()
                        // in SearchEngineChoiceListener.
                        item.id = searchList.getJSONObject(i).getIntValue("id");
                        item.content = searchList.getJSONObject(i).getString("t");
                        item.selectId = TextUtils.equals(searchTemplate, searchList.getJSONObject(i).getString("u")) ? i : -1;
                        items.add(item);
                    }
                }
                // Choosing an item only saves the new engine; nothing here re-runs the current
                // text.
                builder.setRecyclerData(items, new SearchEngineChoiceListener(this));
                builder.create().show();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(EventInfo event) {
        // Subscribed on the main thread and passed straight to BaseActivity's handling.
        super.onEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any suggestion request still tagged with this class, so none stays pending after
        // the screen is destroyed.
        HttpClient.getInstance().cancel((Object) this.getClass().getName());
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts IME send or an enter key. For enter, only ACTION_UP runs the search, so one key
        // press searches once rather than on both down and up; a null event from an IME action
        // always searches.
        if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) { // 搜索
            if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                String query = v.getText().toString().trim();
                performSearch(query);
                trackSearch("2", query);
            }
            // Returning true for enter's down event as well keeps default handling from also
            // acting on it.
            return true;
        }
        return false;
    }

    // 搜索
    private void performSearch(String content) {
        // Empty text does nothing, so submitting a blank field neither saves an entry nor leaves
        // the screen.
        if (!TextUtils.isEmpty(content)) {
            // The built-in home page address is still opened but is never saved to recent inputs.
            if (!"file:///android_asset/page/home.html".equals(content)) {
                // 保存用户搜索或输入的内容
                InputRecentItem recentItem = new InputRecentItem();
                recentItem.setContent(content);
                recentItem.setCreateAt(System.currentTimeMillis());
                if (!settings.isIncognito()) { // 私密模式不保存历史
                    InputRecentDao.getInstance().insert(recentItem);
                }
            }

            String url;
            // Text that UrlUtils treats as a URL is completed by URLUtil.guessUrl, which fills in
            // a missing scheme. Anything else is URL-encoded by composeSearchUrl into the current
            // engine's template at %s.
            if (UrlUtils.isUrl(content)) {
                url = URLUtil.guessUrl(content);
            } else {
                url = URLUtil.composeSearchUrl(content, SearchEngineUtils.getSearchUrlTemplate(), "%s");
            }
            // Event code 1001 carries the final URL to its subscribers, and the screen closes
            // right after.
            EventBusUtils.postEvent(1001, url, null);
            onBackPressed();
        }
    }

    @Override
    public final void onSuggestionClick(SuggestionsAdapter.Suggestion suggestion) {
        if (suggestion != null) {
            performSearch(suggestion.text);
            trackSearch("3", suggestion.text);
        }
    }

    /**
     * 埋点：搜索框行为
     * @param action 1:点输入框上"搜索"按钮 2:输入框回车触发 3:点搜索提示词 4:点击历史关键词
     * @param keyword 搜索词
     */
    private void trackSearch(String action, String keyword) {
        // Reports one event whose params are the action code under from and the text under keword;
        // the anonymous map captures both arguments.
        EventReporter.trackEventWithParams("lsbr_searchbar_search",
                new HashMap<String, String>() {
                    {
                        put("from", action);
                        put("keword", keyword);
                    }
                });
    }
}
