/*
 * Starts the game on top of Triniti2DActivity, then during onCreate wires billing, ads and the
 * expansion file, in that order. Product ids come from a resource array and go to billing setup.
 * The ad system is built on each launch but kept in a static field, so openClickShow uses the one
 * from the latest onCreate.
 */
package com.sysaria.android.miniwarrorssanguo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sysaria.android.ObbExpansionsManager;
import com.sysaria.android.Triniti2DActivity;
import com.sysaria.android.ad.TrinitADSystem;
import com.sysaria.android.mwsgglobal.R;
import com.sysaria.android.util.IapConfig;
import com.sysaria.android.util.SkuDetails;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The launcher activity: the game, with billing, ads and the expansion file joined to it.
 */
public class MiniWarriorsActivity extends Triniti2DActivity {
    // the product ids queried at billing setup
    public static ArrayList<String> DATA = new ArrayList<>();
    public static Map<String, SkuDetails> skuInfo = new HashMap<>();
    private static TrinitADSystem adSystem;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // DATA is replaced rather than appended to, so a relaunch does not duplicate ids.
        DATA = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.product_ids)));
        InitBilling(IapConfig.IAB_KEY, DATA);

        adSystem = new TrinitADSystem(this);
        adSystem.initData(getString(R.string.ad_server_url), getString(R.string.ad_app_id));

        // The mount result goes to mObbListener, and a missing file is reported to it rather than
        // thrown.
        new ObbExpansionsManager(this, mObbListener).mount(expansionFile);
    }

    public static void openClickShow() {
        adSystem.showTrinitiAD();
    }

    /**
     * True when the store app is installed.
     */
    public static boolean isGooglePlayAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
