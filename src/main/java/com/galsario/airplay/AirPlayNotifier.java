/*
 * Builds two ongoing notifications, an on and an off variant that share one layout and its
 * buttons, and posts whichever matches the current state. init must run first: it creates both
 * notifications and the manager, and it resets the active flag. showActiveNotification and
 * showInactiveNotification post only when that flag flips. refreshNotification posts the off
 * variant without checking the flag. release cancels everything and drops the references, so later
 * calls post nothing.
 */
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
       * Every post uses this one id, so the on and off variants replace each other instead of
       * stacking.
       */
      private final static int NOTIFICATION_ID = 1;

      private NotificationManager notificationManager;
      private Notification onNotification;
      private Notification offNotification;

      /**
       * Records which variant was last requested; the show methods compare against it and skip
       * reposting the same one.
       */
      private boolean active;
      



      public void init(Context context){
            
            Intent launchIntent = new Intent(context, MainActivity.class);
            launchIntent.setAction(Intent.ACTION_VIEW);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Cloned after the flags are added, so the config intent keeps CLEAR_TOP and NEW_TASK
            // and differs from the launch intent only in its action.
            Intent configIntent = (Intent) launchIntent.clone();
            configIntent.setAction(Intent.ACTION_EDIT);
            Intent quitIntent = new Intent(context, AirPlayService.class);
            quitIntent.setAction(Intent.ACTION_DELETE);
            Intent closeIntent = new Intent(context, AirPlayService.class);
            closeIntent.setAction(Intent.ACTION_INSERT);
            // All four use request code 0 and no flags, but their intents differ in action, so the
            // system keeps four separate PendingIntents. The quit and close intents reach
            // AirPlayService.onStartCommand, which stops the service for DELETE and ends session
            // "0" for INSERT.
            PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 0);
            PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
            PendingIntent quitPendingIntent = PendingIntent.getService(context, 0, quitIntent, 0);
            PendingIntent closePendingIntent = PendingIntent.getService(context, 0, closeIntent, 0);



            


           //not active

          RemoteViews offView=  new RemoteViews(context.getPackageName(),R.layout.notification);
            offView.setImageViewResource(R.id.notification_icon, R.drawable.icon_m360_off);
            offView.setTextViewText(R.id.notification_title, context.getString(R.string.app_name));
            offView.setTextViewText(R.id.notification_text,context. getString(R.string.notify_content));
            offView.setOnClickPendingIntent(R.id.notification_button_config, configPendingIntent);
            offView.setOnClickPendingIntent(R.id.notification_button_quit, quitPendingIntent);
            // The off variant hides the close button, so only the on variant offers to end the
            // session.
            offView.setViewVisibility(R.id.notification_button_close, View.GONE);


            android.support.v4.app.NotificationCompat.Builder offBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
            offBuilder.setContentIntent(launchPendingIntent);
            offBuilder.setOngoing(true);
            offBuilder.setContent(offView);
            offBuilder.setSmallIcon(R.drawable.icon_m360_off);
            offNotification = offBuilder.getNotification();

		


		//active



      
            RemoteViews onView=  new RemoteViews(context.getPackageName(),R.layout.notification);
            onView.setImageViewResource(R.id.notification_icon, R.drawable.icon_m360);
            onView.setTextViewText(R.id.notification_title , context.getString(R.string.app_name));
            onView.setTextViewText(R.id.notification_text,context. getString(R.string.notify_content));
            onView.setOnClickPendingIntent(R.id.notification_button_config, configPendingIntent);
            onView.setOnClickPendingIntent(R.id.notification_button_close, closePendingIntent);
            onView.setOnClickPendingIntent(R.id.notification_button_quit, quitPendingIntent);
            onView.setViewVisibility(R.id.notification_button_close, View.VISIBLE);
		

            android.support.v4.app.NotificationCompat.Builder onBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
            onBuilder.setContentIntent(launchPendingIntent);
            onBuilder.setOngoing(true);
            onBuilder.setContent(onView);
            onBuilder.setSmallIcon(R.drawable.icon_m360);
            onNotification = onBuilder.getNotification();
        





          notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
          // Starts inactive, so a first showInactiveNotification posts nothing and a first
          // showActiveNotification posts the on variant.
          active = false;

      }




      public void showInactiveNotification() {
	  if (!active)
            return;
          // The flag changes even when nothing can be posted, for example after release.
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
              // cancelAll removes every notification this app has posted, not only
              // NOTIFICATION_ID.
              notificationManager.cancelAll();
          }
      }
      
      /**
       * Leaves active untouched, so a following showInactiveNotification still returns early if
       * active is already false.
       */
      public void refreshNotification() {
          if (notificationManager != null && offNotification != null) {
              notificationManager.notify(NOTIFICATION_ID, offNotification);
          }
      }
    



      public void release() {

          cancelNotification();

          // After this, show and refresh calls post nothing until init runs again.
          this.notificationManager = null;
          this.offNotification = null;
          this.onNotification=null;

      }



}
