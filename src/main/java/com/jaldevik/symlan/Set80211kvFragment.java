/*
 * Reads and changes the device's 802.11k/v on/off setting through AdmConn. The switch and Confirm
 * button start disabled, and the current setting is requested when the view is built. When it
 * arrives, it is stored as the device value, and on the UI thread the controls are enabled and the
 * switch is set. Confirm sends a set command only when the switch differs from the stored value. A
 * successful 802.11k/v set reply makes the switch value the new stored value.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link Set80211kvFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link Set80211kvFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class Set80211kvFragment extends Fragment implements AdmConn.On80211kvParmListener,
        SetReplyListener.OnSetReplyListener, View.OnClickListener {

    /**
     * Its listener copies every state change into mTmpValOfSwitch80211kv, which is the value
     * Confirm compares and sends.
     */
    private Switch mSwitch80211kv;

    // 80211kv switch real value
    private boolean m80211kvEnable;

    // 80211kv switch value that set by user
    private boolean mTmpValOfSwitch80211kv;

    private Button mBtnConfirm;
    private Button mBtnCancel;

    /**
     * Shared connection object; this fragment receives 802.11k/v and set-reply callbacks only
     * between onCreate and onDetach.
     */
    private AdmConn mAdmConn = null;

    private OnFragmentInteractionListener mListener;

    public Set80211kvFragment() {
    }

    public static Set80211kvFragment newInstance() {
        Set80211kvFragment fragment = new Set80211kvFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdmConn = AdmConn.getInstance(getContext());
        mAdmConn.set80211kvParmListener(this);
        mAdmConn.setSetReplyListener(this);
    }

    /**
     * Cancel is left out so the user can leave before the device has replied.
     */
    private void switchView(boolean b) {
        mSwitch80211kv.setEnabled(b);
        mBtnConfirm.setEnabled(b);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_80211kv, container, false);

        mSwitch80211kv = v.findViewById(R.id.switch_80211kv);
        // Also fires when on80211kvParmListener changes the switch with setChecked, which brings
        // the user value in line with the device value.
        mSwitch80211kv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    mTmpValOfSwitch80211kv = true;
                } else {
                    mTmpValOfSwitch80211kv = false;
                }
            }
        });

        mBtnConfirm = v.findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel = v.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);

        // Stays disabled until the first reply, so Confirm never compares against a value that has
        // not been received.
        switchView(false);

        // The answer arrives through on80211kvParmListener; the set-reply listener is registered
        // again because other screens share the same setter.
        mAdmConn.admCmdGet80211kvParm();
        mAdmConn.setSetReplyListener(this);
        return v;
    }

    /**
     * Any nonzero enabled80211kv counts as on; this is the baseline used by is80211kvParmChanged.
     */
    private void save80211kvParm(AdmMsg.AdmElem80211kvParm parm) {
        m80211kvEnable = parm.enabled80211kv != 0;

        Utils.logwtf("save80211kvParm: " + "m80211kvEnable=" + m80211kvEnable);
    }
    @Override
    public void on80211kvParmListener(final AdmMsg.AdmElem80211kvParm parm) {
        final boolean enabled80211kv = parm.enabled80211kv != 0;

        save80211kvParm(parm);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchView(true);
                mSwitch80211kv.setChecked(enabled80211kv);
            }
        });
    }

    /**
     * Passes uri to the host activity if one is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.on80211kvFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement this fragment's OnFragmentInteractionListener, otherwise a
        // RuntimeException is thrown.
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
        // Clearing the listeners stops later replies from reaching this detached fragment.
        mAdmConn.set80211kvParmListener(null);
        mAdmConn.setSetReplyListener(null);
        mListener = null;
    }

    /**
     * True only when the switch differs from the stored device value. For example, stored off and
     * switch on gives true.
     */
    private boolean is80211kvParmChanged() {
        boolean changed = m80211kvEnable == mTmpValOfSwitch80211kv ? false : true;

        return changed;
    }

    /**
     * If the switch still matches the stored value, nothing is sent and no toast appears.
     */
    public void onClickConfirmBtn(View v) {
        if (is80211kvParmChanged()) {
            mAdmConn.admCmdSet80211kvParm(mTmpValOfSwitch80211kv);
        }
    }
    /**
     * Leaves by popping the back stack, without sending a change.
     */
    public void onClickCancelBtn(View v) {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        fm.popBackStack();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm:
                onClickConfirmBtn(view);
                break;
            case R.id.btn_cancel:
                onClickCancelBtn(view);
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

                    // reply to the 802.11k/v parameter set command
                    if (rc && et == AdmMsg.YCM_ADM_ELEM_80211KV) {
                        // Runs only for a successful 802.11k/v reply, so a failed set leaves the
                        // old baseline and a later Confirm sends the switch value again.
                        m80211kvEnable = mTmpValOfSwitch80211kv;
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
        void on80211kvFragmentInteraction(Uri uri);
    }
}
