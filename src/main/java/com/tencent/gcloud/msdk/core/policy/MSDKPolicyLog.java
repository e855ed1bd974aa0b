/*
 * Sends debug messages to Android's log, all under one fixed tag.
 */
package com.tencent.gcloud.msdk.core.policy;

import android.util.Log;

public class MSDKPolicyLog {
  private static final String TAG = "MSDKPolicy";

  public static void d(String msg) {
    Log.d(TAG, msg);
  }
}
