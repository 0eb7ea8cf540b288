/*
 * Receives SetRingtoneService's RINGTONE_SET and ERROR broadcasts for the activity, which
 * registers it in onStart, but takes no action on either.
 */
package com.gardator.kicauperkututmaster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SetRingtoneReceiver extends BroadcastReceiver {

   final Audio127069 activity;

   public SetRingtoneReceiver(Audio127069 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context aContext, Intent aIntent) {

      // The activity takes no action on either result.
      String action = aIntent.getAction();
      if ("com.gardator.kicauperkututmaster.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.gardator.kicauperkututmaster.SetRingtoneService.ERROR".equals(action)) {
      }

   }

}
