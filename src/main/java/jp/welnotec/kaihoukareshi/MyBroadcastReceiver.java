package jp.welnotec.kaihoukareshi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Gets the "MYALARM" alarm that Operation sets when the thanks limit starts, and tells the user
 * that thanks can be given again. The notification opens the app.
 */
public class MyBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (!"MYALARM".equals(intent.getAction())) {
			return;
		}
		String name = intent.getStringExtra("charactername");
		String displayname = intent.getStringExtra("characterdisplayname");

		Intent open = new Intent(context, MainActivity.class);
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent content = PendingIntent.getActivity(context, 0, open, 0);

		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(displayname + "にまたお礼ができるよ！")
				.setContentIntent(content)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// One notification per character, replaced by the next alarm of the same character.
		nm.notify(name, 1, notification);
	}
}
