/*
 * Listens for battery broadcasts and copies the charge percentage into an optional text view and
 * an optional battery widget, logging each value. A caller builds it with either view or null and
 * calls register with a context to subscribe to battery-changed and charger connect/disconnect
 * actions. Delivery stops only when unregister is called on that same context.
 */
package app.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.widget.TextView;

import cn.norvavio.yun.meetingbase.widget.BatteryView;

public class BatteryReceiver extends BroadcastReceiver {
    public TextView levelText;
    public BatteryView batteryView;
    public BatteryReceiver(TextView levelText, BatteryView batteryView) {
        this.levelText=levelText;
        this.batteryView=batteryView;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        // Charger plugged/unplugged broadcasts carry no level: the level comes with the next
        // ACTION_BATTERY_CHANGED. Integer division truncates: level 2, scale 3 gives 66.
        if (!intent.hasExtra("level")) return;
        int level = intent.getIntExtra("level", 1);
        int scale = intent.getIntExtra("scale", 100);
        int batteryLevel = level * 100 / scale;
        // Either view may be null, so each is guarded on its own and the other still updates.
        if (this.levelText!=null){
            this.levelText.setText(batteryLevel+"%");
        }
        if (this.batteryView!=null){
            this.batteryView.setBattery(batteryLevel);
        }
        Log.i("BatteryReceiver","battery:"+batteryLevel+"%");
    }

    /**
     * 注册广播
     */
    public void register(Context context) {
        if (context != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);//接收电量改变的广播 接收电量值、电量图标变化的广播
            intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);//接收充电链接的广播
            intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);//接收充电断开的广播
            context.registerReceiver(this, intentFilter);
        }
    }


    public void unregister(Context context){
        if (context != null) {
            // Android's unregisterReceiver throws IllegalArgumentException if this receiver was
            // never registered on this context.
            context.unregisterReceiver(this);
        }
    }
}
