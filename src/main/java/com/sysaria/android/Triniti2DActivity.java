/*
 * Hosts a native engine in a landscape activity. It stacks a GL surface view under a splash image,
 * loads the native libraries, and exposes static methods that the engine calls for sound, music,
 * text input, dialogs, a busy indicator and file reads. Each of these forwards to helpers built in
 * onCreate, and a main-thread handler takes requests from other threads and runs them on the UI
 * thread. In-app billing runs as setup, then an inventory query that caches product details and
 * consumes owned purchases, then a consume step that publishes NotifyEvent.payResult ("1" on
 * success, "3" on failure). Storage permissions are requested at start and polled from a
 * background thread until granted.
 */
package com.sysaria.android;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.sysaria.android.mwsgglobal.R;
import com.sysaria.android.util.IabBroadcastReceiver;
import com.sysaria.android.util.IabHelper;
import com.sysaria.android.util.IabHelper.IabAsyncInProgressException;
import com.sysaria.android.util.IabResult;
import com.sysaria.android.util.IapConfig;
import com.sysaria.android.util.Inventory;
import com.sysaria.android.util.Purchase;
import com.sysaria.android.util.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class Triniti2DActivity extends Activity implements IabBroadcastReceiver.IabBroadcastListener, ActivityCompat.OnRequestPermissionsResultCallback {
    String TAG = "triniti2d";
    public Triniti2DViewerGLSurfaceView mGLView;
    /**
     * Static so the static entry points and the lifecycle methods share one sensor helper;
     * accelerometerEnabled records whether the engine asked for it, so pause and resume only
     * toggle the sensor in that case.
     */
    private static Triniti2DAccelermeter accelerometer;
    private static boolean accelerometerEnabled = false;
    /**
     * Created in onCreate on the main thread, so its messages and posted runnables run there; the
     * dialog requests, the keyboard dialog and the busy indicator all depend on that.
     */
    public static android.os.Handler handler;

    private final static int HANDLER_SHOW_DIALOG = 1;
    private static Triniti2DSound soundPlayer;

    private static Triniti2DMusic backgroundMusicPlayer;

    /**
     * The running activity, set first thing in onCreate; the static methods use it as the context
     * for dialogs, system services and permission checks, so they must not be called before
     * onCreate.
     */
    private static Triniti2DActivity activity;
    public static NotificationManager nManager;

    private static NotifyEvent notifyEvent;
    private static ProgressDialog progressDialog;
    /**
     * Volatile because a hide can come from any thread while the check runs inside the handler's
     * runnable on the UI thread.
     */
    private static volatile boolean activityIndicatorHidden;
    /**
     * Chooses the keyboard used by openKeyboard: "1" person-name text, "2" signed number, "3"
     * multi-line text; any other value leaves the edit field's default input type.
     */
    public static String mInputType = "1";
    ImageView splashView, splashViewTG;
    private Triniti2DWebViewHelper mWebViewHelper = null;
    protected ResizeLayout mFrameLayout = null;

    /**
     * Orientation and the frame layout are set up before super.onCreate; then the helpers, the GL
     * view and the splash image are built, the expansion file path is derived and the handler is
     * created. The splash image is added after the GL view, so it is drawn on top of it. Any
     * exception is printed and the activity carries on with whatever was built before it, so later
     * calls on members not yet created can fail.
     */
    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle icicle) {
        try {
            activity = this;
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mFrameLayout = new ResizeLayout(this);
            mFrameLayout.setLayoutParams(framelayout_params);

            super.onCreate(icicle);
            if (mWebViewHelper == null) {
                mWebViewHelper = new Triniti2DWebViewHelper(mFrameLayout);
            }
            accelerometer = new Triniti2DAccelermeter(this);

            soundPlayer = new Triniti2DSound(this);
            backgroundMusicPlayer = new Triniti2DMusic(this);
            notifyEvent = new NotifyEvent(this);

            mGLView = new Triniti2DViewerGLSurfaceView(this);

            mFrameLayout.addView(mGLView);
            nManager = (NotificationManager) this.getSystemService(Activity.NOTIFICATION_SERVICE);

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            String packageName = getPackageName();
            File root = android.os.Environment.getExternalStorageDirectory();
            File expPath = new File(root.toString() + "/Android/obb/" + packageName);
            // The path is <external
            // storage>/Android/obb/<package>/main.<versionCode>.<package>.obb; with version code
            // 12 and package p it ends in obb/p/main.12.p.obb.
            expansionFile = expPath + File.separator + "main." + versionCode + "." + packageName + ".obb";
            splashView = new ImageView(this);
            splashView.setImageDrawable(this.getResources().getDrawable(R.drawable.a));
            splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            splashView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            mFrameLayout.addView(splashView);
            setContentView(mFrameLayout);
            outputtext = "";
            // The handler must exist before any static method posts to it, since those methods
            // read the static field without a null check.
            handler = new PayHandler();

            // Must come after mGLView and expansionFile are set, because it passes the path to the
            // GL view.
            this.setPackageName(packageName);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the runnable to the GL view's queueEvent, so it runs where that view drains its event
     * queue rather than on the calling thread.
     */
    public void runOnGLThread(Runnable pRunnable) {
        mGLView.queueEvent(pRunnable);
    }

    /**
     * Stores the package name for NotifyEvent, starts the storage permission check and then gives
     * the GL view the expansion file and the internal files directory, passed for both of the last
     * two paths. Exceptions are printed and not rethrown.
     */
    protected void setPackageName(String packageName) {
        NotifyEvent.packageName = packageName;
        String filePath = this.getFilesDir().getAbsolutePath();
        File externalFilesDir = StorageUtils.getCacheDirectory(this);
        String cachePath = externalFilesDir.getAbsolutePath();
        try {
            Log.d("t2d", "ex:" + expansionFile + " filePath" + filePath + " cachePath:" + cachePath);
            checkPermissions();
            mGLView.SetPaths(expansionFile, filePath, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The flag is set too, so onPause and onResume start toggling the sensor from now on.
     */
    public void enableAccelerometer() {
        this.accelerometerEnabled = true;
        this.accelerometer.enable();
    }

    /**
     * This and the other static audio methods forward to players created in onCreate; called
     * before onCreate they throw NullPointerException.
     */
    public static void playBackgroundMusic(String resPath, boolean isLoop) {
        backgroundMusicPlayer.playBackgroundMusic(resPath, isLoop);
    }

    public static void stopBackgroundMusic() {
        backgroundMusicPlayer.stopBackgroundMusic();
    }

    public static void pauseBackgroundMusic() {
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    public static void resumeBackgroundMusic() {
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    public static void rewindBackgroundMusic() {
        backgroundMusicPlayer.rewindBackgroundMusic();
    }

    public static boolean isBackgroundMusicPlaying() {
        return backgroundMusicPlayer.isBackgroundMusicPlaying();
    }

    public static float getBackgroundMusicVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }

    public static void setBackgroundMusicVolume(float volume) {
        backgroundMusicPlayer.setBackgroundVolume(volume);
    }

    public static void deleteBackgroundMusic(String path) {
        backgroundMusicPlayer.end();
    }

    /**
     * Clearing the flag means a later onResume leaves the sensor off.
     */
    public static void disableAccelerometer() {
        Triniti2DActivity.accelerometerEnabled = false;
        Triniti2DActivity.accelerometer.disable();
    }

    /**
     * Returns the id from the sound helper; that id is what pauseEffect, resumeEffect and
     * stopEffect expect.
     */
    public static int playEffect(String soundPath, boolean isLoop) {
        return soundPlayer.playEffect(soundPath, isLoop);
    }

    public static void pauseEffect(int effectId) {
        soundPlayer.pauseEffect(effectId);
    }

    public static void resumeEffect(int effectId) {
        soundPlayer.resumeEffect(effectId);
    }

    public static void stopEffect(int effectId) {
        soundPlayer.stopEffect(effectId);
    }

    public static float getEffectsVolume() {
        return soundPlayer.getEffectsVolume();
    }

    public static void setEffectsVolume(String old, float volume) {
        soundPlayer.setEffectsVolume(old, volume);
    }

    public static void setSpeed(float speed) {
        soundPlayer.setSpeed(speed);
    }

    public static int loadEffect(String soundPath) {
        return soundPlayer.preloadEffect(soundPath);
    }

    public static void unloadEffect(String path) {
        soundPlayer.unloadEffect(path);
    }

    public static void end() {
        soundPlayer.end();
    }

    /**
     * Both bridge methods forward to the NotifyEvent created in onCreate and return its result
     * unchanged.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static String notifyEvent(String type, String params) {

        return notifyEvent.notify(type, params);


    }

    public static byte[] readFile(String filePath) {

        return notifyEvent.readFile(filePath);

    }

    static {
        // Runs when the class is initialised, before onCreate; c++_shared is loaded first so it is
        // already present if native-activity links against it.
        System.loadLibrary("c++_shared");
        System.loadLibrary("native-activity");
    }

    private static String outputtext;
    /**
     * Set only by the keyboard dialog's buttons; volatile so the waiting thread sees the write
     * made on the UI thread.
     */
    private static volatile boolean complete;
    static public String expansionFile;


    public static Context getActivity() {
        return activity;
    }

    /**
     * Shows a modal text dialog on the UI thread and blocks the calling thread, polling every 100
     * ms, until Ok or Cancel sets complete; it returns the edited text, or an empty string on
     * Cancel. The dialog reaches the UI thread through a short-lived thread that posts to the
     * main-thread handler. If an exception breaks the wait, it returns whatever outputtext holds
     * then, starting with inputText.
     */
    public static String openKeyboard(final String inputText) {
        outputtext = inputText;
        try {
            complete = false;
            final Runnable runnable = () -> Triniti2DActivity.handler.post(() -> {
                AlertDialog.Builder alert = new AlertDialog.Builder(
                        activity);

                alert.setTitle("");
                alert.setMessage("");
                alert.setCancelable(false);

                // Set an EditText view to get user input
                final EditText input = new EditText(activity);
                if ("1".equals(mInputType))
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
                else if ("2".equals(mInputType))
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
                else if ("3".equals(mInputType))
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                input.setText(inputText);
                alert.setView(input);
                // Enter or the D-pad centre only captures the text and hides the soft keyboard;
                // the dialog stays open and the caller keeps waiting until a button is pressed.
                input.setOnKeyListener((view, keyCode, event) -> {
                    if((event.getAction() == KeyEvent.ACTION_DOWN)){
                        switch (keyCode){
                            // handle pressing "Enter" key here
                            case KeyEvent.KEYCODE_ENTER:
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                                outputtext = input.getText().toString();
                                InputMethodManager in = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                in.hideSoftInputFromWindow(input.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                return true;
                        }
                    }
                    return false;

                });
                alert.setPositiveButton("Ok", (dialog, whichButton) -> {
                    outputtext = input.getText().toString();
                    complete = true;
                });

                alert.setNegativeButton("Cancel", (dialog, whichButton) -> {
                    outputtext = "";
                    complete = true;
                });

                // With setCancelable(false) above, back and outside touches do not close the
                // dialog, so a button press is the only way complete becomes true.
                alert.show();

            });
            (new Thread(runnable)).start();
            while (!complete) {
                Thread.sleep(100);
            }
            Log.d("output", outputtext);
        } catch (Exception e) {

        }
        return outputtext;
    }

    /**
     * Returns at once; the indicator appears later, when the handler runs the posted runnable on
     * the UI thread.
     */
    public static void ShowActivityIndicator() {
        activityIndicatorHidden = false;
        Runnable runnable = () -> Triniti2DActivity.handler.post(() -> {
            // a hide that came before this posted creation ran leaves the indicator unshown
            if (activityIndicatorHidden)
                return;
            progressDialog = new ProgressDialog(Triniti2DActivity.activity);
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage("");
            progressDialog.show();
        });

        (new Thread(runnable)).start();
    }

    /**
     * The flag is set first so a creation still waiting in the handler's queue is skipped; then
     * any indicator already showing is dismissed.
     */
    public static void HideActivityIndicator() {
        activityIndicatorHidden = true;
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Returns true as soon as any network reported by the connectivity service is CONNECTED; false
     * when none is or the service is unavailable.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivity = (ConnectivityManager) activity
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            for (NetworkInfo networkinfo : info)
                if (networkinfo.getState() == NetworkInfo.State.CONNECTED)
                    return true;
        }

        return false;
    }

    /**
     * Stops the sensor only if the engine enabled it, pauses the GL view through both its onPause
     * and pause, and pauses the music; onResume reverses each step the same way.
     */
    @Override
    protected void onPause() {
        Log.e("", "android onPause");
        if (this.accelerometerEnabled) {
            accelerometer.disable();
        }
        super.onPause();
        mGLView.onPause();
        mGLView.pause();
        backgroundMusicPlayer.pauseBackgroundMusic();
    }

    @Override
    public void onResume() {
        Log.e("", "android onResume");
        super.onResume();
        if (this.accelerometerEnabled) {
            accelerometer.enable();
        }
        mGLView.onResume();
        mGLView.resume();
        backgroundMusicPlayer.resumeBackgroundMusic();
    }

    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the purchase broadcast receiver and disposes the billing helper; setting mHelper
     * to null makes any billing listener that fires later return early. It then stops the GL view
     * and kills the process, so static fields such as activity and the players start fresh on the
     * next launch.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // destroy broadcast receiver
        if (mBroadcastReceiver != null)
            unregisterReceiver(mBroadcastReceiver);

        // dispose IAP
        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
            mHelper = null;
        }

        mGLView.quit();
        android.os.Process.killProcess(android.os.Process.myPid());


    }

    /**
     * Forwards the back key to the native side with its code and name and returns true, so
     * super.onKeyDown never sees it; other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int KeyCode, KeyEvent event) {
        boolean bRet = false;
        switch (KeyCode) {
            case KeyEvent.KEYCODE_BACK: {
                mGLView.javatocppevent(KeyCode, "KEYCODE_BACK");
                bRet = true;
            }
            break;

            default:
                bRet = super.onKeyDown(KeyCode, event);
                break;
        }
        return bRet;
    }


    protected boolean mHasWindowFocused;
    /**
     * True only while a loss of window focus has paused the GL view; this is separate from the
     * onPause lifecycle call.
     */
    private boolean mPaused;

    /**
     * Losing focus pauses the GL view once, and gaining focus resumes it only if that pause came
     * from here, so repeated focus events do not pause or resume twice. Example: focus lost sets
     * mPaused and calls onPause; focus regained calls onResume and clears mPaused.
     */
    @Override
    public void onWindowFocusChanged(boolean pHasWindowFocus) {
        super.onWindowFocusChanged(pHasWindowFocus);

        if (pHasWindowFocus) {
            if (this.mPaused) {
                doResume();
            }
            this.mHasWindowFocused = true;
        } else {
            if (!this.mPaused) {
                doPause();
            }
            this.mHasWindowFocused = false;
        }
    }

    /**
     * Callable from any thread: the title and message travel as a DialogMessage and the button
     * labels in the Bundle, and the main-thread handler shows the dialog.
     */
    public void showMessageBox(final String title, String message, String button1, String button2) {
        Log.d("T2DActivity", "Show messageBox");
        Message msg = new Message();
        msg.what = HANDLER_SHOW_DIALOG;
        msg.obj = new DialogMessage(title, message);
        Bundle b = new Bundle();
        b.putString("button1", button1);
        b.putString("button2", button2);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    private void doResume() {
        this.mPaused = false;
        mGLView.onResume();
    }

    private void doPause() {
        this.mPaused = true;
        mGLView.onPause();
    }

    /**
     * Static nested, so it holds no reference to an activity instance and reaches it through the
     * static field. Code 1 shows a dialog from showMessageBox data; code 100 sets payResult to
     * "3", the value the billing listeners use for failure; other codes only get the default
     * handling.
     */
    private static class PayHandler extends Handler {
        @TargetApi(Build.VERSION_CODES.KITKAT)
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SHOW_DIALOG:
                    Triniti2DActivity.showDialog(((DialogMessage) msg.obj).title, ((DialogMessage) msg.obj).message, (String) msg.getData().get("button1"), (String) msg.getData().get("button2"));
                    break;
                case 100:
                    NotifyEvent.payResult = "3";
                    break;

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Both button listeners are empty, so either button just closes the dialog, as AlertDialog
     * does on any button click.
     */
    private static void showDialog(String title, String message, String button1, String button2) {
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(button1, (dialog12, whichButton) -> {
                })
                .setNegativeButton(button2, (dialog1, whichButton) -> {
                })
                .create();
        dialog.show();

    }

    /**
     * Reverse lookup that returns the first key met whose value equals value by Objects.equals, so
     * null matches a null value; returns null when nothing matches. With {a=1, b=2} and value 2 it
     * returns b; with duplicate values, which key comes first depends on HashMap iteration order.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static Object keyString(HashMap<Object, Object> map, Object value) {
        for (Object key : map.keySet()) {
            if (Objects.equals(map.get(key), value)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Before billing is set up it returns without calling super; after that, results the billing
     * helper does not claim go to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) return;

        // Let the billing helper handle the result first
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    // The helper object
    IabHelper mHelper;
    /**
     * Created and registered only after billing setup succeeds; onDestroy unregisters it when
     * present.
     */
    IabBroadcastReceiver mBroadcastReceiver;

    // request codes for the purchase and login flows
    public static final int RQF_PAY = 2;
    public static final int RQF_LOGIN = 3;

    /**
     * For each product id in MiniWarriorsActivity.DATA it caches the product details in skuInfo
     * and starts consuming any owned purchase of it. An id still in purchasedMap, whose earlier
     * consume has not succeeded, is also sent to consume. A consume that cannot start because
     * another async operation is running sets payResult to "3".
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                complain("Failed to query inventory: " + result);
                return;
            }

            Log.d(TAG, "Query inventory was successful.");

            // Do we have the sku?
            for (String sku : MiniWarriorsActivity.DATA) {
                if (inventory.getSkuDetails(sku) != null) {
                    Log.e(TAG, "print sku:" + inventory.getSkuDetails(sku).toString());
                    MiniWarriorsActivity.skuInfo.put(sku, inventory.getSkuDetails(sku));
                }
                // check for purchase order
                if ((inventory.getSkuDetails(sku) != null) && inventory.hasPurchase(sku)) {
                    try {
                        Log.e(TAG, "print purchase:" + inventory.getPurchase(sku).toString());
                        mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
                    } catch (IabAsyncInProgressException e) {
                        NotifyEvent.payResult = "3";
                        complain("Error consuming gas. Another async operation in progress.");
                    }
                }
                // Consumes the purchase found in this inventory, not the one stored in
                // purchasedMap.
                if (purchasedMap.get(sku) != null) {

                    try {
                        Log.e(TAG, "print purchase:" + inventory.getPurchase(sku).toString());
                        mHelper.consumeAsync(inventory.getPurchase(sku), mConsumeFinishedListener);
                    } catch (IabAsyncInProgressException e) {
                        NotifyEvent.payResult = "3";
                        complain("Error consuming gas. Another async operation in progress.");
                    }
                }
            }

        }


    };

    /**
     * Records a successful purchase in purchasedMap before consuming it, so a later inventory
     * query can retry the consume if it fails. A billing failure, a rejected payload or any
     * exception, including one from the log line when purchase is null, sets payResult to "3".
     */
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            try {

                Log.e(TAG, "Purchase 1 : " + result.getMessage() + ", purchase: " + purchase.getOriginalJson() + " payResult:" + NotifyEvent.payResult);
                if (result.isFailure()) {
                    NotifyEvent.payResult = "3";
                    return;
                } else {
                    if (!verifyDeveloperPayload(purchase)) {
                        NotifyEvent.payResult = "3";
                        return;
                    }
                }
                purchasedMap.put(purchase.getSku(), purchase);
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
            } catch (Exception e) {
                NotifyEvent.payResult = "3";
                return;
            }

        }
    };
    /**
     * Maps product id to purchase for purchases whose consume has started but not yet succeeded;
     * the consume listener removes the entry on success.
     */
    public static Map<String, Purchase> purchasedMap = new HashMap<String, Purchase>(16);
    public static IabResult state;


    /**
     * On success it publishes the purchase through NotifyEvent with payResult "1" and drops it
     * from purchasedMap; on failure it sets "3" and keeps the entry for a later inventory query. A
     * null helper means onDestroy has run, so the result is ignored.
     */
    public IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()) {
                // consumed: report the purchase to the game
                NotifyEvent.payResult = "1";
                NotifyEvent.mPurchase = purchase;
                // An empty order id is replaced by "GPA." followed by a random UUID, so the native
                // side gets a non-empty id, for example "GPA." plus 36 characters.
                if (NotifyEvent.mPurchase.getOrderId().isEmpty()) {
                    NotifyEvent.mPurchase.setmOrderId("GPA." + getOrderNo());
                }
                Log.d(TAG, "Consumption 2 successful. purchaseStutas:"
                        + NotifyEvent.mPurchase.getPurchaseState() + " sku:"
                        + NotifyEvent.mPurchase.getSku() + " orderId:"
                        + NotifyEvent.mPurchase.getOrderId()
                        + "  purchseToken:" + NotifyEvent.mPurchase.getToken()
                        + " signature:" + NotifyEvent.mPurchase.getSignature()
                        + " purchaseInfo:"
                        + NotifyEvent.mPurchase.getOriginalJson());

                purchasedMap.remove(purchase.getSku());
            } else {
                NotifyEvent.payResult = "3";
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow:" + NotifyEvent.payResult);
        }
    };

    /**
     * A random UUID in its 36-character hyphenated form, different on each call.
     */
    public synchronized String getOrderNo() {
        return UUID.randomUUID().toString();
    }

    /**
     * Creates the billing helper with the given key and starts its asynchronous setup. On success
     * it registers for purchase-update broadcasts, then queries the inventory with details for the
     * ids in data and an empty second list, and the inventory listener processes the result. A
     * failed setup is only logged.
     */
    public void InitBilling(String key,
                            final ArrayList<String> data) {

        try {

            mHelper = new IabHelper(Triniti2DActivity.this, key);
            mHelper.enableDebugLogging(true);

            // Start setup. This is asynchronous and the specified listener
            // will be called once setup completes.
            mHelper.startSetup(result -> {

                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper == null) return;

                // Register for updated-purchase broadcasts once the helper is set up,
                // before the first inventory query.
                mBroadcastReceiver = new IabBroadcastReceiver(Triniti2DActivity.this);
                IntentFilter broadcastFilter = new IntentFilter(
                        "com.android.vending.billing.PURCHASES_UPDATED");
                registerReceiver(mBroadcastReceiver, broadcastFilter);

                try {
                    List<String> sublist = new ArrayList<>();
                    mHelper.queryInventoryAsync(true, data, sublist, mGotInventoryListener);

                } catch (IabAsyncInProgressException e) {
                    complain("Error querying inventory. Another async operation in progress.");
                }
            });
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
    }

    /**
     * Re-queries the inventory without a product list, so the inventory listener runs again and
     * consumes any purchase that arrived; it needs InitBilling to have created mHelper.
     */
    @Override
    public void receivedBroadcast() {
        Log.d(TAG, "Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabAsyncInProgressException e) {
            complain("Error querying inventory. Another async operation in progress.");
        }
    }

    public boolean verifyDeveloperPayload(Purchase p) {
        // The developer payload is not checked; every purchase is accepted.
        return true;
    }

    public void complain(String message) {
        Log.e(TAG, "**** GooglePlay IAB Error: " + message);
    }

    /**
     * Written by the permission callback on the main thread and by the polling thread in
     * checkPermissions, so it is volatile.
     */
    public static volatile boolean hasPermission = false;

    /**
     * Request 1 is the storage request from checkPermissions and only updates hasPermission.
     * Request 2, when granted, sets the user id and a login status whose result is "1"; when
     * denied, it shows a dialog whose OK button sends the user to the home screen and finishes the
     * activity. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            switch (requestCode) {
                case 1:
                    Log.e("triniti2d", "hasPPermission  callback 1:" + hasPermission);

                    // An empty grantResults, which an interrupted request returns, counts as
                    // denied.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        hasPermission = true;
                        Log.e("triniti2d", "hasPPermission  callback 1 true :" + hasPermission);
                    } else {
                        hasPermission = false;
                    }
                    return;
                case 2:
                    Log.e("triniti2d", "set device id:" + hasPermission);
                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        NotifyEvent.userId = NotifyEvent.getUUID();
                        NotifyEvent.loginStatus = "{\"result\":\"1\",\"user\":\"\",\"platform\":\"android_google\"}";
                    } else {
                        activity.runOnUiThread(() -> {
                            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                            alert.setTitle(IapConfig.title).setMessage(IapConfig.messagePhone);
                            alert.setPositiveButton(IapConfig.buttonText_OK, (dialog, which) -> {

                                Intent exit = new Intent(Intent.ACTION_MAIN);
                                exit.addCategory(Intent.CATEGORY_HOME);
                                exit.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(exit);
                                finish();
                            });
                            // Cancelling the dialog shows it again, so OK is the only way out of
                            // it.
                            alert.setOnCancelListener(dialog -> alert.show());
                            alert.show();
                        });
                    }
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets hasPermission when both storage permissions are granted; otherwise it requests both
     * with code 1, unless the system says a rationale should be shown, in which case it only logs.
     * The poll below stops as soon as hasPermission is true, so if both permissions are already
     * granted its loop never runs.
     */
    public void checkPermissions() {
        try {
            Log.e("triniti2d", "hasPermission 1 :" + hasPermission);
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                hasPermission = true;
            } else {
                hasPermission = false;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    Log.e("triniti2d", " shouldShowRequestPermissionRationale :" + hasPermission);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            1);
                }
            }
            // poll for the grant a few times off the main thread, so that the grant's callback can
            // come, asking again on the fourth try
            new Thread(() -> {
                try {
                    int counter = 0;
                    // At most five checks 900 ms apart, about 4.5 seconds in all; the repeated
                    // request happens when counter is 3, about 3.6 seconds in.
                    while (!hasPermission && counter < 5) {
                        Thread.sleep(900);
                        Log.e("triniti2d", " checkPermission :" + ContextCompat.checkSelfPermission(Triniti2DActivity.activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE));
                        if ((ContextCompat.checkSelfPermission(Triniti2DActivity.activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                                (ContextCompat.checkSelfPermission(Triniti2DActivity.activity,
                                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                            hasPermission = true;
                        }
                        if (counter == 3)
                            runOnUiThread(() -> ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                    1));
                        counter++;
                    }
                } catch (Exception e) {
                }
            }).start();

        } catch (Exception e) {
        }
    }

    /**
     * Both callbacks only log how mounting the expansion file turned out.
     */
    public ObbExpansionsManager.ObbListener mObbListener = new ObbExpansionsManager.ObbListener() {
        @Override
        public void onMountSuccess() {
            Log.e("OBBS", "obb mount success");
        }
        @Override
        public void onFilesNotFound() {
            Log.e("OBBS", "obb mount not found");
        }
    };


}
