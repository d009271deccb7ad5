/*
 * Lets the user view and edit an access point's network settings (station DHCP address and mask,
 * client limit, lease time, two SSIDs, encryption, password, RADIUS server) and its timezone,
 * exchanging requests and replies through AdmConn. onCreate registers the fragment for several
 * AdmConn replies and requests the timezone and the net config; the net config reply then requests
 * PBX and AP status. Each reply is stored in a field and, where it drives the form, posted to the
 * UI thread to fill the widgets. Pressing Update validates the form, compares it with the stored
 * replies, asks for confirmation in a reboot dialog and sends the changes. A successful net config
 * reply saves the WLAN fields to preferences and finishes the activity.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevik.symlan.dummy.MssidItemData;
import com.jaldevik.symlan.dummy.TimezoneData;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NetCfgFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NetCfgFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class NetCfgFragment extends Fragment implements AdmConn.OnNetCfgListener, AdmConn.OnApStatusListener, AdmConn.OnSymPbxListener, AdmConn.OnTimezoneListener, SetReplyListener.OnSetReplyListener, View.OnClickListener {
    /**
     * Spinner position shown for the timezone until the device's timezone reply selects the
     * matching entry.
     */
    private static final int TIMEZONE_DEFAULT_INDEX = 8;
    /**
     * Used in place of the PBX addresses when the PBX state in the reply is not exactly 1.
     */
    private static final String ZERO_IP_ADDR = "0.0.0.0";

    /**
     * Host activity, set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private TextView mTitle;
    private Spinner mSpnTimezone;
    private Spinner mSpnStaDhcpIp;
    private Spinner mSpnStaDhcpMask;
    private EditText mTxtStaDhcpLimit;
    private EditText mTxtDhcpLeaseTime;
    private EditText mTxtSsid2g;
    private EditText mTxtSsid5g;
    private TextView mTxtSsidPwdLabel;
    private EditText mTxtSsidPwd;
    private TextView mTxtRadiusSvrIpLabel;
    private EditText mTxtRadiusSvrIp;
    private Spinner mSpnSsidEncryp;
    private Button mBtnConfirm;
    private Button mBtnCancel;
    private Switch mSwitchSymState;
    private TextView mTxtPbxIp;
    private TextView mTxtPbxGwIp;
    private TextView mTxtLabelPbxIp;
    private TextView mTxtLabelPbxGwIp;
    /**
     * Kept as fields because onNetCfgListener and onTimezoneListener look up spinner positions in
     * these adapters by string.
     */
    private ArrayAdapter<CharSequence> spn_adapter_timezone;
    private ArrayAdapter<CharSequence> spn_adapter_mask;
    private ArrayAdapter<CharSequence> spn_adapter_ip;
    private ArrayAdapter<CharSequence> spn_adapter_ssid_encryp;

    /**
     * Obtained in onCreate, so it is set for every later callback and for onDetach, which uses it
     * to unregister.
     */
    private AdmConn mAdmConn = null;
    /**
     * Stored from the PBX reply; any non-zero state counts as true here.
     */
    private boolean mSymState;
    private String mPbxIp;
    private String mPbxGwIp;
    /**
     * Only the first octet of the AP's WAN and LAN addresses is kept; both stay null until the AP
     * status reply arrives, and then validateApCfg finds no conflict.
     */
    private String mWanIp;
    private String mLanIp;
    /**
     * Last net config received and the baseline that netCfgChanged compares the form with; it is
     * null until the first reply.
     */
    private AdmMsg.AdmElemNetCfg mNetCfg;
    /**
     * Device timezone last received; while it is null, timezoneChanged reports no change.
     */
    private AdmMsg.AdmElemTimezone mTimezone;

    public NetCfgFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment NetCfgFragment.
     */

    public static NetCfgFragment newInstance() {
        NetCfgFragment fragment = new NetCfgFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdmConn = AdmConn.getInstance(getContext());
        mAdmConn.setTimezoneListener(this);//设置时区回调
        mAdmConn.admCmdGetTimezone();//获取timezone信息
        //注册回调，并获取Netcofig信息
        mAdmConn.setNetCfgListener(this);
        mAdmConn.setApStatusListener(this);
        mAdmConn.setSymPbxListener(this);
        mAdmConn.setSetReplyListener(this);//SetReplyListemer for setNetCfg
        mAdmConn.admCmdGetNetCfg();//获取netCfg信息
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_net_cfg, container, false);
        mTitle = view.findViewById(R.id.label_ap_cfg);
        mSpnTimezone = view.findViewById(R.id.val_timezone);
        // Entries are display names; onTimezoneListener and timezoneChanged convert between them
        // and device timezones through TimezoneData.
        spn_adapter_timezone = ArrayAdapter.createFromResource(getActivity(), R.array.timezone, android.R.layout.simple_spinner_item);
        spn_adapter_timezone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnTimezone.setAdapter(spn_adapter_timezone);
        mSpnTimezone.setSelection(TIMEZONE_DEFAULT_INDEX);

        //设置可选的静态IP
        mSpnStaDhcpIp = view.findViewById(R.id.val_sta_dhcp_ip);
        // The device's sta_dhcp_ip and netmask must equal an entry of these arrays exactly for
        // onNetCfgListener's getPosition to find them.
        spn_adapter_ip = ArrayAdapter.createFromResource(getActivity(), R.array.sta_dhcp_ip_option, android.R.layout.simple_spinner_item);
        spn_adapter_ip.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnStaDhcpIp.setAdapter(spn_adapter_ip);

        //设置可选的mask
        mSpnStaDhcpMask = view.findViewById(R.id.val_sta_dhcp_mask);
        spn_adapter_mask = ArrayAdapter.createFromResource(getActivity(), R.array.sta_dhcp_mask_option, android.R.layout.simple_spinner_item);
        spn_adapter_mask.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnStaDhcpMask.setAdapter(spn_adapter_mask);

        mTxtStaDhcpLimit = view.findViewById(R.id.val_sta_limit);
        mTxtDhcpLeaseTime = view.findViewById(R.id.val_dhcp_leasetime);
        mTxtSsid2g = view.findViewById(R.id.val_wlan_name_2g);
        mTxtSsid5g = view.findViewById(R.id.val_wlan_name_5g);

        mTxtSsidPwdLabel = view.findViewById(R.id.label_ssid_pwd);
        mTxtSsidPwd = view.findViewById(R.id.val_ssid_pwd);
        // The form starts with the password row shown and the RADIUS row hidden, the layout for
        // any encryption index other than 1 and 3.
        showSsidPwd();

        mTxtRadiusSvrIpLabel = view.findViewById(R.id.label_radius_svr_ip);
        mTxtRadiusSvrIp = view.findViewById(R.id.val_radius_svr_ip);
        hideRadiusSvr();

        mSpnSsidEncryp = view.findViewById(R.id.val_ssid_encryp);
        spn_adapter_ssid_encryp = ArrayAdapter.createFromResource(getActivity(), R.array.ssid_encryp_option, android.R.layout.simple_spinner_item);
        spn_adapter_ssid_encryp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnSsidEncryp.setAdapter(spn_adapter_ssid_encryp);
        // The encryption position decides which rows show: 1 hides the password and RADIUS rows, 3
        // shows both and relabels the password as the RADIUS secret, and any other position shows
        // only the password.
        mSpnSsidEncryp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if(i == 1) {
                    hideSsidPwd();
                    hideRadiusSvr();
                } else if(i == 3) {
                    mTxtSsidPwdLabel.setText(getString(R.string.label_radius_secrit));
                    showSsidPwd();
                    showRadiusSvr();
                } else {
                    mTxtSsidPwdLabel.setText(getString(R.string.label_ssid_pwd));
                    showSsidPwd();
                    hideRadiusSvr();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        mTitle.setGravity(Gravity.CENTER);
        mBtnConfirm = view.findViewById(R.id.btn_update);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel = view.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mSwitchSymState = view.findViewById(R.id.switch_sym_state);
        mSwitchSymState.setClickable(false); //设置不可用，不响应本地手动按键
        mSwitchSymState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        mTxtPbxIp = view.findViewById(R.id.val_pbx_ip);
        mTxtLabelPbxIp = view.findViewById(R.id.label_pbx_ip);
        mTxtPbxGwIp = view.findViewById(R.id.val_pbx_gw_ip);
        mTxtLabelPbxGwIp = view.findViewById(R.id.label_pbx_gw_ip);

        // Set again here, after onCreate, now that the views used by onSetReplyListener exist.
        mAdmConn.setSetReplyListener(this);
        return view;
    }

    private void hideRadiusSvr(){
        mTxtRadiusSvrIpLabel.setVisibility(View.GONE);
        mTxtRadiusSvrIp.setVisibility(View.GONE);
    }

    private void showRadiusSvr(){
        mTxtRadiusSvrIpLabel.setVisibility(View.VISIBLE);
        mTxtRadiusSvrIp.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden rows take no space in the layout.
     */
    private void hideSsidPwd(){
        mTxtSsidPwdLabel.setVisibility(View.GONE);
        mTxtSsidPwd.setVisibility(View.GONE);
    }

    private void showSsidPwd(){
        mTxtSsidPwdLabel.setVisibility(View.VISIBLE);
        mTxtSsidPwd.setVisibility(View.VISIBLE);
    }

    /**
     * Forwards to the host only while attached, because mListener is null after onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onNetCfgFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAdmConn.setNetCfgListener(null);
        mAdmConn.setApStatusListener(null);
        mAdmConn.setSymPbxListener(null);
        mAdmConn.setTimezoneListener(null);
        mAdmConn.setSetReplyListener(null);
        mListener = null;
    }

    private void saveSymPbx(AdmMsg.AdmElemSymPbx sym) {
        mSymState = (sym.symState != 0);
        mPbxIp = sym.pbxIp;
        mPbxGwIp = sym.pbxGwIp;
        Utils.logd("saveSymPbx: mSymState=" + mSymState + " mPbxIp=" + mPbxIp + " mPbxGwIp="+ mPbxGwIp);
    }

    /**
     * The PBX block is shown only when the state is exactly 1; then the switch is checked and both
     * addresses are written. For any other state, showSymPbx hides the switch, labels and values,
     * and the switch keeps its previous checked state. The fields are saved before the UI post in
     * every case.
     */
    public void onSymPbxListener(AdmMsg.AdmElemSymPbx sym) {
        final boolean symState;
        final int symStateInt =sym.symState;
        if(sym.symState == 1) symState = true;
        else symState = false;

        // Copied to finals so the posted Runnable can read them.
        final String pbxIp = (symState)? sym.pbxIp : ZERO_IP_ADDR;
        final String pbxGwIp = (symState)? sym.pbxGwIp : ZERO_IP_ADDR;
        saveSymPbx(sym);
        getActivity().runOnUiThread(new Runnable(){
            public void run() {
                showSymPbx(symState);//show all text when network on
                if(symState) {
                    mSwitchSymState.setChecked(symState);
                    if(symStateInt == 0) {
                        mTxtPbxIp.setVisibility(View.GONE);
                        mTxtPbxGwIp.setVisibility(View.GONE);
                    } else {
                        mTxtPbxIp.setVisibility(View.VISIBLE);
                        mTxtPbxGwIp.setVisibility(View.VISIBLE);
                        mTxtPbxIp.setText(pbxIp);
                        mTxtPbxGwIp.setText(pbxGwIp);
                    }
                }
            }
        });
    }

    /**
     * Toggles all five PBX widgets together.
     */
    private void showSymPbx(boolean isOn){
        int visibility = (isOn)? View.VISIBLE : View.GONE;
        mSwitchSymState.setVisibility(visibility);
        mTxtPbxIp.setVisibility(visibility);
        mTxtPbxGwIp.setVisibility(visibility);
        mTxtLabelPbxIp.setVisibility(visibility);
        mTxtLabelPbxGwIp.setVisibility(visibility);
    }

    private void saveNetCfg(AdmMsg.AdmElemNetCfg netCfg) {
        mNetCfg = netCfg;
    }

    /**
     * Stores the config first, then requests PBX and AP status. Widgets are filled through
     * runOnUiThread, so the updates happen on the UI thread whichever thread delivers the reply.
     */
    public void onNetCfgListener(final AdmMsg.AdmElemNetCfg netCfg) {
        saveNetCfg(netCfg);
        mAdmConn.setSymPbxListener(this);
        mAdmConn.setApStatusListener(this);
        mAdmConn.admCmdGetSymPbx();
        mAdmConn.admCmdGetApStatus();
        getActivity().runOnUiThread(new Runnable(){
            public void run() {
                mSpnStaDhcpIp.setSelection(spn_adapter_ip.getPosition(netCfg.sta_dhcp_ip));
                mSpnStaDhcpMask.setSelection(spn_adapter_mask.getPosition(netCfg.sta_dhcp_netmask));
                mTxtStaDhcpLimit.setText(Integer.toString(netCfg.sta_dhcp_limit));
                mTxtDhcpLeaseTime.setText(Integer.toString(netCfg.dhcp_lease_time));
                mTxtSsid2g.setText(netCfg.ssid_2g);
                mTxtSsid5g.setText(netCfg.ssid_5g);
                // ssid_encryp is used directly as the spinner position, so the order of the
                // encryption array has to match the device's encryption codes.
                mSpnSsidEncryp.setSelection(netCfg.ssid_encryp);
                mTxtSsidPwd.setText(netCfg.ssid_pwd);
                // The RADIUS field is filled only for the 802.1X value; for other values it keeps
                // its current text.
                if(netCfg.ssid_encryp == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP) {
                    mTxtRadiusSvrIp.setText(netCfg.radius_svr_ip);
                }
            }
        });
    }

    /**
     * Maps the device timezone to its display name and selects that entry; both log lines repeat
     * the same lookup.
     */
    public void onTimezoneListener(final AdmMsg.AdmElemTimezone tz) {
        mTimezone = tz;
        getActivity().runOnUiThread(new Runnable(){
            public void run() {
                Utils.logwtf("onTimezoneListener: tz.timezone=" + tz.timezone +
                        " displayTimezone=" +TimezoneData.getDisplayTimezone(getContext(),tz.timezone));
                Utils.logwtf("onTimezoneListener: getPosition=" +
                        spn_adapter_timezone.getPosition(TimezoneData.getDisplayTimezone(getContext(),tz.timezone)));
                mSpnTimezone.setSelection(spn_adapter_timezone.getPosition(TimezoneData.getDisplayTimezone(getContext(),tz.timezone)));
            }
        });
    }

    private void saveWanLanIp(AdmMsg.AdmElemApStatus ap) {
        mWanIp = ap.wan_ip;
        mWanIp = mWanIp.substring(0, mWanIp.indexOf("."));
        mLanIp = ap.lan_ip;
        mLanIp = mLanIp.substring(0, mLanIp.indexOf("."));
        Utils.logd("mWanIp:"+mWanIp+ " mLanIp:"+ mLanIp);
    }

    public void onApStatusListener(AdmMsg.AdmElemApStatus apStatus) {
        saveWanLanIp(apStatus);
    }

    private boolean timezoneChanged() {
        boolean ret = false;
        // Returns false when the selected display name maps to no timezone, or while the device's
        // timezone has not arrived through onTimezoneListener.
        AdmMsg.AdmElemTimezone admTz = TimezoneData.getTimezone(getContext(),mSpnTimezone.getSelectedItem().toString());
        if(admTz != null && mTimezone != null){
            Utils.logwtf("timezoneChanged : admTz = " + admTz.timezone);
            // Compares device timezone values, not display names, so choosing another name that
            // maps to the same timezone counts as unchanged.
            if (!mTimezone.timezone.equals(admTz.timezone))
                ret = true;
        }
        Utils.logwtf("timezoneChanged : ret = " + ret);
        return ret;
    }

    /**
     * Reports a change when any DHCP or SSID field differs from the saved config. The password is
     * compared only for encryption other than index 1, and the RADIUS server only for index 3.
     * SSIDs and numbers are compared after trimming. Without a saved config nothing counts as
     * changed.
     */
    private boolean netCfgChanged() {
        boolean ret = false;
        if (mNetCfg == null) {
            return ret; // no saved config to compare with yet
        }
        Utils.logwtf("mNetCfg.sta_dhcp_ip: " + mNetCfg.sta_dhcp_ip
                +" current : "+ mSpnStaDhcpIp.getSelectedItem().toString());
        Utils.logwtf("mNetCfg.sta_dhcp_netmask: " + mNetCfg.sta_dhcp_netmask
                +" current : "+ mSpnStaDhcpMask.getSelectedItem().toString());
        // Integer.valueOf here and below expects digits; onClickConfirmBtn calls validateApCfg
        // first, which rejects an empty or non-digit limit or lease time.
        Utils.logwtf("mNetCfg.sta_dhcp_limit: " + mNetCfg.sta_dhcp_limit
                +" current : "+ Integer.valueOf(mTxtStaDhcpLimit.getText().toString().trim()));
        Utils.logwtf("mNetCfg.dhcp_lease_time: " + mNetCfg.dhcp_lease_time
                +" current : "+ Integer.valueOf(mTxtDhcpLeaseTime.getText().toString().trim()));
        Utils.logwtf("mNetCfg.ssid_2g: " + mNetCfg.ssid_2g
                +" current : "+ mTxtSsid2g.getText().toString().trim());
        Utils.logwtf("mNetCfg.ssid_5g: " + mNetCfg.ssid_5g
                +" current : "+ mTxtSsid5g.getText().toString().trim());
        Utils.logwtf("mNetCfg.ssid_encryp: " + mNetCfg.ssid_encryp
                +" current : "+ mSpnSsidEncryp.getSelectedItemPosition());

        if (mNetCfg != null) {
            // The Integer returned by valueOf is unboxed, so the != tests compare int values.
            if (!mNetCfg.sta_dhcp_ip.equals(mSpnStaDhcpIp.getSelectedItem().toString()) ||
                    !mNetCfg.sta_dhcp_netmask.equals(mSpnStaDhcpMask.getSelectedItem().toString()) ||
                    mNetCfg.sta_dhcp_limit != Integer.valueOf(mTxtStaDhcpLimit.getText().toString().trim()) ||
                    mNetCfg.dhcp_lease_time != Integer.valueOf(mTxtDhcpLeaseTime.getText().toString().trim()) ||
                    !mNetCfg.ssid_2g.equals(mTxtSsid2g.getText().toString().trim()) ||
                    !mNetCfg.ssid_5g.equals(mTxtSsid5g.getText().toString().trim()))
                ret = true;
            // the password only counts when encryption is not open (index 1), the RADIUS server
            // only for index 3
            if(mNetCfg.ssid_encryp != mSpnSsidEncryp.getSelectedItemPosition() ||
                    (mNetCfg.ssid_encryp != MssidItemData.YCM_SSID_ENCRYP_NONE && !mNetCfg.ssid_pwd.equals(mTxtSsidPwd.getText().toString().trim())) ||
                    (mNetCfg.ssid_encryp == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP && !mTxtRadiusSvrIp.getText().toString().trim().equals(mNetCfg.radius_svr_ip))
                    )
                ret = true;
        }
        Utils.logwtf("apCfgChanged : ret = " + ret);
        return ret;
    }

    /**
     * Checks fields in screen order and stops at the first failure, marking that field with an
     * error and moving focus to it, so each press shows one error. Returns true only when every
     * check passes.
     */
    private boolean validateApCfg() {
        String selected_ip = mSpnStaDhcpIp.getSelectedItem().toString();
        selected_ip = selected_ip.substring(0, selected_ip.indexOf("."));
        if (selected_ip.equals(mWanIp) || selected_ip.equals(mLanIp)) {
            mSpnStaDhcpIp.requestFocus();
            Toast.makeText(getActivity(), getString(R.string.conflict_ip), Toast.LENGTH_SHORT).show();
            return false;
        }
        //limit num
        if (TextUtils.isEmpty(mTxtStaDhcpLimit.getText().toString().trim())) {
            mTxtStaDhcpLimit.setError(getString(R.string.error_field_required));
            mTxtStaDhcpLimit.requestFocus();
            return false;
        }
        String limit_num_string = mTxtStaDhcpLimit.getText().toString().trim();
        if (!(Utils.isDigitsInt(limit_num_string))) {
            mTxtStaDhcpLimit.setError(getString(R.string.digital_only));
            mTxtStaDhcpLimit.requestFocus();
            return false;
        }
        int limit_num = Integer.valueOf(limit_num_string);
        if (limit_num > 65535) {
            mTxtStaDhcpLimit.setError(getString(R.string.sta_limit_too_many));
            mTxtStaDhcpLimit.requestFocus();
            return false;
        }
        if(limit_num > 255 && mSpnStaDhcpMask.getSelectedItem().toString().equals("255.255.255.0")) {
            mTxtStaDhcpLimit.setError(getString(R.string.sta_limit_too_many));
            mTxtStaDhcpLimit.requestFocus();
            return false;
        }

        //lease time
        if (TextUtils.isEmpty(mTxtDhcpLeaseTime.getText().toString().trim())) {
            mTxtDhcpLeaseTime.setError(getString(R.string.error_field_required));
            mTxtDhcpLeaseTime.requestFocus();
            return false;
        }
        String lease_time_string = mTxtDhcpLeaseTime.getText().toString().trim();

        if (!(Utils.isDigitsInt(lease_time_string))) {
            mTxtDhcpLeaseTime.setError(getString(R.string.digital_only));
            mTxtDhcpLeaseTime.requestFocus();
            return false;
        }
        int lease_time = Integer.valueOf(lease_time_string);
        // The lease time must be 1 to 24 inclusive; 0 and 25 both fail.
        if (lease_time > 24 || lease_time < 1) {
            mTxtDhcpLeaseTime.setError(getString(R.string.lease_time_out_of_range));
            mTxtDhcpLeaseTime.requestFocus();
            return false;
        }

        //ssid check
        if (mTxtSsid2g.getText().length() <= 0) {
            mTxtSsid2g.setError(getString(R.string.ssid_empty));
            mTxtSsid2g.requestFocus();
            return false;
        }
        if (mTxtSsid2g.getText().length() > AdmMsg.SSID_LEN_MAX) {
            mTxtSsid2g.setError(getString(R.string.ssid_len_too_long));
            mTxtSsid2g.requestFocus();
            return false;
        }
        if (mTxtSsid5g.getText().length() <= 0) {
            mTxtSsid5g.setError(getString(R.string.ssid_empty));
            mTxtSsid5g.requestFocus();
            return false;
        }
        if (mTxtSsid5g.getText().length() > AdmMsg.SSID_LEN_MAX) {
            mTxtSsid5g.setError(getString(R.string.ssid_len_too_long));
            mTxtSsid5g.requestFocus();
            return false;
        }
        // Password length bounds apply for every encryption position other than
        // YCM_SSID_ENCRYP_NONE.
        if(mSpnSsidEncryp.getSelectedItemPosition() != MssidItemData.YCM_SSID_ENCRYP_NONE){
            if (mTxtSsidPwd.getText().length() < AdmMsg.PSK_PWD_LEN_MIN) {
                mTxtSsidPwd.setError(getString(R.string.pwd_len_too_short));
                mTxtSsidPwd.requestFocus();
                return false;
            } else if (mTxtSsidPwd.getText().length() > AdmMsg.PSK_PWD_LEN_MAX) {
                mTxtSsidPwd.setError(getString(R.string.pwd_len_too_long));
                mTxtSsidPwd.requestFocus();
                return false;
            }
        }
        // A valid RADIUS server address is required only for the 802.1X position.
        if(mSpnSsidEncryp.getSelectedItemPosition() == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP
                && !Utils.isValidIpAddress(mTxtRadiusSvrIp.getText().toString().trim())) {
            mTxtRadiusSvrIp.setError(getString(R.string.invalid_ip));
            mTxtRadiusSvrIp.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Runs only from the dialog's confirm button. Every field is sent, including the password and
     * RADIUS text when those rows are hidden.
     */
    private void confirmNetCfg() {
        String admSetIp = mSpnStaDhcpIp.getSelectedItem().toString();
        admSetIp = admSetIp.substring(0, admSetIp.lastIndexOf(".")) + ".1";//modify gw address to x.x.x.1
        mAdmConn.admCmdSetNetCfg(admSetIp,
                mSpnStaDhcpMask.getSelectedItem().toString(),
                Integer.valueOf(mTxtStaDhcpLimit.getText().toString().trim()),
                Integer.valueOf(mTxtDhcpLeaseTime.getText().toString().trim()),
                mTxtSsid2g.getText().toString().trim(),
                mTxtSsid5g.getText().toString().trim(),
                mSpnSsidEncryp.getSelectedItemPosition(),
                mTxtSsidPwd.getText().toString().trim(),
                mTxtRadiusSvrIp.getText().toString().trim());

        //update timezone if timezone changed
        if (timezoneChanged()) {
            // admTz is non-null here because timezoneChanged returns true only after a non-null
            // lookup.
            AdmMsg.AdmElemTimezone admTz = TimezoneData.getTimezone(getContext(),mSpnTimezone.getSelectedItem().toString());
            mAdmConn.admCmdSetTimezone(admTz.zonename, admTz.timezone);
        }
    }

    /**
     * Nothing is sent until the user confirms the reboot warning; Cancel only dismisses the
     * dialog.
     */
    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Activity.getDrawable(int) exists from API 21; older releases go through Resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setIcon(getActivity().getDrawable(R.drawable.ic_alert));
        } else {
            builder.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_alert));
        }
        builder.setTitle(getString(R.string.title_reboot_alert));
        builder.setMessage(getString(R.string.reboot_alert_msg));
        builder.setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                confirmNetCfg();
            }
        });
        builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Clears the marks left by an earlier validateApCfg, so only the current failure shows.
     */
    private void resetTxtErr() {
        mTxtStaDhcpLimit.setError(null);
        mTxtDhcpLeaseTime.setError(null);
        mTxtSsid2g.setError(null);
        mTxtSsid5g.setError(null);
        mTxtSsidPwd.setError(null);
        mTxtRadiusSvrIp.setError(null);
    }

    /**
     * Validation has to run before netCfgChanged, which parses the numeric fields. Because of ||,
     * netCfgChanged is skipped when the timezone alone already differs.
     */
    public void onClickConfirmBtn(View view) {
        resetTxtErr();
        if (!validateApCfg()) {
            return;
        }
        //check if config changed
        if (timezoneChanged() || netCfgChanged()) {
            showAlertDialog();
        } else {
            Toast.makeText(getActivity(), getString(R.string.no_change_for_update), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Leaves the screen without sending anything by popping the back stack.
     */
    public void onClickCancelBtn(View view) {
        resetTxtErr();
        FragmentManager sfm = getActivity().getSupportFragmentManager();
        sfm.popBackStack();
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by view id.
        switch (view.getId()) {
            case R.id.btn_update:
                onClickConfirmBtn(view);
                break;
            case R.id.btn_cancel:
                onClickCancelBtn(view);
                break;
            default:
                Utils.logd("unknown button click");
        }
    }

    /**
     * Stores the trimmed SSIDs and password in the private "nm_parm" preferences; commit writes
     * synchronously, so the values are saved before the activity finishes.
     */
    private void saveWlanParm(){
        SharedPreferences sp = getActivity().getSharedPreferences("nm_parm",Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("wlan_name_2g", mTxtSsid2g.getText().toString().trim());
        editor.putString("wlan_name_5g", mTxtSsid5g.getText().toString().trim());
        editor.putString("wifi_pwd", mTxtSsidPwd.getText().toString().trim());
        editor.commit();
    }

    @Override
    public void onSetReplyListener(final boolean rst, final int elemType, JSONObject jb, String jmsg) {
        int replyResId = SetReplyListener.replyResIdGet(elemType);
        int replyRstId = SetReplyListener.replyRstIdGet(rst);
        String replyMsg = null;
        if(replyResId != -1) {
            replyMsg = getString(replyResId) + ":" + getString(replyRstId);
            if(jmsg != null) replyMsg += " - " + jmsg;
            final String msg = replyMsg;
            getActivity().runOnUiThread(new Runnable(){
                public void run() {
                    // a successful net config reply (type 4) reboots the device
                    if(!rst || elemType != AdmMsg.YCM_ADM_ELEM_NET_CFG){
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    } else {
                        // Saves the WLAN fields, moves the task to the back and finishes the
                        // activity; every other reply only shows the toast.
                        saveWlanParm();
                        Utils.logwtf(getString(R.string.quit_reboot));
                        Toast.makeText(getActivity(), getString(R.string.quit_reboot), Toast.LENGTH_LONG).show();
                        getActivity().moveTaskToBack(true);
                        getActivity().finish();
                    }
                }
            });

        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri passed to onButtonPressed.
         */
        void onNetCfgFragmentInteraction(Uri uri);
    }
}
