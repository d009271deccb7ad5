/*
 * Screen for adding one VLAN entry: a tag, a gateway IP and one or more SSIDs. Tapping either SSID
 * view opens a multi-choice dialog that refills mSsidSelection and shows the picks in the SSID
 * field. The add button checks the fields in order (tag, then gateway, then SSIDs), stops at the
 * first failure with an error on that field, and on success adds a new item through VlanItemData
 * and pops the back stack. onDetach clears the set-reply listener on the shared AdmConn.
 */
package com.jaldevik.symlan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldevik.symlan.dummy.VlanItemData;

import java.util.ArrayList;

/**
 * Fragment for adding a new vlan item.
 */
public class VlanAddFragment extends Fragment implements View.OnClickListener {
    private VlanItemData mItemData = null;

    private AdmConn mAdmConn = null;

    // for info about all ssids on AC;
    private ArrayList<AdmMsg.AdmElemVlanSsid> mAllSsids;

    private EditText mTxtVlanTag;
    private EditText mTxtVlanGw;
    private TextView mTxtVlanSsids;
    private TextView mTxtVlanSsidSelect;
    private Button mBtnAdd;

    /**
     * Hold values only after they pass validation in onClickAddBtn, and are read by
     * saveFilledValues.
     */
    private int mVlanTag;
    private String mVlanGw;
    /**
     * The SSID strings picked in the dialog; it is cleared every time the dialog opens.
     */
    private ArrayList<String> mSsidSelection = new ArrayList<>();

    public static VlanAddFragment newInstance() {
        return new VlanAddFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mItemData = VlanItemData.getInstance();
        mAllSsids = VlanItemData.getAllSsids();

        mAdmConn = AdmConn.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_vlan_add, container, false);

        // set listeners;
        mTxtVlanTag = root.findViewById(R.id.val_vlan_tag);
        mTxtVlanGw = root.findViewById(R.id.val_vlan_gw);
        mTxtVlanSsids = root.findViewById(R.id.val_ssid_select);
        mTxtVlanSsids.setOnClickListener(this);

        mTxtVlanSsidSelect = root.findViewById(R.id.tv_ssid_select);
        mTxtVlanSsidSelect.setOnClickListener(this);

        mBtnAdd = root.findViewById(R.id.btn_vlan_add);
        mBtnAdd.setOnClickListener(this);

        return root;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mAdmConn.setSetReplyListener(null);
    }

    private void resetTxtError() {
        // Clears earlier errors so only the field that fails this time is marked.
        mTxtVlanTag.setError(null);
        mTxtVlanGw.setError(null);
    }

    public void onClickAddBtn(View view) {

        resetTxtError();

        if (TextUtils.isEmpty(mTxtVlanTag.getText())) {
            mTxtVlanTag.setError(getString(R.string.error_field_required));
            mTxtVlanTag.requestFocus();
            return;
        } else {
            String textVlanTag = mTxtVlanTag.getText().toString();
            // isDigitsInt excludes signs and numbers too long for an int, so parseInt sees only
            // digits it can read. The accepted range is 1 to 4094.
            if (!Utils.isDigitsInt(textVlanTag) || (Integer.parseInt(textVlanTag) < 1) || Integer.parseInt(textVlanTag) > 4094) {
                mTxtVlanTag.setError(getString(R.string.invalid_vlan_tag));
                mTxtVlanTag.requestFocus();
                return;
            }

            // Rejects a tag that VlanItemData reports as conflicting with an existing entry.
            if (VlanItemData.checkConflictVlanTag(Integer.parseInt(textVlanTag))) {
                mTxtVlanTag.setError(getString(R.string.conflict_vlan_tag));
                mTxtVlanTag.requestFocus();
                return;
            }
            mVlanTag = Integer.parseInt(textVlanTag);
        }

        if (TextUtils.isEmpty(mTxtVlanGw.getText())) {
            mTxtVlanGw.setError(getString(R.string.error_field_required));
            mTxtVlanGw.requestFocus();
            return;
        } else {
            String textVlanGW = mTxtVlanGw.getText().toString();
            if (!Utils.isValidIpAddress(textVlanGW)) {
                mTxtVlanGw.setError(getString(R.string.invalid_ip));
                mTxtVlanGw.requestFocus();
                return;
            }

            mVlanGw = textVlanGW;
        }

        if (TextUtils.isEmpty(mTxtVlanSsids.getText())) {
            mTxtVlanSsids.setError(getString(R.string.error_field_required));
            mTxtVlanSsids.requestFocus();
            return;
        }
        else {
            // The field text can outlast the list: reopening the dialog clears mSsidSelection, and
            // closing it without confirming leaves the old text, so the list is checked as well.
            if(mSsidSelection.size() > 0) {
                // Rejects SSIDs that VlanItemData reports as conflicting with existing entries.
                if (VlanItemData.checkConflictVlanSsid(mSsidSelection)) {
                    mTxtVlanSsids.setError(getString(R.string.vlan_ssid_conflict));
                    mTxtVlanSsids.requestFocus();
                    Toast.makeText(getActivity(), getString(R.string.vlan_ssid_conflict), Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            else {
                mTxtVlanSsids.setError(getString(R.string.error_field_required));
                mTxtVlanSsids.requestFocus();
                return;
            }
        }

        saveFilledValues();

        // Returns to the previous screen only after the item has been added.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    private void saveFilledValues() {
        VlanItemData.addItem(VlanItemData.createVlanItem(mVlanTag, mVlanGw, mSsidSelection));
    }

    private void onClickSelectBtn(View view) {
        showSsidChoiceDialog(view);
    }

    @Override
    public void onClick(View v) {
        // Both the SSID label and its value view open the same dialog.
        switch (v.getId()) {
            case R.id.btn_vlan_add:
                onClickAddBtn(v);
                break;
            case R.id.tv_ssid_select:
            case R.id.val_ssid_select:
                onClickSelectBtn(v);
                break;
        }
    }


    /**
     * get ssid selection list;
     */
    private String getSsidSelectionStr(ArrayList<String> ssidList) {
        // Joins the names with newlines and never returns null; an empty list gives "". Example:
        // ["A", "B"] becomes "A\nB".
        String str = "";

        for (int i = 0; i < ssidList.size(); i++) {
            if (i > 0)
                str = str + "\n";
            str = str + ssidList.get(i);
        }

        return str;
    }

    /**
     * show ssid choice dialog;
     */
    private void showSsidChoiceDialog(View view) {
        final String[] ssidOptions = VlanItemData.ssidOptionsGet();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.vlan_ssid_selection));
        // Cleared here because the dialog below starts with every box unchecked (null checked
        // array), which keeps the list and the boxes in step.
        mSsidSelection.clear();

        // Set the list of items to display, their preset checked states, and the
        // click listener
        builder.setMultiChoiceItems(ssidOptions, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                Utils.logwtf("which : " + which + " isChecked : " + isChecked);
                if (isChecked) {
                    // if the user checked the item, add it to the mSsidSelection
                    Utils.logwtf("mSsidSelection.add : " + ssidOptions[which]);
                    mSsidSelection.add(ssidOptions[which]);
                } else {
                    // else, if the item is already in the mSsidSelection, remove it
                    Utils.logwtf("mSsidSelection.remove : " + ssidOptions[which]);
                    // remove(Object) drops the first equal string.
                    mSsidSelection.remove(ssidOptions[which]);
                }
            }
        });

        builder.setPositiveButton(getString(R.string.label_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectSsid = getSsidSelectionStr(mSsidSelection);
                // When nothing was ticked, the field is set to "", which then fails the required
                // check in onClickAddBtn.
                if (selectSsid != null) {
                    Utils.logwtf("selectSsid : " + selectSsid);
                    mTxtVlanSsids.setText(selectSsid);
                }
                dialog.dismiss();
            }
        });

        AlertDialog dlg = builder.create();
        dlg.show();
    }
}
