/*
 * Keeps a secure WebSocket session open with the circle editor server. start connects and sets
 * edit mode. Once the socket opens, the client sends an init message with the account id and the
 * spn given to the constructor, then a heartbeat every second on a single scheduler thread.
 * Incoming text messages are dispatched by msgId: editor-ready triggers a screenshot-info message
 * for the current activity, and editor-quit shows a toast and calls stop. The volatile inEditMode
 * flag is written by start, stop, onClose and onError, and it gates screenshot sending.
 */
package com.growingio.android.sdk.circle;

import android.app.Activity;
import android.widget.Toast;

import com.growingio.android.sdk.collection.APPState;
import com.growingio.android.sdk.java_websocket.client.WebSocketClient;
import com.growingio.android.sdk.java_websocket.handshake.ServerHandshake;
import com.growingio.android.sdk.utils.LogUtil;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

class WebCircleSocket extends WebSocketClient {
    private static final String TAG = "GrowingIO.WebCircleSocket";
    private static final String HEARTBEAT = "heartbeat";
    private static final String ANDROID_CLIENT_INIT = "android_client_init";
    private static final String ANDROID_EDITOR_READY = "android_editor_ready";
    private static final String ANDROID_QUIT = "android_quit";
    private static final String ANDROID_EDITOR_QUIT = "android_editor_quit";
    private static final String ANDROID_SCREENSHOT_INFO = "android_screenshot_info";
    /**
     * In milliseconds. Used both as the initial delay and as the gap between heartbeats.
     */
    public static final long HEARTBEAT_INTERVAL = 1000;
    /**
     * Volatile because it is written from the caller's thread and from socket callbacks, and read
     * on both.
     */
    private volatile boolean inEditMode;
    /**
     * A single thread, so heartbeats never overlap. Once shutdownNow runs in onClose, it cannot
     * schedule again.
     */
    ScheduledExecutorService mScheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    private String mSPN;

    WebCircleSocket(String spn) throws URISyntaxException {
        super(new URI("wss://www.analytics.example/circle/socket/android"));
        // Only a wss URI gets the custom TLS socket. If any setup exception occurs, it is printed
        // and setSocket is skipped.
        if (getURI().getScheme().startsWith("wss")) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLS");
                // Null key managers, trust managers and random source select the platform
                // defaults.
                sslContext.init(null, null, null);
                SSLSocketFactory factory = sslContext.getSocketFactory();
                // The socket checks that the server's certificate names the host it connects to.
                SSLSocket socket = (SSLSocket) factory.createSocket();
                SSLParameters sslParameters = socket.getSSLParameters();
                sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
                socket.setSSLParameters(sslParameters);
                setSocket(socket);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Used only by the init message; heartbeats read the spn from APPState instead.
        mSPN = spn;
    }

    protected APPState getAPPState() {
        return APPState.getInstance();
    }

    boolean isInEditMode() {
        return inEditMode;
    }

    void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
    }


    @Override
    public void onOpen(ServerHandshake handshakedata) {
        // The init message goes out before any heartbeat is scheduled.
        sendAndroidInitMessage();
        // Fixed delay: with the 1000 ms interval, the first heartbeat goes out 1 s after open, and
        // each later one 1 s after the previous one finishes.
        mScheduledExecutor.scheduleWithFixedDelay(mHeartbeatTask, HEARTBEAT_INTERVAL, HEARTBEAT_INTERVAL, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onMessage(String message) {
        try {
            // Non-JSON text or a message without msgId throws JSONException, which is only logged.
            String id = new JSONObject(message).getString("msgId");
            int msgId;
            // Maps the string id to a code. For example, a heartbeat echo maps to 1 and lands in
            // the default branch below, so it is ignored, as are unknown ids mapped to -1.
            switch (id) {
                case HEARTBEAT:
                    msgId = 1;
                    break;
                case ANDROID_EDITOR_READY:
                    msgId = 0;
                    break;
                case ANDROID_EDITOR_QUIT:
                    msgId = 2;
                    break;
                default:
                    msgId = -1;
                    break;
            }

            switch (msgId) {
                case 0:
                    sendScreenshotMessage();
                    break;
                case 2:
                    // Messages arrive on the socket's reader thread; the toast is shown on the UI thread.
                    getAPPState().getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getAPPState().getGlobalContext(), "服务端已退出", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The toast is only queued here, so stop runs right away on this thread.
                    stop();
                    break;
                default:
                    break;
            }
        } catch (JSONException e) {
            LogUtil.d(TAG, "parse message error", e);
        }

    }

    /**
     * Binary frames go to the base class unchanged; only text frames are dispatched above.
     */
    @Override
    public void onMessage(ByteBuffer bytes) {
        super.onMessage(bytes);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        LogUtil.d(TAG, "websocket is closed, and reason is: " + reason);
        // Clearing the flag lets start pass its check again. Shutting down the scheduler stops the
        // heartbeats.
        setInEditMode(false);
        mScheduledExecutor.shutdownNow();
    }

    @Override
    public void onError(Exception ex) {
        LogUtil.d(TAG, "websocket error", ex);
        // Only the flag is cleared here; the scheduler is left running until onClose.
        setInEditMode(false);
    }

    void start() {
        // Calls made while the flag is set do nothing.
        if (!isInEditMode()) {
            // A connection still in progress is closed before connect is called again.
            if (isConnecting()) {
                close();
            }
            connect();
            // Set right after connect returns, not when the socket actually opens.
            setInEditMode(true);
        }
    }

    /**
     * Sends the quit message and closes only while the socket is open. The flag is cleared in
     * either case.
     */
    void stop() {
        if (isOpen()) {
            sendQuitMessage();
            close();
        }

        setInEditMode(false);
    }

    void sendAndroidInitMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", ANDROID_CLIENT_INIT);
            // A JSONException is only logged, and the fields added before it are still sent.
            jsonObject.put("ai", APPState.getAccountId());
            jsonObject.put("spn", mSPN);
        } catch (JSONException e) {
            LogUtil.d(TAG, "generate register device message failed.", e);
        }

        send(jsonObject.toString());
    }

    void sendHeartbeatMessage() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("msgId", HEARTBEAT);
            jsonObject.put("ai", APPState.getAccountId());
            jsonObject.put("spn", APPState.getInstance().getSPN());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        send(jsonObject.toString());
    }

    void sendScreenshotMessage() {
        // Sends only in edit mode with an open socket and a current activity. Otherwise the
        // editor-ready request is dropped without notice.
        if (!isInEditMode() || !isOpen()) {
            return;
        }
        Activity activity = APPState.getInstance().getCurrentActivity();
        if (activity == null) {
            return;
        }
        // ScreenshotInfo builds the message body; msgId is added to that object afterwards.
        JSONObject message = new ScreenshotInfo(activity).getScreenShotInfo();
        try {
            message.put("msgId", ANDROID_SCREENSHOT_INFO);
        } catch (JSONException e) {
            LogUtil.d(TAG, "gen screenshot info message error", e);
        }
        send(message.toString());
        LogUtil.d(TAG, "send screenshot message");
    }

    void sendQuitMessage() {
        JSONObject message = new JSONObject();
        try {
            message.put("msgId", ANDROID_QUIT);
        } catch (JSONException e) {
            LogUtil.d(TAG, "gen quit message error", e);
        }
        send(message.toString());
    }

    /**
     * Runs on the scheduler thread rather than on the socket's own thread.
     */
    private Runnable mHeartbeatTask = new Runnable() {
        @Override
        public void run() {
            sendHeartbeatMessage();
        }
    };
}
