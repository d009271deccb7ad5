/*
 * Reads and changes the device's NFC enable flag and NFC level through AdmConn, and can send an
 * NFC purge command after the user confirms it. onCreateView builds the controls in a disabled
 * state and asks for the current parameters. onNfcParmListener stores them as the last known
 * device values, then on the UI thread enables the controls and shows the values. Confirm sends a
 * set command only if the switch or the spinner differs from the stored values. A successful NFC
 * parameter reply copies the on-screen values into the stored ones, so the next comparison is made
 * against what the device now holds.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link NfcFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link NfcFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NfcFragment extends Fragment implements AdmConn.OnNfcParmListener,
        SetReplyListener.OnSetReplyListener, View.OnClickListener {

    private Switch mSwitchNfc;
    /**
     * The spinner position is used directly as the NFC level, both when it is compared and when it
     * is sent. For example, position 2 sends level 2.
     */
    private Spinner mSpnNfcLevel;
    private ArrayAdapter<CharSequence> spn_adapter_nfc_level;

    private Button mBtnConfirm;
    private Button mBtnCancel;

    /**
     * Like the switch, spinner and confirm button, it stays disabled until the first parameter
     * reply arrives.
     */
    private Button mBtnNfcPurge;

    // NFC main switch real value
    private boolean mNfcEnable;

    // NFC main switch value that set by user
    private boolean mTmpValOfSwitchNfc;
    // NFC level value
    private int mNfcLevel;

    // ['high', 'middle', 'low']
    private final int NFC_LVL_HIGH = 0;
    private final int NFC_LVL_MID = 1;
    private final int NFC_LVL_LOW = 2;

    /**
     * Shared connection object; this fragment receives its NFC parameter and set-reply callbacks
     * only between onCreate and onDetach.
     */
    private AdmConn mAdmConn = null;

    private OnFragmentInteractionListener mListener;

    public NfcFragment() {
    }

    public static NfcFragment newInstance() {
        NfcFragment fragment = new NfcFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdmConn = AdmConn.getInstance(getContext());
        mAdmConn.setNfcParmListener(this);
        mAdmConn.setSetReplyListener(this);
    }

    /**
     * Enables or disables every input except Cancel, so the user can still leave while waiting for
     * the device.
     */
    private void switchView(boolean b) {
        mSwitchNfc.setEnabled(b);
        mSpnNfcLevel.setEnabled(b);

        mBtnConfirm.setEnabled(b);
        mBtnNfcPurge.setEnabled(b);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_nfc, container, false);

        mSwitchNfc = v.findViewById(R.id.switch_nfc);
        // Copies the switch state into mTmpValOfSwitchNfc. It also fires when onNfcParmListener
        // calls setChecked with a different state, which makes the user value start out equal to
        // the device value.
        mSwitchNfc.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mTmpValOfSwitchNfc = true;
                } else {
                    mTmpValOfSwitchNfc = false;
                }
            }
        });

        // spinner view for "nfc_lvl"
        mSpnNfcLevel = v.findViewById(R.id.val_nfc_level);
        // Entries come from R.array.nfc_level_option in order, so their order must match the
        // device's level numbering.
        spn_adapter_nfc_level = ArrayAdapter.createFromResource(getActivity(),
                R.array.nfc_level_option, android.R.layout.simple_spinner_item);
        spn_adapter_nfc_level.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnNfcLevel.setAdapter(spn_adapter_nfc_level);

        mBtnConfirm = v.findViewById(R.id.btn_update);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel = v.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);

        mBtnNfcPurge = v.findViewById(R.id.btn_nfc_purge);
        mBtnNfcPurge.setOnClickListener(this);

        // The controls start disabled so that Confirm cannot compare against stored values before
        // any reply has filled them.
        switchView(false);

        // Requests the current parameters; the answer arrives later through onNfcParmListener.
        mAdmConn.admCmdGetNfcParm();
        // Takes back the shared set-reply listener in case another screen installed itself after
        // this fragment's onCreate.
        mAdmConn.setSetReplyListener(this);
        return v;
    }

    /**
     * Any nonzero nfcEnable counts as enabled; these stored values are the baseline that
     * isNfcParmChanged compares against.
     */
    private void saveNfcParm(AdmMsg.AdmElemNfcParm nfcParm) {
        mNfcEnable = nfcParm.nfcEnable != 0;
        mNfcLevel = nfcParm.nfcLevel;

        Utils.logd("saveNfcParm: " + "mNfcEnable=" + mNfcEnable + " mNfcLevel=" + mNfcLevel);
    }
    @Override
    public void onNfcParmListener(final AdmMsg.AdmElemNfcParm nfcParm) {
        final boolean nfcEnable = nfcParm.nfcEnable != 0;
        final int nfcLevel = nfcParm.nfcLevel;

        saveNfcParm(nfcParm);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchView(true);
                mSwitchNfc.setChecked(nfcEnable);
                mSpnNfcLevel.setSelection(nfcLevel);
            }
        });
    }

    /**
     * Passes uri to the host activity if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onNfcFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        // The host must implement OnFragmentInteractionListener, otherwise attaching throws a
        // RuntimeException.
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
        // Clears both AdmConn listeners so that late replies are not delivered to this detached
        // fragment.
        super.onDetach();
        mAdmConn.setNfcParmListener(null);
        mAdmConn.setSetReplyListener(null);
        mListener = null;
    }

    /**
     * Asks for confirmation before purging. Only the positive button sends the command; the
     * negative button just closes the dialog.
     */
    private void showAlertDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        // Context.getDrawable is only available from API 21, so older devices use the deprecated
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog.setIcon(getActivity().getDrawable(R.drawable.ic_alert));
        } else {
            alertDialog.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_alert));
        }

        alertDialog.setTitle(getString(R.string.title_reboot_alert));

        alertDialog.setMessage(getString(R.string.nfc_purge_alert_msg));

        alertDialog.setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                confirmPurgeNfc();
            }
        });

        alertDialog.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                dialog.dismiss();
            }
        });
        alertDialog.create().show();
    }

    /**
     * Sends the purge command; the device's answer comes back through onSetReplyListener.
     */
    private void confirmPurgeNfc() {
        mAdmConn.admCmdSetNfcPurge();
    }

    /**
     * Example: stored values enabled and level 0, switch left on and spinner at position 2. The
     * enable flags match, but 2 differs from 0, so the result is true.
     */
    private boolean isNfcParmChanged() {
        boolean changed = (mNfcEnable != mTmpValOfSwitchNfc);
        if (mSpnNfcLevel.getSelectedItemPosition() != mNfcLevel) {
            changed = true;
        }

        return changed;
    }

    /**
     * If nothing changed, no command is sent and no toast appears.
     */
    public void onClickConfirmBtn(View v) {
        if (isNfcParmChanged()) {
            mAdmConn.admCmdSetNfcParm(mTmpValOfSwitchNfc, mSpnNfcLevel.getSelectedItemPosition());
        }
    }
    /**
     * Leaves by popping the back stack, without sending any pending changes.
     */
    public void onClickCancelBtn(View v) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    public void onClickNfcPurgeBtn(View view) {
        showAlertDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                onClickConfirmBtn(view);
                break;
            case R.id.btn_cancel:
                onClickCancelBtn(view);
                break;
            case R.id.btn_nfc_purge:
                onClickNfcPurgeBtn(view);
                break;
            default:
                Utils.logd("unknown button click");
                break;
        }
    }

    @Override
    public void onSetReplyListener(final boolean rc, final int et, JSONObject data, String msg) {
        String s = "";
        int replyResId = -1;
        int replyResultId = -1;
        replyResId = SetReplyListener.replyResIdGet(et);
        replyResultId = SetReplyListener.replyRstIdGet(rc);

        if (replyResId != -1) {
            s = getString(replyResId) + ":" + getString(replyResultId);
            if (msg != null) {
                s += " - " + msg;
            }
            final String msgStr = s;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT);
                    toast.show();

                    // reply to the NFC parameter set command
                    if (rc && et == AdmMsg.YCM_ADM_ELEM_NFC_PARM) {
                        mNfcEnable = mTmpValOfSwitchNfc;
                        mNfcLevel = mSpnNfcLevel.getSelectedItemPosition();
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
         * Host callback carrying a Uri, passed on by onButtonPressed.
         */
        void onNfcFragmentInteraction(Uri uri);
    }
}
