/*
 * Lets the user pick a time of day and schedules a daily repeating broadcast to AlarmReceiver at
 * that time. onCreate binds the picker and button, and the click handler builds the next
 * occurrence of the chosen time, registers it with AlarmManager and confirms it with a toast.
 */
package ishan.bhairav.ashtakam;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

// Sets the daily alarm that opens the app and plays the mantra (AlarmReceiver).
public class MoreActivity extends Activity {
    private TimePicker timePicker;
    private Button btn_set_alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);

        timePicker = (TimePicker) findViewById(R.id.timePicker);
        btn_set_alarm = (Button) findViewById(R.id.btn_set_alarm);

        btn_set_alarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                calendar.set(Calendar.MINUTE, timePicker.getMinute());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                // A time at or before now rolls to tomorrow, so picking 07:00 at 09:30 first fires
                // at 07:00 the next day.
                if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
                    calendar.add(Calendar.DAY_OF_MONTH, 1);
                }

                // The same request code and intent match the earlier PendingIntent, so setting
                // again replaces the previous schedule.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(MoreActivity.this, 0,
                        new Intent(MoreActivity.this, AlarmReceiver.class), PendingIntent.FLAG_IMMUTABLE);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                // RTC_WAKEUP uses wall-clock time and wakes the device, repeating every day.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent);

                Toast.makeText(MoreActivity.this, getString(R.string.alarm_set,
                        timePicker.getHour(), timePicker.getMinute()), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
