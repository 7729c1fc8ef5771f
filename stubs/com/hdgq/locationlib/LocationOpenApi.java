// Stand-in for the national freight platform SDK (a government server that can't be had): keeps
// each shipping note's state in this process and answers from it. auth needs an app id, secret and
// sender code; start, stop, send, pause and restart need auth; start needs a note that is not
// paused, stop a started or paused note, pause a running note, restart a paused one, send running
// notes. Answers come on the
// main thread, as the SDK's do.
package com.hdgq.locationlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationOpenApi {
    public static final String STARTED = "started";
    public static final String PAUSED = "paused";
    public static final String STOPPED = "stopped";
    public static final long SEND_INTERVAL = 14 * 60 * 1000L;

    private static final Map<String, String> STATES = new HashMap<>();
    private static final Map<String, Integer> SENDS = new HashMap<>();
    private static boolean authed;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The state of a note: started, paused, stopped, or null when never started. */
    public static synchronized String stateOf(String shippingNoteNumber) {
        return STATES.get(shippingNoteNumber);
    }

    /** How many points were sent for a note. */
    public static synchronized int sendsOf(String shippingNoteNumber) {
        Integer count = SENDS.get(shippingNoteNumber);
        return count == null ? 0 : count;
    }

    public static synchronized void reset() {
        STATES.clear();
        SENDS.clear();
        authed = false;
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    public static void auth(Context context, String appId, String appSecurity, String senderCode,
                            String environment, OnResultListener listener) {
        // Any four non-empty strings pass here, while the SDK checks the app id and secret with
        // the platform's server.
        boolean ok = !empty(appId) && !empty(appSecurity) && !empty(senderCode) && !empty(environment);
        synchronized (LocationOpenApi.class) {
            authed = ok;
        }
        MAIN.post(() -> {
            if (ok) {
                listener.onSuccess(null);
            } else {
                listener.onFailure("100001", "鉴权参数错误");
            }
        });
    }

    private interface Change {
        String apply(String state);
    }

    private static void change(ShippingNoteInfo[] notes, String vehicle, String driver, OnResultListener listener, Change change) {
        String error = null;
        synchronized (LocationOpenApi.class) {
            if (!authed) {
                error = "100002|未鉴权";
            } else if (notes == null || notes.length == 0 || empty(vehicle) || empty(driver)) {
                error = "100003|参数错误";
            } else {
                for (ShippingNoteInfo note : notes) {
                    if (change.apply(STATES.get(note.shippingNoteNumber)) == null) {
                        error = "888884|运单状态不允许此操作:" + note.shippingNoteNumber;
                        break;
                    }
                }
                if (error == null) {
                    for (ShippingNoteInfo note : notes) {
                        STATES.put(note.shippingNoteNumber, change.apply(STATES.get(note.shippingNoteNumber)));
                        note.interval = SEND_INTERVAL;
                    }
                }
            }
        }
        final String failure = error;
        final List<ShippingNoteInfo> list = notes == null ? null : Arrays.asList(notes);
        MAIN.post(() -> {
            if (failure == null) {
                listener.onSuccess(list);
            } else {
                String[] parts = failure.split("\\|", 2);
                if (listener instanceof OnSendResultListener) {
                    ((OnSendResultListener) listener).onFailure(parts[0], parts[1], list);
                } else {
                    listener.onFailure(parts[0], parts[1]);
                }
            }
        });
    }

    /** Answers a send listener as a result listener, failures with the notes. */
    private static OnResultListener asResultListener(OnSendResultListener listener) {
        if (listener instanceof OnResultListener) {
            return (OnResultListener) listener;
        }
        return new OnResultListener() {
            @Override
            public void onSuccess(List<ShippingNoteInfo> list) {
                listener.onSuccess(list);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                listener.onFailure(errorCode, errorMsg, null);
            }
        };
    }

    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        change(notes, vehicleNumber, driverName, listener, s -> PAUSED.equals(s) ? null : STARTED);
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] notes, OnResultListener listener) {
        change(notes, vehicleNumber, driverName, listener, s -> STARTED.equals(s) || PAUSED.equals(s) ? STOPPED : null);
    }

    public static void pause(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] notes, OnResultListener listener) {
        change(notes, vehicleNumber, driverName, listener, s -> STARTED.equals(s) ? PAUSED : null);
    }

    public static void restart(Context context, String vehicleNumber, String driverName, String remark,
                               ShippingNoteInfo[] notes, OnResultListener listener) {
        change(notes, vehicleNumber, driverName, listener, s -> PAUSED.equals(s) ? STARTED : null);
    }

    public static void send(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] notes, OnSendResultListener listener) {
        change(notes, vehicleNumber, driverName, asResultListener(listener), s -> {
            if (STARTED.equals(s)) {
                return STARTED;
            }
            return null;
        });
        // Nothing leaves the device here: a send only adds one to the note's count, where the SDK
        // uploads the position.
        synchronized (LocationOpenApi.class) {
            if (authed && notes != null) {
                for (ShippingNoteInfo note : notes) {
                    if (STARTED.equals(STATES.get(note.shippingNoteNumber))) {
                        SENDS.merge(note.shippingNoteNumber, 1, Integer::sum);
                    }
                }
            }
        }
    }
}
