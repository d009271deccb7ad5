/*
 * Binds each MssidItem in the list given at construction to a row showing its SSID, Wi-Fi
 * interface and access zone. It also forwards row taps to the OnMssidFragmentInteractionListener.
 * The list is kept by reference and getItemCount reads its current size, so whoever changes it
 * must call notifyDataSetChanged afterwards.
 */
package com.jaldevik.symlan;

import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevik.symlan.dummy.MssidItemData;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that displays MSSID items and makes a call to the
 * specified {@link com.jaldevik.symlan.MssidFragment.OnMssidFragmentInteractionListener}.
 */
public class MssidItemRecyclerViewAdapter extends RecyclerView.Adapter<MssidItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Stored as given, so changes the caller makes to this list show up here after a notify call.
     */
    private final List<MssidItemData.MssidItem> mValues;
    /**
     * May be null; the click handler checks for this before calling it.
     */
    private final MssidFragment.OnMssidFragmentInteractionListener mListener;

    public MssidItemRecyclerViewAdapter(List<MssidItemData.MssidItem> items, MssidFragment.OnMssidFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_mssid_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Fills a row for the item at position. The text colours are reset to black on every bind
     * because holders are reused for other rows.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);
        holder.mSsidView.setTextColor(Color.BLACK);
        holder.mWifiIfaceView.setTextColor(Color.BLACK);
        holder.mAccessZoneView.setTextColor(Color.BLACK);

        holder.mSsidView.setText(mValues.get(position).ssid);

        // wifi_iface is matched against the ALL, 2G and 5G constants. For any other value the text
        // is not set, so a reused holder keeps the previous row's text.
        if (mValues.get(position).ssidInfo.wifi_iface == MssidItemData.YCM_SSID_WIFI_IFACE_ALL) {
            holder.mWifiIfaceView.setText(holder.mWifiIfaceView.getContext().getString(R.string.wifi_iface_all));
        } else if (mValues.get(position).ssidInfo.wifi_iface == MssidItemData.YCM_SSID_WIFI_IFACE_2G) {
            holder.mWifiIfaceView.setText(holder.mWifiIfaceView.getContext().getString(R.string.wifi_iface_2g));
        }
        if (mValues.get(position).ssidInfo.wifi_iface == MssidItemData.YCM_SSID_WIFI_IFACE_5G) {
            holder.mWifiIfaceView.setText(holder.mWifiIfaceView.getContext().getString(R.string.wifi_iface_5g));
        }
        // access_zone is mapped the same way using the ALL, WAN and STA_SUBNET constants; an
        // unmatched value also leaves the old text in place.
        if (mValues.get(position).ssidInfo.access_zone == MssidItemData.YCM_SSID_ACCESS_ALL) {
            holder.mAccessZoneView.setText(holder.mAccessZoneView.getContext().getString(R.string.access_zone_all));
        } else if (mValues.get(position).ssidInfo.access_zone == MssidItemData.YCM_SSID_ACCESS_WAN) {
            holder.mAccessZoneView.setText(holder.mAccessZoneView.getContext().getString(R.string.access_zone_wan));
        }
        if (mValues.get(position).ssidInfo.access_zone == MssidItemData.YCM_SSID_ACCESS_STA_SUBNET) {
            holder.mAccessZoneView.setText(holder.mAccessZoneView.getContext().getString(R.string.access_zone_sta_subnet));
        }

        // A new listener is set on each bind. It reads holder.mItem when clicked, so it reports
        // the item currently bound to that row.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onMssidFragmentInteraction(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mSsidView;
        public final TextView mWifiIfaceView;
        public final TextView mAccessZoneView;

        /**
         * Set again on every onBindViewHolder call and passed to the listener when the row is
         * tapped.
         */
        public MssidItemData.MssidItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mSsidView = view.findViewById(R.id.tvSsid);
            mWifiIfaceView = view.findViewById(R.id.tvWifiIface);
            mAccessZoneView = view.findViewById(R.id.tvAccess);
        }

        @Override
        public String toString() {
            // Adds the shown SSID text to the default holder description.
            return super.toString() + " '" + mSsidView.getText() + "'";
        }
    }
}
