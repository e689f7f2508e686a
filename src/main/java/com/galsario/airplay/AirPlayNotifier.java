package com.galsario.airplay;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.galsario.m360.belrenor.R;

public class AirPlayNotifier {

      /**
       * Active and inactive notifications share this id, so posting one replaces the other.
       */
      private final static int NOTIFICATION_ID = 1;

      private NotificationManager notificationManager;
      private Notification onNotification;
      private Notification offNotification;

      private boolean active;
      



      /**
       * Must run before any show or refresh call; until then they do nothing.
       */
      public void init(Context context){
            
            Intent i = new Intent(context, MainActivity.class);
            i.setAction(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Clone keeps the flags but changes the action. Both PendingIntents use request code
            // 0, so distinct actions keep them from collapsing into one.
            Intent ls = (Intent) i.clone();
            ls.setAction(Intent.ACTION_EDIT);
            Intent doQuit = new Intent(context, AirPlayService.class);
            doQuit.setAction(Intent.ACTION_DELETE);
            Intent doActive = new Intent(context, AirPlayService.class);
            doActive.setAction(Intent.ACTION_INSERT);
            PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);
            PendingIntent ls_pi = PendingIntent.getActivity(context, 0, ls, 0);
            PendingIntent doQuit_pi = PendingIntent.getService(context, 0, doQuit, 0);
            PendingIntent doActive_pi = PendingIntent.getService(context, 0, doActive, 0);



            


           //not active

          RemoteViews view=  new RemoteViews(context.getPackageName(),R.layout.notification);
            view.setImageViewResource(R.id.notification_icon, R.drawable.icon_m360_off);
            view.setTextViewText(R.id.notification_title, context.getString(R.string.app_name));
            view.setTextViewText(R.id.notification_text,context. getString(R.string.notify_content));
            view.setOnClickPendingIntent(R.id.notification_button_config, ls_pi);
            view.setOnClickPendingIntent(R.id.notification_button_quit, doQuit_pi);
            // The inactive view hides the close button; only the active view wires it to the
            // INSERT intent.
            view.setViewVisibility(R.id.notification_button_close, View.GONE);


            android.support.v4.app.NotificationCompat.Builder bmbuilder = new android.support.v4.app.NotificationCompat.Builder(context);
            bmbuilder.setContentIntent(pi);
            bmbuilder.setOngoing(true);
            bmbuilder.setContent(view);
            bmbuilder.setSmallIcon(R.drawable.icon_m360_off);
            offNotification = bmbuilder.getNotification();

		


		//active



      
            RemoteViews view1=  new RemoteViews(context.getPackageName(),R.layout.notification);
            view1.setImageViewResource(R.id.notification_icon, R.drawable.icon_m360);
            view1.setTextViewText(R.id.notification_title , context.getString(R.string.app_name));
            view1.setTextViewText(R.id.notification_text,context. getString(R.string.notify_content));
            view1.setOnClickPendingIntent(R.id.notification_button_config, ls_pi);
            view1.setOnClickPendingIntent(R.id.notification_button_close, doActive_pi);
            view1.setOnClickPendingIntent(R.id.notification_button_quit, doQuit_pi);
            view1.setViewVisibility(R.id.notification_button_close, View.VISIBLE);
		

            android.support.v4.app.NotificationCompat.Builder bmbuilder1 = new android.support.v4.app.NotificationCompat.Builder(context);
            bmbuilder1.setContentIntent(pi);
            bmbuilder1.setOngoing(true);
            bmbuilder1.setContent(view1);
            bmbuilder1.setSmallIcon(R.drawable.icon_m360);
            onNotification = bmbuilder1.getNotification();
        





          notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          // Starting inactive makes showInactiveNotification a no-op until the active one has been
          // shown once.
          active = false;

      }




      /**
       * The flag flips even when nothing can be posted, for example after release.
       */
      public void showInactiveNotification() {
	  if (!active)
            return;
          active = false;
            if (notificationManager == null || offNotification == null) {
                return;
            }
          notificationManager.notify(NOTIFICATION_ID, offNotification);
      }
      
      public void showActiveNotification() {
        if (active)
            return;
   	   active = true;
       if (notificationManager != null && onNotification != null) {
            notificationManager.notify(NOTIFICATION_ID, onNotification);    
            }
      }


        
      public void cancelNotification() {
          if (notificationManager != null) {
              // cancelAll removes every notification of the app, not just NOTIFICATION_ID.
              notificationManager.cancelAll();
          }
      }
      
      /**
       * Reposts the inactive notification without touching the active flag.
       */
      public void refreshNotification() {
          if (notificationManager != null && offNotification != null) {
              notificationManager.notify(NOTIFICATION_ID, offNotification);
          }
      }
    



      /**
       * After this, show and refresh post nothing, but the active flag still toggles.
       */
      public void release() {

          cancelNotification();

          this.notificationManager = null;
          this.offNotification = null;
          this.onNotification=null;

      }



}
