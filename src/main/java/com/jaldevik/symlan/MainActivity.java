/*
 * Hosts a single fragment container and drives the app's screen flow: a first-run privacy dialog,
 * then the login page, then either a license page or the main item list, with toolbar menu entries
 * opening further pages. A shared AdmConn instance is fetched in onCreate and registered for
 * timeout, connection-result, license-error and VLAN-support callbacks, which toast, swap pages or
 * toggle menu items on the main thread. Menu items stay disabled until login succeeds and the
 * connection reports the license as passed, while the VLAN item's visibility follows the reported
 * VLAN support instead. The login, license and item-list fragments are cached in fields so each
 * can be shown again, removed, and cleared to null. On destroy the connection is released on a
 * worker thread while the activity blocks until that thread has cleared the connection field.
 */
package com.jaldevik.symlan;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.jaldevik.symlan.dummy.ItemData;
import com.jaldevik.symlan.dummy.MssidItemData;
import com.jaldevik.symlan.dummy.VlanItemData;
import com.jaldevik.symlan.dummy.VlanStatusItemData;

/**
 * Implements the interaction interfaces of the hosted pages and the connection's listener
 * interfaces; several page callbacks have empty bodies and just accept the event.
 */
public class MainActivity extends AppCompatActivity implements LoginFragment.OnFragmentInteractionListener,
        AboutListFragment.OnAboutListFragmentInteractionListener,
        ItemFragment.OnListFragmentInteractionListener,
        NetCfgFragment.OnFragmentInteractionListener,
        ApSetFragment.OnFragmentInteractionListener,
        DiagnoseFragment.OnFragmentInteractionListener,
        AccountFragment.OnFragmentInteractionListener,
        Set80211kvFragment.OnFragmentInteractionListener,
        NfcFragment.OnFragmentInteractionListener,
        ImgVerFragment.OnFragmentInteractionListener,
        MssidFragment.OnMssidFragmentInteractionListener,
        WebFragment.OnFragmentInteractionListener,
        AntifishRecFragment.OnAntifishRecFragmentInteractionListener,
        AntifishFragment.OnAntifishFragmentInteractionListener,
        LicenseFragment.OnLicenseFragmentInteractionListener,
        WebPortalFragment.OnFragmentInteractionListener,
        AdmConn.OnConnectionTimeoutListener,
        AdmConn.OnConnectionResultListener,
        AdmConn.OnLicenseErrorListener,
        AcStatusFragment.OnAcStatusFragmentInteractionListener,
        VlanFragment.OnVlanFragmentInteractionListener,
        AdmConn.OnVlanSupportListener{
    private final int REQ_CODE_LOCATION = 1;
    private final int REQ_CODE_WIFI     = 2;
    /**
     * The first-run flag lives in its own private preferences file; a missing key reads as true,
     * so a fresh install counts as first run until the privacy terms are agreed to.
     */
    private final static String PREF_FILE_FIRST_RUN   = "symlan_first_run";
    private final static String FLAG_FIRST_RUN        = "first";
    /**
     * Set once login completes; onPrepareOptionsMenu requires it together with the connection's
     * license state before enabling the feature items.
     */
    private boolean auth_passed = false;
    /**
     * Menu item handles are captured in onCreateOptionsMenu; the enable and visibility methods
     * dereference them, so the menu must exist before those run.
     */
    private MenuItem mItemSetting;
    private MenuItem mItemMssid;
    private MenuItem mItemApSet;
    private MenuItem mItemAntifish;
    private MenuItem mItemNfc;
    private MenuItem mItemAbout;
    private MenuItem mItemWebPortal;
    private MenuItem mItemVlan;
    private MenuItem mItem80211kv;
    /**
     * Cached so each page can be re-shown if already attached, or removed later; each field is set
     * to null on removal so the next show asks getInstance again.
     */
    private ItemFragment mItemFragment = null;
    private LicenseFragment mLicenseFragment = null;
    private LoginFragment  mLoginFragment = null;

    /**
     * Shared connection obtained in onCreate; the closeNetwork worker sets it to null once
     * released, which is the condition onDestroy waits on.
     */
    private AdmConn mAdmConn = null;
    /**
     * Time of the last back press on an unaccepted license page, used for the two-second
     * double-press exit.
     */
    long mExitTime = 0;
    /**
     * Runnable started by closeNetwork; its own monitor is what the runnable notifies and what
     * onDestroy waits on.
     */
    private Runnable closeNetRun;
    @Override
    public void onAntifishFragmentInteraction() {

    }

    @Override
    public void onAntifishRecFragmentLoad() {
        // Replaces the container with a new record page and pushes the change on the back stack,
        // so Back returns to whatever page was showing.
        AntifishRecFragment fragment = AntifishRecFragment.newInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onAntifishRecFragmentInteractionListener() {

    }

    @Override
    public void on80211kvFragmentInteraction(Uri uri) {

    }

    @Override
    public void onVlanFragmentInteraction(VlanItemData.VlanItem item) {

    }

    @Override
    public void onAcStatusFragmentInteraction(VlanStatusItemData.VlanStatusItem item) {

    }

    @Override
    public void onConnectionTimeoutListener() {
        // the toast runs on UI thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(),
                        getApplicationContext().getString(R.string.connection_timeout), Toast.LENGTH_LONG).show();
                Utils.logwtf(getApplicationContext().getString(R.string.connection_timeout));

                appQuit();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // get license fragment visible status
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // On an unaccepted license Back cannot leave the page; instead two presses less than 2000
        // ms apart quit. Example: a press at 10000 ms stores the time and toasts, a press at 11500
        // ms gives 1500 < 2000 and quits, while one at 12500 ms gives 2500 and just restarts the
        // window.
        if ((fragment instanceof LicenseFragment) && fragment.isVisible()) {
            // Once the connection reports the license passed, Back simply closes the license page.
            if( (mAdmConn != null) && (mAdmConn.isLicensePassed()) ){
                closeLicenseFragment();
            }else{
                if ((System.currentTimeMillis() - mExitTime) < 2000) {
                    appQuit();
                } else {
                    mExitTime = System.currentTimeMillis();
                    Toast.makeText(this, getString(R.string.app_quit), Toast.LENGTH_SHORT).show();
                }
            }
        }else if((fragment instanceof ItemFragment ) && fragment.isVisible()){
            Utils.logwtf("onBackPressed : ItemFragment");
            // The cached list fragment is removed explicitly and its field cleared before the
            // default handling, so a later showItemFragment does not reuse the removed instance.
            if( (mItemFragment != null) && (mItemFragment.isAdded()) ) {
                Utils.logwtf("onBackPressed : ItemFragment is added");
                getSupportFragmentManager().beginTransaction()
                        .remove(mItemFragment).commit();
                mItemFragment = null;
            }
            super.onBackPressed();
        }
        else{
            super.onBackPressed();
        }
    }

    private void closeLoginFragment(){
        // Removing the login page does nothing if it was never shown or was already removed.
        if(mLoginFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(mLoginFragment).commit();
            mLoginFragment = null;
        }
    }

    // after login, enable the menu and show either the license page or the main page
    @Override
    public void onLoginFragmentInteraction(AdmMsg.AdmElemLicenseState licenseState) {
        closeLoginFragment();
        //login OK and license not passed, display license agreement
        if( (licenseState != null) && (licenseState == null || licenseState.license_state != 1) ) {
            enableMenuItem(false);
            showLicenseFragment(licenseState, LicenseFragment.LICENSE_FRAG_DISPLAY_BEGIN);
        }
        //login OK and license passed, display main page
        else {
            enableMenuItem(true);
            showItemFragment();
        }
        // Set after either branch, so onPrepareOptionsMenu can enable the menu once the license
        // also passes.
        auth_passed = true;
    }

    private void showItemFragment(){
        // Shows the cached list if already attached, otherwise replaces the container content with
        // it; neither path adds a back-stack entry, so it becomes the root page.
        // commitAllowingStateLoss lets the commit proceed even after the activity state was saved,
        // at the cost of that change not being restored.
        if (mItemFragment == null) {
            mItemFragment = ItemFragment.getInstance();
        }
        if (mItemFragment.isAdded()) {
            Utils.logwtf("showItemFragment : isAdded");
            getSupportFragmentManager().beginTransaction().show(mItemFragment).commitAllowingStateLoss();
        } else {
            Utils.logwtf("showItemFragment : new");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, mItemFragment)
                    .commitAllowingStateLoss();
        }
    }

    void enableMenuItem(final boolean enabled){
        // Posts to the UI thread, which runs at once if already on it, and toggles the eight
        // feature items together; the VLAN item is left alone because its visibility follows the
        // reported VLAN support.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mItemSetting.setEnabled(enabled);
                mItemMssid.setEnabled(enabled);
                mItemWebPortal.setEnabled(enabled);
                mItemNfc.setEnabled(enabled);
                mItemAntifish.setEnabled(enabled);
                mItemAbout.setEnabled(enabled);
                mItemApSet.setEnabled(enabled);
                mItem80211kv.setEnabled(enabled);
            }});
    }




    @Override
    public void onLicenseCheckSuccess() {
        // The license page is removed first, then the menu is enabled and the main list shown in
        // its place.
        closeLicenseFragment();
        enableMenuItem(true);
        showItemFragment();
    }

    @Override
    public void onConnectionResultListener(int errCode, AdmMsg.AdmElemLicenseState licenseState) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
        // The license state is forwarded only while a license page is the visible content of the
        // container; the cached field is taken to be that page.
        if( (fragment instanceof LicenseFragment) && fragment.isVisible() )
            mLicenseFragment.onLicenseStateListener(licenseState);

        // Any code other than success is turned into text by the connection; a null text falls
        // back to a generic internal-error message. The toast goes through runOnUiThread so it is
        // shown on the main thread.
        if( errCode != AdmConn.CONNECTION_RST_SUCCESS ){
            final String msg = mAdmConn.convertConnectionResultError(errCode);
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if( msg != null ){
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                    }
                    else{
                        Toast.makeText(getApplicationContext(), getString(R.string.error_connect_internal_error), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    @Override
    public void onLicenseErrorListener(final AdmMsg.AdmElemLicenseState licenseState, final String errMsg) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (errMsg != null) {
                    Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                }

                // display license fragment when the license is not passed
                if(licenseState != null && licenseState.license_state != 1){
                    showLicenseFragment(licenseState, LicenseFragment.LICENSE_FRAG_DISPLAY_MID);
                }
            }
        });
    }

    private void showLicenseFragment(AdmMsg.AdmElemLicenseState licenseState, int displayMode){
        // licenseState is only used when no cached page exists; a cached one keeps the state it
        // was built with. The display mode is stored on the class before any transaction and is
        // what closeLicenseFragment checks later.
        if (mLicenseFragment == null) {
            mLicenseFragment = LicenseFragment.getInstance(licenseState);
        }
        LicenseFragment.setDisplayMode(displayMode);

        // An already attached page is just shown. Selected and mid modes replace the container and
        // push a back-stack entry, while the initial mode adds the page over the container without
        // a back-stack entry.
        if(mLicenseFragment.isAdded()){
            Utils.logwtf("mLicenseFragment.isAdded");
            getSupportFragmentManager().beginTransaction().show(mLicenseFragment).commitAllowingStateLoss();
        }else if( displayMode == LicenseFragment.LICENSE_FRAG_DISPLAY_SELECTED ){
            Utils.logwtf("displayMode == LICENSE_FRAG_DISPLAY_SELECTED");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, mLicenseFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else if (displayMode == LicenseFragment.LICENSE_FRAG_DISPLAY_MID) {
            Utils.logwtf("displayMode == LICENSE_FRAG_DISPLAY_MID");
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, mLicenseFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
        else {
            Utils.logwtf("displayMode == LICENSE_FRAG_DISPLAY_BEGIN");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mLicenseFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void closeLicenseFragment(){
        // The remove is committed allowing state loss; in selected mode the back-stack entry
        // pushed by showLicenseFragment is popped if the container still reports a visible license
        // page, which restores the page that was replaced.
        if(mLicenseFragment != null) {
            Utils.logwtf("closeLicenseFragment");
            getSupportFragmentManager().beginTransaction().remove(mLicenseFragment).commitAllowingStateLoss();
            if( LicenseFragment.getDisplayMode() == LicenseFragment.LICENSE_FRAG_DISPLAY_SELECTED ){
                FragmentManager fragmentManager = getSupportFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
                if ((fragment instanceof LicenseFragment) && fragment.isVisible()) {
                    fragmentManager.popBackStack();
                }
            }
            // Cleared so the next showLicenseFragment builds a page with the state it is given.
            mLicenseFragment = null;
        }
    }

    private void appQuit(){
        Utils.logwtf("appQuit");
        // finish ends the activity, which leads to onDestroy and the connection release.
        finish();
    }

    @Override
    public void onListFragmentInteraction(ItemData.ApItem apItem) {
        // Gateway entries open the controller status page; other entries open an AP status page
        // built from that item's apStatus. Both push onto the back stack.
        if (!apItem.isGateway){
            ApStatusFragment fragment = ApStatusFragment.newInstance(apItem.apStatus);
            // Add the fragment to the 'fragment_container' FrameLayout
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else {
            AcStatusFragment fragment = AcStatusFragment.newInstance();
            // Add the fragment to the 'fragment_container' FrameLayout
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public void onWebPortalFragmentInteraction(Uri uri) {

    }

    @Override
    public void onMssidFragmentInteraction(MssidItemData.MssidItem mssidItem) {
        // Opens the detail page for the tapped entry's ssidInfo on top of the SSID list, with a
        // back-stack entry to return to the list.
        SsidInfoFragment infoFragment = SsidInfoFragment.newInstance(mssidItem.ssidInfo);
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, infoFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onNetCfgFragmentInteraction(Uri uri) {

    }

    @Override
    public void onApLocCfgFragmentInteraction(Uri uri) {

    }

    @Override
    public void onDiagnoseFragmentInteraction(Uri uri) {

    }

    @Override
    public void onAccountFragmentInteraction(Uri uri) {

    }

    @Override
    public void onNfcFragmentInteraction(Uri uri) {

    }

    @Override
    public void onImgVerFragmentInteraction(Uri uri) {

    }

    @Override
    public void onWebFragmentInteraction(Uri uri) {

    }



    private void showLogin(){
        if (mLoginFragment == null) {
            mLoginFragment = LoginFragment.getInstance();
        }
        // The login page is added rather than replacing content, and without a back-stack entry;
        // if already attached it is only shown again.
        if(mLoginFragment.isAdded()){
            getSupportFragmentManager().beginTransaction().show(mLoginFragment).commitAllowingStateLoss();
        }else{
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, mLoginFragment)
                    .commitAllowingStateLoss();
        }
    }

    private void showPrivacyDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_privacy_policy));
        // Non-cancelable, so one of the two buttons must be tapped. Both continue to login, but
        // only Agree records the first run as done; after Cancel the dialog appears again on the
        // next launch.
        builder.setCancelable(false);

        View layout_privacy = View.inflate(this, R.layout.use_terms_privacy, null);
        builder.setView(layout_privacy);

        TextView tv_privacy_notice = layout_privacy.findViewById(R.id.privacy_policy_notice);
        // The policy text is rendered from HTML and given a link movement method so links in it
        // respond to taps.
        tv_privacy_notice.setText(Utils.fromHtml(getString(R.string.content_privacy_policy)));
        tv_privacy_notice.setMovementMethod(LinkMovementMethod.getInstance());

        builder.setPositiveButton(getString(R.string.label_agree), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                markNotFirstRun();
                showLogin();
            }
        });
        builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLogin();
            }
        });

        builder.create().show();
    }

    private boolean isFirstRun(){
        SharedPreferences sp = getSharedPreferences(PREF_FILE_FIRST_RUN, MODE_PRIVATE);
        return sp.getBoolean(FLAG_FIRST_RUN, true);
    }

    private void markNotFirstRun(){
        SharedPreferences.Editor editor = getSharedPreferences(PREF_FILE_FIRST_RUN, MODE_PRIVATE).edit();
        editor.putBoolean(FLAG_FIRST_RUN, false);
        // commit writes synchronously, so the flag is stored before the login page appears.
        editor.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The activity registers itself for all four connection callbacks before the login page is
        // shown.
        mAdmConn = AdmConn.getInstance(this);
        mAdmConn.setConnectionTimeoutListener(this);
        mAdmConn.setMainActivityConnectionResultListener(this);
        mAdmConn.setLicenseErrorListener(this);
        mAdmConn.setVlanSupportListener(this);

        // Runs only on a fresh start; on recreation the fragment manager restores the existing
        // pages, and showing login again would add a second one.
        if (savedInstanceState == null) {
            if(isFirstRun()) {
                showPrivacyDialog();
            }else{
                showLogin();
            }
        }

        // update the security provider through Google Play services
        try {
            // Failures to install or update the provider are only printed; startup continues
            // either way.
            ProviderInstaller.installIfNeeded(getApplicationContext());
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Handles are kept for the enable and visibility logic; the VLAN item is found here too
        // but is shown or hidden rather than enabled.
        mItemSetting = menu.findItem(R.id.action_settings);

        mItemMssid = menu.findItem(R.id.action_mssid);
        mItemWebPortal = menu.findItem(R.id.action_web_portal);
        mItemAntifish = menu.findItem(R.id.action_antifish);
        mItemNfc = menu.findItem(R.id.action_nfc);
        mItemApSet = menu.findItem(R.id.action_ap_set);
        mItemAbout = menu.findItem(R.id.action_about);
        mItemVlan = menu.findItem(R.id.action_vlan);
        mItem80211kv = menu.findItem(R.id.action_80211kv);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is about to show and re-applies the login and license gate, so
        // menu state catches up with license changes reported in between.
        super.onPrepareOptionsMenu(menu);
        Utils.logwtf("onPrepareOptionsMenu : license_passed = "+ mAdmConn.isLicensePassed());

        if( (mAdmConn != null) && (auth_passed) && (mAdmConn.isLicensePassed()) ){
            mItemSetting.setEnabled(true);
            mItemAntifish.setEnabled(true);
            mItemNfc.setEnabled(true);
            mItemMssid.setEnabled(true);
            mItemWebPortal.setEnabled(true);
            mItemApSet.setEnabled(true);
            mItemAbout.setEnabled(true);
            mItem80211kv.setEnabled(true);
        }
        else{
            enableMenuItem(false);
        }
        // The VLAN item follows the VLAN support the device last reported.
        mItemVlan.setVisible(mAdmConn.getVlanSupport());
        return true;
    }

    @Override
    public void onVlanSupportListener(final AdmMsg.AdmElemVlanSupport vlanSupport) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A value of 1 shows the VLAN item; any other value hides it.
                if (vlanSupport.vlanSupport == 1) {
                    enableVlanMenuItem(true);
                } else {
                    enableVlanMenuItem(false);
                }
            }
        });
    }

    public void enableVlanMenuItem(boolean enabled){
        mItemVlan.setVisible(enabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return onNetSettingSelected();
        } else if (id == R.id.action_mssid) {
            return onMssidSelected();
        } else if (id == R.id.action_web_portal){
            return onWebPortalSelected();
        } else if (id == R.id.action_antifish){
            return onAntifishSelected();
        } else if (id == R.id.action_nfc){
            return onNfcSelected();
        } else if (id == R.id.action_ap_set) {
            return onApSetSelected();
        } else if (id == R.id.action_about) {
            return onAboutSelected();
        } else if (id == R.id.action_vlan){
            return onVlanSelected();
        } else if (id == R.id.action_80211kv){
            return on80211kvSelected();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAboutListFragmentInteraction(AboutItemData.UsrSettingItem item) {
        Utils.logwtf("OnUsrSettingListFragmentInteractionListener: item title=" + item.title);
        // Entries are matched by their displayed title against the localized strings, so titles
        // must match exactly; an unmatched title does nothing.
        if (item.title.equals(getString(R.string.action_account)))
            onAccountSelected();
        else if (item.title.equals(getString(R.string.action_version)))
            onImgVerSelected();
        else if (item.title.equals(getResources().getString(R.string.action_privacy))){
            onPrivacySelected();
        } else if (item.title.equals(getString(R.string.action_diagnose))){
            onDiagnoseSelected();
        } else if (item.title.equals(getString(R.string.action_license))) {
            onLicenseSelected();
        }
    }

    public void closeNetwork(){
        Utils.logd("close network");

        // The release runs on a new thread; when finished it clears mAdmConn and notifies on the
        // runnable's own monitor, which is the object onDestroy waits on.
        closeNetRun = new Runnable() {
            @Override
            public void run() {
                Utils.logd("release connections");

                if (mAdmConn != null) {
                    mAdmConn.releaseAdmConn();
                    mAdmConn = null;
                }

                // notify waiting thread
                synchronized (this) {
                    this.notify();
                }
            }
        };

        Thread thread = new Thread(closeNetRun);
        thread.start();
    }

    @Override
    public void onDestroy() {
        Utils.logd("onDestroy close network");
        // Starts the release and then blocks the main thread until the worker has set mAdmConn to
        // null.
        closeNetwork();

        // waiting run finished
        synchronized (closeNetRun) {
            try {
                Utils.logd("closeNetRun wait");
                while (mAdmConn != null) closeNetRun.wait(); // the release may notify before this wait starts
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        Utils.logwtf("MainActivity::onDestroy......");
        super.onDestroy();
    }

    private boolean onNetSettingSelected() {
        // The menu page openers below share one pattern: a page instance replaces the container
        // content and the change is pushed on the back stack, so Back returns to the previous
        // page; each returns true to mark the click handled.
        NetCfgFragment fragment = NetCfgFragment.newInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean onMssidSelected() {
        MssidFragment fragment = MssidFragment.newInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean onWebPortalSelected(){
        WebPortalFragment fragment = WebPortalFragment.newInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean onDiagnoseSelected(){
        Utils.logwtf("onDiagnoseSelected");
        DiagnoseFragment fragment = DiagnoseFragment.getInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean onAccountSelected(){
        AccountFragment fragment = AccountFragment.newInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean onAboutSelected() {
        AboutListFragment fragment = AboutListFragment.getInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean onNfcSelected(){
        NfcFragment fragment = NfcFragment.newInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean onAntifishSelected(){
        AntifishFragment fragment = AntifishFragment.newInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean onApSetSelected() {
        ApSetFragment fragment = ApSetFragment.newInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean onImgVerSelected(){
        ImgVerFragment fragment = ImgVerFragment.newInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean onLicenseSelected(){
        // Opened from the about list with no state, so a new page is built without one; selected
        // mode means replace with a back-stack entry, unless a cached license page is already
        // attached and is only shown.
        showLicenseFragment(null, LicenseFragment.LICENSE_FRAG_DISPLAY_SELECTED);
        return true;
    }

    private boolean onPrivacySelected(){
        WebFragment fragment = WebFragment.newInstance();
        // The page is given the privacy link before it is committed to the container.
        fragment.setLink(getString(R.string.privacy_policy_link));
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean on80211kvSelected(){

        Set80211kvFragment fragment = Set80211kvFragment.newInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

    private boolean onVlanSelected(){
        VlanFragment fragment = VlanFragment.newInstance();
        // Add the fragment to the 'fragment_container' FrameLayout
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }
}
