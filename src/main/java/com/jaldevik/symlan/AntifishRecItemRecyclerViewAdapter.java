/*
 * Binds each AntifishRecItemData.AntifishRecItem to a row that shows date, SSID, BSSID, channel
 * and two neighbour fields. Each neighbour field shows the location when there is one and falls
 * back to the BSSID. The list is the one the fragment passes in, so it shows whatever the fragment
 * last wrote there once notified.
 */
package com.jaldevik.symlan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevik.symlan.dummy.AntifishRecItemData;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link AntifishRecItemData.AntifishRecItem}.
 */
public class AntifishRecItemRecyclerViewAdapter extends RecyclerView.Adapter<AntifishRecItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Holds the caller's list by reference; later changes show only after a notifyDataSetChanged
     * call.
     */
    private final List<AntifishRecItemData.AntifishRecItem> mValues;
    private final AntifishRecFragment.OnAntifishRecFragmentInteractionListener mListener;

    public AntifishRecItemRecyclerViewAdapter(List<AntifishRecItemData.AntifishRecItem> items, AntifishRecFragment.OnAntifishRecFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_antifish_rec_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        // Label from a string resource plus a colon, so channel 6 shows as "<label>:6".
        String chanStr=holder.mChanView.getContext().getString(R.string.label_channel)+":";

        Utils.logwtf("onBindViewHolder: date="+mValues.get(position).data.date+" ssid="+mValues.get(position).data.fishSsid+" neigh1="+mValues.get(position).data.neighLoc1+" neigh2="+mValues.get(position).data.neighLoc2);

        holder.mDateView.setText(mValues.get(position).data.date);
        holder.mSsidView.setText(mValues.get(position).data.fishSsid);
        holder.mBssidView.setText(mValues.get(position).data.fishBssid);
        holder.mChanView.setText(chanStr+Integer.toString(mValues.get(position).data.chan));

        // neighLoc1 and neighLoc2 must not be null, since isEmpty() is called on them; the
        // fragment fills slot 2 with "" when there is no second neighbour.
        if (!mValues.get(position).data.neighLoc1.isEmpty()){
            holder.mNeighLocView1.setText(mValues.get(position).data.neighLoc1);
        }else{
            holder.mNeighLocView1.setText(mValues.get(position).data.neighBssid1);
        }
        // Slot 2 falls back from location to BSSID and then to a single space. setText is called
        // in every case, so a recycled row never keeps the text of the row it showed before.
        if (!mValues.get(position).data.neighLoc2.isEmpty()){
            holder.mNeighLocView2.setText(mValues.get(position).data.neighLoc2);
        }else{
            if (!mValues.get(position).data.neighBssid2.isEmpty()){
                holder.mNeighLocView2.setText(mValues.get(position).data.neighBssid2);
            }else{
                holder.mNeighLocView2.setText(" ");
            }
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Looks up the six text views once per inflated row so that binding does not search the layout
     * again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final TextView mDateView;
        public final TextView mSsidView;
        public final TextView mBssidView;
        public final TextView mChanView;
        public final TextView mNeighLocView1;
        public final TextView mNeighLocView2;

        public AntifishRecItemData.AntifishRecItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mDateView = view.findViewById(R.id.rec_date);
            mSsidView = view.findViewById(R.id.tv_fish_ssid);
            mBssidView = view.findViewById(R.id.tv_fish_bssid);
            mChanView = view.findViewById(R.id.tv_fish_chan);
            mNeighLocView1 = view.findViewById(R.id.tv_neigh1_loc);
            mNeighLocView2 = view.findViewById(R.id.tv_neigh2_loc);
        }

        @Override
        public String toString() {
            // Adds the date and SSID text to the default description, for debugging output.
            return super.toString() + " '" + mDateView.getText() + "'" + mSsidView.getText();
        }
    }
}
