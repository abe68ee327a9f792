package im.crisp.client.error;

/**
 * Base exception for Crisp errors.
 */
public class CrispException extends Throwable {

    /**
     * Error message when socket is disabled
     */
    public static final String SOCKET_DISABLED = "Socket disabled";

    /**
     * Error message when there is no session
     */
    public static final String NO_SESSION = "no_session";

    /**
     * This extends Throwable, not Exception, so catch (Exception) does not catch any of these
     * errors.
     */
    public CrispException(String s) {
        super(s);
    }

    public CrispException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public CrispException(Throwable throwable) {
        super(throwable);
    }

    @Override
    public String getLocalizedMessage() {
        // SocketManager logs errors through this method, so the prefix shows up in its log output.
        return "(Generic Error) " + getMessage();
    }
}
