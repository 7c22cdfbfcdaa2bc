package de.selbevia.amboss.android.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import de.selbevia.amboss.android.session.AppSession;
import de.selbevia.amboss.android.util.AppConfig;
import de.selbevia.amboss.android.util.NtpClient;

import java.lang.ref.WeakReference;

/**
 * This handler provides methods for verifying server time.
 */
public final class TimeCheckHandler extends Handler {

    private static final String TAG = TimeCheckHandler.class.getSimpleName();

    private WeakReference<Context> contextRef;

    /**
     * Constructor which provides a weak reference to the given context.
     * @param looper Looper
     * @param context Context
     */
    public TimeCheckHandler(Looper looper, Context context) {
        super(looper);
        contextRef = new WeakReference<Context>(context);
    }

    /*
     * (non-Javadoc)
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public void handleMessage(Message message) {

        // request timeout in milliseconds
        int TIMEOUT = 1000;

        // call ntp server
        NtpClient client = new NtpClient();
        // Waits at most TIMEOUT ms, which is one second, for the server. On failure the session's
        // time offset is left unchanged.
        boolean success = client.requestTime(AppConfig.getInstance().getString("ntp.server"), TIMEOUT);
        if (success) {
            AppSession.getInstance().setTimeOffset(client.getOffset());
        }
    }
}
