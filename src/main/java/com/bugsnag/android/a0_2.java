/*
 * Tracks the device's network connectivity through ConnectivityManager and reports it on request
 * or on change. registerForNetworkChanges listens for connectivity broadcasts, and every broadcast
 * after the first calls the callback with the connected flag and a state string. Both queries read
 * the active network through activeNetworkInfo, which turns a NullPointerException into null, so
 * an unreadable network reports as disconnected and "none".
 */
package com.bugsnag.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import kotlin.jvm.functions.Function2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class a0_2 implements v_2 {
   private final Context context;
   private final ConnectivityManager connectivityManager;
   private final ConnectivityChangeReceiver changeReceiver;

   public a0_2(Context context, ConnectivityManager connectivityManager, Function2 callback) {
      this.context = context;
      this.connectivityManager = connectivityManager;
      this.changeReceiver = new ConnectivityChangeReceiver(callback);
   }

   /**
    * A null result here means no usable network; both callers treat it as disconnected rather than
    * failing.
    */
   private final NetworkInfo activeNetworkInfo() {
      try {
         return this.connectivityManager.getActiveNetworkInfo();
      } catch (NullPointerException e) {
         return null;
      }
   }

   @Override
   public void registerForNetworkChanges() {
      IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
      // The filter matches only CONNECTIVITY_ACTION broadcasts, and c0_2 performs the actual
      // registration of changeReceiver.
      c0_2.registerReceiverSafe(this.context, this.changeReceiver, filter, null, 4, null);
   }

   @Override
   public boolean hasNetworkConnection() {
      NetworkInfo info = this.activeNetworkInfo();
      // A network that is still connecting already counts as connected.
      return info != null && info.isConnectedOrConnecting();
   }

   @Override
   public String retrieveNetworkAccessState() {
      NetworkInfo info = this.activeNetworkInfo();
      Integer type;
      if (info != null) {
         type = info.getType();
      } else {
         type = null;
      }

      // Every type other than wifi and ethernet, such as mobile, is reported as cellular.
      String state;
      // Type is null only when activeNetworkInfo returned null, giving "none".
      if (type == null) {
         state = "none";
      } else if (type == ConnectivityManager.TYPE_WIFI) {
         state = "wifi";
      } else if (type == ConnectivityManager.TYPE_ETHERNET) {
         state = "ethernet";
      } else {
         state = "cellular";
      }

      return state;
   }

   private final class ConnectivityChangeReceiver extends BroadcastReceiver {
      private final Function2 callback;
      /**
       * Starts false, and the first onReceive flips it to true.
       */
      private final AtomicBoolean receivedFirstBroadcast;

      public ConnectivityChangeReceiver(Function2 callback) {
         this.callback = callback;
         this.receivedFirstBroadcast = new AtomicBoolean(false);
      }

      @Override
      public void onReceive(Context context, Intent intent) {
         // the first broadcast is skipped; later ones report the current state
         if (this.receivedFirstBroadcast.getAndSet(true)) {
            // getAndSet(true) returns the old flag, so the first broadcast sees false and is
            // dropped while later ones see true; the state is re-read at that moment rather than
            // taken from the intent.
            if (this.callback != null) {
               this.callback.invoke(hasNetworkConnection(), retrieveNetworkAccessState());
            }
         }

      }
   }
}
