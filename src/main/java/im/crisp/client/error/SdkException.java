/*
 * Error for misuse of the SDK itself, such as using it before configuration or passing a bad
 * website ID.
 */
package im.crisp.client.error;

/**
 * Exception for errors raised by the SDK itself.
 */
public final class SdkException extends CrispException {

    /**
     * Message telling the caller to run Crisp.configure with a website ID before anything else.
     */
    public static final String NOT_CONFIGURED_MESSAGE = "Crisp ChatBox SDK has not been configured yet. Please make sure to call Crisp.configure(String websiteID) first!";

    public static final String INVALID_WEBSITE_ID_MESSAGE = "Invalid WebsiteID";

    public SdkException(String s) {
        super(s);
    }

    public SdkException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public SdkException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getLocalizedMessage() {
        return "(SDK Error) " + getMessage();
    }
}
