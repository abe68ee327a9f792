/*
 * Connects the chat socket to the chat screens. SocketManager delivers onReady, onEvent, onError
 * and onDisconnected, and the bus updates the DataCache and passes each change to registered
 * ChatBusListeners. UI calls that change messages or the session write to the cache first and send
 * the socket action only when the cache accepts the change. Listeners are held weakly: the first
 * addListener subscribes the bus to SocketManager, and removing the last one unsubscribes it.
 * Pending outgoing messages are watched by a 5 s check that fails those older than 30 s. One
 * instance is shared through getInstance.
 */
package im.crisp.client.bus;

import android.util.Log;

import im.crisp.client.cache.ImageCache;
import im.crisp.client.cache.DataCache;
import im.crisp.client.internal.data.content.FieldContent;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.model.content.ImageContent;
import im.crisp.client.error.EmailFormatException;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.ChatEvent;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.model.content.StateContent;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.model.base.SocketEvent;
import im.crisp.client.model.base.event.AnimationListEvent;
import im.crisp.client.model.base.event.ArticleEvent;
import im.crisp.client.model.base.event.ArticleSearchEvent;
import im.crisp.client.model.base.event.ArticleSuggestionEvent;
import im.crisp.client.model.base.event.ComposeEvent;
import im.crisp.client.model.base.event.MessageReceivedEvent;
import im.crisp.client.model.base.event.MessageSentEvent;
import im.crisp.client.model.base.event.MessageUpdatedEvent;
import im.crisp.client.model.base.event.ReadAcknowledgeEvent;
import im.crisp.client.model.base.event.Session;
import im.crisp.client.model.base.event.UsersAvailableEvent;
import im.crisp.client.internal.socket.event.outgoing.AnimationListRequest;
import im.crisp.client.internal.socket.event.outgoing.ArticleSearchRequest;
import im.crisp.client.socket.event.ArticleSuggestEvent;
import im.crisp.client.socket.event.ComposeMessageEvent;
import im.crisp.client.socket.event.MessageDeliveredAck;
import im.crisp.client.socket.event.MessagePendingAck;
import im.crisp.client.socket.event.MessageReadAck;
import im.crisp.client.socket.event.MessageSendEvent;
import im.crisp.client.socket.event.MessageUpdateEvent;
import im.crisp.client.socket.event.SetEmailEvent;
import im.crisp.client.socket.event.SetPhoneEvent;
import im.crisp.client.internal.utils.ListenerRef;
import im.crisp.client.internal.util.SmileyList;
import im.crisp.client.internal.util.SdkInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CrispBus implements SocketManager.SocketListener {

  /**
   * Created by the first getInstance call and never reset in this class.
   */
  private static CrispBus INSTANCE;

  private static final String TAG = "CrispBus";

  /**
   * The expiry check first runs PERIOD_MS after it is scheduled and then every PERIOD_MS. A
   * message fails on the first check where its age exceeds EXPIRY_MS. For example, with the task
   * scheduled at the send, the checks at 5 s through 30 s see ages up to 30000 ms, which is not
   * greater than 30000, so the message fails at the 35 s check.
   */
  private static final int PERIOD_MS = 5000;
  private static final int EXPIRY_MS = 30000;

  /**
   * Holds ListenerRef wrappers that act as WeakReferences, so a registered screen can still be
   * collected; pruneListeners drops collected entries before each notification. The copy-on-write
   * list lets adds, removes and prunes happen while a notification loop is running.
   */
  private final CopyOnWriteArrayList<ListenerRef<ChatBusListener>> listeners = new CopyOnWriteArrayList<>();

  /**
   * This is fetched once when the bus is built, while most methods call DataCache.getDefault()
   * again each time.
   */
  private final DataCache store = DataCache.getDefault();

  /**
   * The Timer's single background thread runs the expiry check, so onMessageFailed reaches
   * listeners on that thread.
   */
  private final Timer timer = new Timer();
  /**
   * This is non-null exactly while an expiry check is scheduled; startExpiryTask creates a task
   * only when it is null, and cancelExpiryTask nulls it.
   */
  private TimerTask expiryTask;

  /**
   * Every notify helper has this shape: it prunes collected listeners, then calls the matching
   * ChatBusListener method on each remaining one, synchronously on the caller's thread.
   */
  private void notifyMessageRemoved(ChatMessage message) {
    pruneListeners();
    // Iterates a snapshot; a listener that adds or removes listeners from inside its callback
    // changes only the live list.
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onMessageDeleted(message);
    }
  }

  private void notifyContactFieldRequested(ChatEvent.ChatEventType contactFieldType) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onContactFieldRequested(contactFieldType);
    }
  }

  private void notifyAnimationSelected(AnimationContent animation) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onAnimationSelected(animation);
    }
  }

  private void notifyStateChanged(StateContent contentState) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onStateChanged(contentState);
    }
  }

  private void notifyArticleSearched(ArticleSearchEvent event) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onArticleSearched(event);
    }
  }

  private void notifyArticleSuggested(ArticleSuggestionEvent event) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onArticleSuggested(event);
    }
  }

  private void notifyMediaListed(AnimationListEvent event) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onMediaListed(event);
    }
  }

  private void notifySessionChanged(Session session) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onSessionChanged(session);
    }
  }

  private void notifySettingsChanged(ArticleEvent settings) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onSettingsUpdated(settings);
    }
  }

  private void notifySmiley(SmileyList smiley) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onSmileySelected(smiley);
    }
  }

  private void notifyMessagesAcknowledged(List<Long> fingerprints) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onMessagesAcknowledged(fingerprints);
    }
  }

  private void notifyMediaSelectionVisibilityChanged(boolean visible) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onMediaSelectionVisibilityChanged(visible);
    }
  }

  private void notifyMessageAdded(ChatMessage message) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onMessageAdded(message);
    }
  }

  private void notifyError(Throwable e) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onError(e);
    }
  }

  /**
   * Only the task is cancelled, not the Timer, so a later startExpiryTask can schedule a fresh
   * task on the same timer.
   */
  private void cancelExpiryTask() {
    if (expiryTask != null) {
      expiryTask.cancel();
      expiryTask = null;
    }
  }

  private void notifyMessageChanged(ChatMessage message) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onMessageChanged(message);
    }
  }

  private void pruneListeners() {
    for (Iterator<ListenerRef<ChatBusListener>> it = listeners.iterator(); it.hasNext();) {
      ListenerRef<ChatBusListener> ref = it.next();
      if (ref.get() == null) {
        // Removing during iteration is allowed here: the iterator walks the snapshot taken when it
        // was created, and remove(ref) deletes the first equal entry from the live list.
        listeners.remove(ref);
      }
    }
  }

  private void notifyMessageCreated(ChatMessage message) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onMessageCreated(message);
    }
  }

  private void notifyMessageSent(ChatMessage message) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onMessageSent(message);
    }
  }

  private void notifyClosed() {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onClosed();
    }
  }

  private void notifyMessageFailed(ChatMessage message) {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onMessageFailed(message);
    }
  }

  private void notifyReady() {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onReady();
    }
  }

  private void notifyDisconnected() {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onDisconnected();
    }
  }

  private void notifyRefresh() {
    pruneListeners();
    for (WeakReference<ChatBusListener> listener : listeners) {
      listener.get().onRefresh();
    }
  }

  /**
   * Builds the one instance on the first call, and later calls return it.
   */
  public static CrispBus getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new CrispBus();
    }
    return INSTANCE;
  }

  /**
   * Calling this while a task exists does nothing, so every send path can call it.
   */
  private void startExpiryTask() {
    if (expiryTask == null) {
      expiryTask = new TimerTask() {
        @Override
        public void run() {
          Date now = new Date();
          // This runs on the Timer thread. Listeners receive the message object that
          // acknowledgeMessage returns, not the pending copy that was read from the list.
          for (ChatMessage message : store.getPendingMessages()) {
            if (now.getTime() - message.getSendDate().getTime() > EXPIRY_MS) {
              // Pending for too long: mark as not acknowledged
              message = store.acknowledgeMessage(message, false);
              notifyMessageFailed(message);
            }
          }
        }
      };
      // The task never cancels itself, so checks continue until a sent or updated event finds no
      // pending message.
      timer.schedule(expiryTask, PERIOD_MS, PERIOD_MS);
    }
  }

  @Override
  public void onReady() {
    notifyReady();
  }

  /**
   * Wraps the listener so the bus holds it weakly. Whether a second add of the same listener is
   * skipped depends on how ListenerRef defines equals, since contains uses it.
   */
  public final void addListener(ChatBusListener listener) {
    final ListenerRef<ChatBusListener> ref = new ListenerRef<>(listener);
    if (!listeners.contains(ref)) {
      listeners.add(ref);
      int numberOfListeners = listeners.size();
      Log.d(TAG, "Adding listener. Number of listeners is " + numberOfListeners + ".");

      // Bind to SocketManager when the first listener is added.
      if (numberOfListeners == 1) {
        // Only the step from zero to one entry subscribes the bus, so later adds do not register
        // it again.
        SocketManager.getInstance().addListener(this);
      }
    }
  }

  @Override
  public void onEvent(SocketEvent event) {
    DataCache cache = DataCache.getDefault();
    ChatMessage message;
    // Dispatches on the event name and casts the event to the class that name implies; names not
    // listed fall through and are ignored. Branches that change the cache notify only when the
    // cache call returns true, so a repeated event does not repeat the notification.
    switch (event.getName()) {
      case "session:joined":
        // After the session notice, an empty history gets one initial message. Otherwise, when
        // there are unread messages and nothing is stored at fingerprint -10002, a contact prompt
        // dated now is added; createContactPrompt may return null, and then nothing is added.
        notifySessionChanged((Session) event);
        if (cache.getMessages().isEmpty()) {
          message = ChatMessage.createInitial(SdkInfo.DEFAULT_ORIGIN);
          if (cache.addMessage(message)) {
            notifyMessageAdded(message);
          }
        } else if (cache.hasUnreadMessages() && cache.getMessage(-10002L) == null) {
          message = ChatMessage.createContactPrompt(new Date());
          if (message != null && cache.addMessage(message)) {
            notifyMessageAdded(message);
          }
        }
        break;

      case "website:users:available":
        Session session = cache.getSession();
        if (session != null) {
          // The stored session is updated in place with the flag and the time it was seen; with no
          // session yet, the event is dropped.
          session.setUsersAvailable(((UsersAvailableEvent) event).isAvailable());
          session.setLastAvailable(new Date());

          if (cache.saveSession(session)) {
            notifySessionChanged(session);
          }
        }
        break;

      case "message:compose:received":
        ComposeEvent.ComposeAction composeType = ((ComposeEvent) event).getType();
        // START adds an operator-composing message only while nothing is stored at fingerprint
        // -10003, and STOP deletes that fingerprint. Repeated STARTs therefore add nothing while
        // it is present, and a STOP with nothing at -10003 does nothing.
        switch (composeType) {

          case START:
            if (!store.containsMessageId(-10003L)) {
              message = ChatMessage.createOperatorComposing();

              if (store.addMessage(message)) {
                notifyMessageAdded(message);
              }
            }

            break;

          case STOP:
            message = store.getMessage(-10003L);

            if (message != null) {
              if (store.deleteMessage(-10003L)) {
                notifyMessageRemoved(message);
              }
            }
            break;
        }

        break;

      case "message:sent":
        message = ((MessageSentEvent) event).toMessage();
        // The server's confirmation becomes a message and is acknowledged; a null result means
        // nothing was acknowledged, and then neither the sent notice nor the prompt follows.
        message = cache.acknowledgeMessage(message, true);

        if (message != null) {
          notifyMessageSent(message);
          // The prompt is dated 1 ms after the sent message; for example, a message at 1000000 ms
          // gives a prompt at 1000001 ms.
          if (cache.getMessage(-10002L) == null) {
            // Insert the contact prompt right after the sent message
            message = ChatMessage.createContactPrompt(new Date(message.getTimestamp().getTime() + 1));
            if (message != null && cache.addMessage(message)) {
              notifyMessageAdded(message);
            }
          }
        }

        // Stop the expiry task once no message is pending
        if (store.getPendingMessages().isEmpty()) {
          // This pending check runs even when acknowledgeMessage returned null.
          cancelExpiryTask();
        }

        break;

      case "message:received":
        ChatMessage messageReceived = ((MessageReceivedEvent) event).toMessage();

        // The pending ack goes out for every received message before the add. The delivered ack
        // goes out only when addMessage returns true, so a repeated delivery is acked as pending
        // but not again as delivered.
        SocketManager.getInstance().sendAction(new MessagePendingAck(messageReceived));

        if (cache.addMessage(messageReceived)) {
          notifyMessageAdded(messageReceived);
          SocketManager.getInstance().sendAction(new MessageDeliveredAck(messageReceived));
        }
        break;

      case "message:acknowledge:read:send":
        List<Long> fingerprints = ((ReadAcknowledgeEvent) event).getFingerprints();
        // Listeners hear of read fingerprints only when markMessagesAsRead reports a change.
        if (cache.markMessagesAsRead(fingerprints)) {
          notifyMessagesAcknowledged(fingerprints);
        }
        break;

      case "message:updated":
        MessageUpdatedEvent messageUpdatedEvent = (MessageUpdatedEvent) event;
        long fingerprint;

        fingerprint = messageUpdatedEvent.getFingerprint();
        message = cache.getMessage(fingerprint);

        // An update for a fingerprint the cache does not hold is ignored.
        if (message == null) {
          break;
        }

        else if (cache.containsPendingId(fingerprint)) {
          // An update for a message that is still pending counts as the server confirming it. The
          // message is acknowledged and reported as sent, and the expiry check stops if nothing
          // else is pending.
          message = cache.acknowledgeMessage(message, true);
          if (message != null) {
            notifyMessageSent(message);
          }
          if (store.getPendingMessages().isEmpty()) {
            cancelExpiryTask();
          }
        }

        else {
          MessageContent content = messageUpdatedEvent.getContent();
          // The new content's class is mapped to a message type. A class absent from CLASS_TO_TYPE
          // yields null, so its content is not applied to a message with a non-null type.
          ChatMessage.MessageType type = (ChatMessage.MessageType) ChatMessage.MessageType.CLASS_TO_TYPE.get(content.getClass());

          // Ensure type matches - no replacing content types!
          if (type == message.getType()) {
            message.setContent(content);
            // Listeners get onMessageChanged only when the cache reports that it stored the
            // change.
            if (cache.updateMessageAndPending(message, false, false)) {
              notifyMessageChanged(message);
            }
          }
        }

        break;

      case "helpdesk:article:suggested":
        // Helpdesk, media and settings events go straight to listeners without touching the cache.
        notifyArticleSuggested((ArticleSuggestionEvent) event);
        break;

      case "helpdesk:article:searched":
        notifyArticleSearched((ArticleSearchEvent) event);
        break;

      case "media:animation:listed":
        notifyMediaListed((AnimationListEvent) event);
        break;

      case "settings":
        notifySettingsChanged((ArticleEvent) event);
        break;
    }
  }

  public final void listAnimations(String query) {
    // Image tasks from the previous list are cancelled before the request for this query goes out.
    ImageCache.getInstance().cancelTasks();
    SocketManager.getInstance().sendAction(new AnimationListRequest(query));
  }

  public final void sendComposeEvent(String fingerprint, boolean send) {
    // send true sends START for the fingerprint, and false sends STOP.
    SocketManager.getInstance().sendAction(new ComposeMessageEvent(
        fingerprint,
        send ? ComposeMessageEvent.ComposeType.START : ComposeMessageEvent.ComposeType.STOP
    ));
  }

  @Override
  public void onError(Throwable error) {
    // Only an EmailFormatException whose message equals INVALID_EMAIL_FORMAT becomes session
    // state: the session is flagged email-invalid and listeners get onSessionChanged instead of
    // onError. With no session, that error goes nowhere. Every other error reaches listeners
    // through onError.
    if(error instanceof EmailFormatException && EmailFormatException.INVALID_EMAIL_FORMAT.equals(error.getMessage())) {
      DataCache cache = DataCache.getDefault();
      Session session = cache.getSession();

      if(session != null) {
        session.setEmailInvalid(true);

        if (cache.saveSession(session)) {
          notifySessionChanged(session);
        }
      }
    } else {
      notifyError(error);
    }
  }

  public final boolean notifyIdentitySelected(long fingerprint, MessageContent content) {
    // Like resendMessageContent and submitFieldMessage, this replaces the content and sends it.
    return updateMessageContent(fingerprint, content, true);
  }

  /**
   * Replaces a stored message's content only when the new content has exactly the same class; a
   * subclass does not match, and an unknown fingerprint also returns false. With send, the message
   * is marked pending with a fresh send date before saving. No listener is notified by this
   * method.
   */
  public final boolean updateMessageContent(long fingerprint, MessageContent content, boolean send) {
    DataCache cache = DataCache.getDefault();
    ChatMessage message = cache.getMessage(fingerprint);

    if(message == null || !message.getContent().getClass().equals(content.getClass())) {
      return false;
    }

    message.setContent(content);

    if(send) {
      message.setPending(true);
      message.setSendDate(new Date());
    }

    // The expiry check and the MessageUpdateEvent follow only a successful save, so a rejected
    // change sends nothing.
    if (cache.updateMessageAndPending(message, false, send)) {
      if (send) {
        startExpiryTask(); // idempotent
        SocketManager.getInstance().sendAction(new MessageUpdateEvent(fingerprint, content));
      }
      return true;
    }

    return false;
  }

  @Override
  public void onDisconnected() {
    notifyDisconnected();
  }

  public final void requestContactField(ChatEvent.ChatEventType contactFieldType) {
    // requestContactField, setState, setMediaSelectionVisible, notifySmileySelected, setClosed and
    // refresh only fan out to listeners and never touch the cache or socket.
    notifyContactFieldRequested(contactFieldType);
  }

  public final void setState(StateContent contentState) {
    notifyStateChanged(contentState);
  }

  public final void removeListener(ChatBusListener listener) {
    // Removal uses ListenerRef equality, like the contains check in addListener.
    final ListenerRef<ChatBusListener> ref = new ListenerRef<>(listener);
    listeners.remove(ref);
    Log.d(TAG, "Removing listener. Number of listeners is " + listeners.size() + ".");

    // Unbind from SocketManager when the last listener is removed.
    if (listeners.isEmpty()) {
      SocketManager.getInstance().removeListener(this);
    }
  }

  public final void notifySmileySelected(SmileyList smiley) {
    notifySmiley(smiley);
  }

  public final void setMediaSelectionVisible(boolean visible) {
    notifyMediaSelectionVisibilityChanged(visible);
  }

  public final boolean sendAnimation(AnimationContent animation) {
    // Listeners hear of the selection before the send is tried, so they are told even when
    // sendMessage returns false.
    notifyAnimationSelected(animation);

    return sendMessage(ChatMessage.fromContent(animation));
  }

  /**
   * Needs both a session and a message at fingerprint -10002, and sets the email on the session
   * before storing. The delete runs first; if it fails, the short-circuit && skips the save. The
   * notifications and SetEmailEvent follow only when both succeed.
   */
  public final boolean submitEmail(String email) {
    DataCache cache = DataCache.getDefault();
    Session session = cache.getSession();
    ChatMessage message = cache.getMessage(-10002L);

    if (session == null || message == null) {
      return false;
    }

    session.setEmail(email);
    session.updateContactRequirements(true);

    if(cache.deleteMessage(-10002L) && cache.saveSession(session)) {
      notifySessionChanged(session);
      notifyMessageRemoved(message);
    } else {
      return false;
    }

    SocketManager.getInstance().sendAction(new SetEmailEvent(email));
    return true;
  }

  /**
   * Same flow as submitEmail, with the phone number and SetPhoneEvent.
   */
  public final boolean submitPhone(String phone) {
    DataCache cache = DataCache.getDefault();
    Session session = cache.getSession();
    ChatMessage message = cache.getMessage(-10002L);

    if (session == null || message == null) {
      return false;
    }

    session.setPhone(phone);
    session.updateContactRequirements(true);

    if (cache.deleteMessage(-10002L) && cache.saveSession(session)) {
      notifySessionChanged(session);
      notifyMessageRemoved(message);
    } else {
      return false;
    }

    // As with the email, the number reaches the server only after the local delete and save both
    // succeeded.
    SocketManager.getInstance().sendAction(new SetPhoneEvent(phone));
    return true;
  }

  public final void searchArticles(String query) {
    SocketManager.getInstance().sendAction(new ArticleSearchRequest(query));
    // For example, "a" sends only the search, while "ab" sends both the search and a suggestion
    // request.
    if (query.length() > 1) {
      // Suggestions only for queries longer than one character
      SocketManager.getInstance().sendAction(new ArticleSuggestEvent(query));
    }
  }

  public final void setClosed() {
    notifyClosed();
  }

  public final boolean notifyMessageShown(ChatMessage message) {
    // Marks one fingerprint read. When markMessagesAsRead returns false, no read ack is sent and
    // false is returned.
    if (DataCache.getDefault().markMessagesAsRead(Collections.singletonList(message.getFingerprint()))) {
      SocketManager.getInstance().sendAction(new MessageReadAck(message));
      return true;
    }
    return false;
  }

  /**
   * The message is marked pending with a new send date before the session check, so these fields
   * are set even when false is returned. The existing entry goes through updateMessage rather than
   * an add. The expiry check then starts, the send goes out with the session id, and listeners get
   * onMessageCreated as for a first send.
   */
  public final boolean resendMessage(ChatMessage message) {
    DataCache cache = DataCache.getDefault();
    Session session = cache.getSession();

    message.setPending(true);
    message.setSendDate(new Date());

    if (session != null && cache.updateMessage(message, false)) {
      startExpiryTask();
      SocketManager.getInstance().sendAction(
          MessageSendEvent.fromMessage(message, session.getSessionId())
      );

      notifyMessageCreated(message);
      return true;
    }

    return false;
  }

  public final boolean sendMessage(ChatMessage message) {
    DataCache cache = DataCache.getDefault();
    Session session = cache.getSession();

    // A message goes out only with a session and when addMessage returns true. The expiry check is
    // started before the send, and listeners hear onMessageCreated after it.
    if (session != null && cache.addMessage(message)) {
      startExpiryTask();
      SocketManager.getInstance().sendAction(
          MessageSendEvent.fromMessage(message, session.getSessionId())
      );

      notifyMessageCreated(message);
      return true;
    }

    return false;
  }

  /**
   * Without a message at fingerprint -10002, a click adds a contact prompt dated now. With one
   * present, the required contact types in the stored settings decide what to ask, with EMAIL
   * preferred over PHONE: a set holding both requests EMAIL. With neither type, or no settings,
   * nothing happens.
   */
  public final void notifyDeadBannerClicked() {
    DataCache cache = DataCache.getDefault();
    ChatMessage message;

    message = cache.getMessage(-10002L);

    if (message == null) {
      message = ChatMessage.createContactPrompt(new Date());
      if (message != null && cache.addMessage(message)) {
        notifyMessageAdded(message);
      }
    }

    else {
      ArticleEvent settings = cache.getSettings();
      if (settings != null) {
        EnumSet<ChatEvent.ChatEventType> contactFields = settings.settings.getRequiredTypes();

        final ChatEvent.ChatEventType contactFieldType;
        if (contactFields.contains(ChatEvent.ChatEventType.EMAIL)) {
          contactFieldType = ChatEvent.ChatEventType.EMAIL;
        } else if (contactFields.contains(ChatEvent.ChatEventType.PHONE)) {
          contactFieldType = ChatEvent.ChatEventType.PHONE;
        } else {
          return;
        }

        notifyContactFieldRequested(contactFieldType);
      }
    }
  }

  public final boolean resendMessageContent(long fingerprint, MessageContent content) {
    return updateMessageContent(fingerprint, content, true);
  }

  /**
   * This one passes send through, while the other wrappers of updateMessageContent always send.
   */
  public final boolean updateFieldMessage(long fingerprint, FieldContent content, boolean send) {
    return updateMessageContent(fingerprint, content, send);
  }

  public final boolean submitFieldMessage(long fingerprint, FieldContent content) {
    return updateMessageContent(fingerprint, content, true);
  }

  /** Shows the gallery at the given image, among the images of the conversation. */
  public final void openFile(FileContent file) {
    // Builds the gallery from the image contents the cache holds, casting each to ImageContent.
    // indexOf finds the tapped file by equals; if it is absent it is appended and shown. For
    // example, three images and an unlisted file give a list of four at position 3.
    ArrayList<ImageContent> images = new ArrayList<>();
    for (MessageContent content : DataCache.getDefault().getImageContents()) {
      images.add((ImageContent) content);
    }
    int position = images.indexOf(file);
    if (position < 0) {
      images.add(file);
      position = images.size() - 1;
    }
    // The gallery reaches listeners as onStateChanged through setState.
    setState(new StateContent(images, position));
  }

  public final void refresh() {
    notifyRefresh();
  }

  /**
   * Callbacks run synchronously inside the bus method that triggered them, on that method's
   * thread. onMessageFailed from the expiry check is the exception and runs on the Timer thread.
   */
  public interface ChatBusListener {

    void onReady();

    void onDisconnected();

    void onClosed();

    void onRefresh();

    void onMessageSent(ChatMessage message);

    void onMessageChanged(ChatMessage message);

    void onMessageCreated(ChatMessage message);

    void onMessageFailed(ChatMessage message);

    void onMessageDeleted(ChatMessage message);

    void onSessionChanged(Session session);

    void onSettingsUpdated(ArticleEvent settings);

    void onStateChanged(StateContent contentState);

    void onContactFieldRequested(ChatEvent.ChatEventType contactFieldType);

    void onAnimationSelected(AnimationContent animation);

    void onMessageAdded(ChatMessage message);

    void onSmileySelected(SmileyList smiley);

    void onError(Throwable error);

    void onArticleSearched(ArticleSearchEvent event);

    void onArticleSuggested(ArticleSuggestionEvent event);

    void onMediaListed(AnimationListEvent event);

    void onMessagesAcknowledged(List<Long> messageFingerprints);

    void onMediaSelectionVisibilityChanged(boolean visible);

  }
}
