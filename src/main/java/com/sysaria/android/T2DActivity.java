/*
 * Loads the native-activity library once when the class is loaded. In onCreate it finds where the
 * com.sysaria.android package's APK is installed and passes that path to native code through
 * NativeInitApk.
 */
package com.sysaria.android;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class T2DActivity extends Activity
{


   // Load the native library before any native method is called
   static
   {
      System.loadLibrary("native-activity");
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      PackageManager pm = this.getPackageManager();
      ApplicationInfo ai;
      try
      {
         // A failed lookup ends onCreate with a RuntimeException, so NativeInitApk never runs
         // without a path.
         ai = pm.getApplicationInfo("com.sysaria.android", 0);
      }
      catch (final PackageManager.NameNotFoundException e)
      {
         e.printStackTrace();
         throw new RuntimeException("Unable to locate assets, aborting...");
      }
      String apkFilePath = ai.sourceDir;
      
               NativeInitApk(apkFilePath);
   }

   public static native void NativeInitApk(String cstValue);
}
