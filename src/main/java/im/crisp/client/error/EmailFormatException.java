/*
 * Error raised when the server rejects an email address as badly formed. SocketManager passes the
 * matched error code in as the message.
 */
package im.crisp.client.error;

public final class EmailFormatException extends CrispException {

    /**
     * Error code for an invalid email format
     */
    public static final String INVALID_EMAIL_FORMAT = "email:invalid_format";

    /**
     * Stores the number as its decimal text, so code 400 gives the message "400" and "(Server
     * Error) 400" from getLocalizedMessage.
     */
    public EmailFormatException(int errorCode) {
        super(String.valueOf(errorCode));
    }

    public EmailFormatException(String s) {
        super(s);
    }

    public EmailFormatException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public EmailFormatException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getLocalizedMessage() {
        return "(Server Error) " + getMessage();
    }
}
