/*
 * Fired by the wake-up alarm that Chronometer schedules when hidden, it briefly holds a partial
 * wake lock while starting Chronometer with the play_alarm extra.
 */
package ir.jalvetia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public class AlarmReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
					
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);		
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"");
		wakeLock.acquire();
		
		Intent i = new Intent();
		i.setClassName("ir.jalvetia","ir.jalvetia.util.Chronometer");
		// Starting an activity from a receiver's context, which is not an activity, needs
		// FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("play_alarm",true);
		context.startActivity(i);
		
		wakeLock.release();		
		
	}
}
