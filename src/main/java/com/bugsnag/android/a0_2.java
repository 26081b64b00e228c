package com.bugsnag.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import callback.functions.Function2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Reports connectivity from the active network and forwards change broadcasts to a callback.
 */
public final class a0_2 implements v_2 {
   private final Context b;
   private final ConnectivityManager c;
   private final a_2 a;

   public a0_2(Context context, ConnectivityManager connectivityManager, Function2 callback) {
      this.b = context;
      this.c = connectivityManager;
      this.a = new a_2(callback);
   }

   /**
    * A NullPointerException from getActiveNetworkInfo is treated as no active network, so callers
    * get null instead of a crash.
    */
   private final NetworkInfo d() {
      NetworkInfo info;
      try {
         info = this.c.getActiveNetworkInfo();
      } catch (NullPointerException e) {
         info = null;
      }

      return info;
   }

   @Override
   public void a() {
      IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
      c0_2.f(this.b, this.a, filter, null, 4, null);
   }

   /**
    * No active network counts as disconnected. A network that is still connecting counts as
    * connected.
    */
   @Override
   public boolean b() {
      NetworkInfo info = this.d();
      boolean connected;
      if (info != null) {
         connected = info.isConnectedOrConnecting();
      } else {
         connected = false;
      }

      return connected;
   }

   @Override
   public String c() {
      NetworkInfo info = this.d();
      Integer type;
      if (info != null) {
         type = info.getType();
      } else {
         type = null;
      }

      // 1 and 9 are ConnectivityManager.TYPE_WIFI and TYPE_ETHERNET. Every other type, such as
      // mobile, is reported as cellular.
      String state;
      if (type == null) {
         state = "none";
      } else if (type != null && type.intValue() == 1) {
         state = "wifi";
      } else if (type != null && type.intValue() == 9) {
         state = "ethernet";
      } else {
         state = "cellular";
      }

      return state;
   }

   /**
    * An inner class, so each broadcast reads the outer object's current connection state.
    */
   private final class a_2 extends BroadcastReceiver {
      private final Function2 b;
      private final AtomicBoolean a;

      public a_2(Function2 callback) {
         this.b = callback;
         this.a = new AtomicBoolean(false);
      }

      /**
       * getAndSet flips the flag and returns the old value in one step, so exactly one broadcast
       * is skipped.
       */
      @Override
      public void onReceive(Context context, Intent intent) {
         // the first broadcast is skipped; later ones report the current state
         if (this.a.getAndSet(true)) {
            // With a null callback, broadcasts are consumed without any report.
            Function2 callback = this.b;
            if (callback != null) {
               callback.invoke(a0_2.this.b(), a0_2.this.c());
            }
         }

      }
   }
}
