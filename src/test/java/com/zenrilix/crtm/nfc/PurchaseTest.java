/*
 * Opens the purchase screen from the main menu and checks that it starts nothing by itself.
 * noDisponible must show a "No disponible." toast. showNFC must start NFCActivity and finish the
 * purchase screen.
 */
package com.zenrilix.crtm.nfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    @Test
    public void purchaseOpensTheNfcScreenOrSaysItIsNotAvailable() {
        MainActivity menu = Robolectric.setupActivity(MainActivity.class);
        menu.comprarTitulos(null);
        CompraTitulosActivity purchase = Host.<CompraTitulosActivity>follow(menu).get();
        Host.until(() -> true);
        assertNull(shadowOf(purchase).getNextStartedActivity());

        purchase.noDisponible(null);
        assertEquals("No disponible.", Host.lastToast());
        purchase.showNFC(null);
        assertEquals(NFCActivity.class.getName(), shadowOf(purchase).getNextStartedActivity().getComponent().getClassName());
        assertTrue(purchase.isFinishing());
    }
}
