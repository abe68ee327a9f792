/*
 * Runs one shared Socket.IO connection for the chat and fans its events out to weakly held
 * listeners. Adding the first listener loads website settings, arms a 15 s initialization timeout
 * and connects. On connect it joins the cached session or asks for a new one, then joins that one.
 * A joined session is cached, starts a heartbeat and releases actions queued while offline.
 * Incoming events are parsed into typed models, checked for an error field and passed to every
 * live listener. Removing the last listener disconnects, and any failure during startup reaches
 * listeners as an InitializationException that can retry.
 */
package im.crisp.client.bus;

import android.os.Build;
import android.util.Log;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import im.crisp.client.Crisp;
import im.crisp.client.settings.SettingsLoader;
import im.crisp.client.model.base.SocketModel;
import im.crisp.client.internal.bus.socket.OutgoingAction;
import im.crisp.client.model.base.SocketEvent;
import im.crisp.client.socket.event.HeartbeatEvent;
import im.crisp.client.socket.event.SessionCreateEvent;
import im.crisp.client.socket.event.SessionJoinEvent;
import im.crisp.client.model.base.event.AnimationListEvent;
import im.crisp.client.model.base.event.ArticleEvent;
import im.crisp.client.model.base.event.ArticleSearchEvent;
import im.crisp.client.model.base.event.ArticleSuggestionEvent;
import im.crisp.client.model.base.event.ComposeEvent;
import im.crisp.client.model.base.event.IncomingEvent;
import im.crisp.client.model.base.event.MessageReceivedEvent;
import im.crisp.client.model.base.event.MessageSentEvent;
import im.crisp.client.model.base.event.MessageUpdatedEvent;
import im.crisp.client.model.base.event.ReadAcknowledgeEvent;
import im.crisp.client.model.base.event.Session;
import im.crisp.client.model.base.event.SessionCreatedEvent;
import im.crisp.client.model.base.event.UsersAvailableEvent;
import im.crisp.client.cache.DataCache;
import im.crisp.client.error.EmailFormatException;
import im.crisp.client.error.InitializationException;
import im.crisp.client.error.ServerException;
import im.crisp.client.internal.utils.ListenerRef;

import io.socket.client.IO;
import io.socket.client.Socket;

import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * IO socket manager.
 */
public final class SocketManager {

    private static final String TAG = "CrispSocket";
    /**
     * Resolved once when the class loads, with the given address as the fallback passed to
     * Crisp.getRelayUrl.
     */
    private static final String RELAY_URL = Crisp.getRelayUrl("https://client.relay.crisp.chat");

    /**
     * Socket.IO options: the connect timeout, then the ceiling and the base delay between
     * automatic reconnection attempts.
     */
    private static final long SOCKET_TIMEOUT_MS = 10_000L;
    private static final long RECONNECT_DELAY_MAX_MS = 30_000L;
    private static final long RECONNECT_DELAY_MS = 15_000L;
    /**
     * Heartbeat interval (210_000 milliseconds)
     */
    public static final int HEARTBEAT_INTERVAL_MS = 210_000;
    /**
     * Session timeout (5 minutes = 300_000 milliseconds)
     */
    public static final int SESSION_TIMEOUT_MS = 300_000;

    /**
     * Chat initialization timeout (15_000 milliseconds)
     */
    private static final long INIT_TIMEOUT_MS = 15_000L;

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static SocketManager instance;

    private final Socket socket;

    /**
     * Copy-on-write, so the notify loops walk a snapshot and listeners can be added or removed
     * during a callback without a ConcurrentModificationException. Entries are weak references, so
     * a listener that is no longer strongly held elsewhere drops out at the next prune.
     */
    private final CopyOnWriteArrayList<ListenerRef<SocketListener>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Website settings from the last accepted load. They are replayed to each new listener, and a
     * non-null value makes startConnect skip loading and connect at once.
     */
    private ArticleEvent settings;
    /**
     * The session last joined and accepted by DataCache. It is replayed to new listeners and
     * cleared on disconnect and on an invalid-session error.
     */
    private Session currentSession;
    /**
     * Each Timer runs its tasks on its own background thread, so timeout and heartbeat work runs
     * off the socket's event thread.
     */
    private final Timer initTimer = new Timer();
    /**
     * Non-null only while the init timeout is armed. handleConnectionFailure reads it to tell a
     * failure during startup from one after it.
     */
    private TimerTask initTimeoutTask;
    private final Timer heartbeatTimer = new Timer();
    /**
     * Non-null while heartbeats are scheduled, which stops startHeartbeat from scheduling a second
     * task.
     */
    private TimerTask heartbeatTask;
    /**
     * Actions sent while the socket is down. They are flushed only after a session is joined, so
     * they never go out ahead of the join.
     */
    private ArrayList<OutgoingAction> pendingActions = new ArrayList<>();

    /**
     * Builds the socket but does not connect it; startConnect connects later.
     */
    private SocketManager() throws URISyntaxException {
        init();
        final IO.Options opts = new IO.Options();
        opts.timeout = SOCKET_TIMEOUT_MS;
        opts.reconnectionDelayMax = RECONNECT_DELAY_MAX_MS;
        opts.reconnectionDelay = RECONNECT_DELAY_MS;
        opts.transports = new String[]{
                "websocket"
        };
        // The socket path from Crisp.getSocketPath, with a leading slash added.
        opts.path = '/' + Crisp.getSocketPath();

        // Below API 21, a client limited to TLS 1.2 is set both as the global IO default and on
        // these options, for the HTTP calls and for the websocket.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            final OkHttpClient tlsHttpClient = buildTlsHttpClient();
            // Use an HTTP client restricted to the TLS 1.2 connection config on older Android versions
            IO.setDefaultOkHttpWebSocketFactory(tlsHttpClient);
            IO.setDefaultOkHttpCallFactory(tlsHttpClient);
            opts.callFactory = tlsHttpClient;
            opts.webSocketFactory = tlsHttpClient;
        }

        // Throws URISyntaxException if the relay URL cannot be parsed; getInstance rethrows it
        // unchecked.
        this.socket = IO.socket(RELAY_URL, opts);

        // Handlers are bound before any connect call, so no early event is missed.
        bindSocketListeners();
    }

    private void bindSocketListeners() {
        // Maps each Socket.IO event name to its handler. Connection-state events go to the connect
        // and disconnect paths, error events go to handleSocketError, and data events are parsed
        // and sent through handleIncomingAction.
        socket
                .on("connect", this::onConnectReceived)
                .on("connect_error", this::onConnectError)
                .on("connect_timeout", this::onConnectTimeout)
                .on("disconnect", this::onDisconnect)
                .on("reconnect", this::onReconnect)
                .on("reconnect_error", this::onReconnectError)
                .on("reconnect_failed", this::onReconnectFailed)
                .on("error", this::onSocketError)
                .on("session:created", this::onSessionCreated)
                .on("session:joined", this::onSessionJoined)
                .on("session:error", this::onSessionError)
                .on("website:users:available", this::onAvailabilityReceived)
                .on("message:compose:received", this::onComposeReceived)
                .on("message:sent", this::onMessageSent)
                .on("message:updated", this::onMessageUpdated)
                .on("message:acknowledge:read:send", this::onAcknowledgeRead)
                .on("message:received", this::onMessageReceived)
                .on("media:animation:listed", this::onAnimationListed)
                .on("helpdesk:article:searched", this::onArticleSearched)
                .on("helpdesk:article:suggested", this::onArticleSuggested);
    }

    /**
     * Retrieve current SocketManager instance.
     *
     * @return current SocketManager instance
     */
    public static SocketManager getInstance() {
        // Lazy singleton: the first call builds the socket, and later calls return the same
        // object.
        if (instance == null) {
            try {
                instance = new SocketManager();
            } catch (URISyntaxException e) {
                throw new IllegalStateException(e);
            }
        }
        return instance;
    }

    private void init() {

    }

    /**
     * Starts from MODERN_TLS but keeps only TLS 1.2. Because this is the only spec set, a
     * cleartext connection is not allowed on this client.
     */
    private OkHttpClient buildTlsHttpClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        final ConnectionSpec spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                .tlsVersions(TlsVersion.TLS_1_2)
                .build();
        builder.connectionSpecs(Collections.singletonList(spec));
        return builder.build();
    }

    /**
     * Check whether IO socket is connected.
     *
     * @return true if IO socket is connected, otherwise false
     */
    public final boolean isSocketConnected() {
        return this.socket != null && this.socket.connected();
    }

    /**
     * Prunes dead references first, then delivers the event to each remaining listener in
     * registration order. The same pattern is used by notifyReady, notifyError and
     * notifyDisconnected.
     */
    private void notifyListeners(SocketEvent action) {
        pruneListeners();
        for (WeakReference<SocketListener> ref : listeners) {
            ref.get().onEvent(action);
        }
    }

    private void logReceivedAction(SocketEvent action) {
        Log.d(TAG, "Received action " + action.getName());
    }

    private void logSentAction(OutgoingAction action) {
        Log.d(TAG, "Sending action " + action.getName());
    }

    private void notifyReady() {
        pruneListeners();
        for (WeakReference<SocketListener> ref : listeners) {
            ref.get().onReady();
        }
    }

    private void notifyError(Throwable e) {
        pruneListeners();
        for (WeakReference<SocketListener> ref : listeners) {
            ref.get().onError(e);
        }
    }

    private void notifyDisconnected() {
        pruneListeners();
        for (WeakReference<SocketListener> ref : listeners) {
            ref.get().onDisconnected();
        }
    }

    /**
     * Puts each argument on its own tab-indented line, with a comma after all but the last. For
     * example, args ("a", "b") give "Args: [\n\ta,\n\tb\n]", and no args give "Args: [\n\n]".
     */
    private void logWebsocketError(String eventName, Object... args) {
        final StringBuilder logBuilder = new StringBuilder();
        logBuilder.append("Args: [\n");

        final int count = args.length;
        int index = 0;

        for (Object object : args) {
            logBuilder.append('\t').append(object);

            if (++index < count) {
                logBuilder.append(",\n");
            }
        }

        logBuilder.append("\n]");

        Log.e(TAG, "A websocket error occured.\nName: " + eventName + '\n' + logBuilder);
    }

    private void logThrowable(Throwable error) {
        Log.e(TAG, error.getLocalizedMessage());
    }

    /**
     * Calls listeners.remove rather than it.remove, because a CopyOnWriteArrayList iterator does
     * not support remove. The iterator's snapshot is not affected by the removal.
     */
    private void pruneListeners() {
        for (Iterator<ListenerRef<SocketListener>> it = listeners.iterator(); it.hasNext(); ) {
            ListenerRef<SocketListener> listener = it.next();
            if (listener.get() == null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Add a listener to the list of listeners.
     *
     * @param listener listener to add to the list of listeners
     */
    public final void addListener(SocketListener listener) {
        // Whether a listener is a duplicate is decided by comparing this new ListenerRef with
        // stored ones, so it depends on how ListenerRef defines equality.
        final ListenerRef<SocketListener> listenerRef = new ListenerRef<>(listener);

        // Add the listener unless it is already registered
        if (!listeners.contains(listenerRef)) {
            listeners.add(listenerRef);

            final int listenersCount = listeners.size();
            Log.d(TAG, "Adding listener. Number of listeners is " + listenersCount + '.');

            // Cached settings and then the current session are replayed so a late listener starts
            // with the same state as earlier ones.
            if (settings != null) {
                listener.onEvent(settings);
            }

            if (currentSession != null) {
                listener.onEvent(currentSession);
            }

            // A count of 1 means the list was empty before this add, so this listener starts the
            // connection and receives onReady later from handleConnected. Any later listener gets
            // onReady at once, without a check of the socket state.
            if (listenersCount == 1) {
                startConnect();
            } else {
                listener.onReady();
            }
        }
    }

    /**
     * Remove a listener from the list of listeners.
     *
     * @param listener listener to remove from the list listeners
     */
    public final void removeListener(SocketListener listener) {
        // Removing the last listener disconnects the socket and cancels a pending init timeout.
        // The heartbeat stops when the disconnect event reaches handleDisconnected.
        final ListenerRef<SocketListener> listenerRef = new ListenerRef<>(listener);

        listeners.remove(listenerRef);

        final int listenersCount = listeners.size();
        Log.d(TAG, "Removing listener. Number of listeners is " + listenersCount + '.');

        if (listeners.isEmpty()) {
            disconnectSocket();
        }
    }

    /**
     * Send an action to the IO socket, or queue it until the socket is connected.
     *
     * @param action IO socket action to send
     */
    public final void sendAction(OutgoingAction action) {
        // Emits the action's name with its JSON body when connected. Otherwise the action is
        // queued until the next session join, and nothing is ever dropped here.
        if (isSocketConnected()) {
            final String type = action.getName();
            final JSONObject data = action.toJson();

            logSentAction(action);

            this.socket.emit(type, data);
        } else {
            this.pendingActions.add(action);
        }
    }

    /**
     * The timeout is armed before settings are fetched, so the load counts toward the 15 s.
     * Settings are kept only when DataCache accepts them; otherwise settings stays null and the
     * recursive call below loads them again. The timeout is not re-armed by that call, because
     * startInitTimeout does nothing while a task exists.
     */
    private void startConnect() {
        startInitTimeout();

        if (settings == null) {
            SettingsLoader.load(new SettingsLoader.SettingsListener() {
                @Override
                public void onSettingsLoaded(ArticleEvent websiteSettings) {
                    if (DataCache.getDefault().saveSettings(websiteSettings)) {
                        settings = websiteSettings;
                        notifyListeners(settings);
                    }

                    // With settings now set, this call takes the else branch and opens the socket.
                    startConnect();
                }

                @Override
                public void onError(Throwable exception) {
                    handleConnectionFailure(exception);
                }
            });
        } else {
            Log.d(TAG, "Connecting…");

            this.socket.connect();
        }
    }

    /**
     * Cancels the init timeout first, so a timeout cannot fire after a deliberate disconnect.
     */
    private void disconnectSocket() {
        Log.d(TAG, "Disconnecting…");

        cancelInitTimeout();
        socket.disconnect();
    }

    /**
     * If the timeout is still armed, as when the settings load fails, the socket is dropped and
     * the error is replaced by an InitializationException whose retry calls startConnect. When
     * called from the timeout task itself, disconnectSocket has already cleared initTimeoutTask,
     * so the InitializationException passed in is delivered unchanged.
     */
    private void handleConnectionFailure(Throwable exception) {
        logThrowable(exception);

        if (initTimeoutTask != null) {
            disconnectSocket();

            exception = new InitializationException(() -> {
                startConnect();
            });
        }

        notifyError(exception);
    }

    /**
     * Connect and reconnect share handleConnected, so after every reconnect the session is joined
     * again and onReady is sent again.
     */
    private void onConnectReceived(Object... args) {
        handleConnected();
    }

    private void onDisconnect(Object... args) {
        handleDisconnected();
    }

    private void onReconnect(Object... args) {
        handleConnected();
    }

    private void onConnectError(Object... args) {
        handleSocketError("connect_error", args);
    }

    private void onConnectTimeout(Object... args) {
        handleSocketError("connect_timeout", args);
    }

    private void onReconnectError(Object... args) {
        handleSocketError("reconnect_error", args);
    }

    private void onReconnectFailed(Object... args) {
        handleSocketError("reconnect_failed", args);
    }

    private void onSocketError(Object... args) {
        handleSocketError("error", args);
    }

    /**
     * Clears the session so a listener added while offline is not handed the old one. Queued
     * actions are kept for the next join.
     */
    private void handleDisconnected() {
        Log.i(TAG, "Disconnected from WebSocket.");

        currentSession = null;

        cancelHeartbeat();
        notifyDisconnected();
    }

    /**
     * The first heartbeat goes out after 210 s and then every 210 s, which stays inside the 300 s
     * SESSION_TIMEOUT_MS. It runs on the heartbeat Timer thread, and if the socket is down at that
     * moment sendAction queues it.
     */
    private void startHeartbeat() {
        if (heartbeatTask == null) {
            Log.d(TAG, "Scheduling heartbeat timer…");

            heartbeatTask = new TimerTask() {
                @Override
                public void run() {
                    sendAction(new HeartbeatEvent());
                }
            };

            heartbeatTimer.schedule(heartbeatTask, HEARTBEAT_INTERVAL_MS, HEARTBEAT_INTERVAL_MS);
        }
    }

    private void cancelHeartbeat() {
        if (heartbeatTask != null) {
            Log.d(TAG, "Invalidating heartbeat timer…");

            heartbeatTask.cancel();
            heartbeatTask = null;
        }
    }

    /**
     * Copies the queue and clears it before resending, because sendAction may add to
     * pendingActions again if the socket drops during the flush. Those actions then go into the
     * cleared list rather than the copy being iterated.
     */
    private void flushPendingActions() {
        final ArrayList<OutgoingAction> actions = new ArrayList<>(pendingActions);
        pendingActions.clear();

        for (OutgoingAction action: actions) {
            sendAction(action);
        }
    }

    /**
     * Stops the init timeout, tells listeners they are ready, and then either rejoins the cached
     * session ID or asks the server to create one. The socket is connected at this point, so the
     * action is emitted directly.
     */
    private void handleConnected() {
        Log.d(TAG, "Connected to WebSocket.");

        cancelInitTimeout();
        notifyReady();

        // Check for a cached session
        Log.d(TAG, "SESSION CACHE - WEBSOCKET CONNECT");
        final Session cachedSession = DataCache.getDefault().getSession();
        String sessionId = null;
        if (cachedSession != null) {
            sessionId = cachedSession.getSessionId();
        }

        OutgoingAction action;

        if (sessionId != null) {
            Log.d(TAG, "Found saved session.");

            action = new SessionJoinEvent(sessionId);
        } else {
            action = new SessionCreateEvent();
        }

        sendAction(action);
    }

    /**
     * Only args[0] is checked, against the known string codes. On invalid_session the cache is
     * cleared and a new session is requested, but only if clearSession returns true. An invalid
     * email format reaches listeners as an EmailFormatException. Any other value is only logged.
     */
    private void handleSocketError(String name, Object... args) {
        logWebsocketError(name, args);

        if (args.length > 0) {
            if (ServerException.INVALID_SESSION.equals(args[0])) {
                if (DataCache.getDefault().clearSession()) {
                    currentSession = null;
                    sendAction(new SessionCreateEvent());
                }
            } else if (EmailFormatException.INVALID_EMAIL_FORMAT.equals(args[0])) {
                notifyError(new EmailFormatException(EmailFormatException.INVALID_EMAIL_FORMAT));
            }
        }
    }

    /**
     * A non-null error field goes to handleSocketError in place of normal handling. Otherwise the
     * event name picks the typed handler, and each cast assumes the event was parsed as the
     * matching class in its on… handler. Names not listed are ignored.
     */
    private void handleIncomingAction(SocketEvent action) {
        final String error = action.getError();

        if (error != null) {
            handleSocketError(action.getName(), error);
            return;
        }

        switch (action.getName()) {
            case "session:created":
                handleSessionCreatedEvent((SessionCreatedEvent) action);
                break;
            case "session:joined":
                handleSessionJoinedEvent((Session) action);
                break;
            case "website:users:available":
                handleUsersAvailableEvent((UsersAvailableEvent) action);
                break;
            case "message:compose:received":
                handleComposeEvent((ComposeEvent) action);
                break;
            case "message:sent":
                handleMessageSentEvent((MessageSentEvent) action);
                break;
            case "message:updated":
                handleMessageUpdatedEvent((MessageUpdatedEvent) action);
                break;
            case "message:acknowledge:read:send":
                handleReadAcknowledgeEvent((ReadAcknowledgeEvent) action);
                break;
            case "message:received":
                handleMessageReceivedEvent((MessageReceivedEvent) action);
                break;
            case "media:animation:listed":
                handleAnimationListEvent((AnimationListEvent) action);
                break;
            case "helpdesk:article:searched":
                handleArticleSearchEvent((ArticleSearchEvent) action);
                break;
            case "helpdesk:article:suggested":
                handleArticleSuggestionEvent((ArticleSuggestionEvent) action);
                break;
        }
    }

    /**
     * A created session is not stored. The session only becomes current when the server answers
     * the join request sent here.
     */
    private void handleSessionCreatedEvent(SessionCreatedEvent action) {
        logReceivedAction(action);

        // Get the session ID
        final String sessionId = action.getSessionId();

        // Request to join the newly created session
        final OutgoingAction joinAction = new SessionJoinEvent(sessionId);
        sendAction(joinAction);
    }

    /**
     * Marks the session as fresh from the server before saving it. currentSession is set only if
     * DataCache accepts it, but listeners are notified either way.
     */
    private void handleSessionJoinedEvent(Session action) {
        // New session joined
        action.setCached(false);

        if (DataCache.getDefault().saveSession(action)) {
            currentSession = action;
        }

        startHeartbeat();

        logReceivedAction(action);
        notifyListeners(action);
        // Done last so that queued actions go out only after the session is joined.
        flushPendingActions();
    }

    private void handleUsersAvailableEvent(UsersAvailableEvent action) {
        logReceivedAction(action);
        notifyListeners(action);
    }

    private void handleComposeEvent(ComposeEvent action) {
        logReceivedAction(action);
        notifyListeners(action);
    }

    /**
     * Parsed as a generic IncomingEvent, so its error field goes through handleSocketError. For
     * example, an invalid_session error here leads to a new session being created.
     */
    private void onSessionError(Object... args) {
        if (args.length > 0) {
            // The payload must be a JSONObject; any other type throws ClassCastException. A null
            // result from fromJson is skipped, as in the other parse handlers below.
            final JSONObject response = (JSONObject) args[0];
            final IncomingEvent action = SocketModel.fromJson(response, IncomingEvent.class);

            if (action != null) {
                handleIncomingAction(action);
            }
        }
    }

    private void onSessionCreated(Object... args) {
        if (args.length > 0) {
            final JSONObject response = (JSONObject) args[0];
            final SocketEvent action = SocketModel.fromJson(response, SessionCreatedEvent.class);

            if (action != null) {
                handleIncomingAction(action);
            }
        }
    }

    private void onSessionJoined(Object... args) {
        if (args.length > 0) {
            final JSONObject response = (JSONObject) args[0];
            final SocketEvent action = SocketModel.fromJson(response, Session.class);

            if (action != null) {
                handleIncomingAction(action);
            }
        }
    }

    /**
     * Start an initialization timeout once we start attempting to initialize a new chat session.
     */
    private void startInitTimeout() {
        // One-shot timer. When it fires, disconnectSocket clears initTimeoutTask, and
        // handleConnectionFailure then passes the InitializationException on unchanged. Its retry
        // action calls startConnect, which loads settings again if needed and arms a new timeout.
        if (initTimeoutTask == null) {
            Log.d(TAG, "Starting chat initialization timeout of 15 seconds.");

            initTimeoutTask = new TimerTask() {
                @Override
                public void run() {
                    Log.i(TAG, "Chat initialization timeout has been exceeded.");

                    disconnectSocket();

                    final Runnable retryAction = () -> startConnect();
                    final InitializationException exception = new InitializationException(retryAction);
                    handleConnectionFailure(exception);
                }
            };

            initTimer.schedule(initTimeoutTask, INIT_TIMEOUT_MS);
        }
    }

    /**
     * Invalidate chat session initialization timeout.
     */
    private void cancelInitTimeout() {
        // Cancelling also clears the field, so the next startConnect can arm a new timeout.
        if (initTimeoutTask != null) {
            Log.d(TAG, "Clearing chat initialization timeout.");

            initTimeoutTask.cancel();
            initTimeoutTask = null;
        }
    }

    /**
     * This event carries a bare Boolean rather than JSON. A missing or non-Boolean payload is
     * ignored.
     */
    private void onAvailabilityReceived(Object... args) {
        if (args.length <= 0 || !(args[0] instanceof Boolean)) {
            return;
        }

        final boolean available = (boolean) args[0];
        final SocketEvent action = new UsersAvailableEvent(available);
        handleIncomingAction(action);
    }

    /**
     * Same parse-then-dispatch pattern as the session handlers. The model class passed to fromJson
     * must match the cast for this event name in handleIncomingAction.
     */
    private void onComposeReceived(Object... args) {
        if (args.length > 0) {
            final JSONObject response = (JSONObject) args[0];
            final SocketEvent action = SocketModel.fromJson(response, ComposeEvent.class);

            if (action != null) {
                handleIncomingAction(action);
            }
        }
    }

    private void onMessageSent(Object... args) {
        if (args.length > 0) {
            final JSONObject response = (JSONObject) args[0];
            final SocketEvent action = SocketModel.fromJson(response, MessageSentEvent.class);

            if (action != null) {
                handleIncomingAction(action);
            }
        }
    }

    private void handleMessageSentEvent(MessageSentEvent action) {
        logReceivedAction(action);
        notifyListeners(action);
    }

    private void onMessageUpdated(Object... args) {
        if (args.length > 0) {
            final JSONObject response = (JSONObject) args[0];
            final SocketEvent action = SocketModel.fromJson(response, MessageUpdatedEvent.class);

            if (action != null) {
                handleIncomingAction(action);
            }
        }
    }

    private void handleMessageUpdatedEvent(MessageUpdatedEvent action) {
        logReceivedAction(action);
        notifyListeners(action);
    }

    private void onAcknowledgeRead(Object... args) {
        if (args.length > 0) {
            final JSONObject response = (JSONObject) args[0];
            final SocketEvent action = SocketModel.fromJson(response, ReadAcknowledgeEvent.class);

            if (action != null) {
                handleIncomingAction(action);
            }
        }
    }

    private void handleReadAcknowledgeEvent(ReadAcknowledgeEvent action) {
        logReceivedAction(action);
        notifyListeners(action);
    }

    /**
     * Parsed as MessageReceivedEvent, so handleIncomingAction can cast it for the message:received
     * case.
     */
    private void onMessageReceived(Object... args) {
        if (args.length > 0) {
            final JSONObject response = (JSONObject) args[0];
            final SocketEvent action = SocketModel.fromJson(response, MessageReceivedEvent.class);

            if (action != null) {
                handleIncomingAction(action);
            }
        }
    }

    private void handleMessageReceivedEvent(MessageReceivedEvent action) {
        logReceivedAction(action);
        notifyListeners(action);
    }

    private void onAnimationListed(Object... args) {
        if (args.length > 0) {
            final JSONObject response = (JSONObject) args[0];
            final SocketEvent action = SocketModel.fromJson(response, AnimationListEvent.class);

            if (action != null) {
                handleIncomingAction(action);
            }
        }
    }

    private void handleAnimationListEvent(AnimationListEvent action) {
        logReceivedAction(action);
        notifyListeners(action);
    }

    private void onArticleSearched(Object... args) {
        if (args.length > 0) {
            final JSONObject response = (JSONObject) args[0];
            final SocketEvent action = SocketModel.fromJson(response, ArticleSearchEvent.class);

            if (action != null) {
                handleIncomingAction(action);
            }
        }
    }

    private void handleArticleSearchEvent(ArticleSearchEvent action) {
        logReceivedAction(action);
        notifyListeners(action);
    }

    /**
     * Last of the parse handlers. Each one ends in a handle…Event method that logs the event and
     * passes it to listeners.
     */
    private void onArticleSuggested(Object... args) {
        if (args.length > 0) {
            final JSONObject response = (JSONObject) args[0];
            final SocketEvent action = SocketModel.fromJson(response, ArticleSuggestionEvent.class);

            if (action != null) {
                handleIncomingAction(action);
            }
        }
    }

    private void handleArticleSuggestionEvent(ArticleSuggestionEvent action) {
        logReceivedAction(action);
        notifyListeners(action);
    }

    /**
     * Callbacks can arrive on the Socket.IO event thread, on either Timer thread, or, for onEvent
     * and onReady during addListener, on the caller's thread.
     */
    public interface SocketListener {
        /**
         * Called when an action is received from the session.
         *
         * @param action session IO socket action
         */
        void onEvent(SocketEvent action);

        /**
         * Called when the socket is connected, or right away when a listener
         * is added while other listeners are already registered.
         */
        void onReady();

        /**
         * Called when an error occurs.
         *
         * @param throwable error for which the event was raised
         */
        void onError(Throwable throwable);

        /**
         * Called when the socket is disconnected.
         */
        void onDisconnected();
    }
}
