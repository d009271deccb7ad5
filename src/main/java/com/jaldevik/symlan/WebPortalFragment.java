/*
 * Shows the device's portal settings as an editable form and sends back a validated, changed set
 * through AdmConn. onCreate registers this fragment for three AdmConn callbacks, and onCreateView
 * asks for the portal config. The config reply stores mPortalCfg, requests the SSID/gateway list
 * and fills the form on the UI thread. The list reply fills the SSID spinner and selects the entry
 * whose gateway matches the config. Confirm builds mCurPortalCfg, validates it, sends it only when
 * it differs from mPortalCfg and shows a progress view. The set reply hides the progress view,
 * shows a toast and, on success, makes mCurPortalCfg the new baseline.
 */
package com.jaldevik.symlan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link WebPortalFragment#newInstance} factory method to
 * create an instance of this fragment.
 * <p/>
 * Web门户设置界面.
 */
public class WebPortalFragment extends Fragment implements SetReplyListener.OnSetReplyListener,AdmConn.OnPortalCfgListener,
        AdmConn.OnPortalSsidGwIfListener, View.OnClickListener {

    /**
     * Connection object from AdmConn.getInstance, used for every get and set command and as the
     * source of the three callbacks this fragment handles.
     */
    private AdmConn mAdmConn;

    private Switch mSwitchPortal;
    private EditText mTxtGreeting;
    private EditText mTxtGreetingSize;
    private EditText mTxtSlogan;
    private EditText mTxtSloganSize;
    private EditText mTxtAdUrl;
    private EditText mTxtAliSmsAccessKeyId;
    private EditText mTxtAliSmsAccessKeySecret;
    private EditText mTxtAliSmsSignName;
    private EditText mTxtAliSmsTemplateCode;
    private Spinner  mSpnPortalSsid;
    private EditText mTxtPicText;
    private EditText mTxtPicTextSize;
    private Spinner  mSpnPortalMode;
    private Spinner  mSpnPortalSmsType;
    private LinearLayout mLayoutSmsType;
    private LinearLayout mLayoutAliSms;
    private ArrayAdapter<CharSequence> mSpnAdapterPortalSmsType;
    private ArrayAdapter<CharSequence> mSpnAdapterPortalMode;
    private ArrayAdapter<String> mSpnAdapterPortalSsid;
    /**
     * Kept in the same order as the SSID spinner's adapter, so a spinner position indexes this
     * list directly; it is null until the first list reply.
     */
    private ArrayList<AdmMsg.AdmElemPortalSsidGwIf> mPortalSsidGwIfList;
    private Button   mBtnConfirm;
    private Button   mBtnCancel;
    private View mPortalFormView;
    private View mSettingProgressView;

    /**
     * Candidate built by the latest confirm press; it is kept in a field because a successful set
     * reply promotes it to mPortalCfg.
     */
    private AdmMsg.AdmElemPortalCfg mCurPortalCfg;
    /**
     * Baseline config last received from the device, or last sent successfully; null until the
     * first config reply arrives.
     */
    private AdmMsg.AdmElemPortalCfg mPortalCfg;
    /**
     * Upper bounds on the trimmed String.length() of each text field, counted in UTF-16 units and
     * checked on confirm; a value exactly at the limit passes, so a 64-character greeting is
     * accepted and one of 65 is rejected.
     */
    private final int PORTAL_COM_PIC_TEXT_LEN = 64;
    private final int PORTAL_COM_GREETING_LEN = 64;
    private final int PORTAL_COM_SLOGAN_LEN = 64;
    private final int PORTAL_AD_URL_LEN = 512;
    private final int PORTAL_FONT_COLOR_LEN = 8;
    private final int YCM_ALISMS_AK_ID_LEN = 64;
    private final int YCM_ALISMS_AK_SECRET_LEN = 64;
    private final int YCM_ALISMS_SIGN_NAME_LEN = 64;
    private final int YCM_ALISMS_TEMPLATE_CODE_LEN = 32;

    private OnFragmentInteractionListener mListener;

    public WebPortalFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment WebPortalFragment.
     */
    public static WebPortalFragment newInstance() {
        return new WebPortalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handlers registered below post their view work through runOnUiThread.
        mAdmConn = AdmConn.getInstance(getContext());
        mAdmConn.setSetReplyListener(this);
        mAdmConn.setPortalCfgListener(this);
        mAdmConn.setPortalSsidGwIfListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_web_portal, container, false);

        // The request goes out before the views are looked up; the reply handler fills these views
        // from a Runnable passed to runOnUiThread.
        mAdmConn.admCmdGetPortalCfg();

        mSwitchPortal = view.findViewById(R.id.switch_web_portal);

        mSpnPortalMode = view.findViewById(R.id.val_web_portal_mode);
        mSpnAdapterPortalMode = ArrayAdapter.createFromResource(getActivity(), R.array.portal_mode, android.R.layout.simple_spinner_item);
        mSpnAdapterPortalMode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnPortalMode.setAdapter(mSpnAdapterPortalMode);
        // Spinner positions stand for mode values: this listener compares the position with
        // AdmMsg.PORTAL_MODE_WEB, the config handler selects by portalMode and confirm reads the
        // position back as the mode, so R.array.portal_mode must list entries in constant order.
        mSpnPortalMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any position other than PORTAL_MODE_WEB is treated as SMS mode and shows the SMS
                // type row.
                if (position == AdmMsg.PORTAL_MODE_WEB) {
                    showSmsType(false);
                } else {
                    showSmsType(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mLayoutSmsType = view.findViewById(R.id.sms_type_layout);
        mSpnPortalSmsType = view.findViewById(R.id.val_web_portal_sms_type);
        mSpnAdapterPortalSmsType = ArrayAdapter.createFromResource(getActivity(), R.array.sms_type, android.R.layout.simple_spinner_item);
        mSpnAdapterPortalSmsType.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpnPortalSmsType.setAdapter(mSpnAdapterPortalSmsType);
        // Same rule as the mode spinner: R.array.sms_type positions must match the PORTAL_SMS_TYPE
        // constants.
        mSpnPortalSmsType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == AdmMsg.PORTAL_SMS_TYPE_ALIYUN) {
                    showAliSms(true);
                } else {
                    showAliSms(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mLayoutAliSms = view.findViewById(R.id.alisms_layout);
        mTxtAliSmsAccessKeyId = view.findViewById(R.id.val_alisms_access_key_id);
        Utils.enablePaste(mTxtAliSmsAccessKeyId, getActivity());
        mTxtAliSmsAccessKeySecret = view.findViewById(R.id.val_alisms_access_key_secret);
        Utils.enablePaste(mTxtAliSmsAccessKeySecret, getActivity());
        mTxtAliSmsSignName = view.findViewById(R.id.val_alisms_sign_name);
        Utils.enablePaste(mTxtAliSmsSignName, getActivity());
        mTxtAliSmsTemplateCode = view.findViewById(R.id.val_alisms_template_code);
        Utils.enablePaste(mTxtAliSmsTemplateCode, getActivity());
        // The credential fields stay hidden until the SMS type spinner or the loaded config
        // selects PORTAL_SMS_TYPE_ALIYUN.
        showAliSms(false);

        mSpnPortalSsid = view.findViewById(R.id.val_web_portal_ssid);
        mTxtPicText = view.findViewById(R.id.val_web_portal_pic_text);
        Utils.enablePaste(mTxtPicText, getActivity());
        mTxtPicTextSize = view.findViewById(R.id.val_web_portal_pic_text_sz);
        mTxtGreeting = view.findViewById(R.id.val_web_portal_greeting);
        Utils.enablePaste(mTxtGreeting, getActivity());
        mTxtGreetingSize = view.findViewById(R.id.val_web_portal_greeting_sz);
        mTxtSlogan = view.findViewById(R.id.val_web_portal_slogan);
        Utils.enablePaste(mTxtSlogan, getActivity());
        mTxtSloganSize = view.findViewById(R.id.val_web_portal_slogan_sz);
        mTxtAdUrl = view.findViewById(R.id.val_web_portal_ad_url);
        Utils.enablePaste(mTxtAdUrl, getActivity());

        mBtnConfirm = view.findViewById(R.id.btn_confirm);
        mBtnConfirm.setOnClickListener(this);

        mBtnCancel = view.findViewById(R.id.btn_cancel);
        mBtnCancel.setOnClickListener(this);

        mPortalFormView = view.findViewById(R.id.web_portal_form);
        mSettingProgressView = view.findViewById(R.id.setting_progress);

        mAdmConn.setSetReplyListener(this);

        return view;
    }

    /**
     * Passes the Uri to the host activity only while it is attached; after onDetach mListener is
     * null and the call does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onWebPortalFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; any other context makes attaching
        // fail with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the three registrations made in onCreate; the handlers call getActivity(), which
        // returns null once the fragment is detached.
        mAdmConn.setSetReplyListener(null);
        mAdmConn.setPortalCfgListener(null);
        mAdmConn.setPortalSsidGwIfListener(null);
        mListener = null;
    }

    /**
     * Hiding the type row also hides the credential block, and showing it restores that block only
     * when the type spinner is already on PORTAL_SMS_TYPE_ALIYUN. For example, switching to web
     * mode and then back to SMS with ALIYUN selected brings both rows back.
     */
    private void showSmsType(boolean bShow) {
        if (bShow) {
            mLayoutSmsType.setVisibility(View.VISIBLE);
            if (mSpnPortalSmsType.getSelectedItemPosition() == AdmMsg.PORTAL_SMS_TYPE_ALIYUN) {
                showAliSms(true);
            }
        } else {
            mLayoutSmsType.setVisibility(View.GONE);
            showAliSms(false);
        }
    }

    private void showAliSms(boolean bShow) {
        if (bShow) {
            mLayoutAliSms.setVisibility(View.VISIBLE);
        } else {
            mLayoutAliSms.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a candidate config from the form and sends it only if it passes validation and
     * differs from mPortalCfg. Any failed check sets an error on that field, focuses it and
     * returns without sending. Before mPortalCfg has arrived it returns at once.
     */
    public void onClickConfirmBtn(View v) {
        // Clears errors left from an earlier press on the common fields; errors on the credential
        // fields are cleared later, after their length checks.
        mTxtPicText.setError(null);
        mTxtPicTextSize.setError(null);
        mTxtGreeting.setError(null);
        mTxtGreetingSize.setError(null);
        mTxtSlogan.setError(null);
        mTxtSloganSize.setError(null);
        mTxtAdUrl.setError(null);

        // A new object on every press, so a rejected attempt leaves no values behind for the next
        // one.
        mCurPortalCfg = new AdmMsg.AdmElemPortalCfg();

        mCurPortalCfg.enabled = mSwitchPortal.isChecked() ? 1 : 0;

        // Before the device's config arrives there is nothing to compare with, so nothing is sent.
        if (mPortalCfg == null) {
            return;
        }
        // If the device has the portal off and the switch is still off, only a toast is shown and
        // nothing else is checked or sent.
        if (mPortalCfg.enabled == 0 && mCurPortalCfg.enabled == 0) {
            Toast.makeText(getActivity(), getString(R.string.portal_disabled), Toast.LENGTH_SHORT).show();
            return;
        }

        mCurPortalCfg.portalMode = mSpnPortalMode.getSelectedItemPosition();
        // Credentials are read only for SMS mode with the ALIYUN type. Other combinations do not
        // assign aliSms, and the comparison below skips aliSms unless both configs have one.
        if (mCurPortalCfg.portalMode == AdmMsg.PORTAL_MODE_SMS) {
            mCurPortalCfg.portalSmsType = mSpnPortalSmsType.getSelectedItemPosition();
            if (mCurPortalCfg.portalSmsType == AdmMsg.PORTAL_SMS_TYPE_ALIYUN) {
                mCurPortalCfg.aliSms = new AdmMsg.AdmElemAliSms();
                mCurPortalCfg.aliSms.accessKeyId = mTxtAliSmsAccessKeyId.getText().toString().trim();
                // Each check reads trimmed text, and the first failing field stops the press, so
                // only one error is shown at a time.
                if (mCurPortalCfg.aliSms.accessKeyId.length() > YCM_ALISMS_AK_ID_LEN) {
                    mTxtAliSmsAccessKeyId.setError(getString(R.string.too_long) + YCM_ALISMS_AK_ID_LEN);
                    mTxtAliSmsAccessKeyId.requestFocus();
                    return;
                }

                mCurPortalCfg.aliSms.accessKeySecret = mTxtAliSmsAccessKeySecret.getText().toString().trim();
                if (mCurPortalCfg.aliSms.accessKeySecret.length() > YCM_ALISMS_AK_SECRET_LEN) {
                    mTxtAliSmsAccessKeySecret.setError(getString(R.string.too_long) + YCM_ALISMS_AK_SECRET_LEN);
                    mTxtAliSmsAccessKeySecret.requestFocus();
                    return;
                }

                mCurPortalCfg.aliSms.signName = mTxtAliSmsSignName.getText().toString().trim();
                if (mCurPortalCfg.aliSms.signName.length() > YCM_ALISMS_SIGN_NAME_LEN) {
                    mTxtAliSmsSignName.setError(getString(R.string.too_long) + YCM_ALISMS_SIGN_NAME_LEN);
                    mTxtAliSmsSignName.requestFocus();
                    return;
                }

                mCurPortalCfg.aliSms.templateCode = mTxtAliSmsTemplateCode.getText().toString().trim();
                if (mCurPortalCfg.aliSms.templateCode.length() > YCM_ALISMS_TEMPLATE_CODE_LEN) {
                    mTxtAliSmsTemplateCode.setError(getString(R.string.too_long) + YCM_ALISMS_TEMPLATE_CODE_LEN);
                    mTxtAliSmsTemplateCode.requestFocus();
                    return;
                }

                // Length errors on these four fields have already returned by this point, so only
                // the required-field errors below can appear on them now.
                mTxtAliSmsAccessKeyId.setError(null);
                mTxtAliSmsAccessKeySecret.setError(null);
                mTxtAliSmsSignName.setError(null);
                mTxtAliSmsTemplateCode.setError(null);

                // Emptiness is checked after every length check, so an over-long secret is
                // reported before an empty key id.
                if (TextUtils.isEmpty(mCurPortalCfg.aliSms.accessKeyId)) {
                    mTxtAliSmsAccessKeyId.setError(getString(R.string.error_field_required));
                    mTxtAliSmsAccessKeyId.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(mCurPortalCfg.aliSms.accessKeySecret)) {
                    mTxtAliSmsAccessKeySecret.setError(getString(R.string.error_field_required));
                    mTxtAliSmsAccessKeySecret.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(mCurPortalCfg.aliSms.signName)) {
                    mTxtAliSmsSignName.setError(getString(R.string.error_field_required));
                    mTxtAliSmsSignName.requestFocus();
                    return;
                }
                if (TextUtils.isEmpty(mCurPortalCfg.aliSms.templateCode)) {
                    mTxtAliSmsTemplateCode.setError(getString(R.string.error_field_required));
                    mTxtAliSmsTemplateCode.requestFocus();
                    return;
                }
            }
        } else {
            // Any mode other than SMS sends PORTAL_SMS_TYPE_UNKNOWN, whatever the hidden type
            // spinner shows.
            mCurPortalCfg.portalSmsType = AdmMsg.PORTAL_SMS_TYPE_UNKNOWN;
        }
        // The common fields run in form order: text, then its size, for pic text, greeting and
        // slogan, then the ad URL. The size fields must pass Utils.isDigitsInt before
        // Integer.parseInt runs.
        mCurPortalCfg.picText = mTxtPicText.getText().toString().trim();
        if (mCurPortalCfg.picText.length() > PORTAL_COM_PIC_TEXT_LEN) {
            mTxtPicText.setError(getString(R.string.too_long) + PORTAL_COM_PIC_TEXT_LEN);
            mTxtPicText.requestFocus();
            return;
        }
        String picTextSize = mTxtPicTextSize.getText().toString().trim();
        // isDigitsInt rejects empty text, signs, spaces, decimals and numbers too long for an int.
        // "012" is accepted and stored as 12.
        if (!Utils.isDigitsInt(picTextSize)) {
            mTxtPicTextSize.setError(getString(R.string.invalid_number));
            mTxtPicTextSize.requestFocus();
            return;
        }
        mCurPortalCfg.picTextSize = Integer.parseInt(picTextSize);

        mCurPortalCfg.greeting = mTxtGreeting.getText().toString().trim();
        if (mCurPortalCfg.greeting.length() > PORTAL_COM_GREETING_LEN) {
            mTxtGreeting.setError(getString(R.string.too_long) + PORTAL_COM_GREETING_LEN);
            mTxtGreeting.requestFocus();
            return;
        }
        String greetingSize = mTxtGreetingSize.getText().toString().trim();
        if (!Utils.isDigitsInt(greetingSize)) {
            mTxtGreetingSize.setError(getString(R.string.invalid_number));
            mTxtGreetingSize.requestFocus();
            return;
        }
        mCurPortalCfg.greetingSize = Integer.parseInt(greetingSize);

        mCurPortalCfg.slogan = mTxtSlogan.getText().toString().trim();
        if (mCurPortalCfg.slogan.length() > PORTAL_COM_SLOGAN_LEN) {
            mTxtSlogan.setError(getString(R.string.too_long) + PORTAL_COM_SLOGAN_LEN);
            mTxtSlogan.requestFocus();
            return;
        }
        String sloganSize = mTxtSloganSize.getText().toString().trim();
        if (!Utils.isDigitsInt(sloganSize)) {
            mTxtSloganSize.setError(getString(R.string.invalid_number));
            mTxtSloganSize.requestFocus();
            return;
        }
        mCurPortalCfg.sloganSize = Integer.parseInt(sloganSize);

        mCurPortalCfg.adUrl = mTxtAdUrl.getText().toString().trim();
        if (mCurPortalCfg.adUrl.length() > PORTAL_AD_URL_LEN) {
            mTxtAdUrl.setError(getString(R.string.too_long) + PORTAL_AD_URL_LEN);
            mTxtAdUrl.requestFocus();
            return;
        }
        // Reduces the spinner position to one of two modes: PORTAL_MODE_WEB stays, and any other
        // position is stored as PORTAL_MODE_SMS.
        if (mSpnPortalMode.getSelectedItemPosition() == AdmMsg.PORTAL_MODE_WEB) {
            mCurPortalCfg.portalMode = AdmMsg.PORTAL_MODE_WEB;
        } else {
            mCurPortalCfg.portalMode = AdmMsg.PORTAL_MODE_SMS;
        }

        // The SSID adapter is built from mPortalSsidGwIfList in the same order, so the spinner
        // index picks the matching gateway interface. With no SSID listed yet, the device's
        // interface stays.
        int selectedIdx = mSpnPortalSsid.getSelectedItemPosition();
        mCurPortalCfg.gwInterface = selectedIdx < 0 ? mPortalCfg.gwInterface
                : mPortalSsidGwIfList.get(selectedIdx).gwIf;

        // Required-text checks come after all length and number checks, so an empty greeting with
        // a non-numeric slogan size reports the size field first.
        if (TextUtils.isEmpty(mCurPortalCfg.picText)) {
            mTxtPicText.setError(getString(R.string.error_field_required));
            mTxtPicText.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(mCurPortalCfg.greeting)) {
            mTxtGreeting.setError(getString(R.string.error_field_required));
            mTxtGreeting.requestFocus();
            return;
        }

        if (TextUtils.isEmpty(mCurPortalCfg.slogan)) {
            mTxtSlogan.setError(getString(R.string.error_field_required));
            mTxtSlogan.requestFocus();
            return;
        }

        // The ad URL is optional; only a non-empty value must pass Utils.isValidUrl.
        if (!TextUtils.isEmpty(mCurPortalCfg.adUrl)) {
            if (!Utils.isValidUrl(mCurPortalCfg.adUrl)) {
                mTxtAdUrl.setError(getString(R.string.invalid_url));
                mTxtAdUrl.requestFocus();
                return;
            }
        }

        // Sends only when at least one field differs from the baseline. An unchanged form sends
        // nothing, shows no progress and gets no reply. Credentials count only when both configs
        // have an aliSms, so a switch to or from the ALIYUN type is caught by the portalSmsType
        // comparison instead.
        if (mPortalCfg.enabled != mCurPortalCfg.enabled
                || mPortalCfg.portalMode != mCurPortalCfg.portalMode
                || mPortalCfg.portalSmsType != mCurPortalCfg.portalSmsType
                || (mPortalCfg.aliSms != null && mCurPortalCfg.aliSms != null
                    && (!mPortalCfg.aliSms.accessKeyId.equals(mCurPortalCfg.aliSms.accessKeyId)
                        || !mPortalCfg.aliSms.accessKeySecret.equals(mCurPortalCfg.aliSms.accessKeySecret)
                        || !mPortalCfg.aliSms.signName.equals(mCurPortalCfg.aliSms.signName)
                        || !mPortalCfg.aliSms.templateCode.equals(mCurPortalCfg.aliSms.templateCode)))
                || !mPortalCfg.picText.equals(mCurPortalCfg.picText)
                || mPortalCfg.picTextSize != mCurPortalCfg.picTextSize
                || !mPortalCfg.greeting.equals(mCurPortalCfg.greeting)
                || mPortalCfg.greetingSize != mCurPortalCfg.greetingSize
                || !mPortalCfg.slogan.equals(mCurPortalCfg.slogan)
                || mPortalCfg.sloganSize != mCurPortalCfg.sloganSize
                || !mPortalCfg.adUrl.equals(mCurPortalCfg.adUrl)
                || !mPortalCfg.gwInterface.equals(mCurPortalCfg.gwInterface)) {
            // Font colours are not taken from the form: picture text is always sent as
            // PORTAL_FONT_COLOR_WHITE, and greeting and slogan as PORTAL_FONT_COLOR_GREEN.
            mAdmConn.admCmdSetPortalCfg(mCurPortalCfg.enabled,
                    mCurPortalCfg.portalMode,
                    mCurPortalCfg.portalSmsType,
                    mCurPortalCfg.picText,
                    mCurPortalCfg.picTextSize,
                    AdmMsg.PORTAL_FONT_COLOR_WHITE,
                    mCurPortalCfg.greeting,
                    mCurPortalCfg.greetingSize,
                    AdmMsg.PORTAL_FONT_COLOR_GREEN,
                    mCurPortalCfg.slogan,
                    mCurPortalCfg.sloganSize,
                    AdmMsg.PORTAL_FONT_COLOR_GREEN,
                    mCurPortalCfg.adUrl,
                    mCurPortalCfg.gwInterface,
                    mCurPortalCfg.aliSms);
            // The form stays hidden behind the progress view until onSetReplyListener hides it
            // again.
            showSettingProgress(true);
        }
    }

    public void onClickCancelBtn(View v) {
        // Leaves without sending anything; edits made in the form are dropped with this fragment's
        // back-stack entry.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener and are told apart by view id; clicks from any other id
        // are ignored.
        switch (v.getId()) {
            case R.id.btn_confirm:
                onClickConfirmBtn(v);
                break;
            case R.id.btn_cancel:
                onClickCancelBtn(v);
                break;
        }
    }

    @Override
    public void onPortalCfgListener(final AdmMsg.AdmElemPortalCfg portalCfg) {
        // Each config reply triggers a new SSID/gateway request, so the SSID spinner is rebuilt
        // after every config load.
        mAdmConn.admCmdGetPortalSsidGwIf();
        // Stored here rather than inside the Runnable; confirm uses it as the comparison baseline,
        // and the SSID handler reads its enabled flag and gwInterface.
        mPortalCfg = portalCfg;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                mSwitchPortal.setChecked(portalCfg.enabled == 1);

                // Selects by the mode's numeric value, which relies on the spinner positions
                // matching the PORTAL_MODE constants.
                mSpnPortalMode.setSelection(portalCfg.portalMode);
                if (portalCfg.portalMode == AdmMsg.PORTAL_MODE_SMS) {
                    showSmsType(true);
                    // The credential fields are filled only for the ALIYUN type; for other types
                    // they keep whatever text they already hold.
                    if (portalCfg.portalSmsType == AdmMsg.PORTAL_SMS_TYPE_ALIYUN) {
                        // 阿里SMS
                        mSpnPortalSmsType.setSelection(AdmMsg.PORTAL_SMS_TYPE_ALIYUN);
                        mTxtAliSmsAccessKeyId.setText(portalCfg.aliSms.accessKeyId);
                        mTxtAliSmsAccessKeySecret.setText(portalCfg.aliSms.accessKeySecret);
                        mTxtAliSmsSignName.setText(portalCfg.aliSms.signName);
                        mTxtAliSmsTemplateCode.setText(portalCfg.aliSms.templateCode);
                        showAliSms(true);
                    } else {
                        showAliSms(false);
                    }
                } else {
                    // Web认证
                    showSmsType(false);
                }

                mTxtPicText.setText((portalCfg.picText));
                // Sizes are written as plain decimal text, so confirm can read them back through
                // isDigitsInt and parseInt unchanged.
                mTxtPicTextSize.setText(String.valueOf(portalCfg.picTextSize));
                mTxtGreeting.setText((portalCfg.greeting));
                mTxtGreetingSize.setText(String.valueOf(portalCfg.greetingSize));
                mTxtSlogan.setText((portalCfg.slogan));
                mTxtSloganSize.setText(String.valueOf(portalCfg.sloganSize));
                mTxtAdUrl.setText(portalCfg.adUrl);
            }
        });
    }

    @Override
    public void onPortalSsidGwIfListener(final ArrayList<AdmMsg.AdmElemPortalSsidGwIf> ssidGwIfList) {
        // Stored before the spinner is rebuilt; confirm indexes this list with the SSID spinner
        // position.
        mPortalSsidGwIfList = ssidGwIfList;
        // The SSID names are collected on the calling thread, and only the adapter and selection
        // work runs on the UI thread.
        final String[] ssidNames = new String[ssidGwIfList.size()];
        for (int i = 0; i < ssidGwIfList.size(); i++) {
            ssidNames[i] = ssidGwIfList.get(i).ssid;
        }
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                // A new adapter replaces the old one on every list reply, so the names always
                // match the latest stored list.
                mSpnAdapterPortalSsid = new ArrayAdapter<>(getActivity().getBaseContext(), android.R.layout.simple_spinner_dropdown_item, ssidNames);
                mSpnPortalSsid.setAdapter(mSpnAdapterPortalSsid);
                // An entry is selected only when the portal is enabled. Example: with entries (A,
                // if0) and (B, if1) and gwInterface if1, position 1 is selected. With no match, or
                // with the portal disabled, the spinner keeps the position it takes from the new
                // adapter.
                if (mPortalCfg.enabled == 1) {
                    Utils.logwtf("mPortalCfg.gwInterface:" + mPortalCfg.gwInterface);
                    for (int i = 0; i < ssidGwIfList.size(); i++) {
                        Utils.logwtf("ssid[" + i + "]:" + ssidGwIfList.get(i).ssid + " gwIf:" + ssidGwIfList.get(i).gwIf);
                        if (ssidGwIfList.get(i).gwIf.equals(mPortalCfg.gwInterface)) {
                            mSpnPortalSsid.setSelection(i);
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the progress UI and hides the settings form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showSettingProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both fades use the platform's short animation duration.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            // Visibility is set at once and again when each fade ends, so both views finish in the
            // state that show asks for.
            mPortalFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mPortalFormView.animate().setDuration(shortAnimTime).alpha(
                    show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mPortalFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });

            mSettingProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mSettingProgressView.animate().setDuration(shortAnimTime).alpha(
                    show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mSettingProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            mSettingProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mPortalFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onSetReplyListener(boolean result, int cmd, JSONObject resultJson, String reason) {
        // Turns the command and the result into string resource ids; a command id of -1 means this
        // reply gets no message.
        final int replyCmdRstId = SetReplyListener.replyResIdGet(cmd);
        final int replyRstId = SetReplyListener.replyRstIdGet(result);

        if (result) {
            // Any successful set reply makes the last candidate the new baseline, so pressing
            // confirm again without edits sends nothing.
            mPortalCfg = mCurPortalCfg;
        }

        // For commands with no message id, the progress view is left as it is and no toast
        // appears.
        if (replyCmdRstId != -1) {
            final String msg;
            // The toast reads "<command text>:<result text>", followed by " - <reason>" when the
            // device gives a reason.
            final String rstMsg = getString(replyCmdRstId) + ":" + getString(replyRstId);

            if (reason != null) {
                msg = rstMsg + " - " + reason;
            } else {
                msg = rstMsg;
            }

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    showSettingProgress(false);
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Receives the Uri that onButtonPressed forwards from this fragment.
         */
        void onWebPortalFragmentInteraction(Uri uri);
    }
}
