package com.jaldevik.symlan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The license page. It shows the device's license state and sends license keys to the device for
 * checking. Only the device's license_state 1 passes; then the activity is told.
 * Activities that contain this fragment must implement the
 * {@link LicenseFragment.OnLicenseFragmentInteractionListener} interface.
 */
public class LicenseFragment extends Fragment implements AdmConn.OnLicenseStateListener,
        SetReplyListener.OnSetReplyListener, View.OnClickListener {

    // How MainActivity opened the page: after login, after a license error, or from About.
    public static final int LICENSE_FRAG_DISPLAY_BEGIN = 0;
    public static final int LICENSE_FRAG_DISPLAY_MID = 1;
    public static final int LICENSE_FRAG_DISPLAY_SELECTED = 2;
    private static int mDisplayMode = LICENSE_FRAG_DISPLAY_BEGIN;

    // A key is 16 letters or digits, shown as XXXX_XXXX_XXXX_XXXX by Utils.formatLicense.
    private static final int LICENSE_LEN = 16;

    private OnLicenseFragmentInteractionListener mListener;

    private AdmConn mAdmConn = null;
    private AdmMsg.AdmElemLicenseState mLicenseState = null;
    // Whether the license had passed when the page opened; success is reported only on a change to 1.
    private boolean mPassed;

    private TextView mTxtState;
    private TextView mTxtUsedCnt;
    private TextView mTxtLackCnt;
    private TextView mTxtList;
    private EditText mTxtKeys;
    private EditText mTxtSvr;
    private Button mBtnCheck;

    public LicenseFragment() {
        // Required empty public constructor
    }

    /**
     * A new page on each call. With a null state the page asks the device for it.
     */
    public static LicenseFragment getInstance(AdmMsg.AdmElemLicenseState licenseState) {
        LicenseFragment fragment = new LicenseFragment();
        fragment.mLicenseState = licenseState;
        return fragment;
    }

    public static void setDisplayMode(int displayMode) {
        mDisplayMode = displayMode;
    }

    public static int getDisplayMode() {
        return mDisplayMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdmConn = AdmConn.getInstance(getContext());
        mPassed = mAdmConn.isLicensePassed();
        mAdmConn.setLicenseStateListener(this);
        mAdmConn.setSetReplyListener(this);
        if (mLicenseState == null) {
            // The reply arrives through onLicenseStateListener.
            mAdmConn.admCmdGetLicenseState();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_license, container, false);
        mTxtState = (TextView) view.findViewById(R.id.val_license_state);
        mTxtUsedCnt = (TextView) view.findViewById(R.id.val_license_used_cnt);
        mTxtLackCnt = (TextView) view.findViewById(R.id.val_license_lack_cnt);
        mTxtList = (TextView) view.findViewById(R.id.val_license_list);
        mTxtKeys = (EditText) view.findViewById(R.id.val_license_keys);
        mTxtSvr = (EditText) view.findViewById(R.id.val_license_svr);
        mBtnCheck = (Button) view.findViewById(R.id.btn_license_check);
        mBtnCheck.setOnClickListener(this);

        showLicenseState();
        // Registered again because other screens replace the set-reply listener on the shared
        // AdmConn.
        mAdmConn.setSetReplyListener(this);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnLicenseFragmentInteractionListener) {
            mListener = (OnLicenseFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnLicenseFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAdmConn.setLicenseStateListener(null);
        mAdmConn.setSetReplyListener(null);
        mListener = null;
    }

    /**
     * State 0 not passed, 1 passed, 2 not enough. Keys are masked with Utils.markLicense.
     */
    private void showLicenseState() {
        if (mTxtState == null || mLicenseState == null) return;

        if (mLicenseState.license_state == 1) {
            mTxtState.setText(getString(R.string.license_passed));
        } else if (mLicenseState.license_state == 2) {
            mTxtState.setText(getString(R.string.license_cnt_not_enough));
        } else {
            mTxtState.setText(getString(R.string.license_check_not_passed));
        }
        mTxtUsedCnt.setText(String.valueOf(mLicenseState.license_used_cnt));
        mTxtLackCnt.setText(String.valueOf(mLicenseState.license_lack_cnt));

        ArrayList<String> keys = new ArrayList<String>();
        if (mLicenseState.license_list != null) {
            for (String item : mLicenseState.license_list) {
                String key = Utils.unformatLicense(item);
                // markLicense needs 8 characters and formatLicense 12.
                if (key.length() >= 8) key = Utils.markLicense(key);
                keys.add(key.length() == LICENSE_LEN ? Utils.formatLicense(key) : key);
            }
        }
        mTxtList.setText(TextUtils.join("\n", keys));
    }

    /**
     * Keys are separated by spaces, commas or new lines, with or without "_". Each must be 16
     * letters or digits, else nothing is sent. The location is not known here and is sent as 0.
     */
    public void onClickCheckBtn(View v) {
        mTxtKeys.setError(null);

        ArrayList<String> licenses = new ArrayList<String>();
        for (String s : mTxtKeys.getText().toString().trim().split("[\\s,]+")) {
            String key = Utils.unformatLicense(s);
            if (key.length() != LICENSE_LEN || !Utils.containOnlyLetterAndDigit(key)) {
                mTxtKeys.setError(getString(R.string.license_format_error));
                mTxtKeys.requestFocus();
                return;
            }
            licenses.add(key.toUpperCase());
        }

        Utils.closeSoftKeyboard(getActivity());
        mAdmConn.admCmdLicenseCheck(licenses, mTxtSvr.getText().toString().trim(), 0, 0, 0);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_license_check:
                onClickCheckBtn(view);
                break;
        }
    }

    /**
     * Called off the UI thread, and with null on connection errors (then nothing changes). A
     * change to license_state 1 tells the activity.
     */
    @Override
    public void onLicenseStateListener(final AdmMsg.AdmElemLicenseState licenseState) {
        final Activity activity = getActivity();
        if (licenseState == null || activity == null) return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLicenseState = licenseState;
                showLicenseState();
                if (licenseState.license_state == 1 && !mPassed && mListener != null) {
                    mPassed = true;
                    mListener.onLicenseCheckSuccess();
                }
            }
        });
    }

    /**
     * Shows "<resource>:<result>" for the license check reply. A refused check also brings
     * AdmConn's license error message through MainActivity.
     */
    @Override
    public void onSetReplyListener(final boolean rc, final int et, JSONObject data, String msg) {
        final Activity activity = getActivity();
        int replyResId = SetReplyListener.replyResIdGet(et);
        if (activity == null || replyResId == -1) return;

        String s = getString(replyResId) + ":" + getString(SetReplyListener.replyRstIdGet(rc));
        if (msg != null) {
            s += " - " + msg;
        }
        final String msgStr = s;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msgStr, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to hear that the license has passed.
     */
    public interface OnLicenseFragmentInteractionListener {
        void onLicenseCheckSuccess();
    }
}
