/*
 * Collects device, locale, network and screen details from the hosting Activity, sends them as
 * query parameters in a POST to an ad server, and keeps the "|||"-separated reply. initData must
 * run first: it fills the profile fields and fileLoad1, and its request's success callback parses
 * the reply, writes the ad markup to fileLoad1 and sets isOK. showTrinitiAD and that callback
 * share isShow, so a show requested before the reply arrives is launched once the reply lands.
 * adshow hands the file path, the ad target URL and a click-report URL to the ShowAD activity.
 */
package com.sysaria.android.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Locale;
import java.util.UUID;

public class TrinitADSystem {

	public Thread thread;
	static WebView webView_center = null;	
	public String orientationtype ="";
	public String sdkver = "";
	public String model = "";
	public String deviceid = "";
	public String systemversion = "";
	public String locale = "";
	public String language = "";
	public String network = "";
	public String appID="";
	public String width="0";
	public String height="0";
	
	static ImageButton button_click = null;
	final Handler adsHandler = new Handler();

	public String param = "";
	public String param_s = "";
	public static final int TRIM_MEMORY_UI_HIDDEN = 20;
	public static final int TRIM_MEMORY_COMPLETE = 80;
	public String responseURL = "";
	public Activity act;

	protected String the_ad;
	public String adAppUrl = "";
	protected String adId;
	protected String appUrl;
	protected String securekey;
	protected String sbReward;
	protected String AdAppId;

	AsyncHttpResponseHandler answerHandler;
	/**
	 * isOK turns true only after a reply with at least nine fields is parsed; isShow marks a show
	 * that is still waiting for that reply.
	 */
	public boolean isOK = false;
	public boolean isShow = false;
	boolean showkey = false;
	boolean showonce = false;

	/**
	 * Returns the OS build identifier, so every device on the same build reports the same value;
	 * this goes into the deviceid field and param_s, while the request's deviceid parameter uses
	 * getUUID instead.
	 */
	public String getDeviceID() {
	    return android.os.Build.ID;

	}
	public String getUUID(){
	   TelephonyManager tm = (TelephonyManager) act.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);	    
	    final String tmDevice, tmSerial, androidId;
	    // Prefixing "" turns a null result into the string "null", so the hashCode calls below
	    // cannot hit a null.
	    tmDevice = "" + tm.getDeviceId();
	    tmSerial = "" + tm.getSimSerialNumber();
	    androidId = "" + android.provider.Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
	    // The Android ID hash fills the high 64 bits; the device ID hash shifted left 32 is OR-ed
	    // with the SIM serial hash to form the low 64 bits.
	    UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
	    return deviceUuid.toString();
	}
	
	public String getLanguage(){
		return Locale.getDefault().getLanguage();
	}
	public String getVersion() {
		return android.os.Build.VERSION.RELEASE;
	}
	public String getNetWorkMode(){
        ConnectivityManager connManager = (ConnectivityManager) act.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mMobile = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        String Mode = "no";
        // Wi-Fi is checked first, so "wifi" wins when both links are up; "no" is returned when
        // neither is connected.
        if (mWifi.isConnected()){
        	Mode = "wifi";			
		}else if(mMobile != null && mMobile.isConnected()){
			Mode = "mobile";
		}
		return Mode;
	}
	public String getAvailableStorage() {
		return "";
	}

	public String getTotalStorage() {
		return "";
	}
	public String getiphone5() {
		return "false";
	}
	public TrinitADSystem(Activity activity) {
		act = activity;
	}
	public String getSdkver() {
		return "1.5.5";
	}
	
	public String getOrientationtype() {
		Configuration config=act.getResources().getConfiguration();
		String it=null;
	    // Gives "1" for landscape, "2" for portrait and null for any other orientation value.
	    if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
	    {
	    	it="1";
	    } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT ) {
	    	it="2";
		}
		return it;
	}
	
	public String getModel() {
		return "Android";
	}
	public String getLocalCountry(){
		return Locale.getDefault().getCountry();
	}
	
	public void initData(String _url,String _appId) {
	    appID=_appId;
	    orientationtype = getOrientationtype();
	    sdkver = getSdkver();
	    model = getModel();
	    deviceid = getDeviceID();
	    systemversion = getVersion();
	    locale = getLocalCountry();
	    language = getLanguage();	    
	    network = getNetWorkMode();
	    responseURL=_url;
	    RequestParams params = new RequestParams();
		params.put("action", "httpsShowAd");
		params.put("platform", "android");
		params.put("appId", _appId);
		params.put("deviceType", "1");
		
		// Several values here are read again rather than taken from the fields just set, and
		// deviceid uses the hashed UUID rather than the build ID.
		params.put("orientationType", getOrientationtype());
		params.put("sdkver", sdkver);
		params.put("deviceid", getUUID());
		params.put("systemversion", getVersion());
		params.put("locale", locale);
		params.put("language", language);
		params.put("top", "0");
		params.put("installkey", "");
		params.put("macaddress", GetMacAddress());
		params.put("iphone5", "false");
		params.put("network", network);
		// The width and height parameters carry the reduced aspect ratio, not pixels; GetScreenWH
		// also stores the pixel size in the width and height fields.
		Vector2D point=GetScreenWH();
		params.put("width", point.x+"");
		params.put("height", point.y+"");
		
		String path = act.getFilesDir().getAbsolutePath();
		// fileLoad1 must be set before the request is sent, because the success callback writes
		// the ad markup to this path.
		fileLoad1 = path+File.separator+"index_load1.html";
		
		getRequest2(responseURL+"?"+params.toString());	
	}
	public Vector2D GetScreenWH(){
		Vector2D point=new Vector2D();
		windowManager=(WindowManager)act.getSystemService(Context.WINDOW_SERVICE);
		Display display=windowManager.getDefaultDisplay();
		DisplayMetrics outMetrics=new DisplayMetrics();
		display.getMetrics(outMetrics);
		float ratio=act.getResources().getDisplayMetrics().density;
		Log.d("OpenClik", "density is "+ratio);
		// Pixels are converted to dp and truncated to int before reducing, e.g. 1080x1920 at
		// density 3.0 gives 360x640 dp, the GCD is 40, and the result is 9 and 16.
		float dpWidth = outMetrics.widthPixels/ratio;  
		float dpHeight = outMetrics.heightPixels/ratio;
		width=""+outMetrics.widthPixels;
		height=""+outMetrics.heightPixels;
		
		// Reduce the dp size to its aspect ratio
		int gcf=findGCD((int)dpWidth,(int)dpHeight);
		int px=(int)dpWidth/gcf;
		int py=(int)dpHeight/gcf;
		point.Set(px, py);
		return point;
	}
	
	public String GetMacAddress(){
      String macaddr = "";
      WifiManager wm = (WifiManager)act.getSystemService(Context.WIFI_SERVICE);
      // Without a WifiManager or connection info the address stays "".
      WifiInfo wi = wm == null ? null : wm.getConnectionInfo();

      if(wi != null){
          macaddr = wi.getMacAddress();                          
      }
      return macaddr;
	}
	
	/**
	 * All requests made through these helpers share one static client, so the 11000 ms timeout set
	 * once in the static block applies to each of them.
	 */
	public static class HttpUtil {

	    public static AsyncHttpClient client = new AsyncHttpClient();

	    static {
	        client.setTimeout(11000);
	    }

	    public static void get(String urlString, AsyncHttpResponseHandler res)
	    {
	        client.get(urlString, res);
	    }

	    public static void post(String urlString, AsyncHttpResponseHandler res)
	    {
	        client.post(urlString, res);
	    }

	    public static void get(String urlString, RequestParams params,
	            AsyncHttpResponseHandler res)
	    {
	        client.get(urlString, params, res);
	    }

	    public static void get(String urlString, JsonHttpResponseHandler res)
	    {
	        client.get(urlString, res);
	    }

	    public static void get(String urlString, RequestParams params,
	            JsonHttpResponseHandler res)
	    {
	        client.get(urlString, params, res);
	    }

	    public static void get(String uString, BinaryHttpResponseHandler bHandler)
	    {
	        client.get(uString, bHandler);
	    }

	    public static AsyncHttpClient getClient() {
	        return client;
	    }

	}

	public String fileLoad1 = "";
	WindowManager windowManager=null;
	
	public void showTrinitiAD() {
		isShow=true;
		// If the reply is already parsed the ad opens at once; otherwise isShow stays true and the
		// success callback opens it.
		if (isOK&&isShow) {
			isShow=false;
			adshow();
		}
	}
	public void hideTrinitiAD() {
		isShow=false;
		Intent intent = new Intent(act, ShowAD.class);
		// Only finishes the instance held in ShowAD.instance when an activity resolves for the
		// ShowAD intent.
		if (intent.resolveActivity(act.getPackageManager()) != null) {
			ShowAD.instance.finish();
		}
	}
	public void adshow() {
		Intent intent = new Intent();
		intent.putExtra("fileLoad1", fileLoad1);
		intent.putExtra("openUrl", adAppUrl);
		// param_s begins with "&", so it extends the clickAd query; before a reply arrives it is
		// still "".
		intent.putExtra("sendUrl2", responseURL+"?action=clickAd"+param_s);
		intent.setClass(act, ShowAD.class);
		act.startActivity(intent);
	}
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String value = b.getString("value");
        }
    };
	/**
	 * Puts a fixed string under the key "value" in a Bundle and delivers it to handler on the
	 * thread that created handler.
	 */
	Runnable runnable = new Runnable() {
        public void run() {
            Message msg = new Message();
            Bundle b = new Bundle();
            b.putString("value", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            msg.setData(b);
            handler.sendMessage(msg);
        }
    };

	public void getRequest2(String URLString) {
		
		Log.e("", " getRequest2 URLString "+URLString);
		// android-async-http 1.4.4 holds the handler only weakly once the answer is read: keep it
		HttpUtil.post(URLString, answerHandler = new AsyncHttpResponseHandler() {
            public void onSuccess(String content) {
            	Log.e("", "-----------getRequest2----------onSuccess:" + content);
            	// A reply with fewer than nine fields changes nothing and leaves isOK false;
            	// fields past the ninth are ignored.
            	if (!content.isEmpty() && content.split("\\|\\|\\|").length >= 9) {
            		// Response fields are separated by "|||"
            		String[] ss=content.split("\\|\\|\\|");
            		the_ad=ss[0];
            		adAppUrl=ss[1];
            		adId=ss[2];
            		AdAppId=ss[3];
            		securekey=ss[4];
            		appUrl=ss[5];
            		sbReward=ss[6];
            		// The server's width and height overwrite the pixel sizes stored earlier by
            		// GetScreenWH.
            		width=ss[7];
            		height=ss[8];
            		param_s="&appId="+appID+"&deviceType=test_deviceType&orientationType="+orientationtype+"&locale="+locale+"&language="+language+"&model="+model+"&systemversion="+systemversion+"&sdkver="+sdkver+"&deviceid="+deviceid+"&network="+network+"&adId="+adId+"&securekey="+securekey;
            		// The markup is written before the pending adshow call below, so ShowAD gets a
            		// file that already holds this reply; a write failure is only logged and isOK
            		// stays true.
            		isOK=true;
                    try {
                        File file = new File(fileLoad1);
                        FileWriter fw = new FileWriter(file);
                        fw.write(the_ad);
                        fw.flush();
                        fw.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (isShow) {
                    	isShow=false;
                    	adshow();
					}
            	}
                    
            }
            @Override  
            public void onFinish() {  
            }  

            // Failures are ignored, so isOK stays false and a pending show waits until a later
            // request succeeds.
            @Override  
            public void onFailure(Throwable error) {  
            } 
        });
	}
	/**
	 * Euclid's algorithm by recursion: findGCD(360, 640) goes to (640, 360), (360, 280), (280,
	 * 80), (80, 40), (40, 0) and returns 40.
	 */
	private static int findGCD(int number1, int number2) {  
	    if (number2 == 0) {  
	        return number1;  
	    }  
	    return findGCD(number2, number1%number2);  
	}

}
