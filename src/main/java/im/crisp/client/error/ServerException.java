package im.crisp.client.error;

/**
 * Error raised when an error coming from the server occurs.
 */
public final class ServerException extends CrispException {

    /**
     * Error when session is invalid
     */
    public static final String INVALID_SESSION = "invalid_session";

    /**
     * Decoding image error
     */
    public static final String DECODING_IMAGE = "decoding_image";

    public ServerException(int errorCode) {
        // The message is the code in decimal, as in EmailFormatException.
        super(String.valueOf(errorCode));
    }

    public ServerException(String s) {
        super(s);
    }

    public ServerException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ServerException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getLocalizedMessage() {
        return "(Server Error) " + getMessage();
    }
}
