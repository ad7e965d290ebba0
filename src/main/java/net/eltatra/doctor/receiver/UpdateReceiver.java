/*
 * Starts FileUtils.update for any broadcast that carries an action, whatever that action is;
 * intents with a null action are ignored.
 */
package net.eltatra.doctor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.eltatra.doctor.util.FileUtils;

public class UpdateReceiver  extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction()!=null){
            FileUtils.update(context);
        }

    }
}
