/*
 * Maps the game field of session options between JSON and GameState: false means
 * ALREADY_PLAYED_OR_DECLINED, the string "default" means POSSIBLE, and JSON null means no value.
 * Any other JSON value fails with JsonParseException.
 */
package im.crisp.client.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import im.crisp.client.internal.model.session.SessionOptions.GameState;

import java.lang.reflect.Type;

/**
 * A serializer and deserializer for the game state.
 */
public final class GameStateAdapter
        implements JsonDeserializer, JsonSerializer {
    private static final String DEFAULT_VALUE = "default";

    public GameState deserializeGameState(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        // JSON null is accepted and yields a Java null instead of an exception.
        if (json.isJsonNull()) {
            return null;
        }

        GameState gameState;
        try {
            // getAsJsonPrimitive throws IllegalStateException for arrays and objects, and the
            // catch below turns it into a JsonParseException.
            JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
            if (jsonPrimitive.isBoolean()) {
                if (!json.getAsBoolean()) {
                    gameState = GameState.ALREADY_PLAYED_OR_DECLINED;

                } else {
                    // Only false is valid and true is rejected; the message names json.getClass(),
                    // the element class, not the value.
                    throw new JsonParseException("game field: expected false boolean, " +
                            DEFAULT_VALUE + " String or null, found " + json.getClass());
                }

            } else if (jsonPrimitive.isString() && DEFAULT_VALUE.equals(json.getAsString())) {
                // The string must be exactly "default", compared case-sensitively.
                gameState = GameState.POSSIBLE;

            } else {
                // Numbers and any other string, such as "Default", end here.
                throw new JsonParseException("game field: expected false boolean, " +
                        DEFAULT_VALUE + " String or null, found " + json.getClass());
            }

        } catch (IllegalStateException e) {
            throw new JsonParseException(e);
        }

        return gameState;
    }

    public JsonElement serializeGameState(
            GameState src, Type typeOfSrc, JsonSerializationContext context) {
        // Mirrors the reader, so both mapped constants round-trip; the default branch writes JSON
        // null.
        switch (src) {
            case ALREADY_PLAYED_OR_DECLINED:
                return new JsonPrimitive(false);

            case POSSIBLE:
                return new JsonPrimitive(DEFAULT_VALUE);

            default:
                return JsonNull.INSTANCE;
        }
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT,
                              JsonDeserializationContext context)
            throws JsonParseException {
        return deserializeGameState(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc,
                                 JsonSerializationContext context) {
        // The cast assumes registration under GameState.class, as done in GsonHolder.
        return serializeGameState((GameState) src, typeOfSrc, context);
    }
}
