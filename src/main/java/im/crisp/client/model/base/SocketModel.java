package im.crisp.client.model.base;

import im.crisp.client.json.GsonHolder;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SocketModel represents an abstract base class for all socket event models.
 * This class provides common functionality for serialization and deserialization of socket events.
 */
public abstract class SocketModel implements Serializable {

    /**
     * The eventName property represents the unique identifier for the socket event.
     * It is marked as transient, so it is left out of serialization; subclasses set it
     * in their constructors.
     */
    protected transient String eventName;

    /**
     * Converts a Json representation to a socket event model.
     *
     * @param jsonObject The Json object to be deserialized.
     * @param tClass The class of the socket event model.
     * @param <T> The type of the socket event model.
     * @return The socket event model instance.
     */
    public static <T> T fromJson(JSONObject jsonObject, Class<T> tClass) {
        // jsonObject must not be null. It is turned into a string first, and that string goes to
        // the holder's Gson fromJson together with the target class.
        return GsonHolder.getGson().fromJson(jsonObject.toString(), tClass);
    }

    /**
     * @return The event name associated with the socket model.
     */
    public final String getName() {
        // eventName is transient, so after Java deserialization it holds only what a constructor
        // or a custom readObject sets.
        return eventName;
    }

    /**
     * Converts the socket event model to a JSON object.
     *
     * @return A JSONObject representation of the socket event model.
     */
    public JSONObject toJson() {
        try {
            // If the produced string is not valid JSON, the JSONException is printed and the
            // method returns null, so callers must handle a null result.
            return new JSONObject(GsonHolder.getGson().toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Converts the socket event model to a JSON object using the second Gson instance.
     *
     * @return A JSONObject representation of the socket event model.
     */
    public JSONObject toJsonLenient() {
        try {
            // Goes through getLenientGson instead of getGson. A JSONException here also ends in a
            // null return.
            return new JSONObject(GsonHolder.getLenientGson().toJson(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
