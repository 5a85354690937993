/*
 * Posts a status-bar notification when an alarm broadcast arrives while
 * ElberexApplication.isActivityVisible() is false; otherwise it does nothing. The text comes from
 * the "Message" extra and the notification id from the "Type" extra. Tapping the notification
 * opens the package's launcher activity, which is found by reflection on the launch intent's
 * component.
 */
package com.elberex.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AlarmReceiver", "onReceive");
		if (ElberexApplication.isActivityVisible() == false)
		{
			String pkgName = context.getPackageName();
			// The launch intent names the package's main activity. Its class is loaded so the
			// notification's intent can target it directly.
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
		    Class<?> cls = null;
		    try {
		    	cls = Class.forName(launchIntent.getComponent().getClassName());
		    }catch (Exception e) {
		    	Log.e("MyReceiver", "main class not found");
		    }
		    String text   = intent.getStringExtra("Message");
		    // This is the notification id and defaults to 0. A later alarm with the same Type
		    // replaces the earlier notification instead of adding a new one.
		    int id = intent.getIntExtra("Type", 0) ;
		    
		    Log.d("AlarmReceiver", "message : " + text + ", main class : " + cls.getName());
		    
		    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);  
		    Resources res = context.getResources() ;
		    // The icon and label are looked up by name, so the app needs a drawable "app_icon" and
		    // a string "app_name".
		    int app_icon = res.getIdentifier("app_icon", "drawable", context.getPackageName()) ;  
		    int app_name = res.getIdentifier("app_name", "string", context.getPackageName()) ;
		    String label = context.getString(app_name) ;
		    Notification notification = new Notification(app_icon , text , System.currentTimeMillis());  
		    Intent startintent = new Intent(context, cls);
		    // If the launcher activity is already in the task, the activities above it are cleared
		    // and it receives the intent through onNewIntent rather than as a new instance.
		    startintent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |Intent.FLAG_ACTIVITY_CLEAR_TOP) ;
		    // Every notification uses request code 0, and FLAG_UPDATE_CURRENT refreshes that one
		    // shared PendingIntent rather than creating one per alarm.
		    PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, startintent, PendingIntent.FLAG_UPDATE_CURRENT);  
		    //点击后消失
		    notification.flags |= Notification.FLAG_AUTO_CANCEL; 
		    
		    notification.setLatestEventInfo(context, label, text, pendingNotificationIntent);  
		    //在通知栏中显示
		    notificationManager.notify(id, notification);
		}		
	}
}
