package com.jaldevik.symlan;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaldevik.symlan.AboutItemData.UsrSettingItem;

/**
 * A fragment representing a list of Items.
 * <p/>
 * Activities containing this fragment MUST implement the {@link OnAboutListFragmentInteractionListener}
 * interface.
 * Use AboutListFragment.getInstance() to obtain the shared instance.
 */
public class AboutListFragment extends Fragment {
    /**
     * Built in onCreateView. It wraps the static AboutItemData.ITEMS list rather than a copy.
     */
    private RecyclerView.Adapter mAdapter = null;
    private OnAboutListFragmentInteractionListener mListener;

    private Context mContext = null;

    private AboutItemData mAboutItemData;

    private TextView mTxtUsrId;
    /**
     * Created on the first call and reused until it is destroyed. The framework can still build
     * other instances through the public constructor, for example on recreation.
     */
    private static AboutListFragment instance;
    public static AboutListFragment getInstance(){
        if(instance==null){
            instance = new AboutListFragment();
        }
        return instance;
    }

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public AboutListFragment() {
        // All instances share this holder, and its lists are static.
        mAboutItemData = AboutItemData.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing first keeps the shared static list at five rows. Without it, a second onCreate
        // would leave ten.
        mAboutItemData.clearAll();
        // The order of these calls is the order of the rows: account, version, diagnose, privacy,
        // license.
        mAboutItemData.addItem(mAboutItemData.createUsrSettingItem(this.getString(R.string.action_account)));
        mAboutItemData.addItem(mAboutItemData.createUsrSettingItem(this.getString(R.string.action_version)));
        mAboutItemData.addItem(mAboutItemData.createUsrSettingItem(this.getString(R.string.action_diagnose)));
        mAboutItemData.addItem(mAboutItemData.createUsrSettingItem(this.getString(R.string.action_privacy)));
        mAboutItemData.addItem(mAboutItemData.createUsrSettingItem(this.getString(R.string.action_license)));
 
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        mTxtUsrId = view.findViewById(R.id.val_usr_account_id);// set the login user account
        mTxtUsrId.setText("admin");
		
		// Set the adapter
        RecyclerView recyclerView = view.findViewById(R.id.about_list);
        if (recyclerView instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // mListener is already set here, because onAttach runs before onCreateView. The
            // adapter gets the shared static list itself.
            mAdapter = new AboutItemRecyclerViewAdapter(mAboutItemData.ITEMS, mListener);
            recyclerView.setAdapter(mAdapter);
            // mContext is the host stored in onAttach.
            DividerItemDecoration divider = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
            divider.setDrawable(getResources().getDrawable(R.drawable.divider_recyclerview));
            recyclerView.addItemDecoration(divider);
			
			Utils.logwtf("UsrSettingListFragment: set the adapter");
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time with a
        // RuntimeException.
        if (context instanceof OnAboutListFragmentInteractionListener) {
            mListener = (OnAboutListFragmentInteractionListener) context;
            mContext = context;
			Utils.logwtf("UsrSettingListFragment onAttach: mContext=" + context);
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnUsrAccountFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped, so it keeps no adapter or views of a destroyed activity.
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The host references are dropped on detach so this fragment no longer points at the old
        // activity.
        mListener = null;
        mContext = null;
    }

    @Override
    public void onResume(){
        super.onResume();

    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnAboutListFragmentInteractionListener {
        void onAboutListFragmentInteraction(UsrSettingItem item);
    }
}
