package com.jaldevik.symlan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jaldevik.symlan.dummy.ItemData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import standin.DeviceStandIn;

/** Screen tests through MainActivity against the device stand-in (stubs/device.json, fresh each test). */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final String PASSWORD = "Symlan-2026"; // admin's password in stubs/device.json

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    @Before
    public void setUpApp() throws Exception {
        // app statics outlive a test in Robolectric's class loader: no AP rows from the last test
        ItemData.clearAll();
        DeviceStandIn.start(dataFile());
        wifiActive();
    }

    @After
    public void tearDownApp() throws Exception {
        if (controller != null) controller.pause().stop().destroy(); // onDestroy releases AdmConn
        DeviceStandIn.stop();
    }

    /** The stand-in's data; a test class may use another (e.g. stubs/device-ac1.json). */
    protected String dataFile() {
        return "stubs/device.json";
    }

    /**
     * A temporary copy of stubs/device.json with this key set; with null the key is dropped, so a
     * GET of it gets no reply.
     */
    protected static String dataFileWith(String key, Object value) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/device.json")),
                StandardCharsets.UTF_8)).put(key, value);
        Path file = Files.createTempFile("device", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return file.toString();
    }

    /** Starts the stand-in again on stubs/device.json with this key set (see dataFileWith). */
    protected static void restartStandIn(String key, Object value) throws Exception {
        restartStandIn(dataFileWith(key, value));
    }

    /** Logged in again, past the licence page, after the app left, to the stand-in on this data file. */
    protected void loggedInTo(String dataFile) throws Exception {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        restartStandIn(dataFile);
        loggedIn();
    }

    /** Logged in again as loggedInTo(dataFile), with this key set (see dataFileWith). */
    protected void loggedInTo(String key, Object value) throws Exception {
        loggedInTo(dataFileWith(key, value));
    }

    /** Starts the stand-in again on this data file. */
    protected static void restartStandIn(String dataFile) throws Exception {
        DeviceStandIn.stop();
        DeviceStandIn.start(dataFile);
    }

    /** Wi-Fi as the active network, for WlanManager.checkWlanConnection. */
    static void wifiActive() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /** Starts MainActivity; privacyAgreed presets the first-run flag (MainActivity's prefs). */
    protected MainActivity start(boolean privacyAgreed) {
        prefs().edit().putBoolean("first", !privacyAgreed).commit();
        return restart();
    }

    /** Starts MainActivity again as it is, after destroying the one already started. */
    protected MainActivity restart() {
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("symlan_first_run", Context.MODE_PRIVATE);
    }

    /** Runs the main looper until cond holds; fails after 15 s. Replies arrive on the app's own threads. */
    protected void waitFor(BooleanSupplier cond) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.getAsBoolean()) return;
            if (System.nanoTime() > end) fail("timed out waiting");
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Types the password on the login page, clicks Log in and waits for the next page or the refusal. */
    protected void login(String password) {
        ((EditText) activity.findViewById(R.id.val_login_pwd)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        waitFor(() -> !(current() instanceof LoginFragment) || activity.findViewById(R.id.btn_login).isEnabled());
    }

    /** What MainActivity.onLicenseCheckSuccess does: the AP list behind the licence page. */
    protected void passLicence() {
        activity.onLicenseCheckSuccess();
        waitFor(() -> current() instanceof ItemFragment);
    }

    /** Started, logged in, past the licence page, on the AP list. */
    protected void loggedIn() {
        start(true);
        login(PASSWORD);
        passLicence();
    }

    /** A shown TextView in the activity's window with exactly this text, or null. */
    protected View findText(String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static View findText(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Waits for the text to be shown and clicks it, or the clickable row that holds it. */
    protected void clickText(String text) {
        waitFor(() -> findText(text) != null);
        View v = findText(text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        ShadowLooper.idleMainLooper();
    }

    protected Fragment current() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** which: DialogInterface.BUTTON_POSITIVE, _NEGATIVE or _NEUTRAL. */
    protected static void clickDialog(int which) {
        dialog().getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected static String dialogMessage() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        view(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }

    protected CharSequence error(int id) {
        return ((TextView) view(id)).getError();
    }

    protected RecyclerView list() {
        return view(R.id.recycler_list);
    }

    /** The VLAN page, once the device's VLANs are listed. */
    protected void openVlans(int count) {
        menu(R.id.action_vlan);
        waitFor(() -> current() instanceof VlanFragment && list().getChildCount() == count);
    }

    /** Ticks the SSID at this position in the VLAN add page's choice dialog and confirms it. */
    protected void chooseSsid(int position) {
        click(R.id.val_ssid_select);
        ListView choices = dialog().getListView();
        choices.performItemClick(choices.getChildAt(position), position, position);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
    }

    protected static AdmMsg.AdmElemVlan vlan(int tag, String gw, Integer... ssidIdx) {
        AdmMsg.AdmElemVlan vlan = new AdmMsg.AdmElemVlan();
        vlan.vlanTag = tag;
        vlan.vlanGw = gw;
        vlan.vlanSsidIdx = new ArrayList<>(Arrays.asList(ssidIdx));
        return vlan;
    }

    /** Sets the device's VLANs through the app's connection, as another admin would. */
    protected void deviceVlans(AdmMsg.AdmElemVlan... vlans) {
        AdmMsg.AdmElemVlanTrunk trunk = new AdmMsg.AdmElemVlanTrunk();
        trunk.vlans = new ArrayList<>(Arrays.asList(vlans));
        AtomicBoolean set = new AtomicBoolean();
        AdmConn conn = AdmConn.getInstance(activity);
        conn.setSetReplyListener((rc, et, jo, msg) -> set.set(rc));
        conn.admCmdSetVlanTrunk(trunk);
        waitFor(set::get);
    }

    /** The toast the app shows when the device accepts a setting of this name. */
    protected String reply(int nameId) {
        return activity.getString(nameId) + ":" + activity.getString(R.string.set_success);
    }
}
