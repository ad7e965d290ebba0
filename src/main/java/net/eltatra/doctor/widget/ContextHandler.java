package net.eltatra.doctor.widget;

import android.content.Context;
import android.os.Handler;

/**
 * A Handler that keeps a Context for subclasses. It is bound to the looper of the thread that
 * creates it.
 */
public class ContextHandler extends Handler {
    Context context;
    public ContextHandler(Context context){
        this.context = context;
    }
}
