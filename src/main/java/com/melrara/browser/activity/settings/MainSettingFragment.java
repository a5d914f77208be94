/*
 * Shows the top-level settings list and routes each row tap. Some rows start separate activities;
 * others ask the hosting activity to swap in a sub-page by key, through the switcher that the host
 * injects. Every tap first reports a tracking event. An incoming event with a certain id also
 * switches to the developer page.
 */
package com.melrara.browser.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.Bind;

import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.EventInfo;

public class MainSettingFragment extends BaseFragment {
    /**
     * Stays null until SettingActivity.initView assigns its switcher. The ad-block, privacy,
     * download and about rows and the 2020 event all call through it, so this fragment needs that
     * host.
     */
    FragmentSwitcher settingSwitcher = null;
    @Bind(R.id.common_setting)
    LSettingItemList comm_setting;
    @Bind(R.id.privacy_setting)
    LSettingItemList privacy_setting;
    @Bind(R.id.download_setting)
    LSettingItemList download_setting;
    @Bind(R.id.feedback)
    LSettingItemList feedback_setting;
    @Bind(R.id.about)
    LSettingItemList about_setting;
    @Bind(R.id.adblock)
    LSettingItemList adblock_setting;
    @Bind(R.id.clear_setting)
    LSettingItemList clear_setting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_setting_main;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Listeners are set on views already bound by the generated binder. No row uses checkedState,
     * so the rows act as plain buttons. SettingActivity maps the keys sent to the switcher as 2
     * download, 3 privacy, 4 ad-block, 5 about and 6 developer. The general, feedback and
     * clear-cache rows launch their own activities with an explicit class intent instead.
     */
    @Override
    public void initView(View rootView) {
        //综合设置
        comm_setting.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checkedState) {
                EventReporter.trackEvent("lsbr_setttings_normal");
                Intent intent = new Intent();
                intent.setClass(getContext(), GenericSettingActivity.class);
                startActivity(intent);
            }
        });
        //广告过滤
        adblock_setting.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checkedState) {
                EventReporter.trackEvent("lsbr_setttings_ad");
                settingSwitcher.switchTo("4");
            }
        });
        //隐私设置
        privacy_setting.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checkedState) {
                EventReporter.trackEvent("lsbr_settings_priset");
                settingSwitcher.switchTo("3");
            }
        });
        //下载设置
        download_setting.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checkedState) {
                EventReporter.trackEvent("lsbr_settings_dlset");
                settingSwitcher.switchTo("2");
            }
        });
        //意见反馈
        feedback_setting.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checkedState) {
                EventReporter.trackEvent("lsbr_setttings_feedback");
                Intent intent = new Intent();
                intent.setClass(getContext(), FeedbackActivity.class);
                startActivity(intent);
            }
        });
        //关于我们
        about_setting.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checkedState) {
                EventReporter.trackEvent("lsbr_setttings_about");
                settingSwitcher.switchTo("5");
            }
        });
        //清理缓存
        clear_setting.setmOnLSettingItemClick(new LSettingItem.OnItemClickListener() {
            @Override
            public void onItemClick(boolean checkedState) {
                EventReporter.trackEvent("lsbr_setttings_cache");
                Intent intent=new Intent();
                intent.setClass(getContext(), ClearDataActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * An event with id 2020 switches to key 6, the developer page. The event is passed on to the
     * base class either way.
     */
    @Override
    public void onEvent(EventInfo eventInfo) {
        //开发者模式
        if (eventInfo.getId()==2020){
            settingSwitcher.switchTo("6");
        }
        super.onEvent(eventInfo);
    }
}
