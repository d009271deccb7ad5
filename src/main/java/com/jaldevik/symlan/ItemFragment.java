package com.jaldevik.symlan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldevik.symlan.dummy.ItemData;

import java.util.ArrayList;

/**
 * The home page: the list of APs, plus the AC's row when the AC is a gateway.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnListFragmentInteractionListener}
 * interface.
 * Use ItemFragment.getInstance() to obtain the shared instance.
 */
public class ItemFragment extends Fragment implements AdmConn.OnApOverviewListener,
        AdmConn.OnAcStatusListener, AdmConn.OnApModeListener {

    private AdmConn mAdmConn = null;
    private RecyclerView.Adapter mAdapter = null;
    private OnListFragmentInteractionListener mListener;

    /**
     * The last replies. The list is rebuilt from both, so either may arrive first.
     */
    private ArrayList<AdmMsg.AdmElemApStatus> mApList = null;
    private AdmMsg.AdmElemAcStatus mAcStatus = null;

    private static ItemFragment instance;
    public static ItemFragment getInstance() {
        if (instance == null) {
            instance = new ItemFragment();
        }
        return instance;
    }

    public ItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdmConn = AdmConn.getInstance(getContext());
        // the shared instance starts each login without the last device's AC row
        mAcStatus = null;
        mAdmConn.setApOverviewListener(this);
        mAdmConn.setApModeListener(this);
        mAdmConn.admCmdGetApOverview();
        // ApStatusFragment reads the mode from ItemData.
        mAdmConn.admCmdGetApMode();
        // Only a gateway AC gets a row of its own.
        if (mAdmConn.getAcType() == AdmMsg.YCM_AC_TYPE_GW) {
            mAdmConn.setAcStatusListener(this);
            mAdmConn.admCmdGetAcStatus();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // ApSetFragment flags a changed AP location; the list is asked again to show it.
        if (mAdmConn.getApLocUpdated()) {
            mAdmConn.setApLocUpdated(false);
            mAdmConn.admCmdGetApOverview();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_item_list, container, false);

        // Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.ap_list);
        Context context = recyclerView.getContext();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter shows the static ItemData.ITEMS, which updateApList refills in place.
        mAdapter = new ApItemRecyclerViewAdapter(ItemData.ITEMS, mListener);
        recyclerView.setAdapter(mAdapter);
        Utils.logwtf("ItemFragment: set the adapter");

        return view;
    }

    /**
     * The AC's own AP when the AC is an AP: the AP this app is connected to if that is the AC,
     * otherwise the AP at the AC's address.
     */
    private boolean isAcAp(AdmMsg.AdmElemApStatus apStatus) {
        if (mAdmConn.getAcType() == AdmMsg.YCM_AC_TYPE_GW) {
            return false;
        }
        if (mAdmConn.getIsAc()) {
            return apStatus.ap_mac.equals(AdmConn.getCurApMac());
        }
        return apStatus.wan_ip.equals(mAdmConn.getAcIp());
    }

    /**
     * Must run on the UI thread. The APs come first, in reply order, and the gateway row last.
     */
    private void updateApList() {
        ItemData.clearAll();
        if (mApList != null) {
            for (int i = 0; i < mApList.size(); i++) {
                AdmMsg.AdmElemApStatus apStatus = mApList.get(i);
                apStatus.isAc = isAcAp(apStatus);
                ItemData.addItem(ItemData.createApItem(getResources().getDrawable(R.drawable.ic_ap),
                        apStatus, apStatus.ap_mac.equals(AdmConn.getCurApMac())));
            }
        }
        if (mAcStatus != null) {
            ItemData.addItem(ItemData.createApItem(getResources().getDrawable(R.drawable.ic_gateway), mAcStatus));
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * AdmConn calls this off the UI thread, so the update is posted to it.
     */
    @Override
    public void onApOverviewListener(final ArrayList<AdmMsg.AdmElemApStatus> apList) {
        Utils.logwtf("ItemFragment: onApOverviewListener");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mApList = apList;
                if (isAdded()) updateApList(); // unless the page was left meanwhile
            }
        });
    }

    @Override
    public void onAcStatusListener(final AdmMsg.AdmElemAcStatus acStatus) {
        Utils.logwtf("ItemFragment: onAcStatusListener");
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAcStatus = acStatus;
                if (isAdded()) updateApList();
            }
        });
    }

    @Override
    public void onApModeListener(int apMode) {
        ItemData.setApMode(apMode);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Detaches from the shared AdmConn so later replies do not reach a detached fragment.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mAdmConn.setApOverviewListener(null);
        mAdmConn.setApModeListener(null);
        mAdmConn.setAcStatusListener(null);
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnListFragmentInteractionListener {
        void onListFragmentInteraction(ItemData.ApItem item);
    }
}
