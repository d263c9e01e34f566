/*
 * Starts the streaming client by binding to a service inside this app, then learns its listening
 * port through a Messenger exchange. When the bind connects, the code sends MSG_GET_PORT with a
 * reply Messenger. The reply handler passes the port in arg1 to the optional port listener and to
 * the connector, with the address 127.0.0.1. The connection field links launchPrironoClient to the
 * Runnable from arClosePrironoService, which unbinds it. Bind failures, send failures and a lost
 * service go to the problem listener when one is set.
 */
package com.prirono.android.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import prirono.osa2.android.AndroidProblem;
import prirono.osa2.listeners.Connector;
import prirono.osa2.listeners.PrironoLauncher;
import prirono.osa2.listeners.ProblemListener;
import prirono.p.android.OctoLogMessageReceiver;

/**
 * Launches the streaming client as an Android service of this app (action SERVICE_ACTION) and
 * asks it, through a Messenger, which local port it listens on (message MSG_GET_PORT, answered
 * with arg1 = port). The port goes to the port listener and to the connector. A service that
 * cannot be bound, or that goes away, is reported to the problem listener.
 */
public final class PrironoServiceStartStop implements PrironoLauncher {

    public static final String SERVICE_ACTION = "com.prirono.android.service.OctoService";
    public static final int MSG_GET_PORT = 1;
    private static final String LOGTAG = "OctoService";

    private final Context context;
    private final ProblemListener problemListener;
    private final PrironoPortListener portListener;
    private final boolean debug;
    private final OctoLogMessageReceiver logger;
    private ServiceConnection connection;

    public PrironoServiceStartStop(Context context, ProblemListener problemListener, PrironoPortListener portListener,
                                   boolean debug, OctoLogMessageReceiver logger) {
        // The application context is kept so the binding does not depend on the calling screen's
        // lifetime, and the later unbind uses the same context as the bind.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.problemListener = problemListener;
        this.portListener = portListener;
        this.debug = debug;
        this.logger = logger;
    }

    @Override
    public void launchPrironoClient(final Connector connector) {
        // Replies are handled on the main looper, so the port listener and connector.connect run
        // on the main thread whichever thread launched the client.
        final Handler replies = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what != MSG_GET_PORT) return;
                logger.log(LOGTAG, "Client service listens on port " + msg.arg1);
                if (portListener != null) portListener.onPortBound("127.0.0.1", msg.arg1);
                connector.connect("127.0.0.1", msg.arg1);
            }
        };
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                logger.log(LOGTAG, "Client service bound: " + name);
                // The request has no target handler of its own; replyTo tells the service where to
                // send its answer.
                Message ask = Message.obtain(null, MSG_GET_PORT);
                ask.replyTo = new Messenger(replies);
                try {
                    new Messenger(service).send(ask);
                } catch (RemoteException e) {
                    // A RemoteException here means the service's binder is no longer reachable, so
                    // it is reported as a lost connection.
                    report(AndroidProblem.connectionLost());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logger.log(LOGTAG, "Client service gone: " + name);
                // With BIND_AUTO_CREATE the binding stays registered, so if the system restarts
                // the service, onServiceConnected runs again and asks for the port anew.
                report(AndroidProblem.connectionLost());
            }
        };
        // setPackage keeps the intent from resolving to a service of another app.
        Intent intent = new Intent(SERVICE_ACTION).setPackage(context.getPackageName());
        boolean bound;
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (debug) logger.log(LOGTAG, "bindService(" + SERVICE_ACTION + ") returned " + bound);
        if (!bound) {
            // Clearing the field makes the close Runnable skip unbindService for a binding that
            // never happened.
            connection = null;
            report(AndroidProblem.bindError());
        }
    }

    private void report(prirono.osa2.Problem p) {
        if (problemListener != null) problemListener.gotProblem(p);
    }

    /** Unbinds the client service (run when the system closes). */
    public Runnable arClosePrironoService() {
        return new Runnable() {
            @Override
            public void run() {
                if (connection != null) {
                    try {
                        context.unbindService(connection);
                    } catch (IllegalArgumentException e) {
                        logger.log(LOGTAG, "Client service was not bound");
                    }
                    // Cleared so that running the Runnable a second time does nothing.
                    connection = null;
                }
            }
        };
    }
}
