/*
 * Fires a listener repeatedly at a fixed interval on the Handler's thread. start posts the first
 * tick one interval later. Each tick reposts itself before notifying, so a listener that calls
 * stop inside onTick cancels the next tick. isRunning guards against posting twice.
 */
package app.playlock;

import android.os.Handler;

public class RepeatingTimer {
    public int intervalMillis;
    TickListener listener;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs it. The timer must
     * therefore be created on a thread that has a Looper, such as the main thread.
     */
    Handler handler = new Handler();
    public boolean isRunning;

    public RepeatingTimer(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    public void restart() {
        stop();
        start();
    }

    public void setListener(TickListener listener) {
        this.listener = listener;
    }

    public void start() {
        if(!isRunning) {
            isRunning = true;
            handler.postDelayed(tickRunnable, intervalMillis);
        }
    }

    public void stop() {
        if(isRunning) {
            isRunning = false;
            try {
                handler.removeCallbacks(tickRunnable);
            } catch (Exception ignored) {}
        }
    }

    Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            if(isRunning) {
                // intervalMillis is read at each post, so a change takes effect from the next
                // tick.
                handler.postDelayed(tickRunnable, intervalMillis);
                notifyListener();
            }
        }
    };

    public void notifyListener() {
        if(listener != null) {
            listener.onTick(this);
        }
    }

    public interface TickListener{
        void onTick(RepeatingTimer timer);
    }
}
