package com.gardator.kicauperkututmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a back-reference to the activity but ignores every broadcast.
 */
public class AudioCacheServiceReceiver extends BroadcastReceiver {

   Audio127069 activity;

   @Override
   public void onReceive (Context aContext, Intent aIntent) {
      // Cache broadcasts need no handling in the activity.
   }

}
