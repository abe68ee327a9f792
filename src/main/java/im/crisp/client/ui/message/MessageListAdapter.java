/*
 * Feeds a RecyclerView with chat messages grouped by date. It flattens the date-keyed map into
 * rows: each group opens with a date row, except groups keyed by one of the two headerless date
 * constants, and its messages follow. rebuildItems derives the flat row list and lookups by date
 * and by message id from that map. Every change callback reloads the map from the data cache,
 * rebuilds and calls notifyDataSetChanged. Binding resolves the sender, avatar and status, then
 * dispatches on the holder's concrete type. The adapter also tracks the attached identity holder,
 * so a requested field type reaches it now or waits until it attaches.
 */
package im.crisp.client.ui.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import im.crisp.client.R;
import im.crisp.client.bus.CrispBus;
import im.crisp.client.cache.DataCache;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.data.Operator;
import im.crisp.client.internal.model.content.AnimationContent;
import im.crisp.client.internal.data.content.FieldContent;
import im.crisp.client.internal.data.content.FileContent;
import im.crisp.client.internal.data.content.IdentityMessage;
import im.crisp.client.internal.model.content.TextContent;
import im.crisp.client.internal.model.ChatEvent.ChatEventType;
import im.crisp.client.internal.util.SdkInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class MessageListAdapter extends RecyclerView.Adapter {
    private final Context context;
    /**
     * The TreeMap's date order fixes the row order; reload replaces the map wholesale.
     */
    private TreeMap<Date, ArrayList<ChatMessage>> messagesByDate;
    /**
     * Row at each adapter position, rebuilt together with the two maps below.
     */
    private ArrayList<ItemInfo> flatItems;
    /**
     * Keyed by group date; a headerless group maps to an item whose position is -1.
     */
    private TreeMap<Date, ItemInfo> dateItems;
    /**
     * Keyed by message id; if an id repeats, the later item wins.
     */
    private TreeMap<Long, ItemInfo> itemsById;
    /**
     * Non-null only while an identity holder is attached to the window.
     */
    private IdentityMessageHolder identityHolder;
    /**
     * Latest field type requested while no identity holder was attached; consumed on attach.
     */
    private ChatEventType pendingType;

    public MessageListAdapter(Context context, TreeMap<Date, ArrayList<ChatMessage>> combinedMessages) {
        this.context = context;
        messagesByDate = combinedMessages;
        // Rows are built at once so that item count and view types are ready before the first
        // layout.
        rebuildItems();
    }

    private static void onMessageClick(ChatMessage message, Operator operator, View view) {
        // Only messages marked sent but not delivered react. Rows with a resolved operator resend
        // just the content by id, and other rows resend the whole message.
        if (message.isSent() && !message.isDelivered()) {
            if (operator != null) {
                CrispBus.getInstance().resendMessageContent(message.getId(), message.getContent());
            } else {
                CrispBus.getInstance().resendMessage(message);
            }
        }
    }

    private static boolean onMessageLongClick(ChatMessage message, View view) {
        // Registered only on image rows, whose content fromMessage found to be a FileContent
        // image. Returning true consumes the long click.
        CrispBus.getInstance().openFile((FileContent) message.getContent());

        return true;
    }

    public int getIdentityPosition() {
        // -10002 is the id of the identity message
        ItemInfo identityItem = itemsById.get(-10002L);
        // Adapter position of the identity row, or -1 when that message is not in the list.
        return identityItem != null ? identityItem.position : -1;
    }

    public final void onMessagesAcknowledged(List<Long> fingerprints) {
        // The fingerprints are not consulted; every change reloads the full list from the cache.
        reload();
    }

    private void reload() {
        // Reads the grouped map from the default data cache, rebuilds every derived structure and
        // redraws all rows.
        messagesByDate = DataCache.getDefault().groupMessagesByDate();
        rebuildItems();
        notifyDataSetChanged();
    }

    private void rebuildItems() {
        flatItems = new ArrayList<>();
        dateItems = new TreeMap<>();
        itemsById = new TreeMap<>();

        // Groups are walked in date order and positions are assigned consecutively. For example,
        // if the headerless group sorts first with [a] and is followed by d1 with [b, c]: a gets 0
        // with no date row, d1's date row gets 1, b gets 2 and c gets 3. groupIndex runs 0, 1, and
        // itemIndex restarts at 0 in each group.
        int groupIndex = 0;
        int position = 0;
        for (Map.Entry<Date, ArrayList<ChatMessage>> entry : messagesByDate.entrySet()) {
            ItemInfo dateItem;
            int dateMarkerPosition;
            // These dates get no date row of their own
            if (entry.getKey().compareTo(SdkInfo.HEADERLESS_DATE) == 0
                    || entry.getKey().compareTo(SdkInfo.HEADERLESS_DATE_ALT) == 0) {
                // Position -1 marks a date item that has no row: it goes into dateItems but not
                // into flatItems, and position does not advance.
                dateMarkerPosition = -1;
                dateItem = ItemInfo.dateItem(groupIndex, dateMarkerPosition);
            } else {
                dateItem = ItemInfo.dateItem(groupIndex, position);
                flatItems.add(dateItem);
                position++;
            }
            dateItems.put(entry.getKey(), dateItem);

            int itemIndex = 0;
            for (ChatMessage message : entry.getValue()) {
                ItemInfo msgItem = ItemInfo.messageItem(message, groupIndex, itemIndex, position);
                flatItems.add(msgItem);
                itemsById.put(message.getId(), msgItem);
                itemIndex++;
                position++;
            }
            groupIndex++;
        }
    }

    public void setPendingType(ChatEventType type) {
        // Forwards the type at once if an identity holder is attached; otherwise only the latest
        // type is kept for onViewAttachedToWindow.
        if (identityHolder != null) {
            identityHolder.setFieldType(type);
        } else {
            pendingType = type;
        }
    }

    public final void addMessage(ChatMessage message) {
        // Each of these five callbacks ignores its argument and reloads the whole list.
        reload();
    }

    public final void removeMessage(ChatMessage message) {
        reload();
    }

    public final void updateMessage(ChatMessage message) {
        reload();
    }

    public final void markMessageSent(ChatMessage message) {
        reload();
    }

    public final void markMessageFailed(ChatMessage message) {
        reload();
    }

    @Override
    public int getItemCount() {
        // Counted from the map with the same rule as rebuildItems, so it matches flatItems: one
        // row per group not keyed by a headerless constant, plus one per message. For example, a
        // headerless group with 1 message and d1 with 2 gives 1 + (1 + 2) = 4.
        int count = 0;
        for (Map.Entry<Date, ArrayList<ChatMessage>> entry : messagesByDate.entrySet()) {
            if (entry.getKey().compareTo(SdkInfo.HEADERLESS_DATE) != 0
                    && entry.getKey().compareTo(SdkInfo.HEADERLESS_DATE_ALT) != 0) {
                count += 1;
            }
            count += entry.getValue().size();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        ItemInfo item = flatItems.get(position);
        // The view type is the ItemType ordinal, decoded with values() in onCreateViewHolder, so
        // both depend on the same enum order.
        return item.type.ordinal();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DateViewHolder) {
            // The group index selects the date by its rank in key order; this relies on
            // messagesByDate being the map that rebuildItems walked.
            Date key = (Date) messagesByDate.keySet().toArray()[flatItems.get(position).groupIndex];
            ((DateViewHolder) holder).bind(key);
        } else {
            ItemInfo item = flatItems.get(position);
            // Reaches the group through an array copy of the entry set, in the same order that
            // rebuildItems walked.
            Map.Entry<Date, ArrayList<ChatMessage>> entry =
                    (Map.Entry<Date, ArrayList<ChatMessage>>) messagesByDate.entrySet().toArray()[item.groupIndex];

            ChatMessage message = entry.getValue().get(item.itemIndex);

            final MessageHolder messageHolder = (MessageHolder) holder;
            // User messages are end-aligned with the avatar hidden.
            messageHolder.setAligned(message.isFromUser());

            // The operator comes from the cache for operator messages, from the shared bot for bot
            // messages, and is null otherwise; it also decides what a click resends.
            final Operator operator;
            if (message.isFromOperator()) {
                operator = DataCache.getDefault().findOperator(message.getSender());
            } else if (message.isFromBot()) {
                operator = Operator.getBot();
            } else {
                operator = null;
            }

            // Rows with an operator use showStatus and never show a read mark; other rows can show
            // one.
            if (operator != null) {
                messageHolder.loadAvatar(operator);
                messageHolder.showStatus(message.isSent(), message.isDelivered());
            } else {
                messageHolder.applyStatus(message.isRead(), message.isSent(), message.isDelivered());
            }

            // A new click listener is set on every bind, capturing this row's message and operator
            // and replacing the one from the holder's previous use.
            holder.itemView.setOnClickListener(v -> onMessageClick(message, operator, v));

            if (holder instanceof ImagePreviewViewHolder) {
                ImagePreviewViewHolder previewHolder = (ImagePreviewViewHolder) holder;
                previewHolder.bindText(((TextContent) message.getContent()).getText());
                previewHolder.bind(context, message.getPreviews());
            } else if (holder instanceof GifMessageViewHolder) {
                GifMessageViewHolder gifMessageHolder = (GifMessageViewHolder) holder;
                gifMessageHolder.bind((AnimationContent) message.getContent());
            } else if (holder instanceof FieldMessageViewHolder) {
                FieldMessageViewHolder fieldMessageHolder = (FieldMessageViewHolder) holder;
                fieldMessageHolder.bind((FieldContent) message.getContent(), message.getId());
            } else if (holder instanceof TextMessageViewHolder) {
                TextMessageViewHolder textMessageHolder = (TextMessageViewHolder) holder;
                textMessageHolder.bind(context, (FileContent) message.getContent());
            } else if (holder instanceof IdentityMessageHolder) {
                IdentityMessageHolder identityHolder = (IdentityMessageHolder) holder;
                identityHolder.bind((IdentityMessage) message.getContent(), message.getId());
            } else if (holder instanceof ImageMessageHolder) {
                ImageMessageHolder imageMessageHolder = (ImageMessageHolder) holder;
                imageMessageHolder.setImage(((FileContent) message.getContent()).getUrl());
                // Only image rows get a long-click listener, which opens the file.
                holder.itemView.setOnLongClickListener(v -> onMessageLongClick(message, v));
            } else if (holder instanceof PickerMessageViewHolder) {
                PickerMessageViewHolder pickerHolder = (PickerMessageViewHolder) holder;
                pickerHolder.bind((IdentityMessage) message.getContent(), message.getId());
            } else if (holder instanceof ComposeDotsViewHolder) {
                ComposeDotsViewHolder typingHolder = (ComposeDotsViewHolder) holder;
                // The typing row starts its animation on every bind.
                typingHolder.startAnimation();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;

        // Every content type inflates the shared row_message_content layout and fills its content
        // ViewStub with a type-specific layout. This happens before the holder is built, because
        // the holders shown here find their views in their constructors.
        ItemType itemType = ItemType.values()[viewType];
        switch (itemType) {
            case DATE: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_message_date, parent, false);
                viewHolder = new DateViewHolder(itemView);
                break;
            }

            case MESSAGE_TEXT: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_message_content, parent, false);
                ViewStub contentContainer = itemView.findViewById(R.id.content_message);
                contentContainer.setLayoutResource(R.layout.message_content_text);
                contentContainer.inflate();

                viewHolder = new ImagePreviewViewHolder(context, itemView);
                break;
            }
            case MESSAGE_FILE: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_message_content, parent, false);
                ViewStub contentContainer = itemView.findViewById(R.id.content_message);
                contentContainer.setLayoutResource(R.layout.message_content_file);
                contentContainer.inflate();

                viewHolder = new TextMessageViewHolder(itemView);
                break;
            }

            case MESSAGE_ANIMATION: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_message_content, parent, false);
                ViewStub contentContainer = itemView.findViewById(R.id.content_message);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // Animation rows use wrap-content sizing with margins from GifMessageViewHolder.
                layoutParams.setMargins(
                        GifMessageViewHolder.GIF_MARGIN_HORIZONTAL, GifMessageViewHolder.GIF_MARGIN_VERTICAL,
                        GifMessageViewHolder.GIF_MARGIN_HORIZONTAL, GifMessageViewHolder.GIF_MARGIN_VERTICAL
                );
                contentContainer.setLayoutParams(layoutParams);
                contentContainer.setLayoutResource(R.layout.message_content_animation);
                contentContainer.inflate();

                viewHolder = new GifMessageViewHolder(itemView);
                break;
            }

            // fromMessage never returns MESSAGE_AUDIO, since audio maps to MESSAGE_FILE, so
            // getItemViewType never reports this type.
            case MESSAGE_AUDIO:
                break;

            case MESSAGE_PICKER: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_message_content, parent, false);
                ViewStub contentContainer = itemView.findViewById(R.id.content_message);
                contentContainer.setLayoutResource(R.layout.message_content_picker);
                contentContainer.inflate();

                viewHolder = new PickerMessageViewHolder(itemView);
                break;
            }

            case MESSAGE_FIELD: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_message_content, parent, false);
                ViewStub contentContainer = itemView.findViewById(R.id.content_message);
                // Field rows stretch the stub to full width before inflating.
                contentContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                contentContainer.setLayoutResource(R.layout.message_content_field);
                contentContainer.inflate();

                viewHolder = new FieldMessageViewHolder(itemView);
                break;
            }

            case MESSAGE_IMAGE: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_message_content, parent, false);
                ViewStub contentContainer = itemView.findViewById(R.id.content_message);
                // Image rows get a fixed 180 x 100 dp box with 6 dp horizontal and 7 dp vertical
                // margins, taken from ImageMessageHolder.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ImageMessageHolder.IMAGE_WIDTH,
                        ImageMessageHolder.IMAGE_HEIGHT
                );
                lp.setMargins(
                        ImageMessageHolder.IMAGE_MARGIN_HORIZONTAL,
                        ImageMessageHolder.IMAGE_MARGIN_VERTICAL,
                        ImageMessageHolder.IMAGE_MARGIN_HORIZONTAL,
                        ImageMessageHolder.IMAGE_MARGIN_VERTICAL
                );
                contentContainer.setLayoutParams(lp);
                contentContainer.setLayoutResource(R.layout.message_content_image);
                contentContainer.inflate();

                viewHolder = new ImageMessageHolder(context, itemView);
                break;
            }

            case MESSAGE_IDENTITY: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_message_content, parent, false);
                ViewStub contentContainer = itemView.findViewById(R.id.content_message);
                contentContainer.setLayoutResource(R.layout.message_content_identity);
                contentContainer.inflate();

                viewHolder = new IdentityMessageHolder(itemView);
                break;
            }

            case MESSAGE_TYPING: {
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_message_content, parent, false);
                ViewStub contentContainer = itemView.findViewById(R.id.content_message);
                contentContainer.setLayoutResource(R.layout.message_content_typing);
                contentContainer.inflate();

                viewHolder = new ComposeDotsViewHolder(itemView);
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A recycled GIF row stops its animation; its next bind starts the new one.
        if (holder instanceof GifMessageViewHolder) ((GifMessageViewHolder) holder).stopTimer();
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Records the identity holder on attach and applies a type that was requested while no
        // identity row was attached, then clears that pending type.
        if (holder instanceof IdentityMessageHolder) {
            identityHolder = (IdentityMessageHolder) holder;
            if (pendingType != null) {
                identityHolder.setFieldType(pendingType);
                pendingType = null;
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        if (holder instanceof IdentityMessageHolder) {
            // Clearing the reference makes setPendingType store later types instead of calling a
            // detached holder.
            identityHolder = null;
        }
    }

    /**
     * One row, or one headerless date: its type, its group's rank in date order, its index inside
     * the group (-1 for dates) and its adapter position (-1 for a date without a row).
     */
    private static final class ItemInfo {
        private final ItemType type;
        private final int groupIndex;
        private final int itemIndex;
        private final int position;

        private ItemInfo(ItemType type, int groupIndex, int itemIndex, int position) {
            this.type = type;
            this.groupIndex = groupIndex;
            this.itemIndex = itemIndex;
            this.position = position;
        }

        private static ItemInfo dateItem(int groupIndex, int position) {
            return new ItemInfo(ItemType.DATE, groupIndex, -1, position);
        }

        private static ItemInfo messageItem(ChatMessage message, int groupIndex, int itemIndex, int position) {
            return new ItemInfo(
                    ItemType.fromMessage(message),
                    groupIndex, itemIndex, position);
        }
    }

    /**
     * Ordinals double as RecyclerView view types.
     */
    private enum ItemType {
        DATE,
        MESSAGE_ANIMATION,
        MESSAGE_AUDIO,
        MESSAGE_FIELD,
        MESSAGE_FILE,
        MESSAGE_IDENTITY,
        MESSAGE_IMAGE,
        MESSAGE_PICKER,
        MESSAGE_TEXT,
        MESSAGE_TYPING;

        private static ItemType fromMessage(ChatMessage message) {
            // Maps a message to its row type. For example, a FILE message with image content
            // becomes MESSAGE_IMAGE, an AUDIO message is shown as MESSAGE_FILE, and any unlisted
            // type becomes MESSAGE_TEXT unless its id is the typing id.
            switch (message.getType()) {
                default:
                    // -10003 is the id of the typing indicator message
                    return message.getId() == -10003L ? MESSAGE_TYPING : MESSAGE_TEXT;
                case FILE:
                    FileContent content = (FileContent) message.getContent();
                    return content.isImage() ? MESSAGE_IMAGE : MESSAGE_FILE;
                case PICKER:
                    // -10002 is the id of the identity message
                    return message.getId() == -10002L ? MESSAGE_IDENTITY : MESSAGE_PICKER;
                case ANIMATION:
                    return MESSAGE_ANIMATION;
                case AUDIO:
                    return MESSAGE_FILE;
                case FIELD:
                    return MESSAGE_FIELD;
            }
        }
    }
}
