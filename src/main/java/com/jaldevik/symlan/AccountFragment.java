package com.jaldevik.symlan;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link AccountFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link AccountFragment#newInstance} factory method to
 * create an instance of this fragment.
 *
 */
public class AccountFragment extends Fragment implements SetReplyListener.OnSetReplyListener, View.OnClickListener {

    /**
     * Changes the admin password through AdmConn and shows the set reply as a toast.
     */
    private OnFragmentInteractionListener mListener;

    private AdmConn mAdmConn = null;

    private TextView mTitle;
    private TextView mTxtAdmName;
    private EditText mTxtOldAdmPwd;
    private EditText mTxtNewAdmPwd;
    private EditText mTxtCfmAdmPwd;
    private Button mBtnConfirm;
    private Button mBtnCancel;

    public AccountFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AccountFragment.
     */
    public static AccountFragment newInstance() {
        AccountFragment fragment = new AccountFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdmConn = AdmConn.getInstance(getContext());
        // It registers again in onCreateView. AdmConn is given one set-reply listener at a time,
        // and onDetach clears it.
        mAdmConn.setSetReplyListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        mTitle = view.findViewById(R.id.title_account);
        mTxtAdmName = view.findViewById(R.id.val_adm_name);
        mTxtOldAdmPwd = view.findViewById(R.id.val_old_adm_pwd);
        mTxtNewAdmPwd = view.findViewById(R.id.val_new_adm_pwd);
        mTxtCfmAdmPwd = view.findViewById(R.id.val_adm_pwd_confirm);

        // Shows the fixed name "admin", the same name admCmdSetAuth sends. It cannot take focus.
        mTxtAdmName.setText("admin");
        mTxtAdmName.setFocusable(false);

        mTitle.setGravity(Gravity.CENTER);
        mBtnConfirm = view.findViewById(R.id.btn_account_confirm);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel = view.findViewById(R.id.btn_account_cancel);
        mBtnCancel.setOnClickListener(this);

        mAdmConn.setSetReplyListener(this);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onAccountFragmentInteraction(uri);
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
        mAdmConn.setSetReplyListener(null);
        mListener = null;
    }

    /**
     * Checks run in a fixed order: first an empty field, then the old password against AdmConn's
     * stored one, then new against confirm. Only when all three pass is admCmdSetAuth sent. Inputs
     * are trimmed first, so "  " counts as empty.
     */
    public void onClickConfirmBtn(View v){
        // Reset errors.
        mTxtOldAdmPwd.setError(null);
        mTxtNewAdmPwd.setError(null);
        mTxtCfmAdmPwd.setError(null);

        // Store the entered values.
        String oldPwd = mTxtOldAdmPwd.getText().toString().trim();
        String newPwd = mTxtNewAdmPwd.getText().toString().trim();
        String pwdCfm = mTxtCfmAdmPwd.getText().toString().trim();

        // Only the first empty field in form order gets an error. For example, if new and confirm
        // are both empty, only new is marked.
        boolean cancel = false;
        View focusView = null;

        // Check that every password field is filled in.
        if (TextUtils.isEmpty(oldPwd)) {
            mTxtOldAdmPwd.setError(getString(R.string.error_field_required));
            focusView = mTxtOldAdmPwd;
            cancel = true;
        } else if (TextUtils.isEmpty(newPwd)) {
            mTxtNewAdmPwd.setError(getString(R.string.error_field_required));
            focusView = mTxtNewAdmPwd;
            cancel = true;
        } else if (TextUtils.isEmpty(pwdCfm)) {
            mTxtCfmAdmPwd.setError(getString(R.string.error_field_required));
            focusView = mTxtCfmAdmPwd;
            cancel = true;
        }
        // check the old pwd
        if (!cancel && !oldPwd.equals(mAdmConn.getUserPwd())) {
            // This check is skipped when a field is empty, so only one error shows at a time.
            mTxtOldAdmPwd.setError(getString(R.string.error_connect_incorrect_password));
            focusView = mTxtOldAdmPwd;
            cancel = true;
        }
        if (cancel) {
            // There was an error; don't send the change and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // A mismatch is reported only once the old password is right.
            if(newPwd.equals(pwdCfm)){
                mAdmConn.admCmdSetAuth("admin", newPwd);
            } else {
                mTxtCfmAdmPwd.setError(getString(R.string.mismatch_pwd));
                focusView = mTxtCfmAdmPwd;
                focusView.requestFocus();
            }

        }

    }

    public void onClickCancelBtn(View v){
        // Cancel leaves the screen without sending anything.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view){
    switch (view.getId()){
        case R.id.btn_account_confirm:
            onClickConfirmBtn(view);
			break;
        case R.id.btn_account_cancel:
            onClickCancelBtn(view);
			break;
    }
    }

    /**
     * Replies may arrive off the main thread, so toasts are posted to the UI thread. The text is
     * "<resource>:<result>", with " - err" added when err is not null.
     */
    @Override
    public void onSetReplyListener( boolean rst, int elemType, JSONObject json, String err ){
        int replyResourceId = SetReplyListener.replyResIdGet(elemType);
        int replyResultId  = SetReplyListener.replyRstIdGet( rst );
        // The new password is the one in force now: for the next change and for reconnects.
        if( rst && elemType == AdmMsg.YCM_ADM_ELEM_AUTH ) mAdmConn.setUserPwd(mTxtNewAdmPwd.getText().toString().trim());
        // Element types that replyResIdGet maps to -1 are dropped without a message.
        if( replyResourceId != -1 ){
            final String replyMsg = getString(replyResourceId) + ":" + getString(replyResultId);
            if( err != null ){
                final String msg = replyMsg + " - " + err;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), replyMsg, Toast.LENGTH_SHORT).show(); }
                });
            }
        }

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {
        void onAccountFragmentInteraction(Uri uri);
    }
}
