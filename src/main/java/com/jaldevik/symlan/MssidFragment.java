/*
 * Shows the SSID entries kept in the shared MssidItemData store and lets the user open a screen to
 * add one. onCreate registers the fragment with the AdmConn instance as the receiver of overview
 * and set-reply callbacks. onStart asks for the SSID overview. The reply comes back through
 * onMssidOverviewListener, which moves to the UI thread, refills the store and tells the adapter
 * to redraw. onDetach clears both listeners so that callbacks no longer reach a detached fragment.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.jaldevik.symlan.dummy.MssidItemData;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnMssidFragmentInteractionListener}
 * interface.
 */

public class MssidFragment extends Fragment implements View.OnClickListener,
        AdmConn.OnMssidOverviewListener, SetReplyListener.OnSetReplyListener {
    private FloatingActionButton mBtnAdd;

    private AdmConn mAdmConn = null;

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter = null;
    private OnMssidFragmentInteractionListener mListener;

    /**
     * Item store obtained from MssidItemData.getInstance(); updateMssidOverview empties and
     * refills it on each overview reply.
     */
    private MssidItemData mItemData = MssidItemData.getInstance();

    public MssidFragment() {
    }

    public static MssidFragment newInstance() {
        Utils.logwtf("mssid fragment newInstance");
        MssidFragment fragment = new MssidFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listeners are set through setters on the shared AdmConn, so this fragment receives
        // overview and set replies only until another screen or onDetach replaces them.
        mAdmConn = AdmConn.getInstance(getContext());
        mAdmConn.setMssidOverviewListener(this);
        mAdmConn.setSetReplyListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs every time the fragment becomes visible, so coming back from the add screen through
        // the back stack fetches a fresh overview.
        mAdmConn.admCmdGetMssidOverview();
        // The set-reply listener is registered again here because NfcFragment and
        // Set80211kvFragment install themselves through the same setter and set it to null in
        // their onDetach.
        mAdmConn.setSetReplyListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mssid_list, container, false);

        // Set the adapter
        mRecyclerView = view.findViewById(R.id.recycler_list);
        Context context = mRecyclerView.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // The adapter reads MssidItemData.ITEMS directly, and mListener is already set because
        // onAttach runs before onCreateView.
        mAdapter = new MssidItemRecyclerViewAdapter(MssidItemData.ITEMS, mListener);
        mRecyclerView.setAdapter(mAdapter);
        Utils.logwtf("MssidItemFragment: set the adapter");

        mBtnAdd = view.findViewById(R.id.btn_ssid_add);
        mBtnAdd.setOnClickListener(this);

        return view;
    }

    /**
     * Only tells the adapter that its data changed; it shows new rows only if the list the adapter
     * holds is the one the store refills.
     */
    public void refreshItems() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_ssid_add:
                onClickAddBtn(view);
                break;
        }
    }
    /**
     * Replaces this list in fragment_container and pushes the change onto the back stack, so Back
     * returns here and onStart requests the overview again.
     */
    public void onClickAddBtn(View v) {
        SsidAddFragment ssidAddFragment = SsidAddFragment.newInstance();

        FragmentManager manager = getActivity().getSupportFragmentManager();
        FragmentTransaction trans = manager.beginTransaction();
        trans.replace(R.id.fragment_container, ssidAddFragment);
        trans.addToBackStack(null);
        trans.commit();
    }

    /**
     * Runs on the UI thread. A null list returns early and keeps the old rows; otherwise the store
     * is emptied first, so entries are never duplicated across replies.
     */
    private void updateMssidOverview(ArrayList<AdmMsg.AdmElemSsidInfo> mssidOverview) {
        Utils.logwtf("update mssid overview");
        if (mssidOverview == null) {
            return;
        }

        mItemData.clearAll();

        Utils.logwtf("update mssid overview: mItemData clearAll size:" + mssidOverview.size());

        for (int i = 0; i < mssidOverview.size(); i++) {
            AdmMsg.AdmElemSsidInfo item = mssidOverview.get(i);
            mItemData.addItem(mItemData.createMssidItem(item));
        }

        Utils.logwtf("update mssid overview: refresh items");
        refreshItems();

        // When the reported count reaches or exceeds YCM_SSID_MAX, the add button is disabled;
        // this method never enables it again.
        if (mssidOverview.size() >= MssidItemData.YCM_SSID_MAX) {
            mBtnAdd.setEnabled(false);
        }
    }

    @Override
    public void onMssidOverviewListener(final ArrayList<AdmMsg.AdmElemSsidInfo> mssidOverview) {
        Utils.logwtf("on mssid overview listener");
        if (mssidOverview != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateMssidOverview(mssidOverview);
                }
            });
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnMssidFragmentInteractionListener) {
            mListener = (OnMssidFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAdmConn.setMssidOverviewListener(null);
        mAdmConn.setSetReplyListener(null);
        mListener = null;
    }

    @Override
    public void onSetReplyListener(boolean rc, int et, JSONObject data, String msg) {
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
    public interface OnMssidFragmentInteractionListener {
        /**
         * Called by the adapter with the item of the row the user tapped.
         */
        void onMssidFragmentInteraction(MssidItemData.MssidItem item);
    }
}
