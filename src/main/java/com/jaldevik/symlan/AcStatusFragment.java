/*
 * Shows the AC status reported over the shared connection: MAC, LAN IP, and either a VLAN status
 * list or the WAN IP. In onCreate it registers itself as the connection's AC status listener and
 * then sends the status request. The reply comes back through onAcStatusListener, which does all
 * view work on the UI thread. When VLAN is enabled, that work refills the shared VLAN store behind
 * the list adapter; otherwise it shows the WAN IP. onDetach removes the registration.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.jaldevik.symlan.AdmMsg.AdmElemAcStatus;
import com.jaldevik.symlan.AdmMsg.AdmElemVlanStatus;
import com.jaldevik.symlan.dummy.VlanStatusItemData;
import com.jaldevik.symlan.dummy.VlanStatusItemData.VlanStatusItem;

import java.util.ArrayList;

/**
 * Shows the AC status: MAC, LAN IP and either the VLAN status list or the WAN IP.
 */
public class AcStatusFragment extends Fragment implements AdmConn.OnAcStatusListener{

    private OnAcStatusFragmentInteractionListener mListener;

    /**
     * Shared connection, fetched in onCreate. This fragment is its AC status listener from
     * onCreate until onDetach.
     */
    private AdmConn mAdmConn = null;
    private RecyclerView mVlanStatusRecyclerView = null;
    private RecyclerView.Adapter mAdapter = null;

    private TextView mTxtMac;
    private TextView mTxtLanIp;
    private TextView mTxtWanIp;
    private LinearLayout mLayoutWanIp;
    private Switch mSwitchVlan;

    /**
     * Shared VLAN status store; its ITEMS list feeds the adapter, so refilling it and notifying
     * the adapter refreshes the list.
     */
    private VlanStatusItemData mItemData;

    public AcStatusFragment() {

    }

    public static AcStatusFragment newInstance() {
        Utils.logwtf("ac status fragment newInstance");
        AcStatusFragment fragment = new AcStatusFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// getContext() is available here because onAttach runs before onCreate.
		mAdmConn = AdmConn.getInstance(getContext());
		mItemData = VlanStatusItemData.getInstance();
		// The listener is registered before the request is sent, so the reply has somewhere to go.
		mAdmConn.setAcStatusListener(this);
        mAdmConn.admCmdGetAcStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ac_status, container, false);
        mVlanStatusRecyclerView = view.findViewById(R.id.vlan_status_list);
        Context context = mVlanStatusRecyclerView.getContext();
        mVlanStatusRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets the store's ITEMS list, which showVlanStatus refills before it calls
        // notifyDataSetChanged.
        mAdapter = new VlanStatusItemRecyclerViewAdapter(mItemData.ITEMS, mListener);
        mVlanStatusRecyclerView.setAdapter(mAdapter);
        Utils.logwtf(  "VlanStatusItemFragment: set the adapter" );
        mSwitchVlan = view.findViewById(R.id.switch_vlan);
        // The switch is disabled until a reply arrives; the reply then sets both enabled and
        // checked from vlanEnabled.
        mSwitchVlan.setEnabled(false);

        mTxtMac= view.findViewById(R.id.val_ac_mac);
        mTxtLanIp= view.findViewById(R.id.val_lan_ip);

        mTxtWanIp = view.findViewById(R.id.val_wan_ip);
        mLayoutWanIp = view.findViewById(R.id.wan_ip);
        // The WAN IP row stays hidden until a reply reports VLAN as off.
        mLayoutWanIp.setVisibility(View.GONE);


        return view;
    }

    /**
     * Redraws from the store's current contents. Call it only after onCreateView, because mAdapter
     * is null before then.
     */
    public void refreshItems() {
        mAdapter.notifyDataSetChanged();
    }

    private void showVlanStatusRecyclerView(){
        mVlanStatusRecyclerView.setVisibility(View.VISIBLE);
        mLayoutWanIp.setVisibility(View.GONE);
    }

    private void showWanIp(){
        mVlanStatusRecyclerView.setVisibility(View.GONE);
        mLayoutWanIp.setVisibility(View.VISIBLE);
    }

    /**
     * Rebuilds the shared store from the reply: it is cleared first so items from an earlier reply
     * do not remain, then one item per element is added in reply order. For example, a second
     * reply with two elements replaces the three rows of the first. It runs on the UI thread, from
     * the Runnable in onAcStatusListener.
     */
    private void showVlanStatus( final ArrayList<AdmElemVlanStatus> list ){
        Utils.logwtf( "showVlanStatus ...");
        mItemData.clearAll();
        for(int i = 0 ; i<list.size() ; i++){
            AdmElemVlanStatus snode = list.get(i);

            mItemData.addItem(mItemData.createVlanStatusItem(snode));
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAcStatusListener( final AdmElemAcStatus acStatus ){
        Utils.logwtf("AcStatusFragment: onAcStatusListener");
        if( acStatus != null ){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            mTxtMac.setText(acStatus.cwMac);
            mTxtLanIp.setText( acStatus.lanIp );
            mSwitchVlan.setEnabled(acStatus.vlanEnabled);
            // With VLAN on, the VLAN list shows and the WAN IP row hides; with VLAN off, the
            // reverse happens.
            if(acStatus.vlanEnabled){
                mSwitchVlan.setChecked(true);
                showVlanStatusRecyclerView();
                showVlanStatus(acStatus.vlanStatus);
            } else {
                mSwitchVlan.setChecked(false);
				Utils.logwtf("AcStatusFragment: onAcStatusListener: wanIp = " + acStatus.wanIp );
                    showWanIp();
				// The all-zero address, which means no address is assigned, is shown in red.
				if(acStatus.wanIp.equals("0.0.0.0") ){
					mTxtWanIp.setTextColor(Color.RED);
				}
                mTxtWanIp.setText( acStatus.wanIp );
            }
			}
		});
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnAcStatusFragmentInteractionListener) {
            mListener = (OnAcStatusFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnAcStatusFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters so that later replies are not delivered to a fragment with no activity.
        mAdmConn.setAcStatusListener(null);
        mListener = null;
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
    public interface OnAcStatusFragmentInteractionListener {
        void onAcStatusFragmentInteraction(VlanStatusItem item);
    }
}
