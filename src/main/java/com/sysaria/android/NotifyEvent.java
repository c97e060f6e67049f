/*
 * Turns numeric event codes, passed as strings with a mostly JSON argument, into Android actions
 * and returns each answer as a string. notify parses the code, calls one handler, and turns any
 * exception into an empty string. Several exchanges span calls through shared fields: purchase
 * itself changes payResult only when launching fails, and callers poll it with PURCHASESTATUS.
 * login fills loginStatus and userId, which GETLOGINSTATUS and DEVICEID later return, and download
 * starts a thread whose progress GetDownloadStatus reads from downloadMap. showDialog instead
 * blocks its caller until a dialog listener sets dialogComplete, while other handlers query the
 * device or post UI work and return at once.
 */
package com.sysaria.android;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sysaria.android.miniwarrorssanguo.MiniWarriorsActivity;
import com.sysaria.android.notifycation.Receiver;
import com.sysaria.android.util.IapConfig;
import com.sysaria.android.util.Purchase;
import com.sysaria.android.util.SkuDetails;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotifyEvent {
    private static String TAG = "NotifyEvent";
    /**
     * Starts empty; getPackageName returns it and androidAPPVersion looks the version up under it,
     * so it must be set before either answer is useful.
     */
    public static String packageName = "";

    private static final int RC_REQUEST = 10002; // request code for the purchase flow

    /**
     * Read by the token, order id, signature, json and sku getters and cleared by
     * ResetPurchaseStatus; while it is null each getter throws and notify returns "".
     */
    static Purchase mPurchase;
    /**
     * Starts at "0" and goes back to "0" on ResetPurchaseStatus; purchase sets "3" when launching
     * the flow throws, and PURCHASESTATUS returns whatever value is current.
     */
    static  String payResult = "0";

    /**
     * Holds result "-1" until login succeeds and replaces it with result "1"; GETLOGINSTATUS
     * returns this string as is.
     */
    static String loginStatus = "{\"result\":\"-1\",\"user\":\"\",\"platform\":\"android_google\"}";
    public static String orderId = "";
    /**
     * Empty until login succeeds, then the process UUID; getDeviceID returns it, so DEVICEID
     * answers "" before a successful login.
     */
    static  String userId = "";
    /**
     * Filled once by getUUID and kept for the life of the process; a new process gets a new value.
     */
    static  String uuid = "";

    /**
     * Static but assigned by the constructor, so the latest NotifyEvent's activity is the one
     * every handler uses.
     */
    private static Triniti2DActivity activity;

    /**
     * These numbers are the wire values that notify compares with Integer.parseInt(eventType);
     * changing one breaks callers sending the old code, and a code with no case here falls to
     * default and returns "".
     */
    private static final int INITAD = 0;
    private static final int SHOWAD = 1;
    private static final int HIDEAD = 2;
    private static final int INITPURCHASE = 3;
    private static final int PURCHASE = 4;
    private static final int PURCHASESTATUS = 5;
    private static final int LOGIN = 6;
    private static final int GETLOGINSTATUS = 7;
    private static final int OPENURL = 8;
    private static final int OPENEMAIL = 9;
    private static final int VERSION = 10;
    private static final int DIALOG = 11;
    private static final int GETDIALOGRESULT = 12;
    private static final int ENABLEACC = 13;


    private static final int NETWORKSTATE = 19;
    private static final int DEVICEID = 20;
    private static final int UUID = 21;
    private static final int APPVERSION = 22;
    private static final int PURCHASETOKEN = 23;
    private static final int PURCHASEORDERID = 24;
    private static final int PURCHASESIGNATURE = 25;
    private static final int PURCHASEINFO = 26;
    private static final int RESETPURCHASESTATUS = 27;
    private static final int COUNTRYID = 28;
    private static final int GETPURCHASEID = 29;
    private static final int LANGUAGE = 31;
    private static final int ISGOOGLEPLAY = 35;
    private static final int PUSHNOTIFICATION = 38;
    private static final int CANCELALLNOTIFICATION = 39;
    private static final int ANDROIDDOWNLOAD = 40;
    private static final int ANDROIDGETDOWNLOADSTATUS = 41;

    private static final int HIDESPLASH = 100;
    private static final int ANDROIDQUIT = 101;
    private static final int SETPRICE = 103;

    private static final int LOGOUT = 104;
    private static final int LOGOUTSTATUS = 105;
    private static final int GETTOTALMEMORY = 106;
    private static final int GETCHANNELNAME = 107;
    private static final int GETLANGUAGE=108;
    private static final int RELOGIN=109;
    private static final int isPad = 110;
    public static final int getPackageName = 111;
    private static final int getDeviceName = 112;
    private static final int ANDROIDDEBUG = 99;
    private static final int showShare = 113;


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs NotifyEvent, so
     * the Runnable posted by hideSplash runs on that thread.
     */
    private final Handler adsHandler = new Handler();

    /**
     * "-1" until a button sets it: "1" for the positive (button2), "0" for the negative (button1),
     * "2" for the neutral (button3) in showDialog's three-button form.
     */
    private String dialogResult="-1";
    /**
     * Set false by showDialog and true by a dialog listener on the UI thread; showDialog's wait
     * loop polls it.
     */
    private boolean dialogComplete = false;
    /**
     * Keyed by the whole JSON argument of a download; written by download threads and read by
     * notify callers, which is why the map is synchronized.
     */
    private Map<String,Integer> downloadMap;

    NotifyEvent(Triniti2DActivity activityIn) {
        activity = activityIn;
        // The initial capacity of 8 is only a sizing hint; the map grows with more distinct
        // downloads.
        downloadMap =Collections.synchronizedMap(new HashMap<String,Integer>(8));
    }

    // alarm request codes start from the clock: a new process reuses none that is still pending
    private  int alarmRequestCode = (int) System.currentTimeMillis();

    /**
     * Dispatches an event from the native side to its handler.
     *
     * @param eventType event code
     * @param eventParam event argument, usually a json string
     * @return result of the handler, or an empty string
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public String notify(String eventType, String eventParam) {
        // Stays "" for codes whose case assigns nothing (LOGOUT, CANCELALLNOTIFICATION,
        // ANDROIDDOWNLOAD, default) and when a handler throws.
        String ret = "";

        try {

            Log.e("Triniti2D notify",String.format("eventType:%s,eventParam:%s",eventType,eventParam));
            // A non-numeric eventType throws NumberFormatException here, caught below, so the
            // caller gets "".
            switch (Integer.parseInt(eventType)) {
                case INITAD:
                    ret = initAd(eventParam);
                    break;
                case SHOWAD:
                    ret = showAds(eventParam);
                    break;
                case HIDEAD:
                    ret = hideAd(eventParam);
                    break;

                case DIALOG:
                    ret = showDialog(eventParam);
                    break;
                case GETDIALOGRESULT:
                    ret = getDialogResult(eventParam);
                    break;
                case INITPURCHASE:
                    ret = initPurchase(eventParam);
                    break;
                case PURCHASE:
                    ret = purchase(eventParam);
                    break;

                case GETPURCHASEID:
                    ret = GetPurchaseID(eventParam);
                    break;

                case PURCHASESTATUS:
                    ret = getPurchaseResult(eventParam);
                    break;
                case LOGIN:
                    ret = login(eventParam);
                    break;
                case GETLOGINSTATUS:
                    ret = getLoginStatus(eventParam);
                    break;
                case OPENURL:
                    ret = openURL(eventParam);
                    break;
                case OPENEMAIL:
                    ret = openEmail(eventParam);
                    break;
                case VERSION:
                    ret = androidVersion(eventParam);
                    break;
                case NETWORKSTATE:
                    ret = getNetworkState(eventParam);
                    break;
                case DEVICEID:
                    ret = getDeviceID(eventParam);
                    break;
                case UUID:
                    ret = getUUID();
                    break;
                case APPVERSION:
                    ret = androidAPPVersion(eventParam);
                    break;
                case PURCHASETOKEN:
                    ret = androidGetToken(eventParam);
                    break;
                case PURCHASEORDERID:
                    ret = androidGetOrderId(eventParam);
                    break;
                case PURCHASESIGNATURE:
                    ret = androidGetSignature(eventParam);
                    break;
                case PURCHASEINFO:
                    ret = androidGetOriginalJson(eventParam);
                    break;
                case ENABLEACC:
                    ret = enableAcc(eventParam);
                    break;
                case RESETPURCHASESTATUS:
                    ret = ResetPurchaseStatus(eventParam);
                    break;
                case COUNTRYID:
                    ret = getCountry(eventParam);
                    break;
                // LANGUAGE and GETLANGUAGE both reach getLanguage and return the same locale
                // string.
                case LANGUAGE:
                    ret = getLanguage(eventParam);
                    break;
                case ISGOOGLEPLAY:
                    ret = checkGooglePlay(eventParam);
                    break;
                case PUSHNOTIFICATION:
                    ret = pushNotification(eventParam);
                    break;
                case CANCELALLNOTIFICATION:
                    cancelAllNotification();
                    break;
                // download returns at once; the caller polls progress with
                // ANDROIDGETDOWNLOADSTATUS using the identical argument string.
                case ANDROIDDOWNLOAD:
                    download(eventParam);
                    break;
                case ANDROIDGETDOWNLOADSTATUS:
                    ret = GetDownloadStatus(eventParam);
                    break;
                case HIDESPLASH:
                    ret = hideSplash(eventParam);
                    break;
                case ANDROIDQUIT:
                    ret = androidQuit(eventParam);
                    break;
                case SETPRICE:
                    ret = setPrice(eventParam);
                    break;
                // No action is taken; the answer is "".
                case LOGOUT:
                    break;
                case LOGOUTSTATUS:
                    ret = logOutStatus(eventParam);
                    break;
                case GETTOTALMEMORY:
                    ret = getMemTotal();
                    break;
                case GETCHANNELNAME:
                    ret = getChannelName();
                    break;
                case GETLANGUAGE:
                    ret = getLanguage(eventParam);
                    break;
                case RELOGIN:
                    ret = resetLogin(eventParam);
                    break;
                case isPad:
                    ret = isTablet(activity)?"1":"0";
                    Log.e("triniti2d"," isTablet:"+ret);
                    break;

                case ANDROIDDEBUG:
                    ret = AndroidDebug(eventParam);
                    break;
                case getPackageName:
                    ret = getPackageName();
                    break;
                case getDeviceName:
                    ret = getDeviceName();
                    break;
                case showShare:
                    ret = showEvent(eventParam);
                    break;
                default:
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    private String showEvent(String eventParam) {
        return "";
    }

    private String getDeviceName(){
        return Build.MODEL;
    }

    private String androidQuit(String eventParam) {
        // Exactly "0" quits at once; any other value, null included, asks for confirmation first.
        if("0".equals(eventParam)){
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }else {
            // The confirmation dialog is built and shown on the UI thread; only its OK button
            // finishes the activity and kills the process, Cancel just closes it.
            activity.runOnUiThread(() -> {

                new AlertDialog.Builder(activity).setMessage(IapConfig.message)
                        .setPositiveButton(IapConfig.buttonText_OK, (dialog, which) -> {
                            activity.finish();
                            android.os.Process.killProcess(android.os.Process.myPid());
                        })
                        .setNegativeButton(IapConfig.buttonText_Cancel, (dialog, which) -> dialog.cancel())
                        .show();
            });

        }
        return "";
    }
    private String resetLogin(String eventParam) {
        Log.e(TAG,"event 109 relogin:"+eventParam);
        return "";
    }

    public String getPackageName(){
       return packageName;
    }

    private static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout; since the size constants rise from SMALL to XLARGE,
        // LARGE and XLARGE give true and SMALL or NORMAL give false.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    private String getChannelName(){
        return "";
    }

    private String logOutStatus(String eventParam){

        return "0";
    }
    private static String getMemTotal(){
        // Only the first line is read, which holds the total memory; the 8-character buffer is
        // small but readLine still returns the whole line.
        String path = "/proc/meminfo";
        String firstLine = null;
        BufferedReader br = null;
        try{
            FileReader fileReader = new FileReader(path);
            br = new BufferedReader(fileReader,8);
            firstLine = br.readLine();
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if(br!= null){
                try{
                    br.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
            }
        }
        // If assertions are off and the read failed, a null firstLine throws NullPointerException
        // on indexOf below, which notify turns into "".
        assert firstLine != null;
        // first line looks like "MemTotal:  123456 kB"
        int begin = firstLine.indexOf( ':' );
        // Worked example: "MemTotal:  123456 kB" gives begin 8 and end at the 'k' of "kB", and the
        // trimmed substring is "123456", a count in kB.
        int end = firstLine.indexOf( 'k' );
        return firstLine.substring( begin + 1, end ).trim();
    }

    byte[] readFile(String file) {
        // Paths are relative to the assets folder: "a.png" becomes "res/a.png", while anything
        // already starting with "res", such as "res/a.png", is used as given.
        String file_name = "res/"+file;
        if(file.startsWith("res")){
            file_name = file;
        }

        byte[] buffer = null;
        try {
            InputStream input = activity.getResources().getAssets().open(file_name);
            // The buffer is sized from available() and filled by one read call.
            int length = input.available();
            buffer = new byte[length];
            input.read(buffer);
            input.close();
        } catch (Exception e2) {
            // On any failure buffer is still null when returned.
            Log.e("Notify", e2.getMessage());
        }
        return buffer;
    }

    private String initAd(String json) {
        return "";
    }

    private String showAds(String eventParam) {
        // The argument is only logged; the ad call goes to MiniWarriorsActivity.openClickShow, and
        // a failure is logged while the answer stays "".
        Log.e(TAG,"show Ad "+eventParam);
        try {
            MiniWarriorsActivity.openClickShow();
        } catch (Exception e1) {
            Log.e("Notify", e1.getMessage());
        }
        return "";
    }

    private String hideAd(String json) {
        return "";
    }

    private String initPurchase(String eventParam) {
        return "";
    }

    public String purchase(String eventParam) {
        Log.e(TAG,"pay product id:"+eventParam);
        try {
            String iapId;
            // This local shadows the static userId, so a purchase never changes what getDeviceID
            // returns.
            String userId;

            // Both "iapId" and "userId" are required; a missing key or bad JSON throws and sets
            // payResult to "3".
            JSONObject json = new JSONObject(eventParam);
            iapId = json.getString("iapId");
            userId = json.getString("userId");
            // When Google Play is unavailable nothing is launched and payResult keeps its previous
            // value.
            if (MiniWarriorsActivity.isGooglePlayAvailable(activity)) {
                activity.mHelper.launchPurchaseFlow(activity,iapId, RC_REQUEST,
                        activity.mPurchaseFinishedListener, userId);
            }

        } catch (Exception e1) {
            payResult = "3";
            Log.e(TAG, "Error launching purchase flow. Another async operation in progress.");
        }

        // "0" only means the request was handled here; the outcome must be read later through
        // PURCHASESTATUS.
        return "0";
    }

    private String getPurchaseResult(String eventParam) {
        return payResult;
    }

    private String ResetPurchaseStatus(String eventParam){
        // Clearing both lets the next purchase start from "0"; until mPurchase is set again the
        // purchase getters throw and notify answers "".
        payResult = "0";
        mPurchase = null;
        return payResult;
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private String login(String json) {
        // The returned json always has result "-1". The real state is kept in loginStatus and read
        // through GETLOGINSTATUS.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("result", "-1");
            jsonObject.put("user", "");
            jsonObject.put("platform", "android_google");
            Log.e(TAG, "Login json :" + jsonObject.toString());
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // request the phone state permission if it is not granted yet
                int status = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    // While the permission is missing, loginStatus and userId stay unchanged. The
                    // request code 2 identifies this request in the permission result callback.
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_PHONE_STATE},
                            2);
                } else {
                    // The user id is the process-wide random UUID, so repeated logins in one
                    // process give the same id.
                    userId = getUUID();
                    loginStatus = "{\"result\":\"1\",\"user\":\"\",\"platform\":\"android_google\"}";
                }
            } else {
                // Before Android M, permissions are granted at install, so no runtime check is
                // made.
                userId = getUUID();
                loginStatus = "{\"result\":\"1\",\"user\":\"\",\"platform\":\"android_google\"}";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private String getLoginStatus(String json) {
        return loginStatus;
    }

    /**
     * Each getter ignores its argument and dereferences mPurchase directly.
     */
    public String androidGetToken(String eventResult){ return mPurchase.getToken();}

    public String androidGetOrderId(String eventResult){ return mPurchase.getOrderId();}

    public String androidGetSignature(String eventResult){ return mPurchase.getSignature();}

    public String androidGetOriginalJson(String eventResult){ return mPurchase.getOriginalJson();}

    public String GetPurchaseID(String eventResult){
        return mPurchase.getSku();
    }

    private String openURL(String eventParam) {
        // If the JSON is bad or lacks "url", url stays "" and the VIEW intent is still started
        // with an empty Uri.
        String url="";

        Log.d("eventParam", eventParam);

        try {
            JSONObject json = new JSONObject(eventParam);
            url = json.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        activity.startActivity(intent);
        return "";
    }

    private String openEmail(String eventParam) {

        String receiver = "";
        String subject = "";
        String body = "";
        // Keys are read in the order subject, receiver, body, so a missing one stops the rest:
        // without "receiver", subject is set while receiver and body stay "".
        try {
            JSONObject json = new JSONObject(eventParam);
            subject = json.getString("subject");
            receiver = json.getString("receiver");
            body = json.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // EXTRA_EMAIL takes an array, here of a single address.
        String[] receivers = new String[] { receiver };

        // The body is passed through HexString.Asc2Bin before it is parsed as HTML for EXTRA_TEXT.
        body = HexString.Asc2Bin(body);

        Intent itSend = new Intent(Intent.ACTION_SEND);

        itSend.putExtra(Intent.EXTRA_SUBJECT, subject);
        itSend.putExtra(Intent.EXTRA_EMAIL, receivers);
        itSend.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(body));

        itSend.setType("text/html");

        // The chooser lets the user pick among apps that accept a text/html ACTION_SEND.
        activity.startActivity(Intent.createChooser(itSend, "Choose Email Client"));
        return "";
    }

    private String androidVersion(String json) {

        Log.e(" triniti2d VERSION ","VERSION:"+android.os.Build.VERSION.RELEASE);
        return  android.os.Build.VERSION.RELEASE;
    }

    private String androidAPPVersion(String json) {

        String version = "";
        try {
            PackageManager manager = activity.getPackageManager();
            // The version is looked up for NotifyEvent.packageName, not the context's package
            // name. If that lookup fails, the result is "".
            PackageInfo info = manager.getPackageInfo(
                    NotifyEvent.packageName, 0);

            version = info.versionName;
            // A null or empty versionName becomes "".
            if (TextUtils.isEmpty(version)) {
                version = "";
            }

        }
        catch (Exception e) {
            version = "";
            e.printStackTrace();
        }

        return version;
    }

    private String hideSplash(String eventParam) {
        // Posted to adsHandler, so this method returns before the splash view is removed, hidden
        // and disabled on that handler's thread.
        adsHandler.post(() -> {
            activity.mFrameLayout.removeView(activity.splashView);
            activity.splashView.setVisibility(View.INVISIBLE);
            activity.splashView.setEnabled(false);
        });
        return "";
    }

    /*
     * 1.获取系统的默认编码，java虚拟机启动参数中，未指定file.encoding值，则用系统默认字符集
     * 2.eventParam待转换的字符串
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private String changeCharset(String eventParam) throws UnsupportedEncodingException {
        if (eventParam != null) {
            // Encodes with the platform default charset and decodes as UTF-8; where the default is
            // UTF-8, as on Android, well-formed text comes back unchanged.
            byte[] bs = eventParam.getBytes(); //用默认字符编码得到字节

            return new String(bs, StandardCharsets.UTF_8);
            //再按UTF-8生成字符串
        }
        // A null argument gives null.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public String togbk(String utf8){
        // Any exception gives ""; a null argument gives null.
        String eventParam="";
        try {
            eventParam = changeCharset(utf8);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return eventParam;
    }

    private String getCountry(String json){
        Locale locale = Locale.getDefault();
        // Returns the default locale's country code, which is "" when the locale has no country.
        return locale.getCountry();

    }

    public static String getLanguage(String json){
        Locale locale = Locale.getDefault();
        // Locale.toString joins language and country, e.g. "en_US", so this is more than a bare
        // language code.
        return locale.toString();
    }

    private String showDialog(String json) {
        // Reset before parsing so a parse failure returns "-1" instead of an earlier dialog's
        // answer.
        dialogResult = "-1";

        try {
            // All five keys are required; a missing one throws before dialogComplete is reset or
            // any dialog appears, and the method returns "-1" at once.
            JSONObject jso = new JSONObject(json);
            final String title = jso.getString("title");
            final String message = jso.getString("message");
            final String button1 = jso.getString("button1");
            final String button2 = jso.getString("button2");
            final String button3 = jso.getString("button3");
            dialogComplete = false;

            // When the trimmed message equals IapConfig.messageStorage, the dialog has only an OK
            // button, and that button kills the process.
            boolean hasStorage = message.trim().equals(IapConfig.messageStorage);
            Log.e("triniti2d","hasStroge:"+hasStorage+"| showDialog :"+message+" |"+jso.toString());
            final AlertDialog.Builder alert = new AlertDialog.Builder(activity);
             if(hasStorage){
                alert.setTitle(title).setMessage(message)
                     .setPositiveButton(IapConfig.buttonText_OK,
                         (dialog, whichButton) -> android.os.Process.killProcess(android.os.Process.myPid()));
             }else {
                 // A non-empty button3 selects the three-button form that maps the buttons to
                 // dialogResult "1", "0" and "2".
                 if (button3.length() > 0) {
                     alert.setTitle(title).setMessage(message);
                     alert.setPositiveButton(button2,
                             (dialog, whichButton) -> {
                                 dialogComplete = true;
                                 dialogResult = "1";
                             });
                     alert.setNegativeButton(button1,
                             (dialog, whichButton) -> {
                                 dialogComplete = true;
                                 dialogResult = "0";
                             });
                     alert.setNeutralButton(button3,
                             (dialog, whichButton) -> {
                                 dialogComplete = true;
                                 dialogResult = "2";
                             });
                 } else {
                     // Otherwise OK only marks completion, so the result stays "-1".
                     alert.setTitle(title).setMessage(message);
                     alert.setPositiveButton(IapConfig.buttonText_OK,
                             (dialog, whichButton) -> dialogComplete = true);

                     // The length test is > 1, so an empty or one-character button2 adds no
                     // Cancel; "No" adds Cancel, labelled with IapConfig.buttonText_Cancel, which
                     // finishes and kills the process.
                     if (button2.length() > 1) {


                         alert.setNegativeButton(IapConfig.buttonText_Cancel,
                                 (dialog, whichButton) -> {
                                     activity.finish();
                                     android.os.Process.killProcess(android.os.Process.myPid());
                                 });
                     }

                 }

                 // Back or a tap outside ends the wait without touching dialogResult, so the
                 // caller gets the value set before, normally "-1".
                 alert.setOnCancelListener(dialog -> {
                     Log.e("triniti2d", "dialogCannel");
                     dialogComplete = true;
                 });
             }
            // The new thread only posts alert.show to Triniti2DActivity.handler; the dialog then
            // appears on that handler's thread while this one waits.
            Runnable runn = () -> Triniti2DActivity.handler.post(alert::show);
            new Thread(runn).start();

            // block until the user answers the dialog
            while (!dialogComplete) {
                try {
                    // Polls every 300 ms; an interrupt is printed and the loop goes on waiting.
                    Thread.sleep(300);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return dialogResult;
    }

    private String getDialogResult(String json) {
        // Returns the last answer without waiting; "-1" while a dialog is still open or after one
        // was cancelled.
        return dialogResult;
    }

    private String enableAcc(String json) {
        activity.enableAccelerometer();
        return "";
    }

    private String getNetworkState(String json) {
        // "1" when the activity reports a network, else "0".
        String ret = "0";
        if (activity.isNetworkAvailable())
            ret = "1";
        return ret;
    }
// 20
    private String getDeviceID(String json) {
        // userId is "" until login has succeeded, so that is also the answer before then.
        Log.e("triniti2d Deviceid","deviceId:"+userId);
        return userId;
    }

    private void download(final String json){
        // Seeded with 0 before the thread starts, so a status query right after download returns
        // "0" instead of throwing on a missing key.
        downloadMap.put(json,0);
        // Each call starts its own thread; two downloads with the same JSON string share one
        // status entry.
        new Thread(){
            public void run()
            {
                try{

                    download_file(json);
                }
                catch(Exception e){
                    // -1 marks a failed download
                    downloadMap.put(json,-1);
                    e.printStackTrace();
                }
            }
        }.start();
    }
    /**
     * Returns bytes written so far, -2 when done, or -1 when it failed. An unknown key unboxes
     * null, and notify turns that exception into "".
     */
    private String GetDownloadStatus(String json){
        // The argument must be the identical string passed to download, since that string is the
        // key.
        int i=downloadMap.get(json);
        return i+"";
    }

    private void download_file(String json) throws Exception {
        // "url", "dir" and "file" are all required; a missing one throws and download records -1.
        JSONObject jso = new JSONObject(json);
        final String url = jso.getString("url");
        final String dir = jso.getString("dir");
        final String file = jso.getString("file");
        URL myURL = new URL(url);
        HttpURLConnection conn=(HttpURLConnection)myURL.openConnection();
        // For HTTP status 400 and above, getInputStream throws an IOException, so those failures
        // reach download's catch and record -1.
        try (InputStream is = conn.getInputStream()) {
            int code=conn.getResponseCode();
            // A non-200 response, like a failure, sets the status to -1.
            downloadMap.put(json,0);
            if (code == 200) {
                int size = conn.getContentLength();
                // The file is written at dir + "/" + file, and an existing file there is
                // overwritten.
                try (FileOutputStream fos = new FileOutputStream( dir + "/" + file)) {
                    // i counts total bytes written; if reads return 1024, 1024 and 452 bytes, the
                    // status goes 1024, 2048, 2500 and then -2, while an empty body goes from 0
                    // straight to -2.
                    int i = 0, k;
                    byte[] buf = new byte[1024];
                    while (true) {
                        k = is.read(buf);
                        if (k == -1)
                            break;
                        fos.write(buf, 0, k);
                        i += k;
                        downloadMap.put(json,i);
                    }
                }
                Log.d(TAG, "download file " + file + " complete");
                // -2 marks a finished download
                downloadMap.put(json,-2);
            } else {
                downloadMap.put(json,-1);
            }
        }
    }

    private String AndroidDebug(String info){
        // Logs the argument and answers "".
        Log.e("log",info);
        return "";
    }

    static String getUUID(){
        // The empty check makes the UUID generated once per process; later calls return the cached
        // value.
        if ("".equals(uuid))
            uuid = java.util.UUID.randomUUID().toString();
        return uuid;
    }

    public void SetInputType(String type) {
        // Stores the type on the activity class for its own use.
        Triniti2DActivity.mInputType = type;
    }

    private static  String checkGooglePlay(String json){
        // Returns "" for any argument.
        return "";
    }

    private boolean checkPackageName(String strPackageName) {
        boolean ret = false;
        PackageManager myapp = activity.getPackageManager();
        // Linear scan of the installed packages; true on the first exact name match.
        List<PackageInfo> info = myapp.getInstalledPackages(0);
        for (int i = 0; i < info.size(); i++) {
            if (info.get(i).packageName.equals(strPackageName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private String pushNotification(String eventParam) {
        try {
            // "text" and "key" are required; "when" and "count" are each optional, and both may
            // appear in one call to schedule their alarms independently.
            JSONObject jsonObject = new JSONObject(eventParam);
            final String text = jsonObject.getString("text");
            final String key = jsonObject.getString("key");
            Intent intent;
            PendingIntent pending;
            AlarmManager alarmManager;
            if(jsonObject.has("when")){
                alarmRequestCode++;
                // "when" is an offset in seconds from now: 60 becomes now plus 60000 ms.
                long when = jsonObject.getLong("when");
                when = when*1000;
                when += System.currentTimeMillis();
                alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                intent = new Intent(activity,Receiver.class);
                intent.putExtra("text", text);
                intent.putExtra( "when", when );
                intent.putExtra( "key", key );

                // Each alarm gets the next alarmRequestCode, so its PendingIntent differs from
                // earlier ones, an earlier process's too, and keeps its own extras instead of
                // matching an existing one.
                pending = PendingIntent.getBroadcast(activity.getApplicationContext(),alarmRequestCode, intent,0);
                assert alarmManager != null;
                // RTC_WAKEUP fires at wall-clock time and wakes the device if asleep.
                alarmManager.set(AlarmManager.RTC_WAKEUP,when,pending);
            }
            if(jsonObject.has("count")){
                // count is trusted over the array: a count larger than the length of "data" throws
                // at getLong, and alarms scheduled before that stay set.
                int count = jsonObject.getInt("count");
                JSONArray array = jsonObject.getJSONArray("data");
                for(int j =0;j<count;j++){
                    alarmRequestCode++;
                    long when = array.getLong(j);
                    when = when*1000;
                    when += System.currentTimeMillis();
                    alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
                    intent = new Intent(activity,Receiver.class);
                    intent.putExtra("text", text);
                    intent.putExtra( "when", when );
                    intent.putExtra( "key", key );

                    pending = PendingIntent.getBroadcast(activity.getApplicationContext(),alarmRequestCode, intent,0);
                    alarmManager.set(AlarmManager.RTC_WAKEUP,when,pending);

                }
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
        return "";
    }

    private void cancelAllNotification(){
        Log.e("","CancelAllNotification");
        // Cancellation runs on the UI thread; the alarms set by pushNotification are not touched.
        activity.runOnUiThread(() -> Triniti2DActivity.nManager.cancelAll());
    }

    private String setPrice(String eventParam){
        // eventParam is the SKU id used as the key into MiniWarriorsActivity.skuInfo.
        Log.e(TAG,"SetPrice iapID :"+eventParam);
        // When Google Play is unavailable the object stays empty and "{}" is returned.
        JSONObject jsonObject = new JSONObject();
        try {
            if (MiniWarriorsActivity.isGooglePlayAvailable(activity)) {
                SkuDetails skuDetails = MiniWarriorsActivity.skuInfo.get(eventParam);
                // An unknown SKU answers USD with the price as the string "0", while a known one
                // puts a number.
                if(skuDetails==null){
                    jsonObject.put("currency","USD");
                    jsonObject.put("price","0");
                    return jsonObject.toString();
                }
                String currency = skuDetails.getPriceCurrencyCode();
                jsonObject.put("currency",currency);
                String price = skuDetails.getPriceAmountMicros()+"";
                // micros to units: insert the decimal point six digits from the end
                double price1 = Double.parseDouble(new StringBuilder(price).insert(price.length() - 6, ".").toString());
                jsonObject.put("price",price1);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        Log.e(TAG,"SetPrice json :"+jsonObject.toString());
        return jsonObject.toString();
    }
}
