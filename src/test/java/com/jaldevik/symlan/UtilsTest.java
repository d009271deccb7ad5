/*
 * Unit checks for the static Utils helpers: IPv4 address and netmask validation, subnet masking,
 * licence text formatting, licence counts per type, and licence and image-version values kept in
 * preferences. Robolectric supplies the application context the preference methods need. The cache
 * checks run in order within one test, because each write changes what the following checks read.
 */
package com.jaldevik.symlan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Utils' address, licence-text and licence-cache rules (Robolectric for the preferences). */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void ipAddressAcceptsDottedQuadsUpTo255Only() {
        for (String ip : new String[]{"0.0.0.0", "192.168.1.1", "10.249.25.255", "255.255.255.255"})
            assertTrue(ip, Utils.isValidIpAddress(ip));
        // Leading zeros, a trailing space, too few or too many parts and letters are all refused,
        // not only octets past 255.
        for (String ip : new String[]{"256.1.1.1", "1.1.1.260", "01.1.1.1", "300.1.1.1", "1.1.1", "1.1.1.1.1", "a.b.c.d", "1.1.1.1 "})
            assertFalse(ip, Utils.isValidIpAddress(ip));
    }

    @Test
    public void netmaskNeedsLeading255AndContiguousOnes() {
        for (String m : new String[]{"255.0.0.0", "255.255.255.0", "255.255.255.252", "255.255.255.255"})
            assertTrue(m, Utils.isValidNetmask(m));
        for (String m : new String[]{"0.0.0.0", "254.0.0.0", "255.0.255.0", "255.255.255", "255.255.256.0", "255.255.-1.0", "255.255.x.0"})
            assertFalse(m, Utils.isValidNetmask(m));
    }

    @Test
    public void subnetAddressMasksTheIpOrIsNullForBadInput() {
        // Worked example: 10 AND 248 is 8 and 77 AND 0 is 0, which gives 192.168.8.0.
        assertEquals("192.168.8.0", Utils.getSubnetAddress("192.168.10.77", "255.255.248.0"));
        assertNull(Utils.getSubnetAddress("192.168.10.256", "255.255.255.0"));
        assertNull(Utils.getSubnetAddress("192.168.10.7", "255.0.255.0"));
    }

    @Test
    public void licenceTextFormatUnformatAndMark() {
        // Letters are upper-cased and grouped in fours with underscores, and unformatting removes
        // the underscores again.
        assertEquals("ABCD_EFGH_IJKL_MNOP", Utils.formatLicense("abcdEFGHijklMNOP"));
        assertEquals("ABCDEFGHIJKLMNOP", Utils.unformatLicense("ABCD_EFGH_IJKL_MNOP"));
        // The middle group of four is replaced by asterisks.
        assertEquals("ABCD****IJKL", Utils.markLicense("ABCDEFGHIJKL"));
        assertTrue(Utils.containOnlyLetterAndDigit("Ab09"));
        // An empty string counts as letters and digits only, while a non-ASCII letter does not.
        assertTrue(Utils.containOnlyLetterAndDigit(""));
        assertFalse(Utils.containOnlyLetterAndDigit("AB_CD"));
        assertFalse(Utils.containOnlyLetterAndDigit("ABCé"));
    }

    @Test
    public void licenceCountByType() {
        assertEquals(3, Utils.getLicenseCount(2));
        assertEquals(2, Utils.getLicenseCount(3));
        assertEquals(1, Utils.getLicenseCount(4));
    }

    private static AdmMsg.AdmElemApStatus ap(String mac, int state, int type) {
        AdmMsg.AdmElemApStatus s = new AdmMsg.AdmElemApStatus();
        s.ap_mac = mac;
        s.state = state;
        s.license_type = type;
        return s;
    }

    private static ArrayList<AdmMsg.AdmElemApStatus> aps(AdmMsg.AdmElemApStatus... a) {
        return new ArrayList<>(Arrays.asList(a));
    }

    @Test
    public void cachedLicenceCheck() {
        Context ctx = RuntimeEnvironment.getApplication();
        AdmMsg.AdmElemApStatus a = ap("A", 0, 2), b = ap("B", 2, 1);
        // With nothing written yet, the check reports that no cache exists.
        assertEquals(Utils.LICENSE_CNT_NOT_CACHED, Utils.checkWithCachedLicense(aps(a, b), ctx));

        // cached count 4: A 3 + B 1; X (state 1) is neither counted nor cached
        Utils.writeLicenseInfo(aps(a, b, ap("X", 1, 2)), new ArrayList<>(Arrays.asList("LIC-A")), ctx);
        // A and B need 3 + 1 = 4, which equals the cached count.
        assertEquals(Utils.LICENSE_CNT_ENOUGH, Utils.checkWithCachedLicense(aps(a, b), ctx));
        // 6 needed, within 4 + 3, one AP not cached
        assertEquals(Utils.LICENSE_CNT_TOLERATED, Utils.checkWithCachedLicense(aps(a, b, ap("C", 0, 3)), ctx));
        // 8 needed: past the tolerance
        assertEquals(Utils.LICENSE_CNT_NOT_ENOUGH, Utils.checkWithCachedLicense(aps(a, b, ap("C", 0, 2), ap("D", 0, 1)), ctx));
        // 5 needed, within tolerance, but two APs not cached
        assertEquals(Utils.LICENSE_CNT_NOT_ENOUGH, Utils.checkWithCachedLicense(aps(a, ap("C", 0, 1), ap("D", 0, 1)), ctx));
    }

    @Test
    public void emptyCachedImageVersionsReadAsNone() {
        Context ctx = RuntimeEnvironment.getApplication();
        Utils.writeImgVers("", ctx);
        assertNull(Utils.readImgVers(ctx));
    }
}
