/*
 * Shows the VPN server list as a RecyclerView whose first row is an automatic-choice entry and
 * whose other rows come from the server list held by VpnAgent. initView reads that list and the
 * selected area once and installs the adapter, which reads both fields on every bind. Tapping a
 * row writes the choice into the host VPNContainerActivity, goes back, then reports the choice as
 * an event. Country labels come from getCountryName, which builds a static code-to-name map from
 * the available locales on first use.
 */
package com.melrara.browser.activity.vpn;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import co.mellevel.lib.VpnAgent;
import co.mellevel.lib.model.ServerArea;
import co.mellevel.lib.model.ServerInfo;

import com.melrara.api.utils.ColorUtils;
import com.melrara.api.utils.DisplayUtils;
import com.melrara.browser.ChangeLanguageHelper;
import com.melrara.browser.R;
import com.melrara.browser.report.EventReporter;
import com.melrara.browser.base.BaseFragment;
import com.melrara.browser.view.TitleBarView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class VpnServerFragment extends BaseFragment {

    @Bind(R.id.fake_status_bar)
    View fake_status_bar;

    @Bind(R.id.tbv_vpn_server)
    TitleBarView tbv_vpn_server;

    @Bind(R.id.rv_vpn_server)
    RecyclerView rv_vpn_server;

    VpnAgent vpnAgent;
    List<ServerInfo> serverInfoList = null;
    ServerArea selectedServerArea = null;

    // activity
    private VPNContainerActivity containerActivity;

    public static Map<String, String> countryNames;

    /**
     * Returns the display name for a country code, or the code itself when no locale has that
     * country. The map is built once and kept in a static field, so later calls reuse names in the
     * language active at the first call.
     */
    public static String getCountryName(String countryCode) {
        if (countryNames == null) {
            Map<String, String> _countryNames = new HashMap<>();
            // Sets the process-wide default locale so getDisplayCountry below returns names in the
            // app's chosen language; this changes the default for all other code as well.
            Locale.setDefault(ChangeLanguageHelper.getLocale());
            for (Locale locale : Locale.getAvailableLocales()) {
                String _countryCode = locale.getCountry();
                // Language-only locales have an empty country and are skipped so no empty key is
                // stored.
                if (_countryCode == null || _countryCode.length() == 0) {
                    continue;
                }
                String _countryName = locale.getDisplayCountry();
                // Several locales share one country, so later ones overwrite earlier entries with
                // the same name, since the name depends only on the country and the default
                // locale.
                _countryNames.put(_countryCode, _countryName);
            }
            countryNames = _countryNames;
        }
        String name = countryNames.get(countryCode);
        return name != null ? name : countryCode;
    }

    public static VpnServerFragment newInstance() {
        return new VpnServerFragment();
    }

    @Override
    public final int getLayoutId() {
        return R.layout.fragment_vpn_server;
    }

    @Override
    public final void initView(View rootView) {
        applyStatusBarColor(fake_status_bar, ColorUtils.getColor(R.color.white));

        // Kept so the row click handler can write the choice back; the cast requires the fragment
        // to be hosted by VPNContainerActivity.
        containerActivity = (VPNContainerActivity) getActivity();

        tbv_vpn_server.setTitleBarBackListener(new TitleBarView.OnTitleBarBackListener() {
            @Override
            public void onBackClick() {
                getActivity().onBackPressed();
            }
        });
        vpnAgent = VpnAgent.getInstance(getActivity());
        // The fields hold what VpnAgent returns at this moment; nothing in this class refreshes
        // the adapter afterwards.
        serverInfoList = vpnAgent.getServerInfoList();
        selectedServerArea = vpnAgent.getSelectedServerArea();

        rv_vpn_server.setLayoutManager(new LinearLayoutManager(getContext()));
        rv_vpn_server.setAdapter(new VpnServerAdapter());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called here rather than in initView because it needs both the activity and its
        // Application.
        DisplayUtils.adaptHeight(getActivity(), getActivity().getApplication());
    }

    public class VpnServerHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.tv_server_item_name)
        TextView tv_server_item_name;

        @Bind(R.id.iv_server_item_signal)
        ImageView iv_server_item_signal;

        public VpnServerHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps once the host activity is gone or finishing, as there is
                    // nowhere to store the result.
                    if (containerActivity == null || containerActivity.isFinishing()) {
                        return;
                    }
                    int refer;
                    // Positions are shifted by one for the auto row, so position 3 selects
                    // serverInfoList.get(2). Position 0 or below clears the selection, meaning
                    // automatic.
                    if (getAdapterPosition() > 0) {
                        refer = 2;
                        containerActivity.selectedServer = serverInfoList.get(getAdapterPosition() - 1).serverArea;
                    } else {
                        refer = 1;
                        containerActivity.selectedServer = null;
                    }
                    // The choice is stored on the activity before going back so it is in place
                    // when the fragment is popped; the event is sent afterwards.
                    getActivity().onBackPressed();
                    HashMap<String, String> hashmap = new HashMap<>();
                    // Reported as "1" for the automatic row and "2" for a specific server.
                    hashmap.put("server", String.valueOf(refer));
                    EventReporter.trackEventWithParams("lsbr_select_server", hashmap);
                }
            });
        }
    }

    public class VpnServerAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            // first row is the "auto connect" entry
            return serverInfoList != null ? (serverInfoList.size() + 1) : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            VpnServerHolder vpnServerHolder = (VpnServerHolder) holder;
            if (position == 0) {
                vpnServerHolder.tv_server_item_name.setText(R.string.vpn_server_auto_connect);
                // With no selected area the auto row shows the check icon; otherwise its icon is
                // hidden.
                if (selectedServerArea == null) {
                    vpnServerHolder.iv_server_item_signal.setImageResource(R.drawable.vpn_checkbox_icon);
                } else {
                    vpnServerHolder.iv_server_item_signal.setVisibility(View.GONE);
                }
            } else {
                // Holders are recycled, so a holder last used for the auto row with a hidden icon
                // must be made visible again.
                vpnServerHolder.iv_server_item_signal.setVisibility(View.VISIBLE);

                int representSignal;

                // An entry without a serverArea cannot be named or matched, so it is blanked
                // below.
                if (serverInfoList.get(position - 1) != null && serverInfoList.get(position - 1).serverArea != null) {
                    String flag = serverInfoList.get(position - 1).serverArea.flag;
                    String country = VpnServerFragment.getCountryName(flag);
                    vpnServerHolder.tv_server_item_name.setText(country);

                    representSignal = serverInfoList.get(position - 1).signal;
                    // Signal values 1 to 3 pick their own drawables; 0 (not measured) shows the
                    // weakest. Any other value uses vpn_signal_4.
                    switch (representSignal) {
                        case 0:
                        case 1:
                            vpnServerHolder.iv_server_item_signal.setImageResource(R.drawable.vpn_signal_1);
                            break;
                        case 2:
                            vpnServerHolder.iv_server_item_signal.setImageResource(R.drawable.vpn_signal_2);
                            break;
                        case 3:
                            vpnServerHolder.iv_server_item_signal.setImageResource(R.drawable.vpn_signal_3);
                            break;
                        default:
                            vpnServerHolder.iv_server_item_signal.setImageResource(R.drawable.vpn_signal_4);
                            break;
                    }
                    // The selected server shows the check icon in place of its signal icon; areas
                    // are matched by comparing their toString values.
                    if (selectedServerArea != null && TextUtils.equals(serverInfoList.get(position - 1).serverArea.toString(), selectedServerArea.toString())) {
                        vpnServerHolder.iv_server_item_signal.setImageResource(R.drawable.vpn_checkbox_icon);
                    }
                } else {
                    // Clears both views so a recycled holder does not keep the name and icon of an
                    // earlier row.
                    vpnServerHolder.tv_server_item_name.setText("");
                    vpnServerHolder.iv_server_item_signal.setImageDrawable(null);
                }
            }

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the item view itself; parent is
            // still passed so the item root gets its layout params.
            return new VpnServerHolder(LayoutInflater.from(getContext()).inflate(R.layout.vpn_server_item, parent, false));
        }
    }
}
