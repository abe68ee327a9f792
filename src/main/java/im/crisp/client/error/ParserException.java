/*
 * Error raised when a response cannot be parsed. getLocalizedMessage prefixes the message with
 * "(Parser Error)".
 */
package im.crisp.client.error;

/**
 * Exception for errors while parsing a response.
 */
public final class ParserException extends CrispException {

    /**
     * Message for the case where the response body is empty.
     */
    public static final String EMPTY_RESPONSE_MESSAGE = "Empty response";

    public ParserException(String s) {
        super(s);
    }

    public ParserException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public ParserException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getLocalizedMessage() {
        return "(Parser Error) " + getMessage();
    }
}
