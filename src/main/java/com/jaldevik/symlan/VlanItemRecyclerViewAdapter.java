/*
 * Binds each VlanItem of a list to a row showing the VLAN tag, its SSID names one per line, and
 * its gateway. The list is kept as passed in, not copied, so the owner changes it and then
 * notifies the adapter. Tapping a row opens a popup menu, and choosing the remove entry reports
 * that row's VLAN tag to the OnVlanItemListener; the listener removes the item and refreshes the
 * list.
 */
package com.jaldevik.symlan;

import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.jaldevik.symlan.dummy.VlanItemData;

import java.util.List;

public class VlanItemRecyclerViewAdapter extends RecyclerView.Adapter<VlanItemRecyclerViewAdapter.ViewHolder> {

    private final List<VlanItemData.VlanItem> mValues;
    private final OnVlanItemListener          mListener;

    public VlanItemRecyclerViewAdapter(List<VlanItemData.VlanItem> items, OnVlanItemListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_vlan_item, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The item is stored on the holder, and the click handler reads holder.mItem when it runs,
        // so a recycled row removes the item it currently shows rather than one it showed earlier.
        holder.mItem = mValues.get(position);
        holder.mVlanTagView.setText(Integer.toString(holder.mItem.vlanTag));

        // The SSID names are joined with newlines; for example "Guest" and "Office" give
        // "Guest\nOffice". An item with no SSIDs gives an empty string, which also clears text
        // left in a recycled row.
        String totalSsidStr = "";
        for (int i = 0; i < holder.mItem.vlanSsids.size(); i++) {
            if (i > 0) {
                totalSsidStr = totalSsidStr + "\n";
            }
            totalSsidStr = totalSsidStr + holder.mItem.vlanSsids.get(i).ssid;
        }
        if (totalSsidStr != null) {
            holder.mVlanSsidView.setText(totalSsidStr);
        }

        holder.mVlanGwView.setText(holder.mItem.vlanGw);

        // A new listener is set on each bind; it captures the holder rather than the position.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextThemeWrapper wrapper =
                    new ContextThemeWrapper(holder.mView.getContext(), R.style.popupMenuStyle);

                // The theme wrapper applies popupMenuStyle to the menu, and Gravity.END aligns the
                // menu with the end of the tapped row.
                PopupMenu popup = new PopupMenu(wrapper, view, Gravity.END);
                popup.inflate(R.menu.vlan_item_popup_menu);
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Only the remove entry acts; any other menu entry is ignored. The
                        // listener is null-checked because the constructor accepts a null
                        // listener.
                        if (item.getItemId() == R.id.menu_remove_vlan) {
                            Utils.logwtf( "menu_remove_vlan");
                            // call the item remove function.
                            if (null != mListener) {
                                mListener.onVlanItemRemove(holder.mItem.vlanTag);
                            }
                        }
                        return false;
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the row's three text views once, so binding does not look them up again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View     mView;
        public final TextView mVlanTagView;
        public final TextView mVlanSsidView;
        public final TextView mVlanGwView;

        public VlanItemData.VlanItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mVlanTagView = view.findViewById(R.id.val_vlan_tag);
            mVlanSsidView = view.findViewById(R.id.val_vlan_ssid);
            mVlanGwView = view.findViewById(R.id.val_vlan_gw);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mVlanTagView.getText() + "'";
        }
    }

    /**
     * Receives the tag of the VLAN the user chose to remove.
     */
    public interface OnVlanItemListener {
        void onVlanItemRemove(int vlanTag);
    }
}
