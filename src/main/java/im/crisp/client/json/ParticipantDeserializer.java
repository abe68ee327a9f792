package im.crisp.client.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import im.crisp.client.internal.model.Sender;

import java.lang.reflect.Type;

public final class ParticipantDeserializer implements JsonDeserializer<Sender> {

    private static final String WEBSITE_TYPE = "website";

    @Override
    public Sender deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            JsonObject data = json.getAsJsonObject();
            String nick = data.has("nickname") ? data.getAsJsonPrimitive("nickname").getAsString() : null;
            String id = data.has("user_id") ? data.getAsJsonPrimitive("user_id").getAsString() : null;
            String senderType = data.has("type") ? data.getAsJsonPrimitive("type").getAsString() : null;

            // user_id takes precedence over type. With no user_id only type "website" is accepted,
            // and anything else fails. nickname is read when present but is not used for the website
            // sender.
            if (id != null) return new Sender(nick, id);
            else if (WEBSITE_TYPE.equals(senderType)) return Sender.website();
            else throw new JsonParseException("Participant must contain at least a user_id or a type " + WEBSITE_TYPE);
        } catch (JsonParseException | IllegalStateException e) {
            throw new JsonParseException(e);
        }
    }
}
