/*
 * Drives the VPN connect screen by mirroring VpnConnectService.connectState onto the switch,
 * indicator, state text and tips. It also starts or stops that service when the user taps the
 * switch or comes back with a different server chosen. updateState is the single redraw path,
 * called from initView and from onEvent for state events. It also owns a per-second timer that
 * shows elapsed connection time, which runs only while the state is connected. Navigation goes out
 * through listener, which the container activity supplies, and the chosen server is read from the
 * activity's selectedServer field.
 */
package com.melrara.browser.activity.vpn;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import co.mellevel.lib.VpnAgent;
import co.mellevel.lib.model.ServerArea;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.api.utils.PrefUtils;
import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.bean.EventInfo;
import com.melrara.browser.service.VpnConnectService;
import com.melrara.browser.utils.DateTimeUtils;
import com.melrara.browser.view.SwitchButton;
import com.melrara.browser.view.TitleBarView;
import com.melrara.browser.view.VpnIndicatorView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class VpnConnectFragment extends BaseFragment {

    @Bind(R.id.fake_status_bar)
    View fake_status_bar;
    @Bind(R.id.tbv_vpn_container)
    TitleBarView tbv_vpn_container;
    @Bind(R.id.sw_connect_switch)
    SwitchButton sw_connect_switch;
    @Bind(R.id.iv_connect_switch)
    ImageView iv_connect_switch;
    @Bind(R.id.tv_vpn_connect_server)
    TextView tv_vpn_connect_server;

    @Bind(R.id.viv_indicator)
    VpnIndicatorView viv_indicator;

    @Bind(R.id.rl_vpn_indicator_bg)
    View rl_vpn_indicator_bg;
    @Bind(R.id.tv_vpn_indicator)
    TextView tv_vpn_indicator;
    @Bind(R.id.iv_vpn_indicator)
    ImageView iv_vpn_indicator;

    @Bind(R.id.tv_vpn_connect_state)
    TextView tv_vpn_connect_state;
    @Bind(R.id.tv_vpn_connect_tips)
    TextView tv_vpn_connect_tips;

    @Bind(R.id.tv_vpn_connect_speed)
    TextView tv_vpn_connect_speed;

    private VPNContainerActivity containerActivity;
    private VpnAgent vpnAgent;

    /**
     * The server this fragment last acted on. initView compares it with the activity's field, and
     * updateState refreshes it from the VPN agent in the connected and error states.
     */
    private ServerArea selectedServer = null;
    /**
     * The timer and task behind the elapsed-time display. startTimer cancels any earlier pair
     * before creating a new one, so at most one is scheduled.
     */
    private Timer timer = null;
    private TimerTask timerTask = null;

    /**
     * Set by the activity right after newInstance, or taken from the activity in initView when it
     * is still null.
     */
    public VpnConnectListener listener;

    /**
     * Set true in onActivityCreated and back to false in onDestroy. initView uses it to tell the
     * first build of the view from a later rebuild of the same instance.
     */
    private boolean activityCreated = false;

    /**
     * The last speed text received in event 2032, kept so that a redraw into the connected state
     * can show it again without waiting for the next speed event. It stays empty until the first
     * such event arrives.
     */
    private String speedText = "";

    public interface VpnConnectListener {
        void openSettingPage();

        void openServerPage();
    }

    public static VpnConnectFragment newInstance() {
        return new VpnConnectFragment();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_vpn_connect;
    }

    @OnClick({R.id.ll_select_server})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_select_server: {
                // Only ll_select_server is bound to this method. With no listener set, the tap is
                // neither reported nor acted on.
                if (listener != null) {
                    EventReporter.trackEvent("lsbr_vpn_select");
                    listener.openServerPage();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public final void initView(View view) {
        applyStatusBarColor(fake_status_bar, ColorUtils.getColor(R.color.vpn_connect_bg));
        vpnAgent = VpnAgent.getInstance(getActivity());
        if (vpnAgent.isConnected()) {
            viv_indicator.setLineNoneSpacing();
        }
        // First build: adopt the activity's server and draw the service's current state as it is,
        // without starting or stopping anything.
        if (!activityCreated) {
            containerActivity = (VPNContainerActivity) getActivity();
            // A fragment recreated by the system has no listener yet: take the activity's.
            if (listener == null) {
                listener = containerActivity.connectListener;
            }
            selectedServer = containerActivity.selectedServer;
            updateState(VpnConnectService.connectState);
        } else {
            // Rebuild: a different server reference from the activity may mean another server was
            // picked. An identical reference, both null included, only redraws.
            if (selectedServer != containerActivity.selectedServer) {
                // Distinct objects with equal toString output count as the same server and only
                // trigger a redraw. Otherwise, including when exactly one side is null, the
                // indicator and timer are reset and the service is started again.
                if (selectedServer != null && containerActivity.selectedServer != null
                        && TextUtils.equals(selectedServer.toString(), containerActivity.selectedServer.toString())) {
                    updateState(VpnConnectService.connectState);
                } else {
                    viv_indicator.reset();
                    stopTimer();
                    selectedServer = containerActivity.selectedServer;

                    // A null server starts the service with only from=2. A chosen server also
                    // passes its flag and area in a HashMap under "area", which Intent stores as a
                    // Serializable extra.
                    if (selectedServer == null) {
                        Intent intent = new Intent(getActivity(), VpnConnectService.class);
                        intent.putExtra("from", 2);
                        getActivity().startService(intent);
                    } else {
                        HashMap<String, Object> area = new HashMap<>();
                        area.put("flag", selectedServer.flag);
                        area.put("area", selectedServer.area);

                        Intent intent = new Intent(getActivity(), VpnConnectService.class);
                        intent.putExtra("from", 2);
                        intent.putExtra("area", area);
                        getActivity().startService(intent);
                    }
                }
            } else {
                updateState(VpnConnectService.connectState);
            }
        }

        // The title bar's confirm action opens the settings page through the listener, and the
        // event is reported only when a listener exists.
        tbv_vpn_container.setTitleBarConfirmListener(new TitleBarView.OnTitleBarConfirmListener() {
            @Override
            public void onConfirmClick() {
                if (listener != null) {
                    listener.openSettingPage();
                    EventReporter.trackEvent("lsbr_vpn_more");
                }
            }
        });
        iv_connect_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is written only by updateState: false in states 0 and 1 so a tap stops
                // the service, true in -1 and 2 so a tap starts it. Before the first redraw after
                // a server change (service just restarted, no tag yet) a tap stops it.
                String eventKey;
                // the tag holds whether the switch currently turns the VPN on
                if (Boolean.TRUE.equals(v.getTag())) {
                    Intent intent = new Intent(getActivity(), VpnConnectService.class);
                    intent.putExtra("from", 2);
                    getActivity().startService(intent);
                    eventKey = "lsbr_vpn_open";
                } else {
                    getActivity().stopService(new Intent(getActivity(), VpnConnectService.class));
                    // Clearing the activity's server means a later initView compares against null
                    // rather than against the server that was just stopped.
                    containerActivity.selectedServer = null;
                    eventKey = "lsbr_vpn_close";
                }
                EventReporter.trackEvent(eventKey);
            }
        });

        sw_connect_switch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        DisplayUtils.adaptHeight(getActivity(), getActivity().getApplication());
        // From here on, later initView calls take the rebuild branch instead of adopting the
        // activity's state again.
        activityCreated = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventReporter.trackEvent("lsbr_vpn_expo");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resetting the flag and cancelling the timer keep the timer task from posting further tip
        // updates after the fragment is destroyed.
        activityCreated = false;
        stopTimer();
    }

    @Override
    public void onEvent(EventInfo info) {
        super.onEvent(info);
        // Events 2027 to 2031 only trigger a redraw from the service's current state; nothing else
        // in the event is read.
        switch (info.getId()) {
            // VPN state changes
            case 2027:
            case 2028:
            case 2029:
            case 2030:
            case 2031: {
                updateState(VpnConnectService.connectState);
                break;
            }
            // connection speed update
            case 2032: {
                // The speed line is shown at once, and its text is kept in speedText for later
                // redraws. A later change to the connecting, disconnected or error state hides it
                // again.
                tv_vpn_connect_speed.setVisibility(View.VISIBLE);
                speedText = info.getMsg();
                tv_vpn_connect_speed.setText(speedText);
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Maps a service state onto the whole screen. States 0 and 1 return early and leave any
     * running timer alone, with 1 starting it; -1 and 2 break out and reach stopTimer at the end;
     * any other value returns without touching the views.
     */
    private void updateState(int state) {
        switch (state) {
            // connecting
            case 0: {
                viv_indicator.startLineAnimator(true);
                // In the connecting state, 100 goes through setAnimValue with the line animation
                // left running. The connected state below uses setValue instead and then stops the
                // line animation.
                viv_indicator.setAnimValue(100.0F);
                iv_connect_switch.setImageResource(R.drawable.vpn_switch_off);
                iv_connect_switch.setTag(false);
                tv_vpn_connect_state.setText(R.string.vpn_connect_connecting);
                tv_vpn_connect_state.setCompoundDrawablePadding(DisplayUtils.dpToPx(0.0F));
                tv_vpn_connect_state.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_vpn_connect_speed.setVisibility(View.INVISIBLE);
                rl_vpn_indicator_bg.setBackground(ColorUtils.getDrawable(R.drawable.shape_vpn_default_indicator));
                tv_vpn_indicator.setVisibility(View.VISIBLE);
                iv_vpn_indicator.setVisibility(View.GONE);
                tv_vpn_connect_tips.setText(ColorUtils.getResources().getString(R.string.vpn_connect_connecting_tips));
                return;
            }

            // connected
            case 1: {
                viv_indicator.startLineAnimator(true);
                viv_indicator.setValue(100.0F);
                iv_connect_switch.setImageResource(R.drawable.vpn_switch_off);
                iv_connect_switch.setTag(false);
                tv_vpn_connect_state.setText(R.string.vpn_connect_connected);
                tv_vpn_connect_state.setCompoundDrawablePadding(DisplayUtils.dpToPx(4.0F));
                tv_vpn_connect_state.setCompoundDrawablesWithIntrinsicBounds(ColorUtils.getDrawable(R.mipmap.vpn_connected_dot), null, null, null);
                rl_vpn_indicator_bg.setBackground(ColorUtils.getDrawable(R.drawable.shape_vpn_connected_indicator));
                tv_vpn_indicator.setVisibility(View.GONE);
                iv_vpn_indicator.setVisibility(View.VISIBLE);
                iv_vpn_indicator.setImageResource(R.drawable.vpn_connected_icon);

                // The last known speed is shown only if a speed event has arrived; otherwise the
                // speed line keeps whatever visibility it already had.
                if (!TextUtils.isEmpty(speedText)) {
                    tv_vpn_connect_speed.setVisibility(View.VISIBLE);
                    tv_vpn_connect_speed.setText(speedText);
                }

                // The server label comes from the VPN agent rather than from the activity's field.
                // A null result leaves the label unchanged.
                selectedServer = vpnAgent.getSelectedServerArea();
                if (selectedServer != null) {
                    tv_vpn_connect_server.setText(VpnServerFragment.getCountryName(selectedServer.flag));
                }

                // The timer starts after the views are set, and its first tick runs immediately,
                // so the tips text becomes the elapsed time instead of a tip.
                viv_indicator.stopLineAnimator();
                startTimer();
                return;
            }
            // disconnected
            case -1: {
                viv_indicator.reset();
                sw_connect_switch.setChecked(false);
                iv_connect_switch.setImageResource(R.drawable.vpn_switch_on);
                iv_connect_switch.setTag(true);
                tv_vpn_connect_state.setText(R.string.vpn_connect_disconnect);
                tv_vpn_connect_state.setCompoundDrawablePadding(DisplayUtils.dpToPx(0.0F));
                tv_vpn_connect_state.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                tv_vpn_connect_speed.setVisibility(View.INVISIBLE);
                rl_vpn_indicator_bg.setBackground(ColorUtils.getDrawable(R.drawable.shape_vpn_default_indicator));
                tv_vpn_indicator.setVisibility(View.VISIBLE);
                iv_vpn_indicator.setVisibility(View.GONE);
                tv_vpn_connect_tips.setText(ColorUtils.getResources().getString(R.string.vpn_connect_default_tips));
                break;
            }
            // connect error
            case 2: {
                viv_indicator.reset();
                sw_connect_switch.setChecked(false);
                iv_connect_switch.setImageResource(R.drawable.vpn_switch_on);
                iv_connect_switch.setTag(true);
                tv_vpn_connect_state.setText(R.string.vpn_connect_connect_error);
                tv_vpn_connect_state.setCompoundDrawablePadding(DisplayUtils.dpToPx(4.0F));
                tv_vpn_connect_state.setCompoundDrawablesWithIntrinsicBounds(ColorUtils.getDrawable(R.mipmap.vpn_connect_error_dot), null, null, null);
                tv_vpn_connect_speed.setVisibility(View.INVISIBLE);
                rl_vpn_indicator_bg.setBackground(ColorUtils.getDrawable(R.drawable.shape_vpn_error_indicator));
                tv_vpn_indicator.setVisibility(View.GONE);
                iv_vpn_indicator.setVisibility(View.VISIBLE);
                iv_vpn_indicator.setImageResource(R.drawable.vpn_connected_error_icon);

                tv_vpn_connect_tips.setVisibility(View.VISIBLE);

                // Error codes map to three messages: 1 to the first, 3 and 7 to the second, and 2,
                // 4, 5, 6 and 8 to the third. Any other code sets no text, so the tips keep what
                // was shown before, for example the connecting tips if the error came straight
                // after state 0.
                switch (VpnConnectService.errorCode) {
                    case 1:
                        tv_vpn_connect_tips.setText(ColorUtils.getResources().getString(R.string.vpn_connnect_error_1));
                        break;
                    case 3:
                    case 7:
                        tv_vpn_connect_tips.setText(ColorUtils.getResources().getString(R.string.vpn_connnect_error_2));
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 8:
                        tv_vpn_connect_tips.setText(ColorUtils.getResources().getString(R.string.vpn_connnect_error_3));
                        break;
                }

                selectedServer = vpnAgent.getSelectedServerArea();
                if (selectedServer != null) {
                    tv_vpn_connect_server.setText(VpnServerFragment.getCountryName(selectedServer.flag));
                }
                break;
            }
            default:
                return;
        }

        // Reached only from states -1 and 2, so the elapsed-time display stops once the VPN is
        // disconnected or in error.
        stopTimer();
    }

    /**
     * Elapsed time is measured from the value stored under start_connect_time, which is read once
     * here. The task ticks at once and then every 1000 ms; for example, if that stored value is
     * 90,000 ms before now, the first tick formats a duration of 90,000 ms.
     */
    private void startTimer() {
        stopTimer();
        final long startTime = PrefUtils.getLong("start_connect_time");
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread, so the text change is posted to the UI
                // thread. The post is skipped once the fragment has no activity or its activity is
                // finishing.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            long now = System.currentTimeMillis();
                            String time = DateTimeUtils.formatDuration(now - startTime);
                            tv_vpn_connect_tips.setText(ColorUtils.getString(R.string.vpn_connect_connect_time, time));
                        }
                    });
                }
            }
        };
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Called before every start, on redraws into the disconnected or error state, and from
     * onDestroy. It does nothing when neither field is set, and once the Timer is cancelled it
     * runs no further ticks.
     */
    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer.cancel();
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }
}
