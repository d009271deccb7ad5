/*
 * Shows and edits the VLAN trunk configuration held by the shared AdmConn connection. onCreate
 * registers this fragment as the VLAN-trunk, all-SSID and set-reply listener and empties the
 * shared VlanItemData. While there are no local edits, onStart requests all SSIDs, and the SSID
 * reply in turn requests the VLAN trunk, whose reply refills the item list and redraws it. The Add
 * button opens a separate add screen, a row's popup removes an item by tag, and Apply converts the
 * items into a trunk message and sends it only when checkItemChanged() is true. Set replies are
 * shown as toasts; onDetach unregisters all three listeners and clears the data.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.jaldevik.symlan.dummy.VlanItemData;

import java.util.ArrayList;

import org.json.JSONObject;

public class VlanFragment extends Fragment implements View.OnClickListener,
        AdmConn.OnVlanTrunkListener, AdmConn.OnAllSsidListener,
        VlanItemRecyclerViewAdapter.OnVlanItemListener, SetReplyListener.OnSetReplyListener {

    private OnVlanFragmentInteractionListener mListener;
    private RecyclerView.Adapter              mAdapter = null;
    private RecyclerView                      mRecyclerView;

    private AdmConn       mAdmConn = null;
    private VlanItemData  mItemData = null;
    private Button mBtnAdd, mBtnApply;

    public VlanFragment() {
    }

    public static VlanFragment newInstance() {
        Utils.logwtf("vlan fragment newInstance");
        VlanFragment fragment = new VlanFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Utils.logwtf("VlanFragment : onCreate");
        super.onCreate(savedInstanceState);

        // The listeners are registered here, before onStart sends the first request, so the
        // replies to that request reach this fragment.
        mAdmConn = AdmConn.getInstance(getContext());
        mAdmConn.setVlanTrunkListener(this);
        mAdmConn.setAllSsidListener(this);
        mAdmConn.setSetReplyListener(this);

        mItemData = VlanItemData.getInstance();
        // VlanItemData is a single shared instance, so it is cleared on create (and again on
        // detach) so that a new fragment does not show items left over from an earlier one.
        mItemData.clearAll();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The device is queried only when there are no local edits, so a list the user has changed
        // is not overwritten by the device's copy when this screen starts again.
        if (!mItemData.checkItemChanged()) {
            mAdmConn.admCmdGetAllSsid();
        }

        // The set-reply listener is registered again on every start, in case another screen took
        // the connection's listener slot while this one was stopped.
        mAdmConn.setSetReplyListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vlan_list, container, false);

        mRecyclerView = view.findViewById(R.id.recycler_list);
        Context context = mRecyclerView.getContext();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter keeps the ITEMS list itself, so the callbacks below change ITEMS directly
        // and then only need to call notifyDataSetChanged.
        mRecyclerView.setAdapter(mAdapter = new VlanItemRecyclerViewAdapter(mItemData.ITEMS, this));
        Utils.logwtf("VlanItemFragment: set the adapter");

        mBtnAdd = view.findViewById(R.id.btn_vlan_add);
        mBtnAdd.setOnClickListener(this);
        mBtnApply = view.findViewById(R.id.btn_vlan_apply);
        mBtnApply.setOnClickListener(this);

        return view;
    }

    /**
     * Connection callbacks call this, so the adapter notification is posted to the UI thread
     * instead of being run on the caller's thread.
     */
    public void refreshItems() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.btn_vlan_add:
                onClickAddBtn(view);
                break;
            case R.id.btn_vlan_apply:
                onClickApplyBtn(view);
                break;
        }
    }

    public void onClickAddBtn(View ignoredView) {
        VlanAddFragment vlanAddFragment = VlanAddFragment.newInstance();

        FragmentTransaction fragmentTransaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, vlanAddFragment);
        // The add screen replaces this fragment in fragment_container; the back-stack entry lets
        // Back bring this list back, and onStart then runs again.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Builds the trunk message from the items, or returns null for an empty list. Each item
     * becomes one AdmElemVlan with its tag, its gateway and the ssidIdx of each of its SSIDs, kept
     * in order. For example, tag 10 with SSIDs of index 1 and 3 becomes vlanTag 10 and vlanSsidIdx
     * [1, 3].
     */
    @SuppressWarnings("Convert2streamapi")
    private AdmMsg.AdmElemVlanTrunk
            convertVlanItems(ArrayList<VlanItemData.VlanItem> vlanListItems) {

        if (vlanListItems.size() <= 0)
            return null;

        AdmMsg.AdmElemVlanTrunk vlanTrunk = new AdmMsg.AdmElemVlanTrunk();
        vlanTrunk.vlans = new ArrayList<>();
        for (int i = 0; i < vlanListItems.size(); i++) {
            AdmMsg.AdmElemVlan vlan = new AdmMsg.AdmElemVlan();
            VlanItemData.VlanItem  vlanItem = vlanListItems.get(i);

            vlan.vlanTag = vlanItem.vlanTag;
            vlan.vlanGw = vlanItem.vlanGw;
            vlan.vlanSsidIdx = new ArrayList<>();
            for (int j = 0; j < vlanItem.vlanSsids.size(); j++) {
                vlan.vlanSsidIdx.add(vlanItem.vlanSsids.get(j).ssidIdx);
            }
            vlanTrunk.vlans.add(vlan);
        }

        return vlanTrunk;
    }

    /**
     * Without changes only a toast is shown. With changes, a null trunk from an empty list is
     * replaced by a trunk with zero VLANs, so removing every VLAN still sends a trunk.
     */
    public void onClickApplyBtn(View ignoredView) {
        AdmMsg.AdmElemVlanTrunk vlanTrunk = convertVlanItems(mItemData.ITEMS);
        if (!mItemData.checkItemChanged()) {
            Toast.makeText(getActivity(), getString(R.string.none_vlan_config),Toast.LENGTH_SHORT).show();
        } else {
            if (vlanTrunk == null) {
                vlanTrunk = new AdmMsg.AdmElemVlanTrunk();
                vlanTrunk.vlans = new ArrayList<>();
            }
            Utils.logwtf("onClickApplyBtn : vlanTrunk size: "+ vlanTrunk.vlans.size());
            mAdmConn.admCmdSetVlanTrunk(vlanTrunk);
        }
    }

    // callback function for menu item (remove vlan)
    @Override
    public void onVlanItemRemove(int vlanTag) {
        mItemData.removeItem(vlanTag);
        refreshItems();
    }

    /**
     * Replaces the local list with the device's trunk. A null reply leaves the list as it is. The
     * items are cleared first, so repeated replies do not add duplicates.
     */
    @Override
    public void onVlanTrunkListener(AdmMsg.AdmElemVlanTrunk vlanTrunk) {
        if (null != vlanTrunk) {
            mItemData.clearItems();
            for (int i = 0; i < vlanTrunk.vlans.size(); i++) {
                AdmMsg.AdmElemVlan vlan = vlanTrunk.vlans.get(i);
                Utils.logwtf("vlan : tag=" + vlan.vlanTag + " ssidIdx=" + vlan.vlanSsidIdx);
                mItemData.ITEMS.add(mItemData.createVlanItem(vlan));
            }

            Utils.logwtf("update vlan trunk: refresh items");
            refreshItems();
        }
    }

    /**
     * The SSID list is stored before the trunk is requested, so it is already in VlanItemData when
     * the trunk reply builds items with createVlanItem.
     */
    @Override
    public void onAllSsidListener(ArrayList<AdmMsg.AdmElemVlanSsid> allSsids) {
        Utils.logwtf("on all ssid listener: " + allSsids.toString());

        for (int i = 0; i < allSsids.size(); i++) {
            Utils.logwtf("ssid: " + allSsids.get(i).ssid + " ssidIdx: " + allSsids.get(i).ssidIdx);
        }
        mItemData.setAllSsids(allSsids);
        if (!mItemData.checkItemChanged()) {
            mAdmConn.admCmdGetVlanTrunk();
        }
    }

    @Override
    public void onAttach(Context context) {
        Utils.logwtf("VlanFragment : onAttach");
        super.onAttach(context);
        // The host activity must implement OnVlanFragmentInteractionListener; any other host makes
        // attaching throw a RuntimeException.
        if (context instanceof OnVlanFragmentInteractionListener) {
            mListener = (OnVlanFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        Utils.logwtf("VlanFragment : onDetach");
        super.onDetach();
        // All three listeners are cleared so the shared connection no longer calls into this
        // fragment after it has been detached.
        mAdmConn.setVlanTrunkListener(null);
        mAdmConn.setAllSsidListener(null);
        mAdmConn.setSetReplyListener(null);
        mItemData.clearAll();
        mListener = null;
    }

    @Override
    public void onSetReplyListener(boolean success, int elemType,
                                   JSONObject ignoredJsonEl, String errStr) {

        // replyResId names the element and is -1 for element types that have no message;
        // replyRstId names the success or failure result.
        int replyResId = SetReplyListener.replyResIdGet(elemType);
        int replyRstId = SetReplyListener.replyRstIdGet(success);

        // An element type that maps to -1 has no message, so nothing is shown.
        if (replyResId == -1) {
            return;
        }

        // The toast reads "<element>:<result>", followed by " - <errStr>" when an error text is
        // given.
        String replyString = getString(replyResId) + ':' + getString(replyRstId);

        if (errStr != null) {
            replyString = replyString + " - " + errStr;
        }

        final String msg = replyString;

        // The reply can come from the connection's thread, so the toast is posted to the UI
        // thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Interface the host activity must implement to be attached.
     */
    public interface OnVlanFragmentInteractionListener {
        void onVlanFragmentInteraction(VlanItemData.VlanItem item);
    }
}
