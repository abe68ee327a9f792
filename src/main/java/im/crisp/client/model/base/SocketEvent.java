package im.crisp.client.model.base;

import com.google.gson.annotations.SerializedName;

/**
 * SocketEvent represents an abstract base class for all socket event models that encompass errors.
 * This class provides common functionality for handling errors in socket event models.
 */
public abstract class SocketEvent extends SocketModel {

    /**
     * The error message associated with the socket event.
     * This field is used to store and transmit error information.
     */
    @SerializedName("error")
    protected String errorMessage;

    /**
     * @return The error message associated with the socket event.
     */
    public String getError() {
        // Null when the payload had no "error" field. IncomingEvent overrides this to return its
        // "type" value instead.
        return errorMessage;
    }
}
