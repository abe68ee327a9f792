/*
 * Converts the identity field of session options between JSON and IdentityType: false stands for
 * PROVIDED_OR_NOT_REQUIRED, and the strings "default", "email" and "phone" stand for UNDECIDED,
 * EMAIL and PHONE. Anything else, JSON null included, is rejected with JsonParseException, and
 * serialization writes the same values back.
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

import im.crisp.client.internal.model.session.SessionOptions.IdentityType;

import java.lang.reflect.Type;

/**
 * A serializer and deserializer for identity types.
 */
public final class IdentityAdapter implements JsonDeserializer, JsonSerializer {
    private static final String DEFAULT_VALUE = "default";
    private static final String EMAIL_VALUE = "email";
    private static final String PHONE_VALUE = "phone";

    public IdentityType deserializeIdentity(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        IdentityType identityType;
        try {
            // Arrays, objects and JsonNull make this throw IllegalStateException, which the catch
            // rethrows as JsonParseException; unlike GameStateAdapter, there is no null shortcut.
            JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();

            if (jsonPrimitive.isBoolean()) {
                if (!json.getAsBoolean()) {
                    // False means: provided or not required
                    identityType = IdentityType.PROVIDED_OR_NOT_REQUIRED;
                } else {
                    // true is not a valid value; only false is accepted.
                    throw new JsonParseException("identity field: expected false boolean or String, found " + json.getClass());
                }

            } else if (jsonPrimitive.isString()) {
                // The string switch is exact and case-sensitive, so "Email" falls to the default
                // branch.
                switch (json.getAsString()) {
                    case DEFAULT_VALUE:
                        identityType = IdentityType.UNDECIDED;
                        break;

                    case EMAIL_VALUE:
                        identityType = IdentityType.EMAIL;
                        break;

                    case PHONE_VALUE:
                        identityType = IdentityType.PHONE;
                        break;

                    default:
                        // An unknown string, for example "sms", fails here, and the message
                        // reports the element class, not the string.
                        throw new JsonParseException("identity field: expected false boolean or String, found " + json.getClass());
                }

            } else {
                // Numeric primitives such as 1 end here.
                throw new JsonParseException("identity field: expected false boolean or String, found " + json.getClass());
            }

        } catch (IllegalStateException e) {
            throw new JsonParseException(e);
        }

        return identityType;
    }

    public JsonElement serializeIdentity(IdentityType src, Type typeOfSrc, JsonSerializationContext context) {
        // Each constant is written as the value its reader branch accepts, so serializing and then
        // deserializing returns the same constant.
        switch (src) {
            case PROVIDED_OR_NOT_REQUIRED:
                return new JsonPrimitive(false);

            case UNDECIDED:
                return new JsonPrimitive(DEFAULT_VALUE);

            case EMAIL:
                return new JsonPrimitive(EMAIL_VALUE);

            case PHONE:
                return new JsonPrimitive(PHONE_VALUE);

            default:
                // Reached only by constants without a case; they are written as JSON null, which
                // deserializeIdentity rejects.
                return JsonNull.INSTANCE;
        }
    }

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return deserializeIdentity(json, typeOfT, context);
    }

    @Override
    public JsonElement serialize(Object src, Type typeOfSrc, JsonSerializationContext context) {
        // The cast assumes registration under IdentityType.class, as done in GsonHolder.
        return serializeIdentity((IdentityType) src, typeOfSrc, context);
    }

}
