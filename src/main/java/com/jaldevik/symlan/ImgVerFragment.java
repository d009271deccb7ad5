package com.jaldevik.symlan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * This fragment is one of the components in the main activity, which will display and update the
 * image   version to the Symlan device.
 */
public class ImgVerFragment extends Fragment implements AdmConn.OnImgVerListener,
      SetReplyListener.OnSetReplyListener, View.OnClickListener {
    private static final String              IMG_URL = "http://vendor.example/wp-content/uploads/image";
    private static final String              VERSIONS_URL = IMG_URL + "/image_versions.txt";
    private              OnFragmentInteractionListener mListener;
    private              AdmConn                       mAdmConn = null;
    /**
     * UI references.
     */
    private TextView          mTxtCurSwVer;
    private Spinner           mSpnSwVerList;
    private Button            mBtnUpdate;
    private Button            mBtnCancel;
    private View              mImgVerFormView;
    private View              mDownloadProgressView;
    private ArrayAdapter<String> mSpnAdapterSwVer;

    public ImgVerFragment() {
        // Required empty public constructor
    }

    public static ImgVerFragment newInstance() {
        ImgVerFragment fragment = new ImgVerFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdmConn = AdmConn.getInstance(getContext());
        mAdmConn.setSetReplyListener(this);
        mAdmConn.setImgVerListener(this);
    }

    private void switchView(boolean en) {
        mSpnSwVerList.setEnabled(en);
        mBtnUpdate.setEnabled(en);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_img_ver, container, false);


        // Set up the image version form.
        mTxtCurSwVer = v.findViewById(R.id.val_cur_sw_ver);

        mSpnSwVerList = v.findViewById(R.id.val_sw_ver_list);
        loadVersions();

        mBtnUpdate = v.findViewById(R.id.btn_update);
        mBtnUpdate.setOnClickListener(this);

        mBtnCancel = v.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);

        mImgVerFormView = v.findViewById(R.id.imgver_form);
        mDownloadProgressView = v.findViewById(R.id.download_progress);

        switchView(false);
        mAdmConn.admCmdGetImgVer();

        mAdmConn.setSetReplyListener(this);

        return v;
    }

    @Override
    public void onImgVerListener(final AdmMsg.AdmElemImgVer admElemImgVer) {
        final String swVer = admElemImgVer.swVer;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switchView(true);
                mTxtCurSwVer.setText(swVer);
            }
        });
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onImgVerFragmentInteraction(uri);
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
        mAdmConn.setImgVerListener(null);
        mAdmConn.setSetReplyListener(null);
        mListener = null;
    }

    /**
     * Show Alert Dialog: Warning the user that the System will reboot.
     */
    private void showAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setIcon(getActivity().getDrawable(R.drawable.ic_alert));
        } else {
            builder.setIcon(getActivity().getResources().getDrawable(R.drawable.ic_alert));
        }

        builder.setTitle(getString(R.string.title_reboot_alert));
        builder.setMessage(getString(R.string.update_img_ver_alert_msg));

        builder.setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                confirmImgVerUpdate();
            }
        });

        builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void confirmImgVerUpdate() {
        String swVer = mSpnSwVerList.getSelectedItem().toString();
        mAdmConn.admCmdSetImgVer(swVer, IMG_URL);
        mBtnUpdate.setEnabled(false);
        Toast.makeText(getActivity(), getString(R.string.downloading_img),
              Toast.LENGTH_LONG).show();
        showDownloadProgress(true);
    }

    private boolean isImgVerChanged() {

        String selectedSwVer = mSpnSwVerList.getSelectedItem().toString();
        String currentSwVer = mTxtCurSwVer.getText().toString().trim();
        Utils.logwtf("select sw ver=" + selectedSwVer + " current sw ver="
              + currentSwVer);

        return !selectedSwVer.equals(currentSwVer);
    }

    public void onClickUpdateBtn(View view) {
        /* check if image version was changed */
        if (isImgVerChanged()) {
            showAlertDialog();
        } else {
            Toast.makeText(getActivity(), R.string.no_change_img_ver,
                  Toast.LENGTH_SHORT).show();
        }
    }

    public void onClickCancelBtn(View view) {
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_update:
                onClickUpdateBtn(view);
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
    public void onSetReplyListener(final boolean success, final int elemType, JSONObject jobj, String errStr) {
        final int str_id = SetReplyListener.replyResIdGet(elemType);
        final int reply_id = SetReplyListener.replyRstIdGet(success);

        if (str_id != -1) {
            final String msg;
            String alert = getString(str_id) + ":" + getString(reply_id);

            if (errStr != null) {
                alert += " - " + errStr;
            }
            msg = alert;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    // reply to the set image version command
                    if (elemType == AdmMsg.YCM_ADM_ELEM_IMG_VER) {
                        //stop animation once we receive reply, whether the reply has error or not
                        showDownloadProgress(false);
                        //re-enable btn_update if reply has error, and notify user
                        if (!success) {
                            mBtnUpdate.setEnabled(true);
                            Toast.makeText(getActivity(), getString(R.string.set_img_ver_failure),
                                  Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.set_img_ver_success),
                                  Toast.LENGTH_LONG).show();
                            getActivity().moveTaskToBack(true);
                            getActivity().finish();
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the progress UI and hides the image version form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showDownloadProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mImgVerFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mImgVerFormView.animate().setDuration(shortAnimTime).alpha(
                  show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mImgVerFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mDownloadProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mDownloadProgressView.animate().setDuration(shortAnimTime).alpha(
                  show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mDownloadProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mDownloadProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mImgVerFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    private void loadVersions() {

        LoadVersionsTask task = new LoadVersionsTask();
        task.execute(VERSIONS_URL);
    }

    /**
     * Represents an asynchronous load versions task used to load the image versions.
     */
    private class LoadVersionsTask extends AsyncTask<String, Void, Boolean> {

        /**
         * Fetch the firmware version list and fill the version spinner with it.
         * @param urls the URL of the version list
         * @return always true
         */

        @Override
        protected Boolean doInBackground(String... urls) {
            // taken once: null if the user left the page before the task ran
            final Activity activity = getActivity();
            if (activity == null) {
                return true;
            }

            String[] versions = {"1.1"};

            /* load version numbers saved in application previously */
            String savedImgVers = Utils.readImgVers(activity);
            if ((savedImgVers != null) && (!savedImgVers.isEmpty())) {
                Utils.logwtf("savedImgVers : " + savedImgVers);
                versions = savedImgVers.split(",");
            }

            try {
                //point to the file
                URL url = new URL(urls[0]);
                Utils.logwtf("url : " + url.toString());

                //open url
                HttpURLConnection c = (HttpURLConnection) url.openConnection();

                //Now read the resulting Image_Versions list
                InputStream in = c.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String onlineImgVersions = null;
                String line = reader.readLine();//equals null if the stream is empty

                if (line != null) {
                    onlineImgVersions = line;
                }

                /**
                 * Append any further lines, separated by commas, until the end of the stream.
                 */
                while ((line = reader.readLine()) != null) {
                    onlineImgVersions += "," + line;
                }

                Utils.logwtf("onlineImgVersions : " + onlineImgVersions);

                /* check if download successfully */
                if ((onlineImgVersions != null) && (!onlineImgVersions.isEmpty())) {
                    /* Download successfully, save version numbers in application for next use */
                    Utils.writeImgVers(onlineImgVersions, activity);
                    versions = onlineImgVersions.split(",");
                }

                reader.close();

            } catch (Exception e) {
                /* stop downloading, if any Exception occurs */
                e.printStackTrace();
            }
            //Create an ArrayAdapter for the list of strings.
            mSpnAdapterSwVer = new ArrayAdapter<String>(activity.getBaseContext(),
                  android.R.layout.simple_spinner_dropdown_item,
                  versions);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSpnSwVerList.setAdapter(mSpnAdapterSwVer);
                }
            });
            return true;
        }
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onImgVerFragmentInteraction(Uri uri);
    }
}
