package com.jaldevik.symlan;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevik.symlan.dummy.VlanStatusItemData;

import java.util.List;

public class VlanStatusItemRecyclerViewAdapter extends RecyclerView.Adapter<VlanStatusItemRecyclerViewAdapter.ViewHolder> {

    private final List<VlanStatusItemData.VlanStatusItem>  mValues;
    private final AcStatusFragment.OnAcStatusFragmentInteractionListener mListener;
    /**
     * The comparison is exact string equality, so vlanIfaceIp must be non-null and written exactly
     * in this form to turn red.
     */
    private final String ZERO_IP = "0.0.0.0";

    public VlanStatusItemRecyclerViewAdapter(List<VlanStatusItemData.VlanStatusItem> items,
                AcStatusFragment.OnAcStatusFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_vlan_status_item, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mVlanTagView.setText(Integer.toString(mValues.get(position).vlanStatus.vlanTag));
        // The tag view's colour is never changed, so its ColorStateList serves as the normal
        // colour to restore on rows that were red before.
        if (mValues.get(position).vlanStatus.vlanIfaceIp.equals(ZERO_IP))
            holder.mVlanIfaceIpView.setTextColor(Color.RED);
        else // a recycled row may have been red
            holder.mVlanIfaceIpView.setTextColor(holder.mVlanTagView.getTextColors());
        holder.mVlanIfaceIpView.setText(mValues.get(position).vlanStatus.vlanIfaceIp);
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's tag and IP views once, so binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View     mView;
        public final TextView mVlanTagView;
        public final TextView mVlanIfaceIpView;

        public VlanStatusItemData.VlanStatusItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mVlanTagView = view.findViewById(R.id.val_vlan_tag);
            mVlanIfaceIpView = view.findViewById(R.id.val_vlan_iface_ip);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mVlanTagView.getText() + "'";
        }
    }
}
