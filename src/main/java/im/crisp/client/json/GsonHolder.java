/*
 * Holds two shared Gson instances built from one builder that registers the SDK's adapters for
 * dates, session option enums, messages, senders, text content and message events. Both therefore
 * handle these types through the same registrations and differ only in leniency.
 */
package im.crisp.client.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import im.crisp.client.model.base.event.MessageReceivedEvent;
import im.crisp.client.model.base.event.MessageSentEvent;
import im.crisp.client.model.base.event.MessageUpdatedEvent;
import im.crisp.client.internal.model.ChatMessage;
import im.crisp.client.internal.model.Sender;
import im.crisp.client.internal.model.session.SessionOptions.GameState;
import im.crisp.client.internal.model.session.SessionOptions.IdentityType;

import java.util.Date;

/**
 * Crisp GsonBuilder wrapper with registered deserializers.
 */
public final class GsonHolder {
    /**
     * Each registerTypeAdapter call binds the exact class given, while TextContentSerializer is
     * added as a factory, so Gson asks it for every type and it decides which ones it handles.
     */
    private static final GsonBuilder builder = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateAdapter())
            .registerTypeAdapter(IdentityType.class, new IdentityAdapter())
            .registerTypeAdapter(GameState.class, new GameStateAdapter())
            .registerTypeAdapter(ChatMessage.class, new MessageDeserializer())
            .registerTypeAdapter(ChatMessage.MessageOrigin.class, new OriginAdapter())
            .registerTypeAdapter(Sender.class, new ParticipantDeserializer())
            .registerTypeAdapterFactory(new TextContentSerializer())
            .registerTypeAdapter(MessageReceivedEvent.class, new MessageEventDeserializer())
            .registerTypeAdapter(MessageSentEvent.class, new MessageSentDeserializer())
            .registerTypeAdapter(MessageUpdatedEvent.class, new MessageUpdateDeserializer());

    private static final Gson gson = builder.create();

    /**
     * gson is created before this extra builder call, and create() takes a snapshot, so the call
     * affects only lenientGson. Keep the field order so that gson is initialized first.
     */
    private static final Gson lenientGson = builder
            .setLenient().create();

    /**
     * The strict instance, used for example as the converter for the settings REST calls.
     */
    public static Gson getGson() {
        return gson;
    }

    /**
     * The lenient instance, which also accepts malformed JSON such as unquoted names.
     */
    public static Gson getLenientGson() {
        return lenientGson;
    }
}
