/*
 * Shows the status of one access point passed in at creation and lets the user remove a stale AP
 * or toggle the AP mode through the shared AdmConn connection. newInstance stores the status in
 * the fragment arguments, and onCreateView reads it back to fill the views and set up the buttons.
 * Button clicks go through onClick to the remove, cancel or switch handlers, which send commands
 * over AdmConn. Replies come back through onSetReplyListener, which this fragment registers in
 * onCreate and onCreateView and clears in onDetach, and are shown as toasts on the UI thread.
 */
package com.jaldevik.symlan;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevik.symlan.dummy.ItemData;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * {@link ApStatusFragment} use to display ap's status
 */
public class ApStatusFragment extends Fragment implements View.OnClickListener,
        SetReplyListener.OnSetReplyListener {

    /**
     * Bundle key under which newInstance stores the status and onCreateView reads it back, so both
     * must use this same key.
     */
    private static final String ARG_APSTATUS = "arg_ap_status";
    private TextView mTitle;
    private TextView mApLoc;
    private TextView mApState;
    private TextView mWanIp;
    private TextView mLanIp;
    private TextView mWifiSsid2g;
    private TextView mWifiBssid2g;
    private TextView mWifiFreq2g;
    private TextView mWifiSsid5g;
    private TextView mWifiBssid5g;
    private TextView mWifiFreq5g;
    private Button mBtnRemove;
    private Button mBtnCancel;
    private Button mBtnApModeSwitch;
    /**
     * Set only in onCreateView from the arguments, and read by the remove check afterwards.
     */
    private AdmMsg.AdmElemApStatus mApStatus;

    /**
     * State codes compared with mApStatus.state; a value other than 1 or 2 is shown as normal
     * text, yet it still enables Remove, e.g. state 3 shows "normal" with Remove enabled.
     */
    private final int AP_STATE_NORMAL = 0;
    private final int AP_STATE_UNNORMAL = 1;
    private final int AP_STATE_WIFIOFF = 2;
    private AdmConn mAdmConn = null;

    public ApStatusFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param apStatus as ap's status.
     * @return A new instance of fragment ApStatusFragment.
     */
    public static ApStatusFragment newInstance(AdmMsg.AdmElemApStatus apStatus) {
        // The status goes into the arguments rather than a field, so the fragment can be
        // re-created with it; putSerializable needs AdmElemApStatus to be Serializable.
        ApStatusFragment fragment = new ApStatusFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APSTATUS, apStatus);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The connection comes from AdmConn.getInstance, so commands and replies go through one
        // object that other screens also use.
        this.mAdmConn = AdmConn.getInstance(this.getContext());
        this.mAdmConn.setSetReplyListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assumes the fragment was built by newInstance; otherwise getArguments returns null and
        // this line throws.
        mApStatus = (AdmMsg.AdmElemApStatus) getArguments().getSerializable(ARG_APSTATUS);
        View v = inflater.inflate(R.layout.fragment_ap_status, container, false);
        mTitle = v.findViewById(R.id.label_ap_status);
        mApLoc = v.findViewById(R.id.val_ap_location);
        mApState = v.findViewById(R.id.val_ap_state);
        mWanIp = v.findViewById(R.id.val_wan_ip);
        mLanIp = v.findViewById(R.id.val_lan_ip);
        mWifiSsid2g = v.findViewById(R.id.val_wifi_ssid_2g);
        mWifiBssid2g = v.findViewById(R.id.val_wifi_bssid_2g);
        mWifiFreq2g = v.findViewById(R.id.val_wifi_freq_2g);
        mWifiSsid5g = v.findViewById(R.id.val_wifi_ssid_5g);
        mWifiBssid5g = v.findViewById(R.id.val_wifi_bssid_5g);
        mWifiFreq5g = v.findViewById(R.id.val_wifi_freq_5g);
        mBtnRemove = v.findViewById(R.id.btn_ap_status_remove);
        mBtnRemove.setOnClickListener(this);
        mBtnCancel = v.findViewById(R.id.btn_ap_status_cancel);
        mBtnCancel.setOnClickListener(this);

        mBtnApModeSwitch = v.findViewById(R.id.btn_ap_mode_switch);
        // The mode is read once here for the label only; the confirm handler reads it again, so
        // the command follows the current mode even if this label is stale.
        int apMode = ItemData.getApMode();
        Utils.logwtf("ApStatusFragment : apMode = " + apMode);
        // Solo mode labels the button "switch to multi". Any other mode labels it "switch to solo".
        String btnStr = apMode == AdmMsg.YCM_AP_MODE_SOLO_IFACE?getString(R.string.switch2multi):getString(R.string.switch2solo);
        mBtnApModeSwitch.setText(btnStr);
        mBtnApModeSwitch.setOnClickListener(this);
        // The mode switch is shown only for an AP whose isAc flag is set.
        if( mApStatus.isAc ){
            mBtnApModeSwitch.setVisibility(View.VISIBLE);
        }
        else{
            mBtnApModeSwitch.setVisibility(View.GONE);
        }

        mTitle.setGravity(Gravity.CENTER);
        // Set ap_loc
        try {
            Utils.logd("get loc length:" + mApStatus.ap_loc.length());
            // Encodes with the platform default charset and decodes as UTF-8. UTF-8 is always
            // supported in Java, so the catch only satisfies the checked exception.
            String result = new String(mApStatus.ap_loc.getBytes(), "UTF-8");
            Utils.logd("get loc:" + result);
            mApLoc.setText(result);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Set ap_state
        String state;
        // State 1 shows "unnormal", 2 shows "wifi off", and every other value, including 0, shows
        // "normal".
        if (mApStatus.state == AP_STATE_UNNORMAL)
            state = getString(R.string.ap_state_unnormal);
        else if (mApStatus.state == AP_STATE_WIFIOFF)
            state = getString(R.string.ap_state_wifioff);
        else
            state = getString(R.string.ap_state_normal);

        mApState.setText(state);

        // Set ip addresses and AP's SSID, BSSID, FREQ.
        mWanIp.setText(mApStatus.wan_ip);
        mLanIp.setText(mApStatus.lan_ip);
        mWifiSsid2g.setText(mApStatus.wifi_2g.wifi_ssid);
        mWifiBssid2g.setText(mApStatus.wifi_2g.wifi_bssid);
        mWifiFreq2g.setText(mApStatus.wifi_2g.wifi_freq);
        // The 2.4 GHz block is read without a check, but the 5 GHz fields are filled only when
        // that band is present; otherwise those views keep their layout text.
        if (mApStatus.wifi_5g != null) {
            mWifiSsid5g.setText(mApStatus.wifi_5g.wifi_ssid);
            mWifiBssid5g.setText(mApStatus.wifi_5g.wifi_bssid);
            mWifiFreq5g.setText(mApStatus.wifi_5g.wifi_freq);
        }

        // Set Remove button enable or not.
        if (mApStatus.state == AP_STATE_NORMAL || mApStatus.state == AP_STATE_WIFIOFF) {
            // Disabled this button
            mBtnRemove.setEnabled(false);
        } else {
            // Remove is enabled for state 1 and for any value other than 0 or 2, matching the
            // toast check in onClickRemoveBtn.
            mBtnRemove.setEnabled(true);
        }
        // Registers again because a view re-created from the back stack does not rerun onCreate,
        // and another fragment may have taken the reply listener meanwhile.
        this.mAdmConn.setSetReplyListener(this);
        return v;
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so replies stop reaching this fragment once it leaves its activity.
        this.mAdmConn.setSetReplyListener(null);
    }

    public void onClickRemoveBtn(View view) {
        // Repeats the enable rule from onCreateView, so a call that bypasses the disabled button
        // for state 0 or 2 only shows a warning.
        if (mApStatus.state == AP_STATE_NORMAL || mApStatus.state == AP_STATE_WIFIOFF) {
            Toast.makeText(this.getActivity(),
                    this.getString(R.string.warn_cannot_remove_ap),
                    Toast.LENGTH_SHORT).show();
        } else {
            // The stale AP is named by its WAN IP and MAC. The page closes at once without
            // waiting; the reply arrives later in onSetReplyListener.
            this.mAdmConn.admCmdRemoveStaleAp(this.mApStatus.wan_ip, this.mApStatus.ap_mac);
            onClickCancelBtn(view);
        }
    }

    public void onClickCancelBtn(View view) {
        // Returns to the previous screen by popping the activity's back stack.
        this.getActivity().getSupportFragmentManager().popBackStack();
    }

    public void onClickSwitchBtn(View view) {
        showAlertDialog();
    }

    private void showAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getActivity());
        // Setting Dialog Icon
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            alertDialog.setIcon(this.getActivity().getDrawable(R.drawable.ic_alert));
        else
            alertDialog.setIcon(this.getActivity().getResources().getDrawable(R.drawable.ic_alert));

        alertDialog.setTitle(getString(R.string.title_reboot_alert));
        // Setting Dialog Message
        alertDialog.setMessage(getString(R.string.label_ap_mode_setting) + " " + getString(R.string.need_reboot));
        // On pressing confirm button, toggle the ap mode
        alertDialog.setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The mode is read again at confirm time and flipped: multi becomes solo, and
                // anything else becomes multi.
                int mode = ItemData.getApMode()==AdmMsg.YCM_AP_MODE_MULTI_IFACE?
                        AdmMsg.YCM_AP_MODE_SOLO_IFACE:AdmMsg.YCM_AP_MODE_MULTI_IFACE;
                // Nothing changes on screen here; a successful reply for the AP mode element makes
                // onSetReplyListener finish the activity.
                mAdmConn.admCmdSetApMode(mode);
            }
        });
        // on pressing cancel button
        alertDialog.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Showing Alert Message
        alertDialog.create().show();
    }

    @Override
    public void onClick(View view) {
        // Ids other than the three buttons are ignored.
        switch (view.getId()) {
            case R.id.btn_ap_status_remove:
                onClickRemoveBtn(view);
                break;
            case R.id.btn_ap_status_cancel:
                onClickCancelBtn(view);
                break;
            case R.id.btn_ap_mode_switch:
                onClickSwitchBtn(view);
                break;
        }
    }

    @Override
    public void onSetReplyListener(boolean result, final int elemType,
                                   JSONObject jsonMsg, String errInfo) {
        Utils.logwtf("ApStatusFragment::onSetReplyListener: rst=" + result +" elemType=" + elemType);
        // -1 marks an element type with no message text, and such replies show nothing.
        final int elemstrId = SetReplyListener.replyResIdGet(elemType);
        final int rststrId = SetReplyListener.replyRstIdGet(result);
        final String errMsg = errInfo;
        final boolean rst = result;

        // The activity, not the fragment, which may have left it (Remove leaves the page at once).
        final Activity activity = getActivity();
        // A null activity means the fragment is no longer attached, so the reply is dropped
        // instead of toasting.
        if (elemstrId != -1 && activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A successful ap mode change reboots the device, so quit the app
                    if(elemType == AdmMsg.YCM_ADM_ELEM_AP_MODE && rst == true) {
                        Utils.logwtf("ApStatusFragment: app quit ...");
                        Toast.makeText(activity, activity.getString(R.string.quit_reboot),
                                Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                    else{
                        // The text is "element:result", with " - error" appended when errInfo is
                        // not null; strings come from the captured activity, not the fragment.
                        String msg = activity.getString(elemstrId) + ":" + activity.getString(rststrId);
                        if (errMsg != null) {
                            msg = msg + " - " + errMsg;
                        }
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

}
