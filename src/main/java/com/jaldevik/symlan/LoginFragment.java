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
import android.widget.Toast;

/**
 * The login page. It logs in to the AP as "admin" with the entered password and hands the
 * license state to the activity on success.
 * Activities that contain this fragment must implement the
 * {@link LoginFragment.OnFragmentInteractionListener} interface.
 */
public class LoginFragment extends Fragment implements AdmConn.OnConnectionResultListener, View.OnClickListener {

    private OnFragmentInteractionListener mListener;

    private AdmConn mAdmConn = null;

    private EditText mTxtPwd;
    private Button mBtnLogin;

    public LoginFragment() {
        // Required empty public constructor
    }

    /**
     * A new page on each call; MainActivity keeps the one it shows.
     */
    public static LoginFragment getInstance() {
        return new LoginFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdmConn = AdmConn.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        mTxtPwd = view.findViewById(R.id.val_login_pwd);
        mBtnLogin = view.findViewById(R.id.btn_login);
        mBtnLogin.setOnClickListener(this);
        return view;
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

    /**
     * AdmConn tells only one result listener, so clearing it here gives later results to
     * MainActivity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mAdmConn.setConnectionResultListener(null);
        mListener = null;
    }

    /**
     * The user name is fixed "admin". An empty password is refused before connecting.
     */
    public void onClickLoginBtn(View v) {
        mTxtPwd.setError(null);
        String pwd = mTxtPwd.getText().toString();

        if (TextUtils.isEmpty(pwd)) {
            mTxtPwd.setError(getString(R.string.error_field_required));
            mTxtPwd.requestFocus();
            return;
        }

        Utils.closeSoftKeyboard(getActivity());
        // Disabled until a result arrives, so one login runs at a time.
        mBtnLogin.setEnabled(false);
        mAdmConn.setUserName("admin");
        mAdmConn.setUserPwd(pwd);
        mAdmConn.setConnectionResultListener(this);
        mAdmConn.setupConnection(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                onClickLoginBtn(view);
                break;
        }
    }

    /**
     * Called off the UI thread. Success goes to the activity with the license state; any other
     * result is shown as a toast and the page stays.
     */
    @Override
    public void onConnectionResultListener(final int result, final AdmMsg.AdmElemLicenseState license) {
        final Activity activity = getActivity();
        if (activity == null) return;

        final String msg = mAdmConn.convertConnectionResultError(result);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result == AdmConn.CONNECTION_RST_SUCCESS) {
                    if (mListener != null) {
                        mListener.onLoginFragmentInteraction(license);
                    }
                } else {
                    mBtnLogin.setEnabled(true);
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to hear of a successful login.
     */
    public interface OnFragmentInteractionListener {
        void onLoginFragmentInteraction(AdmMsg.AdmElemLicenseState licenseState);
    }
}
