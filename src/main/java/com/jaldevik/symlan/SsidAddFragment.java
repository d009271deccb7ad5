/*
 * Shows a form for adding a wireless SSID and checks the input. After the user confirms a reboot
 * warning, it sends an add command through AdmConn and reports the reply. Spinner choices decide
 * which fields are visible: the encryption type shows or hides the password and RADIUS server
 * fields, and the access zone shows or hides a list of access subnets edited through
 * AccessSubnetItemRecyclerViewAdapter. mSsidInfo is the shared state: the adapter edits its subnet
 * list, and sendSsidOperCmd fills the rest from the widgets. Replies come back through
 * onSetReplyListener, which leaves the app after a successful SSID operation.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import com.jaldevik.symlan.dummy.MssidItemData;

import org.json.JSONObject;

public class SsidAddFragment extends Fragment implements View.OnClickListener,SetReplyListener.OnSetReplyListener {

    private TextView mTitle;
    private EditText mSsid, mPwd, mRadiusSvrIp;

    private Switch mSwitchBandwidthLimit;
    private EditText mTxtBandwidthLimit;
    private TextView mTxtBandwidthLimitUnit;

    private TextView mPwdLabel,mRadiusSvrIpLabel;
    private Spinner mWiFiIface, mSpnSsidEncryp, mAccessZone;
    private ArrayAdapter<CharSequence> spn_adapter_wifi_iface, spn_adapter_ssid_encryp, spn_adapter_access_zone;

    private Button mBtnAdd, mBtnCancel, mBtnAddAccessSubnet;
    private TextView mTxtAccessSubnets;
    private RecyclerView mRecyclerView;

    private AccessSubnetItemRecyclerViewAdapter mAdapter = null;

    /**
     * Built in onCreate with an empty subnet list that the adapter is handed, so rows added by the
     * add-subnet button land in it; sendSsidOperCmd fills the other fields just before the command
     * is sent.
     */
    AdmMsg.AdmElemSsidInfo mSsidInfo;

    /**
     * Text placed in the bandwidth field each time the limit switch turns on, overwriting anything
     * typed before.
     */
    private final String BANDWIDTH_LIMIT_DEFAULT = "20";

    /**
     * Connection used to send the add command; this fragment registers as its set-reply listener
     * and hands it null in onDetach.
     */
    private AdmConn mAdmConn = null;

    public static SsidAddFragment newInstance() {
        SsidAddFragment fragment = new SsidAddFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subnet list must exist before onCreateView runs, because that method passes it to
        // the adapter.
        mSsidInfo = new AdmMsg.AdmElemSsidInfo();
        mSsidInfo.accessSubnets = new ArrayList<>();

        mAdmConn = AdmConn.getInstance(getContext());
        // Registered again in onCreateView; onDetach replaces this registration with null.
        mAdmConn.setSetReplyListener(this);
    }

    /**
     * Uses GONE rather than INVISIBLE, so the hidden label, button and list take no space in the
     * layout.
     */
    private void hideAccessSubnets(){
        mTxtAccessSubnets.setVisibility(View.GONE);
        mBtnAddAccessSubnet.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showAccessSubnets(){
        mTxtAccessSubnets.setVisibility(View.VISIBLE);
        mBtnAddAccessSubnet.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.fragment_ssid_add, container, false);

        mTitle = rootview.findViewById(R.id.label_ssid_add);
        mSsid = rootview.findViewById(R.id.val_ssid);
        mPwd = rootview.findViewById(R.id.val_pwd);
        mPwdLabel = rootview.findViewById(R.id.label_pwd);

        mRadiusSvrIp = rootview.findViewById(R.id.val_radius_svr_ip);
        mRadiusSvrIpLabel = rootview.findViewById(R.id.label_radius_svr_ip);

        mWiFiIface = rootview.findViewById(R.id.val_wifi_iface);
        spn_adapter_wifi_iface = ArrayAdapter.createFromResource(getActivity(),
                R.array.wifi_iface_option, android.R.layout.simple_spinner_item);
        spn_adapter_wifi_iface.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mWiFiIface.setAdapter(spn_adapter_wifi_iface);

        mTxtAccessSubnets = rootview.findViewById(R.id.label_access_subnets);
        mBtnAddAccessSubnet = rootview.findViewById(R.id.btn_add_access_subnet);
        mBtnAddAccessSubnet.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Caps the list at AdmMsg.YCM_SSID_ACCESS_SUBNET_MAX entries; the toast appends
                // that cap to the message.
                if(mSsidInfo.accessSubnets.size() >= AdmMsg.YCM_SSID_ACCESS_SUBNET_MAX) {
                    Toast.makeText(getActivity(), getString(R.string.beyond_subnet_max) + AdmMsg.YCM_SSID_ACCESS_SUBNET_MAX, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Adds a blank entry to the list the adapter was built with, then announces the
                // last position: with 2 entries the list grows to 3 and position 2 is reported as
                // inserted.
                mSsidInfo.accessSubnets.add(new AdmMsg.AdmElemAccessSubnet());
                mAdapter.notifyItemInserted(mAdapter.getItemCount() -1);
            }
        });


        mRecyclerView = rootview.findViewById(R.id.recycler_list);
        // Set the adapter
        Context context = mRecyclerView.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter receives mSsidInfo.accessSubnets itself, so its rows and the add button work
        // on one list.
        mAdapter = new AccessSubnetItemRecyclerViewAdapter(getContext(), mSsidInfo.accessSubnets);
        mRecyclerView.setAdapter(mAdapter);

        mAccessZone = rootview.findViewById(R.id.val_access_zone);
        spn_adapter_access_zone = ArrayAdapter.createFromResource(getActivity(),
                R.array.access_zone_option, android.R.layout.simple_spinner_item);
        spn_adapter_access_zone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAccessZone.setAdapter(spn_adapter_access_zone);
        mAccessZone.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {
                // only the subnet-restricted zone lists access subnets
                if(i == 0 || i == 1)
                    SsidAddFragment.this.hideAccessSubnets();
                else
                    SsidAddFragment.this.showAccessSubnets();
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });

        mSpnSsidEncryp = rootview.findViewById(R.id.val_ssid_encryp);
        spn_adapter_ssid_encryp = ArrayAdapter.createFromResource(getActivity(),
                R.array.ssid_encryp_option, android.R.layout.simple_spinner_item);
        spn_adapter_ssid_encryp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnSsidEncryp.setAdapter(spn_adapter_ssid_encryp);
        mSpnSsidEncryp.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> adapterView, android.view.View view, int i, long l) {
                // Position 1 hides both the password and the RADIUS server fields, position 3
                // shows both, and every other position shows only the password. Validation reads
                // the same selected position and compares it with MssidItemData constants.
                if(i == 1){
                    SsidAddFragment.this.hideRadiusSvrIp();
                    SsidAddFragment.this.hidePwd();
                } else if(i == 3) {
                    SsidAddFragment.this.showRadiusSvrIp();
                    SsidAddFragment.this.showPwd();
                } else {
                    SsidAddFragment.this.hideRadiusSvrIp();
                    SsidAddFragment.this.showPwd();
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> adapterView) {

            }
        });

        mBtnAdd = rootview.findViewById(R.id.btn_ssid_add);
        mBtnAdd.setOnClickListener(this);

        mBtnCancel = rootview.findViewById(R.id.btn_ssid_add_cancel);
        mBtnCancel.setOnClickListener(this);

        mTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        mWiFiIface.setSelection(0);
        // Starts on access zone position 0, one of the two positions for which the listener hides
        // the subnet section.
        mAccessZone.setSelection(0);

        mSwitchBandwidthLimit = rootview.findViewById(R.id.switch_bandwidth_limit);
        mTxtBandwidthLimit = rootview.findViewById(R.id.val_bandwidth_limit) ;
        mTxtBandwidthLimitUnit = rootview.findViewById(R.id.label_bandwidth_limit_unit);

        mSwitchBandwidthLimit.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked){
                // Turning the switch on resets the field to BANDWIDTH_LIMIT_DEFAULT. Turning it
                // off uses INVISIBLE, so the field keeps its space, and its text is ignored
                // because validation and sendSsidOperCmd read it only while the switch is checked.
                if(isChecked){
                    mTxtBandwidthLimit.setVisibility(View.VISIBLE);
                    mTxtBandwidthLimit.setText(BANDWIDTH_LIMIT_DEFAULT);
                    mTxtBandwidthLimitUnit.setVisibility(View.VISIBLE);
                } else {
                    mTxtBandwidthLimit.setVisibility(View.INVISIBLE);
                    mTxtBandwidthLimitUnit.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Registers again each time the view is built, so the fragment is the listener whenever
        // the form is shown.
        mAdmConn.setSetReplyListener(this);

        return rootview;
    }

    private void hidePwd(){
        mPwdLabel.setVisibility(View.GONE);
        mPwd.setVisibility(View.GONE);
    }

    private void showPwd(){
        mPwdLabel.setVisibility(View.VISIBLE);
        mPwd.setVisibility(View.VISIBLE);
    }

    private void hideRadiusSvrIp(){
        mRadiusSvrIp.setVisibility(View.GONE);
        mRadiusSvrIpLabel.setVisibility(View.GONE);
    }

    private void showRadiusSvrIp(){
        mRadiusSvrIpLabel.setVisibility(View.VISIBLE);
        mRadiusSvrIp.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Hands AdmConn a null listener once the fragment is detached, since onSetReplyListener
        // relies on getActivity, which returns null after detach.
        mAdmConn.setSetReplyListener(null);
    }

    /**
     * Clears the errors from an earlier attempt, so only the field that fails this time shows one.
     */
    private void resetTxtError(){
        mSsid.setError(null);
        mPwd.setError(null);
        mRadiusSvrIp.setError(null);
        mTxtBandwidthLimit.setError(null);
    }

    /**
     * Checks the fields in order and stops at the first failure, marking that field or showing a
     * toast. The reboot dialog appears only when every check passes, and nothing is sent until the
     * user confirms. Example: a blank or all-space SSID sets the required-field error on mSsid,
     * and no later check runs.
     */
    public void onClickAddBtn(View v) {
        resetTxtError();

        if(TextUtils.isEmpty(mSsid.getText().toString().trim())) {
            mSsid.setError(getString(R.string.error_field_required));
            mSsid.requestFocus();
            return;
        }
        // Password length is checked against PSK_PWD_LEN_MIN and PSK_PWD_LEN_MAX for every
        // encryption choice except none. Unlike the SSID, the password is measured before
        // trimming.
        if(mSpnSsidEncryp.getSelectedItemPosition() != MssidItemData.YCM_SSID_ENCRYP_NONE) {
            if (mPwd.getText().length() < AdmMsg.PSK_PWD_LEN_MIN) {
                mPwd.setError(getString(R.string.pwd_len_too_short));
                mPwd.requestFocus();
                return;
            } else if (mPwd.getText().length() > AdmMsg.PSK_PWD_LEN_MAX) {
                mPwd.setError(getString(R.string.pwd_len_too_long));
                mPwd.requestFocus();
                return;
            }
        }
        // A valid IP address for the RADIUS server is required only for 802.1X EAP.
        if(mSpnSsidEncryp.getSelectedItemPosition() == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP
                && !Utils.isValidIpAddress(mRadiusSvrIp.getText().toString().trim())) {
            mRadiusSvrIp.setError(getString(R.string.invalid_ip));
            mRadiusSvrIp.requestFocus();
            return;
        }

        mSsidInfo.access_zone = mAccessZone.getSelectedItemPosition();
        // The count stays 0 unless the subnet-restricted zone is chosen, so subnets entered under
        // that zone are not counted for other zones.
        mSsidInfo.accessSubnetCount = 0;
        if(mSsidInfo.access_zone == MssidItemData.YCM_SSID_ACCESS_STA_SUBNET ){
            // Takes the entries from the adapter and checks each one in order. It stops at the
            // first entry with an empty or invalid IP or netmask, and the toast for an invalid
            // value ends with that value.
            mSsidInfo.accessSubnets = mAdapter.getValues();
            mSsidInfo.accessSubnetCount = mSsidInfo.accessSubnets.size();
            if(mSsidInfo.accessSubnetCount > 0) {
                for (int i = 0; i < mSsidInfo.accessSubnetCount; i++) {
                    String ip = mSsidInfo.accessSubnets.get(i).subnet_ip;
                    String netmask = mSsidInfo.accessSubnets.get(i).subnet_netmask;
                    Utils.logwtf("access subnet "+ i + " ip:" + ip + " netmask:" + netmask);
                    if (ip == null || ip.isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.empty_ip), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (netmask == null || netmask.isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.empty_netmask), Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!Utils.isValidIpAddress(ip)) {
                        Toast.makeText(getActivity(), getString(R.string.invalid_ip) + ":" + ip, Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (!Utils.isValidNetmask(netmask)) {
                        Toast.makeText(getActivity(), getString(R.string.invalid_netmask) + ":" + netmask, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            }
        }

        if(mSwitchBandwidthLimit.isChecked()){
            String val = mTxtBandwidthLimit.getText().toString().trim();
            // The digits test runs before Integer.valueOf both here and in sendSsidOperCmd, so a
            // sign, a decimal point or more digits than an int holds is an invalid number.
            if (!Utils.isDigitsInt(val)) {
                mTxtBandwidthLimit.setError(getString(R.string.invalid_number));
                mTxtBandwidthLimit.requestFocus();
                return;
            } else if(Integer.valueOf(val) > AdmMsg.BANDWIDTH_LIMIT_MAX){
                mTxtBandwidthLimit.requestFocus();
                mTxtBandwidthLimit.setError(getString(R.string.beyond_max_limit));
                return;
            }
        }

        // Passes the clicked view so the dialog's confirm button can check that the add button
        // started it.
        showAlertDialog(v);
    }

    /**
     * Copies the widget values into mSsidInfo and sends the add command. It runs only from the
     * dialog's confirm button, after onClickAddBtn has checked the same widgets.
     */
    private void sendSsidOperCmd(){
        mSsidInfo.wifi_iface = mWiFiIface.getSelectedItemPosition();
        mSsidInfo.ssid = mSsid.getText().toString().trim();
        mSsidInfo.ssid_encryp = mSpnSsidEncryp.getSelectedItemPosition();

        // The password is set only when encryption is chosen, and the RADIUS address only for
        // 802.1X EAP; otherwise those fields keep whatever mSsidInfo already held.
        if (mSsidInfo.ssid_encryp != MssidItemData.YCM_SSID_ENCRYP_NONE) {
            mSsidInfo.ssid_pwd = mPwd.getText().toString().trim();
            if(mSsidInfo.ssid_encryp == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP)
                mSsidInfo.radius_svr_ip = mRadiusSvrIp.getText().toString().trim();
        }

        mSsidInfo.access_zone = mAccessZone.getSelectedItemPosition();
        mSsidInfo.accessSubnetCount = 0;
        // The subnets are not copied here: the list already held in mSsidInfo goes with the
        // command, and the count says how many entries apply (0 outside the subnet zone).
        if( mSsidInfo.access_zone == MssidItemData.YCM_SSID_ACCESS_STA_SUBNET)
            mSsidInfo.accessSubnetCount = mSsidInfo.accessSubnets.size();

        // The index and the station DHCP settings are fixed values, not read from the form;
        // bw_limit stays 0 unless the switch is checked.
        mSsidInfo.idx = 0;
        mSsidInfo.sta_dhcp_ip = "10.10.0.1";
        mSsidInfo.sta_dhcp_netmask = "255.255.0.0";
        mSsidInfo.sta_dhcp_limit = 4096;
        mSsidInfo.dhcp_lease_time = 1;
        mSsidInfo.sta_dhcp_start = AdmMsg.STA_DHCP_START;
        mSsidInfo.bw_limit = 0;

        if(mSwitchBandwidthLimit.isChecked()){
            // onClickAddBtn has already passed this same trimmed text through isDigitsInt and the
            // maximum check before the dialog was shown.
            mSsidInfo.bw_limit = Integer.valueOf(mTxtBandwidthLimit.getText().toString().trim());
        }

        mAdmConn.admCmdSsidOper(MssidItemData.YCM_ADM_SSID_OPER_ADD, mSsidInfo);
    }

    /**
     * Pops the back stack, returning to the previous screen without sending anything.
     */
    public void onClickCancelBtn(View v) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view){
        switch (view.getId() ) {
            case R.id.btn_ssid_add:
                onClickAddBtn(view);
                break;
            case R.id.btn_ssid_add_cancel:
                onClickCancelBtn(view);
                break;
            default:
                break;
        }
    }

    /**
     * Warns that the change reboots the device. The icon is loaded through the activity's
     * getDrawable from Lollipop on and through Resources on older releases.
     */
    private void showAlertDialog(final View view){
        AlertDialog.Builder b = new AlertDialog.Builder(getActivity());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            b.setIcon(getActivity().getDrawable(R.drawable.ic_alert));
        } else {
            b.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_alert));
        }

        String title = getString(R.string.title_reboot_alert);
        String msg = getString(R.string.reboot_alert_msg);

        b.setTitle(title);
        b.setMessage(msg);

        b.setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // Only a dialog opened from the add button leads to sending; the negative button
                // just dismisses it.
                if(view.getId() == R.id.btn_ssid_add)
                    sendSsidOperCmd();
            }
        });

        b.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();;
            }
        } );

        AlertDialog ad = b.create();
        ad.show();

    }

    @Override
    public void onSetReplyListener(final boolean rc, int et, final JSONObject jo, final String errInfo) {
        // Both ids come from SetReplyListener; an element type that it does not map yields -1, and
        // the reply is dropped without a toast.
        int elemStrId = SetReplyListener.replyResIdGet(et);
        int rstStrId = SetReplyListener.replyRstIdGet(rc);

        Utils.logwtf("ssid add fragment set reply listener elemStrId=" + elemStrId + " rstStrId=" + rstStrId);
        if(elemStrId == -1) {
            return;
        }

        // Builds "element:result", with " - errInfo" appended when errInfo is non-null.
        String replyMsg = getString(elemStrId) + ":" + getString(rstStrId);
        if(errInfo != null)
            replyMsg += " - " + errInfo;
        final String replyMsgDisplay = replyMsg;

        // The toast and finishing the activity run on the main thread through runOnUiThread,
        // whichever thread delivered the reply.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // a successful MSSID setting reboots the device, so leave the app
                if(rc && et == AdmMsg.YCM_ADM_ELEM_SSID_OPER){
                    Toast.makeText(getActivity(), getString(R.string.quit_reboot), Toast.LENGTH_LONG).show();
                    getActivity().moveTaskToBack(true);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(), replyMsgDisplay, Toast.LENGTH_SHORT ).show();
                }

            }
        });
    }
}
