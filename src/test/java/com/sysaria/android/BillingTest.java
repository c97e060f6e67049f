/*
 * Robolectric tests of in-app billing as the engine sees it through notifyEvent codes. Code 4
 * starts a purchase from a JSON iapId and userId, and code 5 reads the status: 1 done, 3 failed, 0
 * reset. Codes 29, 23, 24, 25 and 26 read the product id, token, order id, signature and original
 * JSON; 27 clears them, and 103 answers a price. Products and owned purchases are set up
 * beforehand with IabHelper.addProduct and pay.
 */
package com.sysaria.android;

import static android.os.Looper.getMainLooper;
import static android.os.Process.myPid;
import static com.sysaria.android.Triniti2DActivity.notifyEvent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.sysaria.android.util.IabHelper;
import com.sysaria.android.util.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /**
     * Installs a package with the store app's name so that isGooglePlayAvailable answers true for
     * this game.
     */
    private static MiniWarriorsActivity withStore(MiniWarriorsActivity game) {
        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(game.getPackageManager()).installPackage(store);
        return game;
    }

    // Setup queries DATA: the known product lands in skuInfo, the owned one is consumed and reported.
    @Test
    public void setupQueriesAndConsumesOwnedProducts() {
        // Prices are in micros: 4990000 is 4.99 EUR.
        IabHelper.addProduct("mwsg.gems.300", 4990000, "EUR");
        IabHelper.pay("mwsg.gems.300", "o.setup");
        Game.launch();
        assertTrue(MiniWarriorsActivity.skuInfo.containsKey("mwsg.gems.300"));
        // An owned purchase found at setup is consumed and reported as if it had just been bought.
        assertEquals("1", notifyEvent("5", ""));
        assertEquals("mwsg.gems.300", notifyEvent("29", ""));
        assertEquals("o.setup", notifyEvent("24", ""));
    }

    // Unpaid purchase and bad json both end in status "3".
    @Test
    public void unpaidOrBadPurchaseFails() {
        withStore(Game.launch());
        IabHelper.addProduct("bill.unpaid", 990000, "USD");
        // Event 27 resets the status to 0 before each attempt; event 4 answers 0 at once, and its
        // result lands only after the main looper runs.
        assertEquals("0", notifyEvent("27", ""));
        assertEquals("0", notifyEvent("4", "{\"iapId\":\"bill.unpaid\",\"userId\":\"u1\"}"));
        Game.idle();
        assertEquals("3", notifyEvent("5", ""));
        notifyEvent("27", "");
        // Unparseable JSON fails straight away, with no looper run needed.
        assertEquals("0", notifyEvent("4", "not json"));
        assertEquals("3", notifyEvent("5", ""));
    }

    // A paid purchase is consumed and its fields are reported until event 27 resets them.
    @Test
    public void paidPurchaseIsConsumedAndReported() {
        withStore(Game.launch());
        IabHelper.addProduct("bill.paid", 1990000, "USD");
        // The order id given here is empty, yet event 24 later answers a GPA.-prefixed id of UUID
        // shape.
        Purchase p = IabHelper.pay("bill.paid", "");
        notifyEvent("27", "");
        notifyEvent("4", "{\"iapId\":\"bill.paid\",\"userId\":\"u2\"}");
        Game.idle();
        assertEquals("1", notifyEvent("5", ""));
        assertEquals("bill.paid", notifyEvent("29", ""));
        assertEquals(p.getToken(), notifyEvent("23", ""));
        assertTrue(notifyEvent("24", "").matches("GPA\\.[0-9a-f]{8}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{4}-[0-9a-f]{12}"));
        // The signature is the token with a signature. prefix.
        assertEquals("signature." + p.getToken(), notifyEvent("25", ""));
        assertEquals(p.getOriginalJson(), notifyEvent("26", ""));
        // After 27 the status is 0 and every field reads back empty.
        assertEquals("0", notifyEvent("27", ""));
        assertEquals("0", notifyEvent("5", ""));
        for (String e : new String[] {"29", "23", "24", "25", "26"}) assertEquals("", notifyEvent(e, ""));
    }

    // SETPRICE: {} without the store app, the known price, USD 0 for an unknown product.
    @Test
    public void setPriceAnswersFromTheStoreDetails() {
        IabHelper.addProduct("mwsg.gems.980", 9990000, "EUR");
        MiniWarriorsActivity game = Game.launch();
        // Before withStore the store app is missing, and the answer is an empty JSON object.
        assertEquals("{}", notifyEvent("103", "mwsg.gems.980"));
        withStore(game);
        assertEquals("{\"currency\":\"EUR\",\"price\":9.99}", notifyEvent("103", "mwsg.gems.980"));
        // An unknown product gets USD with the string 0, unlike the numeric price of a known one.
        assertEquals("{\"currency\":\"USD\",\"price\":\"0\"}", notifyEvent("103", "bill.unknown"));
    }

    // The store's PURCHASES_UPDATED broadcast queries again and consumes what is owned.
    @Test
    public void purchasesUpdatedBroadcastConsumesOwned() {
        MiniWarriorsActivity game = Game.launch();
        IabHelper.addProduct("mwsg.gems.60", 990000, "USD");
        IabHelper.pay("mwsg.gems.60", "o.broadcast");
        notifyEvent("27", "");
        Game.idle();
        // Paying alone consumes nothing; the status stays 0 until the broadcast triggers a new
        // query.
        assertEquals("0", notifyEvent("5", ""));
        game.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        Game.idle();
        assertEquals("1", notifyEvent("5", ""));
        assertEquals("o.broadcast", notifyEvent("24", ""));
    }

    // Destroy disposes the helper: a consume answer still queued is ignored; the process kill is shadowed.
    @Test
    public void destroyDisposesTheHelper() {
        ActivityController<MiniWarriorsActivity> c = Robolectric.buildActivity(MiniWarriorsActivity.class).setup();
        withStore(c.get());
        IabHelper.addProduct("bill.destroy", 990000, "USD");
        IabHelper.pay("bill.destroy", "o.destroy");
        notifyEvent("27", "");
        notifyEvent("4", "{\"iapId\":\"bill.destroy\",\"userId\":\"u3\"}");
        // Runs only one main looper task, so the consume answer is still queued when the activity
        // is destroyed.
        shadowOf(getMainLooper()).runOneTask();
        c.destroy();
        Game.idle();
        assertNull(((Triniti2DActivity) c.get()).mHelper);
        assertEquals("0", notifyEvent("5", ""));
        assertEquals("", notifyEvent("29", ""));
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(myPid()));
    }
}
