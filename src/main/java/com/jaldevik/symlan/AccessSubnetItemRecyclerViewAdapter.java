/*
 * Shows a list of subnet entries as editable IP and netmask rows. Each edit is written straight
 * back into the entry at the row's current position, and a row's remove icon deletes its entry.
 * The list passed in is kept and changed in place. getValues returns that same list so the owner
 * can read the edited entries, and addItem appends to it.
 */
package com.jaldevik.symlan;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.jaldevik.symlan.AdmMsg.AdmElemAccessSubnet;

import java.util.ArrayList;

public class AccessSubnetItemRecyclerViewAdapter
        extends RecyclerView.Adapter<AccessSubnetItemRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<AdmElemAccessSubnet> mValues;


    public AccessSubnetItemRecyclerViewAdapter(Context context, ArrayList<AdmElemAccessSubnet> items) {
        if(mValues != null){ mValues.clear(); }
        mValues = items;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_access_subnet_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public void onBindViewHolder(final ViewHolder holder, final int pos) {

        holder.mItem = mValues.get(pos);

        holder.mSubnetIp.setText(mValues.get(pos).subnet_ip);

        // The watcher looks up the row's position when the text changes, not the bound pos,
        // because removals shift positions after binding. A position of -1 means the holder has no
        // current position, and the edit is then dropped.
        holder.mSubnetIp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int i =  holder.getAdapterPosition();
                if(i != -1 && mValues.get(i) != null) {
                    mValues.get(i).subnet_ip = str;
                }
            }
        });


        holder.mSubnetMask.setText(mValues.get(pos).subnet_netmask);

        // Same write-back as the IP field, but into subnet_netmask.
        holder.mSubnetMask.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                int i =  holder.getAdapterPosition();
                if(i != -1 && mValues.get(i) != null) {
                    mValues.get(i).subnet_netmask = str;
                }

            }
        });

        // Removal also uses the current position. After row 1 of 3 is deleted, the old row 2 sits
        // at position 1 while its captured pos is still 2, so pos would remove the wrong entry or
        // run past the end.
        holder.mIvRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    int i = holder.getAdapterPosition();
                    Utils.logwtf("remove idx=" + i + " pos=" + pos + " size=" + mValues.size() + " count=" + getItemCount());
					
                   // The bounds check covers a tap that arrives after the list has shrunk.
                   // notifyItemRemoved then updates just that row and shifts the rows after it.
                   if(i != -1 && i < mValues.size()){
						mValues.remove(i);
						notifyItemRemoved(i);
                   }

                }catch (IndexOutOfBoundsException e){
                    e.printStackTrace();
					Utils.logwtf(e.toString());
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        // Zero rows while no list has been supplied.
        return  (mValues != null) ? mValues.size() : 0;
    }

    /**
     * Creates the list on first use if none was given and ignores null entries. It does not notify
     * the adapter, so the caller has to.
     */
    public void addItem(AdmElemAccessSubnet subnet) {
        if (mValues == null) mValues = new ArrayList<>();
        if (subnet != null)
            mValues.add(subnet);
    }

    public ArrayList<AdmElemAccessSubnet> getValues() {
        return mValues;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View mView;
        public final EditText mSubnetIp;
        public final EditText mSubnetMask;
        public final  ImageView mIvRemove;

        /**
         * The entry from the last bind. The watchers and the remove handler use the adapter
         * position instead.
         */
        public  AdmElemAccessSubnet mItem;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mSubnetIp = view.findViewById(R.id.val_access_subnet_ip);
            mSubnetMask = view.findViewById(R.id.val_access_subnet_netmask);
            mIvRemove = view.findViewById(R.id.iv_remove);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + mSubnetIp.getText() + "'";
        }
    }




}
