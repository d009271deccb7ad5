/*
 * Checks under Robolectric that SymSsl.initKeyStore returns a non-null key store for the
 * application context.
 */
package com.jaldevik.symlan;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SymSslTest {
    @Test
    public void initKeyStoreLoadsTheAppKeystore() {
        assertNotNull(SymSsl.initKeyStore(RuntimeEnvironment.getApplication()));
    }
}
