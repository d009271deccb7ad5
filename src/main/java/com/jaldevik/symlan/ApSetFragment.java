/*
 * Shows one access point's location, 2.4 GHz and 5 GHz channels and transmit powers for editing,
 * and sends changes to the device through the shared AdmConn instance. onCreate registers for the
 * status reply and requests AP status. That reply triggers the channel and power requests for the
 * reported MAC, and each reply fills the form on the UI thread while keeping the received values
 * as a baseline. Confirm validates the form, sends the location at once when it differs, and sends
 * channel and power only after the user accepts a wifi restart warning. Set replies come back
 * through onSetReplyListener, and onDetach clears every listener registered here.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

/**
 * Registers itself with AdmConn as the receiver for status, channel, power and set-reply
 * callbacks; each callback posts its view changes through runOnUiThread.
 */
public class ApSetFragment extends Fragment implements AdmConn.OnApStatusListener , AdmConn.OnApWifiChanListener,
        AdmConn.OnApWifiTxpwrListener,View.OnClickListener, SetReplyListener.OnSetReplyListener{

    /**
     * Host activity, assigned in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Shared connection from AdmConn.getInstance, assigned in onCreate; every request and listener
     * registration goes through it.
     */
    private AdmConn mAdmConn = null;

    private EditText mTxtLocation;
    private LinearLayout mLayoutChan5g;
    private LinearLayout mLayoutTxpwr5g;
    private Spinner mSpnChan2g;
    /**
     * Channel list loaded from a resource array. Position 0 means automatic in both confirmApSet
     * and the channel callback, and every other entry must parse as an integer channel.
     */
    private ArrayAdapter<CharSequence> spn_adapter_chan2g;
    private EditText mTxtTxpower2g;
    private Spinner mSpnChan5g;
    private ArrayAdapter<CharSequence> spn_adapter_chan5g;
    private EditText mTxtTxpower5g;
    private TextView mTxtApMac;

    private TextView mTitle;
    private Button mBtnConfirm;
    private Button mBtnCancel;

    /**
     * Kept so that each new message cancels the one still showing instead of queueing behind it.
     */
    private Toast toast = null;

    public ApSetFragment() {
        // Required empty public constructor
    }

    public static ApSetFragment newInstance() {
        ApSetFragment fragment = new ApSetFragment();

        return fragment;
    }
    /**
     * Last location reported by the AP. While it is null, apLocChanged reports a change, so
     * confirm sends the location.
     */
    private String mLocation = null;
    /**
     * Set when the status reply has no 5 GHz element; 5 GHz validation, change checks and values
     * are then skipped.
     */
    private boolean mOnly2g = false;
    /**
     * YCM_WIFI_TXPWR_DEFAULT stands both for "not reported yet" and for the device default,
     * matching the value that the default label maps to in apWifiTxpwrChanged.
     */
    private int mTxpwr2g = AdmMsg.YCM_WIFI_TXPWR_DEFAULT;
    private int mTxpwr5g = AdmMsg.YCM_WIFI_TXPWR_DEFAULT;
    /**
     * Spinner position reported by the AP, or -1 before the channel reply. A selected position
     * never equals -1, so apWifiChanChanged reports a change until the reply arrives.
     */
    private int mChan2gPos = -1;
    private int mChan5gPos = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Listeners are registered before the status request is sent, so the reply has a receiver.
        mAdmConn = AdmConn.getInstance(getContext());
        mAdmConn.setSetReplyListener(this);
        mAdmConn.setApStatusListener(this);
        mAdmConn.admCmdGetApStatus();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ap_set, container, false);

        mTitle = view.findViewById(R.id.label_ap_loc_cfg);
        mTxtApMac =view.findViewById(R.id.val_ap_loc_ap_mac);
        mTxtLocation = view.findViewById(R.id.val_ap_loc_location);

        mLayoutChan5g = view.findViewById(R.id.wifi_chan_5g);
        mLayoutTxpwr5g = view.findViewById(R.id.wifi_txpower_5g);
        mSpnChan2g = view.findViewById(R.id.val_wifi_channel_2g);

        // Each spinner starts at position 0 (automatic) until onApWifiChanListener selects the
        // reported channel.
        spn_adapter_chan2g = ArrayAdapter.createFromResource(getActivity(),R.array.wifi_chan_2g,android.R.layout.simple_spinner_item);
        spn_adapter_chan2g.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnChan2g.setAdapter(spn_adapter_chan2g);
        mSpnChan2g.setSelection(0);

        mTxtTxpower2g = view.findViewById(R.id.val_wifi_txpower_2g);
        mSpnChan5g = view.findViewById(R.id.val_wifi_channel_5g);

        spn_adapter_chan5g = ArrayAdapter.createFromResource(getActivity(),R.array.wifi_chan_5g,android.R.layout.simple_spinner_item);
        spn_adapter_chan5g.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnChan5g.setAdapter(spn_adapter_chan5g);
        mSpnChan5g.setSelection(0);
        mTxtTxpower5g = view.findViewById(R.id.val_wifi_txpower_5g);

        mTitle.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL);

        mBtnConfirm=view.findViewById(R.id.btn_ap_set_confirm);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel=view.findViewById(R.id.btn_ap_set_cancel);
        mBtnCancel.setOnClickListener(this);
        // Registers the set-reply listener again, as onCreate does, so the fragment receives set
        // replies each time its view is built.
        mAdmConn.setSetReplyListener(this);

        return view;
    }

    /**
     * Forwards the URI to the host activity if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onApLocCfgFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface; any other host makes attaching fail with a
        // RuntimeException.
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
        // Clears all four callbacks, because each of them calls getActivity() and must not reach a
        // detached fragment.
        mAdmConn.setApStatusListener(null);
        mAdmConn.setSetReplyListener(null);
        mAdmConn.setApWifiTxpwrListener(null);
        mAdmConn.setApWifiChanListener(null);
        mListener = null;
    }

    private void saveApLoc(AdmMsg.AdmElemApStatus status){
        mLocation = status.ap_loc;
    }

    private void hide5g(){
        mLayoutChan5g.setVisibility(View.GONE);
        mLayoutTxpwr5g.setVisibility(View.GONE);
    }

    /**
     * Entry point of the load chain. The channel and power requests use the MAC from this reply,
     * and their listeners are set just before each request.
     */
    @Override
    public void onApStatusListener(final AdmMsg.AdmElemApStatus apStatus) {
        saveApLoc(apStatus);
        mAdmConn.setApWifiChanListener(this);
        mAdmConn.admCmdGetApWifiChan(apStatus.ap_mac);
        mAdmConn.setApWifiTxpwrListener(this);
        mAdmConn.admCmdGetApWifiTxpwr(apStatus.ap_mac);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTxtApMac.setText(apStatus.ap_mac);
                mTxtLocation.setText(apStatus.ap_loc);
                // A null wifi_5g marks an AP with only 2.4 GHz. mOnly2g is set inside the posted
                // runnable, so it takes effect only after that runnable runs.
                if (apStatus.wifi_5g == null){
                    mOnly2g = true;
                    hide5g();
                }
            }
        });
    }

    /**
     * Limits the location by its UTF-8 byte count, not its character count. For example, 10
     * characters that take 3 bytes each count as 30. If the encoding is unsupported, len stays 0
     * and the check passes.
     */
    private boolean validateApLoc(){
        int len = 0;
        try {
            len = mTxtLocation.getText().toString().getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (len > AdmMsg.AP_LOC_LEN_MAX){
            mTxtLocation.setError(getString(R.string.loc_len_too_long));
            mTxtLocation.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Compares the trimmed text with the reported location. A null stored value always counts as
     * changed.
     */
    private boolean apLocChanged(){
        if (mLocation == null || !mLocation.equals(mTxtLocation.getText().toString().trim())){
            return true;
        }
        return false;
    }

    /**
     * Compares spinner positions, not channel numbers. The 5 GHz spinner is checked only when the
     * AP has 5 GHz.
     */
    private boolean apWifiChanChanged(){
        boolean chan_changed = false;
        if (mSpnChan2g.getSelectedItemPosition() != mChan2gPos){
            chan_changed = true;
        }

        if (!mOnly2g && (mSpnChan5g.getSelectedItemPosition() != mChan5gPos)){
            chan_changed = true;
        }
        return chan_changed;
    }

    /**
     * The default label maps to the same constant the callback stores, so an untouched default
     * field compares equal. Any other text is parsed with Integer.valueOf, which throws on
     * non-numbers, so this must run only after the confirm validation. For example, a field of
     * "20" against a stored default reports a change.
     */
    private boolean apWifiTxpwrChanged(){
        int curTxpwr2g = AdmMsg.YCM_WIFI_TXPWR_DEFAULT;
        int curTxpwr5g = AdmMsg.YCM_WIFI_TXPWR_DEFAULT;
        boolean txpwr_changed = false;

        if (mTxtTxpower2g.getText().toString().trim().equals(getString(R.string.label_wifi_txpower_default)))
            curTxpwr2g = AdmMsg.YCM_WIFI_TXPWR_DEFAULT;
        else
            curTxpwr2g = Integer.valueOf(mTxtTxpower2g.getText().toString().trim());
        Utils.logwtf("curTxpwr2g = " + curTxpwr2g + " mTxpwr2g = " + mTxpwr2g);
        if (curTxpwr2g != mTxpwr2g){
            txpwr_changed = true;
        }

        if (!mOnly2g){
            if (mTxtTxpower5g.getText().toString().trim().equals(getString(R.string.label_wifi_txpower_default)))
                curTxpwr5g = AdmMsg.YCM_WIFI_TXPWR_DEFAULT;
            else
                curTxpwr5g = Integer.valueOf(mTxtTxpower5g.getText().toString().trim());

            Utils.logwtf("curTxpwr5g = " + curTxpwr5g + " mTxpwr5g = " + mTxpwr5g);

            if (curTxpwr5g != mTxpwr5g){
                txpwr_changed = true;
            }
        }

        return txpwr_changed;
    }

    /**
     * Clears earlier errors first. Then it checks the location, the 2.4 GHz power and the 5 GHz
     * power in that order. The first failure marks and focuses its field and returns before
     * anything is sent.
     */
    public void onClickConfirmBtn(View view){
        mTxtLocation.setError(null);
        mTxtTxpower2g.setError(null);
        mTxtTxpower5g.setError(null);
        if (!validateApLoc())
            return;
        String tx_2g = mTxtTxpower2g.getText().toString().trim();
        if (!tx_2g.equals(getString(R.string.label_wifi_txpower_default))){
            // Empty text and numbers too long for an int fail the digits test. Accepted values
            // are the default label or whole numbers from 10 to 30 inclusive.
            if (!Utils.isDigitsInt(tx_2g)){
                mTxtTxpower2g.setError(getString(R.string.digital_only));
                mTxtTxpower2g.requestFocus();
                return;
            }else {
                if (Integer.valueOf(tx_2g) > AdmMsg.YCM_WIFI_TXPWR_MAX){
                    mTxtTxpower2g.setError(getString(R.string.txpower_exceed_max));
                    mTxtTxpower2g.requestFocus();
                    return;
                }else if (Integer.valueOf(tx_2g) < AdmMsg.YCM_WIFI_TXPWR_MIN){
                    mTxtTxpower2g.setError(getString(R.string.txpower_lower_min));
                    mTxtTxpower2g.requestFocus();
                    return;
                }
            }
        }

        if (!mOnly2g){
            String tx_5g = mTxtTxpower5g.getText().toString().trim();
            if (!tx_5g.equals(getString(R.string.label_wifi_txpower_default))){
                if (!Utils.isDigitsInt(tx_5g)){
                    mTxtTxpower5g.setError(getString(R.string.digital_only));
                    mTxtTxpower5g.requestFocus();
                    return;
                }else {
                    if (Integer.valueOf(tx_5g) > AdmMsg.YCM_WIFI_TXPWR_MAX){
                        mTxtTxpower5g.setError(getString(R.string.txpower_exceed_max));
                        mTxtTxpower5g.requestFocus();
                        return;
                    }else if (Integer.valueOf(tx_5g) < AdmMsg.YCM_WIFI_TXPWR_MIN){
                        mTxtTxpower5g.setError(getString(R.string.txpower_lower_min));
                        mTxtTxpower5g.requestFocus();
                        return;
                    }
                }
            }
        }

        // The location is sent straight away, whether or not the dialog for channel and power
        // appears or is accepted.
        if (apLocChanged())
            mAdmConn.admCmdSetApLoc(mTxtApMac.getText().toString(),mTxtLocation.getText().toString().trim());

        // Short-circuit evaluation skips the power comparison and its log lines when a channel
        // already changed.
        if ( apWifiChanChanged() || apWifiTxpwrChanged())
            showAlertDialog();
    }

    /**
     * Context.getDrawable(int) exists only from Lollipop on, so older versions load the icon
     * through Resources.
     */
    private void showAlertDialog(){
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertBuilder.setIcon(getActivity().getDrawable(R.drawable.ic_alert));
        } else {
            alertBuilder.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_alert));
        }
        alertBuilder.setTitle(getString(R.string.title_reboot_alert));
        alertBuilder.setMessage(getString(R.string.restart_wifi_alert_msg));
        // Only the positive button sends the settings. The negative button closes the dialog and
        // sends nothing.
        alertBuilder.setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                confirmApSet();
            }
        });
        alertBuilder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertBuilder.create();
        alertDialog.show();
    }

    /**
     * Sends the full set of channel and power values, not just the changed ones, read from the
     * form at the moment the dialog is accepted.
     */
    private void confirmApSet(){
        int chan_2g = AdmMsg.YCM_WIFI_CHAN_AUTO_INT;
        int txpwr_2g = AdmMsg.YCM_WIFI_TXPWR_DEFAULT;
        int chan_5g = AdmMsg.YCM_WIFI_CHAN_AUTO_INT;
        int txpwr_5g = AdmMsg.YCM_WIFI_TXPWR_DEFAULT;

        // Position 0 sends the automatic value, and any other selection sends its text as a
        // number. For example, choosing "11" sends channel 11.
        if (mSpnChan2g.getSelectedItemPosition() == 0)
            chan_2g = AdmMsg.YCM_WIFI_CHAN_AUTO_INT;
        else
            chan_2g= Integer.valueOf(mSpnChan2g.getSelectedItem().toString());

        if (mTxtTxpower2g.getText().toString().trim().equals(getString(R.string.label_wifi_txpower_default)))
            txpwr_2g = AdmMsg.YCM_WIFI_TXPWR_DEFAULT;
        else
            txpwr_2g = Integer.valueOf(mTxtTxpower2g.getText().toString().trim());

        // For an AP with only 2.4 GHz, the 5 GHz values stay automatic and default, and the
        // mOnly2g flag is passed along to the device.
        if (!mOnly2g){
            if (mSpnChan5g.getSelectedItemPosition() == 0)
                chan_5g = AdmMsg.YCM_WIFI_CHAN_AUTO_INT;
            else
                chan_5g= Integer.valueOf(mSpnChan5g.getSelectedItem().toString());

            if (mTxtTxpower5g.getText().toString().trim().equals(getString(R.string.label_wifi_txpower_default)))
                txpwr_5g = AdmMsg.YCM_WIFI_TXPWR_DEFAULT;
            else
                txpwr_5g = Integer.valueOf(mTxtTxpower5g.getText().toString().trim());
        }
        mAdmConn.admCmdApSet(mTxtApMac.getText().toString().trim(), mOnly2g,
                chan_2g, txpwr_2g, chan_5g, txpwr_5g);
    }

    /**
     * Pops this fragment off the back stack, discarding unsent edits.
     */
    public void onClickCancelBtn(View view){
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        // Dispatches on view ID because a single listener serves both buttons.
        switch (view.getId()){
            case R.id.btn_ap_set_cancel:
                onClickCancelBtn(view);
                break;
            case R.id.btn_ap_set_confirm:
                onClickConfirmBtn(view);
                break;
        }
    }

    /**
     * Each entry names one radio. An automatic or negative channel selects position 0, and any
     * other channel is looked up by its text in that band's adapter. The selected position becomes
     * the baseline for apWifiChanChanged.
     */
    @Override
    public void onApWifiChanListener(final AdmMsg.AdmElemApWifiChan apWifiChan) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<apWifiChan.devChans.size();i++){
                    AdmMsg.AdmElemDevChan devChan = apWifiChan.devChans.get(i);
                    if (devChan.wifiDev == AdmMsg.YCM_WIFI_DEV_2G){
                        int pos = 0;
                        if (devChan.chan == AdmMsg.YCM_WIFI_CHAN_AUTO_INT || devChan.chan < 0)
                            pos = 0;
                        else{
                            // ArrayAdapter.getPosition gives -1 for a channel that is not in the
                            // resource array.
                            pos = spn_adapter_chan2g.getPosition(String.valueOf(devChan.chan));
                        }
                        mChan2gPos = pos;
                        mSpnChan2g.setSelection(pos);
                    }else if (devChan.wifiDev == AdmMsg.YCM_WIFI_DEV_5G){
                        int pos = 0;
                        if (devChan.chan == AdmMsg.YCM_WIFI_CHAN_AUTO_INT || devChan.chan < 0)
                            pos = 0;
                        else{
                            pos = spn_adapter_chan5g.getPosition(String.valueOf(devChan.chan));
                        }
                        mChan5gPos = pos;
                        mSpnChan5g.setSelection(pos);
                    }
                }
            }
        });
    }

    /**
     * A default power shows the default label, and any other value shows its number. The raw
     * reported value is stored as the baseline for apWifiTxpwrChanged.
     */
    @Override
    public void onApWifiTxpwrListener(final AdmMsg.AdmElemApWifiTxpwr apWifiTxpwr) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i=0;i<apWifiTxpwr.devTxpwrs.size();i++){
                    AdmMsg.AdmElemDevTxpwr devTxpwr = apWifiTxpwr.devTxpwrs.get(i);
                    if (devTxpwr.wifiDev == AdmMsg.YCM_WIFI_DEV_2G){
                        if (devTxpwr.txpwr == AdmMsg.YCM_WIFI_TXPWR_DEFAULT){
                            mTxtTxpower2g.setText(getString(R.string.label_wifi_txpower_default));
                        }else{
                            mTxtTxpower2g.setText(String.valueOf(devTxpwr.txpwr));
                        }
                        mTxpwr2g = devTxpwr.txpwr;
                    }else if (devTxpwr.wifiDev == AdmMsg.YCM_WIFI_DEV_5G){
                        if (devTxpwr.txpwr == AdmMsg.YCM_WIFI_TXPWR_DEFAULT){
                            mTxtTxpower5g.setText(getString(R.string.label_wifi_txpower_default));
                        }else{
                            mTxtTxpower5g.setText(String.valueOf(devTxpwr.txpwr));
                        }
                        mTxpwr5g = devTxpwr.txpwr;
                    }
                }
            }
        });
    }

    /**
     * Maps the element type and the result to string resources. An unmapped type, signalled by -1,
     * is ignored, and the toast text has the form "name:result".
     */
    @Override
    public void onSetReplyListener(final boolean rst, final int elemType, JSONObject json, String reason) {
        int res_id = SetReplyListener.replyResIdGet(elemType);
        int rst_res_id = SetReplyListener.replyRstIdGet(rst);

        if (res_id == -1) return;

        final String name = getString(res_id);
        String rst_str = getString(rst_res_id);
        final String msg = name + ":" + rst_str;

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // AP wifi settings applied, the AP restarts its wifi
                if (rst && elemType == AdmMsg.YCM_ADM_ELEM_WIFI_DEV_CHAN){
                    Utils.logwtf(getString(R.string.wifi_reboot));
                    if (toast != null){
                        toast.cancel();
                        toast = null;
                    }
                    toast = Toast.makeText(getActivity(), getString(R.string.wifi_reboot), Toast.LENGTH_LONG);
                    toast.show();
                    getActivity().moveTaskToBack(true);
                    getActivity().finish();
                }
                else{
                    // AP location reply
                    if (elemType == AdmMsg.YCM_ADM_ELEM_AP_LOC){
                        // Marks the location as updated on the shared AdmConn for every location
                        // reply, whether it reports success or failure.
                        mAdmConn.setApLocUpdated(true);
                    }
                    // Cancels the previous toast so the new result replaces it instead of waiting
                    // behind it.
                    if (toast != null){
                        toast.cancel();
                        toast = null;
                    }

                    toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }


    /**
     * Implemented by the host activity; onAttach enforces this.
     */
    public interface OnFragmentInteractionListener {
        void onApLocCfgFragmentInteraction(Uri uri);
    }
}
