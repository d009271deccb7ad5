/*
 * Shows ItemData.ApItem entries as rows with an icon, a title and a description, coloured by the
 * access point's state. Clicking a row passes its item to the ItemFragment interaction listener.
 * The list is held as passed in, so the owner must notify the adapter after changing it.
 */
package com.jaldevik.symlan;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevik.symlan.dummy.ItemData;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link ItemData.ApItem} and makes a call to the
 * specified {@link ItemFragment.OnListFragmentInteractionListener}.
 */
public class ApItemRecyclerViewAdapter extends RecyclerView.Adapter<ApItemRecyclerViewAdapter.ViewHolder> {

    /**
     * Caller's list, held by reference; it is not copied.
     */
    private final List<ItemData.ApItem> mValues;
    private final ItemFragment.OnListFragmentInteractionListener mListener;

    public ApItemRecyclerViewAdapter(List<ItemData.ApItem> items, ItemFragment.OnListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.mItem = mValues.get(position);

        holder.mIconView.setImageDrawable(mValues.get(position).icon);

        // Reset to black on every bind because a recycled holder may still have red or green from
        // its last row.
        holder.mTitleView.setTextColor(Color.BLACK);
        holder.mDescriptionView.setTextColor(Color.BLACK);

        // Gateways always stay black. For other APs, a bad apStatus.state turns the row red, and
        // this takes priority over the green used for the current AP.
        if (!holder.mItem.isGateway) {
            // Non-gateway rows in the bad state are red whatever isCurAp is; only a row in any
            // other state can be green.
            if (holder.mItem.apStatus.state == ItemData.YCM_AP_STATE_BAD) {
                holder.mTitleView.setTextColor(Color.RED);
                holder.mDescriptionView.setTextColor(Color.RED);
            } else {
                if (holder.mItem.isCurAp){
                    holder.mTitleView.setTextColor(Color.GREEN);
                    holder.mDescriptionView.setTextColor(Color.GREEN);
                }
            }
        }

        holder.mTitleView.setText(mValues.get(position).title);
        holder.mDescriptionView.setText(mValues.get(position).description);

        // Reads holder.mItem when clicked, so the click reports the item the holder is showing
        // now, not the one from an earlier bind.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, clicks are ignored.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onListFragmentInteraction(holder.mItem);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Caches the icon, title and description views of one row so they are found only when the row
     * is inflated.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final ImageView mIconView;
        public final TextView mTitleView;
        public final TextView mDescriptionView;

        public ItemData.ApItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIconView = view.findViewById(R.id.ivIcon);
            mTitleView = view.findViewById(R.id.tvTitle);
            mDescriptionView = view.findViewById(R.id.tvDescription);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mDescriptionView.getText() + "'";
        }
    }
}
