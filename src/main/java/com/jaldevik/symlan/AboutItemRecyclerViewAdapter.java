/*
 * Binds a list of titled items to rows inflated from one layout, showing each title, and passes a
 * tapped row's item to the listener given at construction. The adapter keeps the caller's list
 * reference as given and reads its size for the row count. The owner fills or changes that list
 * and must tell the adapter when it does.
 */
package com.jaldevik.symlan;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevik.symlan.AboutItemData.UsrSettingItem;
import com.jaldevik.symlan.AboutListFragment.OnAboutListFragmentInteractionListener;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link UsrSettingItem} and makes a call to the
 * specified{@link OnAboutListFragmentInteractionListener}.
 */
public class AboutItemRecyclerViewAdapter
        extends RecyclerView.Adapter<AboutItemRecyclerViewAdapter.ViewHolder> {

    private final List<UsrSettingItem> mValues;
    private final OnAboutListFragmentInteractionListener mListener;

    public AboutItemRecyclerViewAdapter(List<UsrSettingItem> items,
			AboutListFragment.OnAboutListFragmentInteractionListener listener) {
        mValues = items;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_about_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The holder keeps its bound item so the click handler reports whatever item the row shows
        // now, even after the holder is reused for another position.
        holder.mItem = mValues.get(position);
		Utils.logwtf("UsrSettingItem onBindViewHolder: title:" + holder.mItem.title);
        holder.mTitleView.setText(mValues.get(position).title);

        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener attached, a tap does nothing.
                if (null != mListener) {
                    // Notify the active callbacks interface (the activity, if the
                    // fragment is attached to one) that an item has been selected.
                    mListener.onAboutListFragmentInteraction(holder.mItem);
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
        public final TextView mTitleView;
        public final TextView mItemEndView;
        /**
         * Not final: it is reassigned on each bind, since holders are reused across positions.
         */
        public  UsrSettingItem mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mTitleView = view.findViewById(R.id.tvUsrSettingItemTitle);
            mItemEndView = view.findViewById(R.id.tvUsrSettingItemEnd);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mTitleView.getText();
        }
    }
}
