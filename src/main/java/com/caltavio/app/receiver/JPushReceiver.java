/*
 * Handles JPush broadcasts for custom messages and opened notifications by parsing the extras JSON
 * into a JPushMessage, with the push title and alert text overriding its fields when present. A
 * message is acted on only if its jump type is non-empty. In the foreground, the message is posted
 * on the default EventBus as a JPushEvent. Otherwise a received message becomes a system
 * notification that opens HomeActivity, and an opened notification starts HomeActivity directly;
 * both pass the message as JSON together with the source marker.
 */
package com.caltavio.app.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.caltavio.app.R;
import com.caltavio.app.event.JPushEvent;
import com.caltavio.app.model.JPushMessage;
import com.caltavio.app.ui.HomeActivity;
import com.caltavio.app.util.Constants;
import com.caltavio.app.util.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.Random;

public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			JPushMessage message = null;
			// Any other action leaves message null, so the checks below skip it.
			if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED) ||intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
				String jpushTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				String jpushContent = bundle.getString(JPushInterface.EXTRA_ALERT);
				String jpushMessageStr = bundle.getString(JPushInterface.EXTRA_EXTRA);
				// Without the extra JSON there is nothing to parse, so the broadcast is ignored
				// even if it has a title and alert.
				if(TextUtils.isEmpty(jpushMessageStr)){
					return;
				}
				message = JSON.parseObject(jpushMessageStr, JPushMessage.class);
				if(message != null){
					if(!TextUtils.isEmpty(jpushTitle)){
						message.setTitle(jpushTitle);
					}
					if(!TextUtils.isEmpty(jpushContent)){
						message.setContent(jpushContent);
					}
				}
				
			} 
			if(message != null && !TextUtils.isEmpty(message.getJump_type())){
				if (intent.getAction().equals(JPushInterface.ACTION_MESSAGE_RECEIVED)) {
					String messageTitle = message.getTitle();
					String messageContent = message.getContent();
					// A received message with empty content produces neither an event nor a
					// notification; a missing title falls back to the app name.
					if(!TextUtils.isEmpty(messageContent)){
						if(TextUtils.isEmpty(messageTitle)){
							messageTitle = context.getString(R.string.app_name);
						}
						if(isForeground(context)){
							EventBus.getDefault().post(new JPushEvent(message));
						}else{
							NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_launcher).setContentTitle(messageTitle).setContentText(messageContent).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
							// The task stack places HomeActivity's declared parent activities
							// beneath it, so Back from the launched screen follows that parent
							// chain.
							TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
							Intent homeIntent = new Intent(context, HomeActivity.class);
							homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
							homeIntent.putExtra(Constants.EXTRA_JPUSH_MESSAGE, JSON.toJSONString(message));
							homeIntent.putExtra(Constants.EXTRA_JPUSH_MESSAGE_FROM, Constants.JPUSH_MESSAGE_FROM_N);
							stackBuilder.addParentStack(HomeActivity.class);
							stackBuilder.addNextIntent(homeIntent);
							// The request code is the notification's id, so that each notification keeps
							// its own PendingIntent and message.
							int notificationId = new Random().nextInt();
							PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
							mBuilder.setContentIntent(resultPendingIntent);
							NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
							mNotificationManager.notify(notificationId,mBuilder.build());
						}
					}
	            } else if(intent.getAction().equals(JPushInterface.ACTION_NOTIFICATION_OPENED)) {
	                //点击到这里
	            	if(isForeground(context)){
						EventBus.getDefault().post(new JPushEvent(message));
					}else{
						// Starting an activity from a receiver's Context requires
						// FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP together with SINGLE_TOP reuses a
						// running HomeActivity, delivering the intent to onNewIntent instead of
						// creating a second instance.
						Intent homeIntent = new Intent(context, HomeActivity.class);
						homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
						homeIntent.putExtra(Constants.EXTRA_JPUSH_MESSAGE, JSON.toJSONString(message));
						homeIntent.putExtra(Constants.EXTRA_JPUSH_MESSAGE_FROM, Constants.JPUSH_MESSAGE_FROM_N);
						context.startActivity(homeIntent);
					}
	            }
			}
		}
	}
	
	/**
	 * True when this app's process is in the foreground, that is, one of its activities is on top.
	 */
	public static boolean isForeground(Context context){
		// getMyMemoryState fills the given object with the calling process's state, so importance
		// describes this app.
		ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(processInfo);
		return processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}

}
