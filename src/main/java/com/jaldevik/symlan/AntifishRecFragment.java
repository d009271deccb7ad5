/*
 * Shows anti-phishing records from AdmConn as a refreshable list and rebuilds the rows each time
 * the records arrive. onAttach (or onCreate, whichever runs first) gets the shared AdmConn and
 * registers this fragment as its record listener, and onDetach removes it again. onCreateView
 * sends the first request and binds an adapter to AntifishRecItemData.ITEMS, and pulling the list
 * sends another request after one second. Each reply reaches onAntifishRecListener, which flattens
 * the records into rows with convertAntifishRec. It then moves to the UI thread to clear and
 * refill the shared AntifishRecItemData and notify the adapter.
 */
package com.jaldevik.symlan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaldevik.symlan.Views.PullRefreshLayout;
import com.jaldevik.symlan.dummy.AntifishRecItemData;

import java.util.ArrayList;

/**
 * A fragment representing a list of Items.
 * <p>
 * Activities containing this fragment MUST implement the {@link OnAntifishRecFragmentInteractionListener}
 * interface.
 */
public class AntifishRecFragment extends Fragment implements AdmConn.OnAntifishRecListener {

    /**
     * Set lazily in onAttach or onCreate; onCreateView and the refresh runnable call it without a
     * null check, so it must be set before the view is built.
     */
    private AdmConn mAdmConn=null;

    private OnAntifishRecFragmentInteractionListener mListener;
    private RecyclerView mRecyclerView=null;
    private RecyclerView.Adapter mAdapter=null;
    /**
     * Shared singleton whose contents are cleared and refilled on every update, so rows never
     * accumulate across replies.
     */
    private AntifishRecItemData mItemData=AntifishRecItemData.getInstance();

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AntifishRecFragment() {
    }

    @SuppressWarnings("unused")
    public static AntifishRecFragment newInstance() {
        AntifishRecFragment fragment = new AntifishRecFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (mAdmConn==null){
            mAdmConn =AdmConn.getInstance(getContext());
        }
        // Same registration as in onAttach; records are delivered through onAntifishRecListener.
        mAdmConn.setAntifishRecListener(this);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_antifish_rec_list, container, false);

        // Only sends the request; the records come back later through onAntifishRecListener, not
        // as a return value.
        mAdmConn.admCmdGetAntifishRec();
        mRecyclerView=view.findViewById(R.id.antifish_record);

        // Set the adapter
        if (mRecyclerView instanceof RecyclerView) {
            Context context = view.getContext();
            mRecyclerView.setLayoutManager(new LinearLayoutManager(context));

            // mListener was already set in onAttach, which runs before onCreateView.
            mAdapter=new AntifishRecItemRecyclerViewAdapter(AntifishRecItemData.ITEMS , mListener);
            mRecyclerView.setAdapter(mAdapter);

            Utils.logwtf("AntifishRecFragment: set the adapter");

            //pull to refresh
            final PullRefreshLayout layout = view.findViewById(R.id.antifish_refresh_layout);

            // listen refresh event
            layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // start refresh
                    layout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Utils.logwtf("AntifishRecFragment: refresh list");
                            mAdmConn.admCmdGetAntifishRec();
                            // refresh complete
                            layout.setRefreshing(false);
                        }
                    }, 1000);

                }
            });
            layout.setRefreshing(false);
            layout.setColor(Color.rgb(0, 122, 255));
            layout.setRefreshStyle(4);

        }

        return view;
    }

    /**
     * Makes one row per (date, phishing SSID, phishing BSSID), even across different records. The
     * first access point seen fills neighbour slot 1. A later match writes slot 2 and sets
     * neighNum to 2. For example, entries (D, S, B, locA) and (D, S, B, locB) give one row with
     * neighLoc1=locA and neighLoc2=locB, and a third match would overwrite slot 2. Never returns
     * null; a null admRecList throws at size().
     */
    private ArrayList<AntifishRecItemData.AntifishRec> convertAntifishRec(ArrayList<AdmMsg.AdmElemAntifishRec> admRecList)
    {
        ArrayList<AntifishRecItemData.AntifishRec> al=new ArrayList<AntifishRecItemData.AntifishRec>();
        for (int i=0;i<admRecList.size();++i){
            AdmMsg.AdmElemAntifishRec admRec=admRecList.get(i);
            ArrayList<AdmMsg.AdmElemAntifishRecFishAp> admRecFishAps=admRec.recFishApList;
            // a record whose access point list could not be read adds no row
            if (admRecFishAps == null) {
                continue;
            }

            Utils.logwtf("admRec time="+admRec.recTime.getDate());

            for (int j=0;j<admRecFishAps.size();++j){
                AdmMsg.AdmElemAntifishRecFishAp admRecFishAp=admRecFishAps.get(j);
                Utils.logwtf("admRec fishAp ssid="+admRecFishAp.ssid+" bssid="+admRecFishAp.bssid+" neigh loc="+admRecFishAp.ap_loc+" neigh mac="+admRecFishAp.ap_bssid);

                boolean bMerged=false;

                // The loop has no break, but a new row is added only when nothing matched, so at
                // most one row can match.
                for (int k=0;k<al.size();++k){

                    AntifishRecItemData.AntifishRec item=al.get(k);

                    if (item.date.equals(admRec.recTime.getDate())
                            &&item.fishSsid.equals(admRecFishAp.ssid)
                            &&item.fishBssid.equals(admRecFishAp.bssid)){

                        Utils.logwtf("merge neighLoc1="+item.neighLoc1+" with neighLoc2="+admRecFishAp.ap_loc);

                        item.neighNum=2;
                        item.neighLoc2=admRecFishAp.ap_loc;
                        item.neighBssid2=admRecFishAp.ap_bssid;

                        bMerged=true;
                    }
                }

                if (!bMerged){

                    AntifishRecItemData.AntifishRec item = new AntifishRecItemData.AntifishRec();

                    item.date = admRec.recTime.getDate();
                    item.fishSsid = admRecFishAp.ssid;
                    item.fishBssid = admRecFishAp.bssid;
                    item.chan = admRecFishAp.chan;
                    item.neighNum = 1;
                    item.neighLoc1 = admRecFishAp.ap_loc;
                    item.neighBssid1 = admRecFishAp.ap_bssid;
                    // Empty strings rather than null, because the adapter calls isEmpty() on both
                    // slot-2 fields.
                    item.neighLoc2 = "";
                    item.neighBssid2 = "";

                    al.add(item);

                    Utils.logwtf("add new rec ssid=" + item.fishSsid + " bssid=" + item.fishBssid + " neigh=" + item.neighLoc1);
                }
            }
        }
        return al;
    }

    /**
     * Does nothing until onCreateView has created the adapter.
     */
    public void refreshItems() {
        if (mAdapter!=null) {
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Must run on the UI thread because it ends by notifying the adapter; a null list leaves the
     * current rows in place.
     */
    private void updateAntifishRecList(ArrayList<AntifishRecItemData.AntifishRec> al){
        if (al!=null) {

            mItemData.clearAll();

            for (int i = 0;i < al.size(); ++i){
                AntifishRecItemData.AntifishRec item = al.get(i);
                Utils.logwtf("updateAntifishRecList date="+item.date+" ssid="+item.fishSsid+" neigh1="+item.neighLoc1+" neigh2="+item.neighLoc2);
                mItemData.addItem(mItemData.createAntifishRecItem(item));
            }
            mItemData.dump();
            refreshItems();
        }
    }

    @Override
    public void onAntifishRecListener(ArrayList<AdmMsg.AdmElemAntifishRec> admRecList) {
        // admRecList must not be null here, or toString() throws before conversion.
        Utils.logwtf("onAntifishRecListener: admRecList="+admRecList.toString());

        //update listview
        final ArrayList<AntifishRecItemData.AntifishRec> al=convertAntifishRec(admRecList);
        // null once the fragment has left its activity
        final Activity activity = getActivity();

        // convertAntifishRec never returns null, so the activity check is the one that decides.
        if (al!=null && activity != null) {

            Utils.logwtf("onAntifishRecListener: al="+al.toString());
            //update list view
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateAntifishRecList(al);
                }
            });
        }
    }

    /**
     * The uri argument is ignored; the call is just passed on to the activity.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onAntifishRecFragmentInteractionListener();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interaction interface, otherwise attaching throws a
        // RuntimeException.
        if (context instanceof OnAntifishRecFragmentInteractionListener) {
            mListener = (OnAntifishRecFragmentInteractionListener) context;
            if (mAdmConn==null){
                mAdmConn =AdmConn.getInstance(getContext());
            }
            mAdmConn.setAntifishRecListener(this);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters so that later replies no longer reach a fragment that has left its activity.
        mAdmConn.setAntifishRecListener(null);
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnAntifishRecFragmentInteractionListener {

        void onAntifishRecFragmentInteractionListener();
    }
}
