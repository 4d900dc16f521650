/*
 * Wraps a BroadcastReceiver for ACTION_CLOSE_SYSTEM_DIALOGS around a HomeKeyListener supplied by
 * the caller. The order of calls matters. setListener creates the receiver, and registerReceiver
 * and unregisterReceiver do nothing until it exists. Unregistering a receiver that is not
 * registered makes Android throw an IllegalArgumentException.
 */
package app.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports home and recent-apps presses by reading the "reason" extra of
 * ACTION_CLOSE_SYSTEM_DIALOGS. Each watcher registers and unregisters its own receiver with its
 * own context, so a second screen's watcher leaves the first one's alone.
 */
public class HomeKeyWatcher {

   private HomeKeyReceiver receiver;
   private IntentFilter filter;
   private Context context;
   public HomeKeyWatcher(Context context) {
      this.context = context;
      filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

   }

   /**
    * Call this after setListener, or nothing is registered.
    */
   public void registerReceiver()
   {
      if (receiver != null)
         context.registerReceiver(receiver, filter);
   }
   public void unregisterReceiver()
   {
      if (receiver != null)
         context.unregisterReceiver(receiver);
   }
   public HomeKeyListener listener;
   /**
    * Each call builds a new receiver, so call it before registerReceiver. Calling it while
    * registered leaves the field pointing at a receiver that was never registered.
    */
   public void setListener(HomeKeyListener listener) {
      this.listener = listener;
      receiver = new HomeKeyReceiver();
   }

   public interface HomeKeyListener {
      void onHomeKeyPressed();
      void onRecentAppsPressed();
   }

   class HomeKeyReceiver extends BroadcastReceiver {
      private final String homeKeyValue = "homekey";
      private final String reasonKey = "reason";
      private final String recentAppsValue = "recentapps";

      @Override
      public void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         // The filter admits only this action, so this check passes for every broadcast this
         // receiver gets.
         if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS

            String reason = intent.getStringExtra(reasonKey);
            // A missing reason, a reason other than "homekey" or "recentapps", or a null listener
            // all lead to no callback.
            if (reason != null) {
               if (listener != null) {
                  if (reason.equals(homeKeyValue)) {
                     listener.onHomeKeyPressed();
                  } else if (reason.equals(recentAppsValue)) {
                     listener.onRecentAppsPressed();
                  }
               }
            }
         }
      }
   }
}
