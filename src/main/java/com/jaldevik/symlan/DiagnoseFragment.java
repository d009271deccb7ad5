package com.jaldevik.symlan;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * Diagnose Fragment to display the properties Diagnose infomation
 * Use the {@link DiagnoseFragment#getInstance} factory method to
 * create an instance of this fragment.
 */
public class DiagnoseFragment extends Fragment
                              implements AdmConn.OnDiagnoseListener,
                              View.OnLongClickListener,
                              SetReplyListener.OnSetReplyListener {
    /**
     * A single static instance until it is destroyed. Every getInstance call until then returns
     * the same fragment, together with its last mDiag.
     */
    private static DiagnoseFragment instance = null;
    private OnFragmentInteractionListener mListener;
    private  AdmConn mAdmConn = null;
    private String mDiag = null;
    private TextView mTxtDiagTitle = null;
    private TextView mTxtDiagForUser = null;
    private TextView mTxtDiagDetail = null;

    public DiagnoseFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * the default fragment .
     *
     * @return A new instance of fragment DiagnoseFragment.
     */
    public static DiagnoseFragment getInstance() {
        Utils.logwtf("DiagnoseFragment getInstance");
        if (instance == null) {
            instance = new DiagnoseFragment();
        }
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mAdmConn = AdmConn.getInstance(getContext());
        this.mAdmConn.setDiagnoseListener(this);
        this.mAdmConn.setSetReplyListener(this);
        // The diagnose log is requested once per onCreate. The text arrives later through
        // onDiagnoseListener.
        this.mAdmConn.admCmdGetDiagnose();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_diagnose, container, false);
        mTxtDiagTitle = view.findViewById(R.id.diagnose_title);
        mTxtDiagForUser = view.findViewById(R.id.diagnose_for_user);
        mTxtDiagDetail = view.findViewById(R.id.diagnose_detail);
        mTxtDiagDetail.setOnLongClickListener(this);
        mTxtDiagTitle.setGravity(Gravity.CENTER);
        // Registered again because a view recreated from the back stack does not rerun onCreate.
        this.mAdmConn.setSetReplyListener(this);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onDiagnoseFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that lacks the interaction interface fails at once.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped, so it keeps no views of a destroyed activity.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both listeners are cleared so late callbacks cannot reach a detached fragment.
        this.mAdmConn.setDiagnoseListener(null);
        this.mAdmConn.setSetReplyListener(null);
        mListener = null;
    }

    @Override
    public void onDiagnoseListener(String diagnose) {
        mDiag = diagnose;
        // A null log is ignored, and the view keeps its previous text.
        if (mDiag != null)
        {
            // This is built before posting to the UI thread. It uses getString, so the fragment
            // must still be attached.
            final String diagForUser = extractDiagnose(mDiag);
            getActivity().runOnUiThread(new Runnable() {
                @Override
               public void run() {
                    // An empty result means none of the known errors matched, so the "no diagnose"
                    // text is shown.
                    if (diagForUser.isEmpty()) {
                        mTxtDiagForUser.setText(getString(R.string.no_diagnose));
                    }
                    else {
                        mTxtDiagForUser.setText(diagForUser);
                    }

                }
            });
        }
    }

    /**
     * Builds the user-facing messages from the last session of the raw diagnose log.
     * The internal error is only reported when no other error was found.
     */
    private String extractDiagnose(String diagnose) {
        String extractString = "";
        boolean diagExist = false;
        // Only the text from the last session start onward is checked. For "session start, wan
        // port disconnected, session start", the wan error is not reported. Without any marker,
        // the whole log is checked.
        if (diagnose.contains(AdmMsg.YCM_ADM_ERR_SES_START)) {
            diagnose = diagnose.substring(diagnose.lastIndexOf(AdmMsg.YCM_ADM_ERR_SES_START));
        }

        // Each error adds one line, always in the order wan, lan, ac, whatever its order in the
        // log. Repeats of the same error give one line.
        if (diagnose.contains(AdmMsg.YCM_ADM_ERR_WAN_DISCON)) {
            extractString += getString(R.string.adm_usr_err_wan_port_disconn) + "\n";
            diagExist = true;
        }
        if (diagnose.contains(AdmMsg.YCM_ADM_ERR_LAN_DISCON)) {
            extractString += getString(R.string.adm_usr_err_lan_port_disconn) + "\n";
            diagExist = true;
        }
        if (diagnose.contains(AdmMsg.YCM_ADM_ERR_AC_UNREACHEABLE)) {
            extractString += getString(R.string.adm_usr_err_ac_unreachable) + "\n";
            diagExist = true;
        }

        // The internal error is reported only when none of the three errors above was found.
        if (diagExist == false && diagnose.contains(AdmMsg.YCM_ADM_ERR_INTERNAL)) {
            extractString += getString(R.string.adm_usr_err_internal) + "\n";
        }

        return extractString;
    }

    @Override
    public boolean onLongClick(View view) {
        Utils.logd("diagnose view click");
        switch (view.getId()) {
            case R.id.diagnose_detail: {
                // A long press shows the full raw log. Before any log arrives it returns false, so
                // the press is not consumed.
                if (mDiag != null) {
                    mTxtDiagDetail.setText(mDiag);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onDiagnoseFragmentInteraction(Uri uri);
    }

    @Override
    public void onSetReplyListener(boolean result, int elemType,
                                   JSONObject jsonMsg, String errInfo) {
        final int elemstrId = SetReplyListener.replyResIdGet(elemType);
        final int rststrId = SetReplyListener.replyRstIdGet(result);
        final String errMsg = errInfo;

        if (elemstrId != -1) {
            // The text is "element:result", plus " - error" when an error text is given. It is
            // built before posting to the UI thread.
            String msg = getString(elemstrId) + ":" + getString(rststrId);
            if (errMsg != null) {
                msg = msg + " - " + errMsg;
            }
            final String finalMsg = msg;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), finalMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
