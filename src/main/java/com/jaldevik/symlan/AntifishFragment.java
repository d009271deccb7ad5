/*
 * Shows and edits a device's antifish setting: an on/off switch, a start hour, minute and second,
 * and an interval. Creating the view requests the setting from AdmConn; the reply arrives in
 * onAntifishCfgListener, which caches the values and fills the fields on the UI thread. Confirm
 * parses the fields, compares them with the cache and checks their ranges, asks first when turning
 * the feature on, then sends and keeps a copy in mSentCfg. A success reply copies mSentCfg into
 * the cache. Listeners are registered with AdmConn from onAttach and onCreate and cleared in
 * onDetach.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevik.symlan.dummy.AntifishRecItemData;

import org.json.JSONObject;

public class AntifishFragment extends Fragment implements AdmConn.OnAntifishCfgListener,
        SetReplyListener.OnSetReplyListener, View.OnClickListener {

    private AdmConn mAdmConn = null;

    private Switch mSwitchAntifish;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter = null;
    private AntifishRecItemData mItemData = AntifishRecItemData.getInstance();
    private TextView mTxtNoAntifishRec;
    private Button mBtnConfirm;
    private Button mBtnCancel;
    private Button mBtnCheck;
    private OnAntifishFragmentInteractionListener mListener;

    private EditText mTxtStartHour;
    private EditText mTxtStartMin;
    private EditText mTxtStartSec;
    private EditText mTxtInterval;

    public AntifishFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AntifishFragment.
     */
    public static AntifishFragment newInstance() {
        AntifishFragment fragment = new AntifishFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The AdmConn shared instance is looked up here too, because onAttach may already have set
        // it and only one lookup is needed.
        if (mAdmConn == null) {
            mAdmConn = AdmConn.getInstance(getContext());
        }
        //set the antifish cfg listener
        mAdmConn.setAntifishCfgListener(this);
        mAdmConn.setSetReplyListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_antifish, container, false);
        mSwitchAntifish = view.findViewById(R.id.switch_antifish);
        // setChecked in onAntifishCfgListener also fires this listener when the state changes, so
        // the cached switch value follows the loaded setting.
        mSwitchAntifish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTmpValOfSwitchAntifish = true;
                } else {
                    mTmpValOfSwitchAntifish = false;
                }
            }
        });

        mTxtStartHour = view.findViewById(R.id.start_hour);
        mTxtStartMin = view.findViewById(R.id.start_min);
        mTxtStartSec = view.findViewById(R.id.start_sec);
        mTxtInterval = view.findViewById(R.id.antifish_interval);

        mBtnConfirm = view.findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel = view.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);
        mBtnCheck = view.findViewById(R.id.btn_check);
        mBtnCheck.setOnClickListener(this);

        //init the data
        mAdmConn.admCmdGetAntifishCfg();
        mAdmConn.setSetReplyListener(this);
        return view;
    }

    //cache the value of switch antifish
    private boolean mTmpValOfSwitchAntifish ;
    /**
     * The last values known to be on the device, from a loaded setting or a successful set;
     * isAntifishCfgChanged compares the fields against them.
     */
    private int mAntifishEnable;
    private int mStartHour;
    private int mStartMin;
    private int mStartSec;
    private int mAntifishInterval;
    /**
     * The config last sent. A success reply makes it the device's, whatever the fields hold by
     * then: enable, hour, minute, second, interval.
     */
    private int[] mSentCfg;
    /**
     * Stores every value as received, even when the feature is off and the fields show zeros.
     */
    private void saveAntifishCfg(AdmMsg.AdmElemAntifishCfg elemAntifishCfg) {
        mAntifishEnable = elemAntifishCfg.enable;
        mStartHour = elemAntifishCfg.action_hour;
        mStartMin = elemAntifishCfg.action_min;
        mStartSec = elemAntifishCfg.action_sec;
        mAntifishInterval = elemAntifishCfg.action_interval;
    }
    @Override
    public void onAntifishCfgListener(AdmMsg.AdmElemAntifishCfg elemAntifishCfg) {
        boolean isEnabled = false;
        int hour =0;
        int min = 0;
        int sec = 0;
        int antifishinterval = 0;
        if (elemAntifishCfg.enable == 0) {
            isEnabled = false;
        } else {
            isEnabled = true;
        }
        // When the feature is off, the fields show 0. For enable 0 and hour 8, the hour field
        // shows 0 while mStartHour stays 8, so confirming with those fields counts as a change.
        if (isEnabled) {
            hour = elemAntifishCfg.action_hour;
            min = elemAntifishCfg.action_min;
            sec = elemAntifishCfg.action_sec;
            antifishinterval = elemAntifishCfg.action_interval;
        }
        saveAntifishCfg(elemAntifishCfg);
        final boolean enable = isEnabled;
        final int startHour = hour;
        final int startMin = min;
        final int startSec = sec;
        final int interval = antifishinterval;
        //update ui in ui thread
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSwitchAntifish.setChecked(enable);
                mTxtStartHour.setText(Integer.toString(startHour));
                mTxtStartMin.setText(Integer.toString(startMin));
                mTxtStartSec.setText(Integer.toString(startSec));
                mTxtInterval.setText(Integer.toString(interval));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, because the check button calls it without
        // a null test.
        if (context instanceof OnAntifishFragmentInteractionListener) {
            mListener = (OnAntifishFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
        if (mAdmConn == null) {
            mAdmConn = AdmConn.getInstance(getContext());
        }
        mAdmConn.setAntifishCfgListener(this);
        mAdmConn.setSetReplyListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both listeners are cleared so AdmConn stops holding a reference to this fragment after
        // detach.
        mAdmConn.setSetReplyListener(null);
        mAdmConn.setAntifishCfgListener(null);
        mListener = null;
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Activity.getDrawable exists from API 21; older versions use the Resources method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setIcon(getActivity().getDrawable(R.drawable.ic_alert));
        } else {
            builder.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_alert));
        }
        builder.setTitle(getString(R.string.title_reboot_alert));
        builder.setMessage(getString(R.string.antifish_enable_alert_msg));
        builder.setPositiveButton(getString(R.string.label_confirm),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button sends; cancelling leaves the fields and cache as they
                // were.
                sendAntifishCfg();
            }
        });
        builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }
    /**
     * Accepted ranges are hour 0–23, minute and second 0–59 inclusive, and interval at least 1.
     * Empty or non-numeric text throws NumberFormatException, which the caller catches.
     */
    private boolean isValidAntifishCfg() {
        boolean valid = true;

        if (Integer.valueOf((mTxtStartHour.getText().toString().trim())) > 23 ||
                Integer.valueOf((mTxtStartHour.getText().toString().trim())) < 0) {
            valid = false;
        }
        if (Integer.valueOf((mTxtStartMin.getText().toString().trim())) > 59 ||
                Integer.valueOf((mTxtStartMin.getText().toString().trim())) < 0) {
            valid = false;
        }
        if (Integer.valueOf((mTxtStartSec.getText().toString().trim())) > 59 ||
                Integer.valueOf((mTxtStartSec.getText().toString().trim())) < 0) {
            valid = false;
        }
        if (Integer.valueOf((mTxtInterval.getText().toString().trim())) <= 0) {
            valid = false;
        }
        return valid;
    }
    private boolean isAntifishCfgChanged() {
        boolean changed = false;
        // The switch is turned into 1 or 0 to match the integer enable value kept from the device.
        int switchval = mTmpValOfSwitchAntifish ? 1 : 0;
        if (mAntifishEnable != switchval) {
            changed = true;
        }
        // Integer.valueOf is compared with an int, so the value is unboxed and compared by number,
        // not by reference.
        if (Integer.valueOf((mTxtStartHour.getText().toString().trim())) != mStartHour) {
            changed = true;
        }
        if (Integer.valueOf((mTxtStartMin.getText().toString().trim())) != mStartMin) {
            changed = true;
        }
        if (Integer.valueOf((mTxtStartSec.getText().toString().trim())) != mStartSec) {
            changed = true;
        }
        if (Integer.valueOf((mTxtInterval.getText().toString().trim())) != mAntifishInterval) {
            changed = true;
        }
        return changed;
    }

    private void sendAntifishCfg() {
        // Index order is enable, hour, minute, second, interval, the order the success reply
        // copies back into the cache.
        mSentCfg = new int[] {
                mTmpValOfSwitchAntifish ? 1 : 0,
                Integer.valueOf((mTxtStartHour.getText().toString().trim())),
                Integer.valueOf((mTxtStartMin.getText().toString().trim())),
                Integer.valueOf((mTxtStartSec.getText().toString().trim())),
                Integer.valueOf((mTxtInterval.getText().toString().trim()))
        };
        // The switch goes as a boolean; only the four numbers are read back from the snapshot.
        mAdmConn.admCmdSetAntifishCfg(
                mTmpValOfSwitchAntifish,
                mSentCfg[1],
                mSentCfg[2],
                mSentCfg[3],
                mSentCfg[4]
        );
    }
    public void onClickConfirmBtn(View v) {
        try {
            // The change check parses the fields first, so bad text throws there and the catch
            // below ends the click with no message.
            if (!isAntifishCfgChanged()) {
                return;
            }
            if (!isValidAntifishCfg()) {
                return;
            }
        } catch (NumberFormatException e) {
            //empty or non-numeric input is not a valid cfg
            return;
        }
        // The warning appears only when going from off on the device to on; for example, with
        // mAntifishEnable 0 and the switch on, the dialog shows, and with both on the config is
        // sent at once.
        if (mTmpValOfSwitchAntifish && mAntifishEnable==0) {
            showAlertDialog();
        } else {
            //send message directly
            sendAntifishCfg();
        }
    }

    public void onClickCancelBtn(View v) {
        // Leaving discards unsent edits; the cache holds only device values.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public void onClickCheckBtn(View v) {
        Utils.logwtf("onClickCheckBtn");
        //let the activity load the antifish record fragment
        mListener.onAntifishRecFragmentLoad();
    }

    @Override
    public void onClick(View v) {
        // The three buttons share this fragment as their listener, so the view id picks the
        // handler.
        int id = v.getId();

        switch(id) {
            case R.id.btn_confirm:
                onClickConfirmBtn(v);
                break;
            case R.id.btn_cancel:
                onClickCancelBtn(v);
                break;
            case R.id.btn_check:
                onClickCheckBtn(v);
                break;
            default:
                Utils.logd("unknown button click");
                break;
        }
    }

    @Override
    public void onSetReplyListener(final boolean success, final int elemType, JSONObject jo, String errInfo) {
        Utils.logwtf("AntifishFragment: rst=" + success + " elemType=" + elemType);
        int replyResId = SetReplyListener.replyResIdGet(elemType);
        int replyRstId = SetReplyListener.replyRstIdGet(success);

        // A -1 resource id means the element type has no reply text here, so neither the toast nor
        // the cache update happens.
        if (replyResId != -1) {
            String msg = getString(replyResId) + ":"
                    + getString(replyRstId);
            // The error text is appended when the reply carries one.
            final String msgDetail = errInfo != null ? msg + " - " + errInfo : msg;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), msgDetail, Toast.LENGTH_SHORT).show();

                    // The cache changes only for a successful antifish reply after something was
                    // sent from this fragment.
                    if (success && elemType == AdmMsg.YCM_ADM_ELEM_ANTIFISH_CFG && mSentCfg != null) {
                        // The reply does not carry the values, so the cache is filled with the
                        // values sent. The next confirm then compares against these.
                        mAntifishEnable = mSentCfg[0];
                        mStartHour = mSentCfg[1];
                        mStartMin = mSentCfg[2];
                        mStartSec = mSentCfg[3];
                        mAntifishInterval = mSentCfg[4];
                    }
                }
            });
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnAntifishFragmentInteractionListener {
        void onAntifishFragmentInteraction();
        void onAntifishRecFragmentLoad();
    }
}
