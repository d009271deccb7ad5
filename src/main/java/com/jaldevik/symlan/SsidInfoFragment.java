/*
 * Shows one SSID's settings for editing and sends remove, update or bandwidth-only commands
 * through the shared AdmConn connection. The SSID arrives in the fragment arguments and is kept
 * twice: mSsidInfo holds the values as received, and mCurSsidInfo is a clone that the form edits
 * and that onClickUpdateBtn fills back from the widgets. Comparing the two decides the outcome.
 * Changes to interface, zone, subnets, encryption, password or RADIUS address go through a
 * confirmation dialog and a full update. A bandwidth-only change is sent directly as a
 * traffic-control command. Replies come back through onSetReplyListener, and onPortalMssidListener
 * only chooses the wording of the remove dialog.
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
import android.widget.AdapterView;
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

public class SsidInfoFragment extends Fragment implements View.OnClickListener,
        AdmConn.OnPortalMssidListener, SetReplyListener.OnSetReplyListener {

    private static final String ARG_SSIDINFO = "arg_ssid_info";
    /**
     * Text placed in the bandwidth field each time the switch is turned on; a stored limit of 0
     * means the switch starts off.
     */
    final private String  BANDWIDTH_LIMIT_DEFAULT = "20";

    /**
     * Values as received in the arguments; used as the baseline for change detection and sent
     * unchanged by the remove command.
     */
    private AdmMsg.AdmElemSsidInfo mSsidInfo;
    /**
     * Working copy edited by the form and sent by the confirmed update; its accessSubnets list is
     * the one the recycler adapter displays.
     */
    private AdmMsg.AdmElemSsidInfo mCurSsidInfo;

    private TextView mSsid;
    private TextView mTitle;
    private EditText mSsidPwd;
    private EditText mRadiusSvrIp;
    private TextView mSsidPwdLabel;
    private TextView mRadiusSvrIpLabel;
    private TextView mTxtStaIp;
    private TextView mTxtStaNetmask;
    private Switch   mSwitchBandwidthLimit;
    private EditText mTxtBandwidthLimit;
    private TextView mTxtBandwidthLimitUnit;
    private TextView mTxtAccessSubnets;
    private Button   mBtnAddAccessSubnet;


    private Spinner mWiFiIface;
    private Spinner mAccessZone;
    private Spinner mSpnSsidEncryp;

    private ArrayAdapter<CharSequence> spn_adapter_wifi_iface;
    private ArrayAdapter<CharSequence> spn_adapter_access_zone;
    private ArrayAdapter<CharSequence> spn_adapter_ssid_encryp;

    private RecyclerView mRecyclerView;
    private AccessSubnetItemRecyclerViewAdapter mAdapter = null;

    private Button mBtnRemove;
    private Button mBtnUpdate;

    private AdmConn mAdmConn = null;
    /**
     * Stays null until the connection delivers the portal MSSID reply requested in onCreate;
     * showAlertDialog checks for null before reading it.
     */
    private AdmMsg.AdmElemPortalMssid mPortalMssid = null;


    /**
     * Puts the SSID into the fragment arguments so the framework can rebuild the fragment with the
     * same SSID.
     */
    public static SsidInfoFragment newInstance(AdmMsg.AdmElemSsidInfo ssidInfo) {
        SsidInfoFragment fragment = new SsidInfoFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_SSIDINFO, ssidInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Registers both listeners and requests the portal MSSID data when the fragment is created.
     * The remove dialog can then use it if the reply has arrived; until then it uses the default
     * message.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdmConn = AdmConn.getInstance(getContext());
        mAdmConn.setPortalMssidListener(this);
        mAdmConn.setSetReplyListener(this);
        mAdmConn.admCmdGetPortalMssid();
    }

    private void hideAccessSubnets() {
        mTxtAccessSubnets.setVisibility(View.GONE);
        mBtnAddAccessSubnet.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }
    private void showAccessSubnets() {
        mTxtAccessSubnets.setVisibility(View.VISIBLE);
        mBtnAddAccessSubnet.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }
    /**
     * Builds the form from the arguments. Each spinner is set to the stored index, and the
     * password, RADIUS and subnet widgets are shown or hidden to match the stored encryption and
     * zone. The edited copy must exist before the recycler adapter is created, because the adapter
     * is handed its subnet list.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mSsidInfo = (AdmMsg.AdmElemSsidInfo) getArguments().getSerializable(ARG_SSIDINFO);
        // Replaces a missing list with an empty one, so the clone, the adapter and the size check
        // in the add button work on an empty list instead of null.
        if(mSsidInfo.accessSubnets == null) {
            mSsidInfo.accessSubnets = new ArrayList<AdmMsg.AdmElemAccessSubnet>();
        }
        try {
            mCurSsidInfo = (AdmMsg.AdmElemSsidInfo)mSsidInfo.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        View view = inflater.inflate(R.layout.fragment_ssid_info, container, false);

        mTitle  = view.findViewById(R.id.label_ssid_info);
        mSsid   = view.findViewById(R.id.val_ssid);
        mSsidPwd = view.findViewById(R.id.val_ssid_pwd);
        mSsidPwdLabel = view.findViewById(R.id.label_ssid_pwd);
        mRadiusSvrIp = view.findViewById(R.id.val_radius_svr_ip);
        mRadiusSvrIpLabel = view.findViewById(R.id.label_radius_svr_ip);

        mWiFiIface  = view.findViewById(R.id.val_wifi_iface);
        spn_adapter_wifi_iface = ArrayAdapter.createFromResource(getActivity(),
                R.array.wifi_iface_option, android.R.layout.simple_spinner_item);
        spn_adapter_wifi_iface.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mWiFiIface.setAdapter(spn_adapter_wifi_iface);

        mTxtStaIp   = view.findViewById(R.id.val_sta_subnet);
        mTxtStaNetmask = view.findViewById(R.id.val_sta_netmask);
        mSwitchBandwidthLimit = view.findViewById(R.id.switch_bandwidth_limit);
        mTxtBandwidthLimit = view.findViewById(R.id.val_bandwidth_limit);
        mTxtBandwidthLimitUnit = view.findViewById(R.id.label_bandwidth_limit_unit);
        // Turning the switch on always resets the field to the default text, so a value typed
        // earlier is lost if the switch is toggled off and on again.
        mSwitchBandwidthLimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    mTxtBandwidthLimit.setVisibility(View.VISIBLE);
                    mTxtBandwidthLimit.setText(BANDWIDTH_LIMIT_DEFAULT);
                    mTxtBandwidthLimitUnit.setVisibility(View.VISIBLE);
                } else {
                    mTxtBandwidthLimit.setVisibility(View.INVISIBLE);
                    mTxtBandwidthLimitUnit.setVisibility(View.INVISIBLE);
                }
            }
        });
        if(mSsidInfo.bw_limit != 0) {
            mSwitchBandwidthLimit.setChecked(true);
            mTxtBandwidthLimit.setVisibility(View.VISIBLE);
            mTxtBandwidthLimit.setText(String.valueOf(mSsidInfo.bw_limit));
            mTxtBandwidthLimitUnit.setVisibility(View.VISIBLE);
        } else {
            mSwitchBandwidthLimit.setChecked(false);
            mTxtBandwidthLimit.setVisibility(View.INVISIBLE);
            mTxtBandwidthLimitUnit.setVisibility(View.INVISIBLE);
        }
        mTxtAccessSubnets = view.findViewById(R.id.label_access_subnets);
        mBtnAddAccessSubnet = view.findViewById(R.id.btn_add_access_subnet);
        mBtnAddAccessSubnet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At most six subnets per SSID. The toast names the limit.
                if(mCurSsidInfo.accessSubnets.size() >= AdmMsg.YCM_SSID_ACCESS_SUBNET_MAX) {
                    Toast.makeText(getActivity(),
                            getString(R.string.beyond_subnet_max) +
                                    AdmMsg.YCM_SSID_ACCESS_SUBNET_MAX, Toast.LENGTH_SHORT).show();
                } else {
                    mCurSsidInfo.accessSubnets.add(new AdmMsg.AdmElemAccessSubnet());
                    mAdapter.notifyItemInserted(mAdapter.getItemCount()-1);
                    Utils.logwtf("add access subnet: count="+mCurSsidInfo.accessSubnets.size() +
                            " mAdapter.count=" + mAdapter.getItemCount());
                }
            }
        });


        mRecyclerView = view.findViewById(R.id.recycler_list);
        Context context = mRecyclerView.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new AccessSubnetItemRecyclerViewAdapter(getContext(), mCurSsidInfo.accessSubnets);
        mRecyclerView.setAdapter(mAdapter);

        mAccessZone = view.findViewById(R.id.val_access_zone);
        spn_adapter_access_zone = ArrayAdapter.createFromResource(getActivity(),
                R.array.access_zone_option, android.R.layout.simple_spinner_item);
        spn_adapter_access_zone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mAccessZone.setAdapter(spn_adapter_access_zone);
        // Zone spinner positions 0 and 1 hide the subnet list; any other position shows it,
        // whether or not it has entries.
        mAccessZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position rule only; unlike the initial setup, it does not check whether any
                // subnets exist.
                if(position == 0 ||
                        position == 1) {
                    hideAccessSubnets();
                } else {
                    showAccessSubnets();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mSpnSsidEncryp   = view.findViewById(R.id.val_ssid_encryp);
        spn_adapter_ssid_encryp = ArrayAdapter.createFromResource(getActivity(),
                R.array.ssid_encryp_option, android.R.layout.simple_spinner_item);
        spn_adapter_ssid_encryp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnSsidEncryp.setAdapter(spn_adapter_ssid_encryp);
        // Encryption position 1 hides both password and RADIUS fields, position 3 shows both, and
        // every other position shows only the password.
        mSpnSsidEncryp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 1) {
                    hideSsidPwd();
                    hideRadiusSvrIp();
                } else if(position == 3){
                    showSsidPwd();
                    showRadiusSvrIp();
                } else {
                    showSsidPwd();
                    hideRadiusSvrIp();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mBtnRemove = view.findViewById(R.id.btn_ssid_remove);
        mBtnRemove.setOnClickListener(this);
        mBtnUpdate = view.findViewById(R.id.btn_ssid_update);
        mBtnUpdate.setOnClickListener(this);

        mTitle.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);

        mSsid.setText(mCurSsidInfo.ssid);

        // Displays the value Utils.getSubnetAddress derives from the DHCP address and netmask,
        // followed by the netmask itself.
        mTxtStaIp.setText(Utils.getSubnetAddress(mCurSsidInfo.sta_dhcp_ip, mCurSsidInfo.sta_dhcp_netmask));
        mTxtStaNetmask.setText(mCurSsidInfo.sta_dhcp_netmask);

        // The stored interface, zone and encryption values are used directly as spinner indexes
        // here and read back with getSelectedItemPosition on update. Each resource array's order
        // must therefore match the numeric codes.
        mWiFiIface.setSelection(mCurSsidInfo.wifi_iface);

        mAccessZone.setSelection(mCurSsidInfo.access_zone);
        // The subnet list starts visible only when the zone is the STA-subnet zone and at least
        // one subnet is stored.
        if(mCurSsidInfo.access_zone == MssidItemData.YCM_SSID_ACCESS_STA_SUBNET) {
            if(mCurSsidInfo.accessSubnetCount > 0) {
                showAccessSubnets();
            } else {
                hideAccessSubnets();
            }
        } else {
            hideAccessSubnets();
        }

        // Password and RADIUS text are filled only for the encryption modes that show them, so
        // hidden fields stay empty.
        mSpnSsidEncryp.setSelection(mCurSsidInfo.ssid_encryp);
        if(mCurSsidInfo.ssid_encryp == MssidItemData.YCM_SSID_ENCRYP_NONE) {
            hideSsidPwd();
            hideRadiusSvrIp();
        } else if(mCurSsidInfo.ssid_encryp == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP) {
            showSsidPwd();
            showRadiusSvrIp();
            mSsidPwd.setText(mCurSsidInfo.ssid_pwd);
            mRadiusSvrIp.setText(mCurSsidInfo.radius_svr_ip);
        } else {
            hideRadiusSvrIp();
            showSsidPwd();
            mSsidPwd.setText(mCurSsidInfo.ssid_pwd);
        }

        // Registers the reply listener again whenever the view is built, since onDetach clears it.
        mAdmConn.setSetReplyListener(this);

        return view;
    }

    private void hideSsidPwd() {
        mSsidPwdLabel.setVisibility(View.GONE);
        mSsidPwd.setVisibility(View.GONE);
    }
    private void showSsidPwd() {
        mSsidPwdLabel.setVisibility(View.VISIBLE);
        mSsidPwd.setVisibility(View.VISIBLE);
    }
    private void hideRadiusSvrIp() {
        mRadiusSvrIpLabel.setVisibility(View.GONE);
        mRadiusSvrIp.setVisibility(View.GONE);
    }
    private void showRadiusSvrIp() {
        mRadiusSvrIpLabel.setVisibility(View.VISIBLE);
        mRadiusSvrIp.setVisibility(View.VISIBLE);
    }


    /**
     * Clears both listeners so the connection no longer calls back into a fragment without an
     * activity, where getActivity would return null.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mAdmConn.setPortalMssidListener(null);
        mAdmConn.setSetReplyListener(null);
    }

    public void onClickRemoveBtn(View v) {
        showAlertDialog(v);
    }

    private void removeConfirm(){
        // The delete operation removes the SSID and is sent with the stored settings.
        mAdmConn.admCmdSsidOper(MssidItemData.YCM_ADM_SSID_OPER_DEL, mSsidInfo);
    }

    /**
     * Reports a subnet change when the zone differs, the counts differ, or any pair at the same
     * index differs in address or netmask. TextUtils.equals treats two nulls as equal, so a null
     * address matches a null address.
     */
    private boolean accessSubnetChanged(){
        if(mSsidInfo.access_zone != mCurSsidInfo.access_zone) {
            return true;
        }
        if(mSsidInfo.accessSubnetCount != mCurSsidInfo.accessSubnetCount) {
            return true;
        }
        Utils.logwtf("accessSubnetChanged : mSsidInfo.accessSubnetCount="+mSsidInfo.accessSubnetCount);
        // Reached only when both counts are equal, so the loop bound fits both lists as long as
        // each list holds at least accessSubnetCount entries.
        for(int i=0; i<mSsidInfo.accessSubnetCount; i++) {
            AdmMsg.AdmElemAccessSubnet curAccessSubnet = mSsidInfo.accessSubnets.get(i);
            AdmMsg.AdmElemAccessSubnet newAccessSubnet = mCurSsidInfo.accessSubnets.get(i);
            // A null entry on only one side counts as a change; two null entries are skipped.
            if((curAccessSubnet != null && newAccessSubnet == null) ||
                    (curAccessSubnet == null && newAccessSubnet != null)) {
                Utils.logwtf("accessSubnetChanged : null and not null");
                 return true;
            }
            if(curAccessSubnet != null && newAccessSubnet != null) {
                if(!TextUtils.equals(curAccessSubnet.subnet_ip, newAccessSubnet.subnet_ip) ||
                    !TextUtils.equals(curAccessSubnet.subnet_netmask, newAccessSubnet.subnet_netmask)) {
                    Utils.logwtf("accessSubnetChanged : "+ curAccessSubnet.subnet_ip + " vs "+newAccessSubnet.subnet_ip);
                    Utils.logwtf("accessSubnetChanged : "+ curAccessSubnet.subnet_netmask + " vs "+newAccessSubnet.subnet_netmask);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Takes the subnet list from the adapter, so edits made in the rows are included, and sets the
     * count from its size. Entries are then checked in order. The first one with an empty address,
     * empty netmask, invalid address or invalid netmask shows a toast and returns false, leaving
     * later entries unchecked.
     */
    private boolean checkAccessSubnets(AdmMsg.AdmElemSsidInfo ssidInfo) {
        if(ssidInfo.access_zone == MssidItemData.YCM_SSID_ACCESS_STA_SUBNET) {
            ssidInfo.accessSubnets = mAdapter.getValues();
            ssidInfo.accessSubnetCount = ssidInfo.accessSubnets.size();
            if(ssidInfo.accessSubnetCount > 0) {
                for(int i=0; i<ssidInfo.accessSubnetCount; i++) {
                    String ip = ssidInfo.accessSubnets.get(i).subnet_ip;
                    String netmask = ssidInfo.accessSubnets.get(i).subnet_netmask;
                    Utils.logwtf("access subnet " + i + " ip:" + ip + " netmask:"+ netmask);
                    // Empty checks come before format checks so the user sees the more specific
                    // message.
                    if(ip == null || ip.isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.empty_ip), Toast.LENGTH_SHORT).show();
                        return false;
                    } if(netmask == null || netmask.isEmpty()) {
                        Toast.makeText(getActivity(), getString(R.string.empty_netmask), Toast.LENGTH_SHORT).show();
                        return false;
                    } if(!Utils.isValidIpAddress(ip)) {
                        Toast.makeText(getActivity(), getString(R.string.invalid_ip)+":"+ip, Toast.LENGTH_SHORT).show();
                        return false;
                    } if(!Utils.isValidNetmask(netmask)) {
                        Toast.makeText(getActivity(), getString(R.string.invalid_netmask)+":"+netmask, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Clears earlier error markers so only problems from the current attempt are shown.
     */
    private void resetTxtError(){
        mRadiusSvrIp.setError(null);
        mTxtBandwidthLimit.setError(null);
    }
    /**
     * Reads the widgets into the edited copy and validates each part, returning on the first
     * failure with an error or toast. It then compares against the original. A change to any
     * setting other than bandwidth opens the confirmation dialog. A bandwidth-only change is sent
     * at once. No change gives a toast.
     */
    public void onClickUpdateBtn(View v) {
        resetTxtError();

        Utils.logwtf("mSsid Info wifi iface=" + mSsidInfo.wifi_iface
                +" access zone=" + mSsidInfo.access_zone);

        mCurSsidInfo.wifi_iface    = mWiFiIface.getSelectedItemPosition();
        mCurSsidInfo.ssid_encryp = mSpnSsidEncryp.getSelectedItemPosition();
        // Password and RADIUS address are read only for modes that show them, so hidden fields
        // never overwrite the stored values.
        if(mCurSsidInfo.ssid_encryp != MssidItemData.YCM_SSID_ENCRYP_NONE) {
            mCurSsidInfo.ssid_pwd = mSsidPwd.getText().toString().trim();
            if(mCurSsidInfo.ssid_encryp == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP) {
                mCurSsidInfo.radius_svr_ip = mRadiusSvrIp.getText().toString().trim();
                // Only the RADIUS address is format-checked; the password is taken as typed after
                // trimming.
                if(!Utils.isValidIpAddress(mCurSsidInfo.radius_svr_ip)) {
                    mRadiusSvrIp.setError(getString(R.string.invalid_ip));
                    mRadiusSvrIp.requestFocus();
                    return;
                }
            }
        }

        mCurSsidInfo.access_zone   = mAccessZone.getSelectedItemPosition();
        // The count is reset before checkAccessSubnets sets it again, so every zone other than the
        // STA-subnet zone ends with a count of 0. Moving away from a zone with two subnets
        // therefore compares 0 against 2.
        mCurSsidInfo.accessSubnetCount = 0;
        if(mCurSsidInfo.access_zone == MssidItemData.YCM_SSID_ACCESS_STA_SUBNET) {
            if(!checkAccessSubnets(mCurSsidInfo)) {
                return;
            }
        }
        // A limit of 0 stands for no limit and is kept when the switch is off.
        mCurSsidInfo.bw_limit = 0;
        if(mSwitchBandwidthLimit.isChecked()) {  // switch on
            String strBW = mTxtBandwidthLimit.getText().toString().trim();
            // Empty text, signs, decimal points and more digits than an int holds are rejected,
            // so only whole numbers from 0 upward pass.
            if(!Utils.isDigitsInt(strBW)) {
                mTxtBandwidthLimit.setError(getString(R.string.invalid_number));
                mTxtBandwidthLimit.requestFocus();
                return;
            }
            // The text already passed isDigitsInt, so the parse cannot fail. A value above
            // BANDWIDTH_LIMIT_MAX is refused, and a value equal to it is accepted.
            if(Integer.valueOf(strBW) > AdmMsg.BANDWIDTH_LIMIT_MAX) {
                mTxtBandwidthLimit.setError(getString(R.string.beyond_max_limit));
                mTxtBandwidthLimit.requestFocus();
                return;
            }
            mCurSsidInfo.bw_limit = Integer.valueOf(strBW);
        }
        Utils.logwtf("curSsid Info wifi iface=" + mCurSsidInfo.wifi_iface
                    +" access zone=" + mCurSsidInfo.access_zone);
        Utils.logwtf("mSsid Info wifi iface=" + mSsidInfo.wifi_iface
                    +" access zone=" + mSsidInfo.access_zone);
        Utils.logwtf("encryp="+mCurSsidInfo.ssid_encryp+" radius_svr_ip="+mCurSsidInfo.radius_svr_ip);
        Utils.logwtf("bw_limit="+mCurSsidInfo.bw_limit);

        // Any of these differences needs the full update, which the dialog warns leads to a
        // reboot.
        if(mCurSsidInfo.wifi_iface != mSsidInfo.wifi_iface ||
                mCurSsidInfo.access_zone != mSsidInfo.access_zone ||
                accessSubnetChanged() ||
                mCurSsidInfo.ssid_encryp != mSsidInfo.ssid_encryp ||
                (mCurSsidInfo.ssid_encryp != MssidItemData.YCM_SSID_ENCRYP_NONE && mCurSsidInfo.ssid_encryp == mSsidInfo.ssid_encryp &&
                !mCurSsidInfo.ssid_pwd.equals(mSsidInfo.ssid_pwd)) ||
                (mCurSsidInfo.ssid_encryp == MssidItemData.YCM_SSID_ENCRYP_8021X_EAP && !mCurSsidInfo.radius_svr_ip.equals(mSsidInfo.radius_svr_ip)) ) {
            showAlertDialog(v);
        } else {
            // Reached only when nothing but the bandwidth may differ, so the traffic-control
            // command is sent without a dialog.
            if(checkSsidTcChanged()) {
                String ssid = mCurSsidInfo.ssid;
                int bwLimit = 0;
                if(mSwitchBandwidthLimit.isChecked()) {
                    // Parses the field again; it passed validation above because the switch is on.
                    bwLimit = Integer.valueOf(mTxtBandwidthLimit.getText().toString().trim());
                }
                mAdmConn.admCmdSsidTc(ssid, bwLimit);
            } else {
                Toast.makeText(getActivity(), getString(R.string.no_change_for_update), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Compares the switch and field with the stored limit. Off to on, on to off, and on with a
     * different number each return true. With a stored 30 and the field at "30" nothing changed,
     * while "40" is a change. Callers must validate the field first, because the middle case
     * parses it.
     */
    private boolean checkSsidTcChanged() {
        if(mSsidInfo.bw_limit == 0 && mSwitchBandwidthLimit.isChecked()) { // on
            return true;
        } else if(mSsidInfo.bw_limit != 0 && mSwitchBandwidthLimit.isChecked()) { // on
            int bwLimit = Integer.valueOf(mTxtBandwidthLimit.getText().toString().trim());
            if(mSsidInfo.bw_limit != bwLimit) {
                return true;
            }
        } else if (mSsidInfo.bw_limit != 0 && !mSwitchBandwidthLimit.isChecked()) { // off
            return true;
        }
        return false;
    }

    private void updateConfirm() {
        // The update operation sends the edited copy, including bw_limit, so the confirmed
        // update also carries the bandwidth change.
        mAdmConn.admCmdSsidOper(MssidItemData.YCM_ADM_SSID_OPER_UPDATE, mCurSsidInfo);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ssid_remove:
                onClickRemoveBtn(v);
                break;
            case R.id.btn_ssid_update:
                onClickUpdateBtn(v);
                break;
        }
    }

    /**
     * One dialog serves both buttons, and the button that opened it decides which command the
     * confirm button sends.
     */
    private void showAlertDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setIcon(getActivity().getDrawable(R.drawable.ic_alert));
        } else {
            builder.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_alert));
        }
        builder.setTitle(getString(R.string.title_reboot_alert));
        // The special remove message is used only when the portal MSSID reply has arrived, the
        // portal is marked as related, and its related SSID is this one.
        if(v.getId() == R.id.btn_ssid_remove &&
                mPortalMssid != null &&
                mPortalMssid.portal_mssid_related == 1 &&
                mPortalMssid.portal_mssid_related_ssid.equals(mSsidInfo.ssid)) {
            builder.setMessage(getString(R.string.remove_ssid_alert_msg));
        } else {
            builder.setMessage(getString(R.string.reboot_alert_msg));
        }
        builder.setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The update branch sends the whole edited copy, bandwidth limit included.
                if (v.getId() == R.id.btn_ssid_remove) {
                    removeConfirm();
                } else { // other changes includes bandwidth limit anyway
                    updateConfirm();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
                dialog.dismiss();
            }
        });
        // Create the AlertDialog object and show it
        AlertDialog action = builder.create();
        action.show();
    }

    @Override
    public void onPortalMssidListener(AdmMsg.AdmElemPortalMssid portalMssid) {
        mPortalMssid = portalMssid;
    }

    /**
     * Maps the element type and result to string resources and ignores replies whose element has
     * no resource (-1). Otherwise it builds a message of the form "element:result", adding " - "
     * and the error text when one is present.
     */
    @Override
    public void onSetReplyListener(final boolean rc, final int et, JSONObject rawData, String errMsg) {
        final int elemStrId = SetReplyListener.replyResIdGet(et);
        final int rstStrId  = SetReplyListener.replyRstIdGet(rc);

        Utils.logwtf("ssid info fragment set reply listener elemStrId="+elemStrId +" rstStrId="+rstStrId);

        if(elemStrId != -1) {
            String msg = getString(elemStrId) +":"+ getString(rstStrId);
            if(errMsg != null) msg += " - " + errMsg;
            final String toastMsg = msg;

            // The toast and activity calls are run with runOnUiThread, so they happen on the UI
            // thread whichever thread delivered the reply.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A successful SSID operation shows the reboot notice, moves the task to the
                    // background and finishes the activity. Any other reply, including a failed
                    // SSID operation, shows the composed message.
                    if(rc && et == AdmMsg.YCM_ADM_ELEM_SSID_OPER) {
                        Toast.makeText(getActivity(), getString(R.string.quit_reboot), Toast.LENGTH_LONG).show();
                        getActivity().moveTaskToBack(true);
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
