/*
 * Persists the chat state (settings, session, current operator, message list and pending-message
 * ids) in one DiskLruCache under the app cache directory, each as a Java-serialized object in its
 * own entry, and mirrors it in memory. One shared instance is created lazily. Its constructor
 * loads settings and session, which decide the operator list, then the stored operator, then the
 * message ids, which in turn load every message file and the pending ids. Id-list changes write a
 * modified copy to disk first and touch the in-memory lists only after that write succeeds, so a
 * failed write leaves memory unchanged.
 */
package im.crisp.client.cache;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jakewharton.disklrucache.DiskLruCache;

import im.crisp.client.Crisp;
import im.crisp.client.model.base.event.ArticleEvent;
import im.crisp.client.model.base.event.Session;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.model.Sender;
import im.crisp.client.internal.model.content.MessageContent;
import im.crisp.client.internal.utils.DateUtils;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.TreeMap;

/**
 * Methods that read or change the message and pending lists are mostly synchronized on the
 * instance; the lazy getters for settings, session and operator are not.
 */
public final class DataCache {
    /**
     * Appended to the canonical path of the app cache directory to form the cache folder.
     */
    private static final String CACHE_PATH = "/im.crisp.client/cache/data";
    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; DiskLruCache evicts least recently used entries once the
     * total size passes this.
     */
    private static final int MAX_SIZE = 5 * 1024 * 1024;
    /**
     * Passed both as the app version and as the value count, so every entry holds a single value
     * at index 0; a different app version makes DiskLruCache discard the stored data.
     */
    private static final int VERSION = 1;

    private static final String SETTINGS_KEY = "settings";
    private static final String SESSION_KEY = "session";
    private static final String OPERATOR_KEY = "operator";
    private static final String MESSAGES_KEY = "messages";
    private static final String PENDING_KEY = "messages_pending";
    /**
     * Each message gets its own entry, e.g. id 42 is stored under "message_42".
     */
    private static final String MESSAGE_KEY_PREFIX = "message_";

    private static DataCache instance;
    private DiskLruCache diskCache;
    private static final String CACHE_NAME = "CrispDataCache";

    private ArticleEvent settings;
    private Session session;
    private Operator operator;
    /**
     * messageIds and messages are parallel lists: the id at index i belongs to the message at
     * index i, both in date order. findMessage and every insert or remove depend on this.
     */
    private ArrayList<Long> messageIds;
    private ArrayList<ChatMessage> messages;
    /**
     * Parallel lists as well, holding ids and messages still waiting to be acknowledged as
     * delivered.
     */
    private ArrayList<Long> pendingIds;
    private ArrayList<ChatMessage> pendingMessages;
    /**
     * Derived from session or settings by refreshOperators and never written to disk.
     */
    private ArrayList<Operator> operators;

    private DataCache(@NonNull Context context) {
        File cacheDir = context.getCacheDir();
        try {
            String cachePath = cacheDir.getCanonicalPath();
            String path = cachePath + CACHE_PATH;
            diskCache = DiskLruCache.open(new File(path), VERSION, VERSION, MAX_SIZE);

            // Settings are loaded before the session. Both rebuild the operator list, and a loaded
            // session wins over settings in refreshOperators.
            getSettings();

            getSession();

            getOperator();

            // Loading the ids also loads all message files and then the pending lists.
            getMessageIds();
        } catch (IOException e) {
            // On failure the error is only printed, and fields not reached stay null.
            e.printStackTrace();
        }
    }

    @NonNull
    public static DataCache getInstance(@NonNull Context context) {
        // Only the first call creates the instance; the context passed to later calls is ignored.
        if (instance == null) {
            instance = new DataCache(context);
        }
        return instance;
    }

    @NonNull
    public static DataCache getDefault() {
        if (instance == null) {
            // Falls back to the context held by Crisp when no caller supplied one.
            instance = new DataCache(Crisp.getContext());
        }
        return instance;
    }

    /**
     * Returns only the sign of the time difference, e.g. a at 2000 ms and b at 1000 ms gives 1.
     * Comparing the sign avoids casting a long difference to int.
     */
    private static int compareByDate(ChatMessage a, ChatMessage b) {
        long diff = a.getDate().getTime() - b.getDate().getTime();
        if (diff > 0) {
            return 1;
        } else if (diff < 0) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * Persists a copy with the new id and returns false for a duplicate. The caller adds the id to
     * pendingIds in memory only after this succeeds.
     */
    private boolean addPendingId(long id) {
        ArrayList<Long> ids = new ArrayList<>(pendingIds);
        if (ids.contains(id)) {
            return false;
        }
        ids.add(id);
        return savePendingIds(ids);
    }

    /**
     * The in-memory list is reset only when the disk entry is actually removed; an empty list
     * counts as already cleared.
     */
    private boolean clearMessageIds() {
        if (messageIds.isEmpty()) {
            return true;
        }
        try {
            boolean cleared = diskCache.remove(MESSAGES_KEY);
            if (cleared) {
                messageIds = new ArrayList<>(0);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final boolean clearOperator() {
        if (operator == null) {
            return true;
        }
        try {
            boolean cleared = diskCache.remove(OPERATOR_KEY);
            if (cleared) {
                operator = null;
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resets both pending lists together so they stay parallel. Emptiness is judged from
     * pendingMessages.
     */
    private boolean clearPendingMessages() {
        if (pendingMessages.isEmpty()) {
            return true;
        }
        try {
            boolean cleared = diskCache.remove(PENDING_KEY);
            if (cleared) {
                pendingIds = new ArrayList<>(0);
                pendingMessages = new ArrayList<>(0);
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * DiskLruCache returns no editor while another edit of the same key is open, which is reported
     * as false. The new list is visible to readers only after commit.
     */
    private boolean saveMessageIds(@NonNull ArrayList<Long> messageIds) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(MESSAGES_KEY);
            if (editor == null) {
                return false;
            }
            ObjectOutputStream writer = new ObjectOutputStream(editor.newOutputStream(0));
            writer.writeObject(messageIds);
            writer.close();
            editor.commit();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Writing under an existing id overwrites that message's entry, which is how updateMessage
     * persists changes.
     */
    private boolean saveMessage(@NonNull ChatMessage message) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(
                    MESSAGE_KEY_PREFIX + message.getId()
            );
            if (editor == null) {
                return false;
            }
            ObjectOutputStream writer = new ObjectOutputStream(editor.newOutputStream(0));
            writer.writeObject(message);
            writer.close();
            editor.commit();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean saveOperator(@NonNull Operator operator) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(OPERATOR_KEY);
            if (editor == null) {
                return false;
            }
            ObjectOutputStream writer = new ObjectOutputStream(editor.newOutputStream(0));
            writer.writeObject(operator);
            writer.close();
            editor.commit();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean savePendingIds(@NonNull ArrayList<Long> pendingIds) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(PENDING_KEY);
            if (editor == null) {
                return false;
            }
            ObjectOutputStream writer = new ObjectOutputStream(editor.newOutputStream(0));
            writer.writeObject(pendingIds);
            writer.close();
            editor.commit();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the id list and pending list first; messages are emptied in memory only if both
     * succeed.
     */
    private synchronized boolean deleteMessages() {
        if (messages.isEmpty()) {
            return true;
        }
        // Copied before clearMessageIds replaces messageIds, so the per-message files can still be
        // found.
        ArrayList<Long> ids = new ArrayList<>(messageIds);
        boolean res = clearMessageIds()
                && clearPendingMessages();
        if (res) {
            messages = new ArrayList<>(0);
            // Results of the per-file deletions are ignored; the id lists are already gone.
            for (long id : ids) {
                deleteMessageFile(id);
            }
        }
        return res;
    }

    private boolean deleteMessageFile(long id) {
        try {
            return diskCache.remove(MESSAGE_KEY_PREFIX + id);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Looks up the id's position in messageIds and reads the message at the same index of the
     * parallel list.
     */
    @Nullable
    private synchronized ChatMessage findMessage(long id) {
        if (!containsMessageId(id)) {
            return null;
        }
        int index = messageIds.indexOf(id);
        return messages.get(index);
    }

    /**
     * Returns null when the entry is missing or cannot be read or deserialized.
     */
    private ChatMessage loadMessage(long messageId) {
        try (DiskLruCache.Snapshot cursor = diskCache.get(
                    MESSAGE_KEY_PREFIX + messageId
            )) {
            if (cursor == null) {
                return null;
            }
            ObjectInputStream reader = new ObjectInputStream(cursor.getInputStream(0));
            return (ChatMessage) reader.readObject();
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Lazy load. A missing or unreadable entry yields an empty list, so later writes still have a
     * list to copy.
     */
    private synchronized ArrayList<Long> getMessageIds() {
        if (messageIds == null) {
            try (DiskLruCache.Snapshot cursor = diskCache.get(MESSAGES_KEY)) {
                if (cursor == null) {
                    messageIds = new ArrayList<>(0);
                } else {
                    ObjectInputStream reader = new ObjectInputStream(cursor.getInputStream(0));
                    @SuppressWarnings("unchecked")
                    List<Long> data = (List<Long>) reader.readObject();
                    messageIds = new ArrayList<>(data);
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                // Set default value so that next calls to `addMessage` can proceed
                messageIds = new ArrayList<>(0);
            }
            // Messages must be loaded before the pending ids, because building pendingMessages
            // looks each id up in messages.
            getMessages();
            getPendingIds();
        }
        return messageIds;
    }

    /**
     * Same lazy pattern as getMessageIds; it needs messages already loaded.
     */
    private synchronized ArrayList<Long> getPendingIds() {
        if (pendingIds == null) {
            try (DiskLruCache.Snapshot cursor = diskCache.get(PENDING_KEY)) {
                if (cursor == null) {
                    pendingIds = new ArrayList<>(0);
                } else {
                    ObjectInputStream reader = new ObjectInputStream(cursor.getInputStream(0));
                    @SuppressWarnings("unchecked")
                    List<Long> data = (List<Long>) reader.readObject();
                    pendingIds = new ArrayList<>(data);
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                // Set default value so that next call to `acknowledgeMessage` can proceed
                pendingIds = new ArrayList<>(0);
            }
            // Builds pendingMessages from the messages already in memory.
            getPendingMessages();
        }
        return pendingIds;
    }

    /**
     * The index comes from the message's sorted position, so the stored id list keeps date order.
     */
    private boolean insertMessageId(long id, int index) {
        ArrayList<Long> ids = new ArrayList<>(messageIds);
        ids.add(index, id);
        return saveMessageIds(ids);
    }

    /**
     * The long is boxed, so the id is removed by value and not by position.
     */
    private boolean removeMessageId(long id) {
        ArrayList<Long> ids = new ArrayList<>(messageIds);
        ids.remove(id);
        return saveMessageIds(ids);
    }

    private boolean removePendingId(long id) {
        ArrayList<Long> ids = new ArrayList<>(pendingIds);
        ids.remove(id);
        return savePendingIds(ids);
    }

    /**
     * Prefers the session's active operators, then the operators from settings, else an empty
     * list.
     */
    private void refreshOperators() {
        operators = session != null
                ? new ArrayList<>(session.getActiveOperators())
                : settings != null
                ? new ArrayList<>(settings.operators)
                : new ArrayList<>(0);
    }

    /**
     * Returns null before the operator list is first built. Otherwise it scans for the first
     * operator whose id equals the sender's user id and stops there.
     */
    @Nullable
    public synchronized Operator findOperator(@NonNull Sender sender) {
        if (operators == null) {
            return null;
        }
        String from = sender.getUserId();
        Operator res = null;
        for (Iterator<Operator> i = operators.iterator(); res == null && i.hasNext(); ) {
            Operator operator = i.next();
            if (operator.id.equals(from)) {
                res = operator;
            }
        }
        return res;
    }

    /**
     * May load the operator from disk through getOperator before comparing with equals.
     */
    private boolean isCurrentOperator(@NonNull Operator operator) {
        Operator current = getOperator();
        return current != null
                && current.equals(operator);
    }

    /**
     * @return {@code true} if successfully stored
     */
    public synchronized boolean addMessage(@NonNull ChatMessage message) {
        long messageId = message.getId();
        if (containsMessageId(messageId)) {
            return false;
        }
        if (!saveMessage(message)) {
            return false;
        }
        // Sorting a copy finds the new message's place without touching the cached list if a later
        // step fails.
        ArrayList<ChatMessage> messages = new ArrayList<>(this.messages);
        messages.add(message);
        // The sort is stable, so a message with the same date as existing ones lands after them,
        // e.g. dates 10, 20, 20 plus a new 20 gives index 3.
        Collections.sort(messages, (a, b) -> compareByDate(a, b));
        int index = messages.indexOf(message); // Retrieve the new index for the message
        Sender sender = message.getSender();
        boolean isFromOperator = message.isFromOperator();
        // This holds whether the message is delivered; delivered messages never enter the pending
        // lists.
        boolean addPending = message.isDelivered();
        Operator operator = null;
        if (isFromOperator) {
            operator = findOperator(sender);
        }
        // The message is stored if it is not from an operator, or if its operator is known and is
        // either already the current one or could be saved as the current one (tried first, so a
        // delivered message saves its operator too), or if it is already delivered. An undelivered
        // operator message whose sender is not among the known operators is rejected here. Its
        // message file written above stays on disk without an id.
        if (!isFromOperator
                || operator != null
                && (isCurrentOperator(operator) || saveOperator(operator)) || addPending
        ) {
            if (insertMessageId(messageId, index)) {
                // Only a message that is neither from an operator nor delivered is added to the
                // persisted pending ids; for the others the short-circuit skips that write.
                if (isFromOperator || addPending || addPendingId(messageId)) {
                    // Memory is updated only after the disk writes above succeeded, at the same
                    // index in both parallel lists.
                    messageIds.add(index, messageId);
                    if (!isFromOperator && !addPending) {
                        pendingIds.add(messageId);
                        pendingMessages.add(message);
                    }
                    this.messages.add(index, message);
                    if (operator != null) {
                        this.operator = operator;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * With checkExists false the caller must make sure the id is present, since indexOf gives -1
     * for an unknown id and set would then throw.
     */
    public synchronized boolean updateMessage(
            @NonNull ChatMessage update,
            boolean checkExists
    ) {
        long messageId = update.getId();
        if (checkExists && !containsMessageId(messageId)) {
            return false;
        }
        if (saveMessage(update)) {
            int index = messageIds.indexOf(messageId);
            messages.set(index, update);
            return true;
        }
        return false;
    }

    /**
     * When pending is set and the id was not already pending, the update goes only into the
     * pending lists and the cached message object is left as is. Otherwise, including a pending id
     * that was already present, the cached message is replaced.
     */
    public synchronized boolean updateMessageAndPending(
            @NonNull ChatMessage update,
            boolean checkExists,
            boolean pending
    ) {
        long messageId = update.getId();
        if (checkExists && !containsMessageId(messageId)) {
            return false;
        }
        if (saveMessage(update)) {
            if (pending && addPendingId(messageId)) {
                pendingIds.add(messageId);
                pendingMessages.add(update);
            } else {
                int index = messageIds.indexOf(messageId);
                messages.set(index, update);
            }
            return true;
        }
        return false;
    }

    /**
     * @return {@code true} if everything is saved successfully
     */
    public final boolean saveSession(@NonNull Session session) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(SESSION_KEY);
            if (editor == null) {
                return false;
            }
            ObjectOutputStream writer = new ObjectOutputStream(editor.newOutputStream(0));
            writer.writeObject(session);
            writer.close();
            editor.commit();
            // The in-memory session changes only after the commit, and the operator list is
            // rebuilt from it.
            this.session = session;
            refreshOperators();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same write pattern as saveSession. Settings decide the operator list only while no session
     * is held.
     */
    public final boolean saveSettings(@NonNull ArticleEvent settings) {
        try {
            DiskLruCache.Editor editor = diskCache.edit(SETTINGS_KEY);
            if (editor == null) {
                return false;
            }
            ObjectOutputStream writer = new ObjectOutputStream(editor.newOutputStream(0));
            writer.writeObject(settings);
            writer.close();
            editor.commit();
            this.settings = settings;
            refreshOperators();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Unknown ids are skipped. A failed save makes the result false, but the remaining ids are
     * still processed.
     */
    public synchronized boolean markMessagesAsRead(
            @NonNull List<Long> messageIds
    ) {
        boolean res = true;
        for (long messageId : messageIds) {
            ChatMessage message = findMessage(messageId);
            if (message == null) {
                continue;
            }
            // Changes the cached object in place before persisting it.
            message.setRead(true);
            if (!updateMessage(message, false)) {
                res = false;
            }
        }
        return res;
    }

    /**
     * Returns the updated message, or null if the id is unknown or a disk write failed.
     */
    public synchronized ChatMessage acknowledgeMessage(
            @NonNull ChatMessage message,
            boolean delivered
    ) {
        long messageId = message.getId();
        if (!containsMessageId(messageId)) {
            return null;
        }
        message.setSending(false);
        message.setFailed(!delivered);
        // An undelivered acknowledgement only persists the message as failed. A delivered one must
        // also drop the id from the stored pending list.
        if (
                updateMessage(message, false)
                        && (!delivered || removePendingId(messageId))
        ) {
            // Pending entries are removed from memory by their shared index, which keeps both
            // pending lists parallel.
            if (delivered && containsPendingId(messageId)) {
                int pendingIndex = pendingIds.indexOf(messageId);
                pendingIds.remove(pendingIndex);
                pendingMessages.remove(pendingIndex);
            }
            return message;
        }
        return null;
    }

    /**
     * Removes the id on disk first, then the message file, then the parallel in-memory entries.
     */
    public final synchronized boolean deleteMessage(long messageId) {
        if (!containsMessageId(messageId)) {
            return false;
        }
        if (removeMessageId(messageId)) {
            deleteMessageFile(messageId);
            int index = messageIds.indexOf(messageId);
            messageIds.remove(index);
            messages.remove(index);
            return true;
        }
        return false;
    }

    @Nullable
    public final ChatMessage getMessage(long messageId) {
        return findMessage(messageId);
    }

    /**
     * @return {@code true} if cleared successfully
     */
    public final boolean clearSession() {
        // Without a session it reports success and leaves stored messages in place.
        if (session == null) {
            return true;
        }
        try {
            // Steps run in order and stop at the first failure, so for instance messages may be
            // cleared while the operator and session remain.
            if (deleteMessages() && clearOperator() && diskCache.remove(SESSION_KEY)) {
                session = null;
                refreshOperators();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Lazy load. When no operator is stored the field stays null, so each call reads the disk
     * again.
     */
    @Nullable
    public final Operator getOperator() {
        if (operator == null) {
            try (DiskLruCache.Snapshot cursor = diskCache.get(OPERATOR_KEY)) {
                if (cursor == null) {
                    operator = null;
                } else {
                    ObjectInputStream reader = new ObjectInputStream(cursor.getInputStream(0));
                    operator = (Operator) reader.readObject();
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                operator = null;
            }
        }
        return operator;
    }

    /**
     * Needs messageIds loaded, which the constructor does.
     */
    public final boolean containsMessageId(long messageId) {
        return messageIds.contains(messageId);
    }

    @NonNull
    public final synchronized ArrayList<MessageContent> getImageContents() {
        // The cast assumes every message with image content holds MessageContent.
        List<ChatMessage> messages = getMessages();
        // Images come out in the same date order as the messages.
        ArrayList<MessageContent> images = new ArrayList<>(messages.size());
        for (ListIterator<ChatMessage> i = messages.listIterator(); i.hasNext(); ) {
            ChatMessage message = i.next();
            if (message.hasImageContent()) {
                images.add((MessageContent) message.getContent());
            }
        }
        return images;
    }

    /**
     * Needs pendingIds loaded, which happens through getMessageIds.
     */
    public final boolean containsPendingId(long messageId) {
        return pendingIds.contains(messageId);
    }

    /**
     * Lazy load of every message file listed in messageIds, in their stored order.
     */
    @NonNull
    public final synchronized ArrayList<ChatMessage> getMessages() {
        if (messages == null) {
            messages = new ArrayList<>(messageIds.size());
            for (ListIterator<Long> i = messageIds.listIterator(); i.hasNext(); ) {
                long messageId = i.next();
                ChatMessage message = loadMessage(messageId);
                if (message != null) {
                    messages.add(message);
                } else {
                    // Ids whose file cannot be loaded are dropped from messageIds in memory only,
                    // keeping the two lists parallel.
                    i.remove();
                }
            }
        }
        return messages;
    }

    /**
     * Relies on messages being in date order. Consecutive messages on the same day share one
     * group, keyed by the date of the first message in that run. For example, Mon 09:00, Mon 15:00
     * and Tue 08:00 give Mon 09:00 with two messages and Tue 08:00 with one. No messages give an
     * empty map.
     */
    @NonNull
    public final TreeMap<Date, ArrayList<ChatMessage>> groupMessagesByDate() {
        TreeMap<Date, ArrayList<ChatMessage>> grouped = new TreeMap<>();
        Date currentDate = null;
        ArrayList<ChatMessage> currentGroup = null;
        for (ChatMessage message : getMessages()) {
            Date messageDate = message.getDate();
            if (currentDate == null) {
                currentGroup = new ArrayList<>(Collections.singletonList(message));
            } else if (DateUtils.isSameDay(currentDate, messageDate)) {
                currentGroup.add(message);
                // Skipping the update of currentDate keeps later messages compared against the
                // first message of the day.
                continue;
            } else {
                grouped.put(currentDate, currentGroup);
                currentGroup = new ArrayList<>(Collections.singletonList(message));
            }
            currentDate = messageDate;
        }
        // The last group is only stored here, since groups are otherwise put when the day changes.
        if (currentDate != null
                && !grouped.containsKey(currentDate)
        ) {
            grouped.put(currentDate, currentGroup);
        }
        return grouped;
    }

    /**
     * Null until refreshOperators first runs.
     */
    @Nullable
    public final ArrayList<Operator> getOperators() {
        return operators;
    }

    /**
     * Resolves each pending id through findMessage against the cached messages. Ids with no cached
     * message are dropped from pendingIds in memory.
     */
    @NonNull
    public final synchronized ArrayList<ChatMessage> getPendingMessages() {
        if (pendingMessages == null) {
            pendingMessages = new ArrayList<>(pendingIds.size());
            for (ListIterator<Long> i = pendingIds.listIterator(); i.hasNext(); ) {
                long messageId = i.next();
                ChatMessage message = findMessage(messageId);
                if (message != null) {
                    pendingMessages.add(message);
                } else {
                    i.remove();
                }
            }
        }
        return pendingMessages;
    }

    @Nullable
    public final Session getSession() {
        if (session == null) {
            try (DiskLruCache.Snapshot cursor = diskCache.get(SESSION_KEY)) {
                if (cursor == null) {
                    session = null;
                } else {
                    ObjectInputStream reader = new ObjectInputStream(cursor.getInputStream(0));
                    session = (Session) reader.readObject();
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                session = null;
            } finally {
                // Runs even when loading fails, so operators are rebuilt from whatever session and
                // settings are held.
                refreshOperators();
            }
        }
        return session;
    }

    /**
     * Lazy load like getSession; the operator list is rebuilt in every case.
     */
    @Nullable
    public final ArticleEvent getSettings() {
        if (settings == null) {
            try (DiskLruCache.Snapshot cursor = diskCache.get(SETTINGS_KEY)) {
                if (cursor == null) {
                    settings = null;
                } else {
                    ObjectInputStream reader = new ObjectInputStream(cursor.getInputStream(0));
                    settings = (ArticleEvent) reader.readObject();
                }
            } catch (IOException | ClassNotFoundException e) {
                e.printStackTrace();
                settings = null;
            } finally {
                refreshOperators();
            }
        }
        return settings;
    }

    /**
     * Scans a copy of the cached messages and stops at the first unread one.
     */
    public final boolean hasUnreadMessages() {
        for (ChatMessage message : new ArrayList<>(messages)) {
            if (message.isUnread()) {
                return true;
            }
        }
        return false;
    }
}
