package im.crisp.client.error;

/**
 * Exception raised when the chat cannot be started.
 */
public final class InitializationException extends CrispException {

    private final static String ERROR_MESSAGE = "Error starting chat";

    /**
     * Retrying runs whatever Runnable was given. SocketManager always passes one that calls
     * startConnect.
     */
    private final Runnable retryAction;

    public InitializationException(Runnable retryAction) {
        // The message is always "Error starting chat"; the cause, if any, carries the detail.
        super(ERROR_MESSAGE);
        this.retryAction = retryAction;
    }

    public InitializationException(Throwable throwable, Runnable retryAction) {
        super(ERROR_MESSAGE, throwable);
        this.retryAction = retryAction;
    }

    /**
     * Returns a runnable to retry starting the chat.
     *
     * @return a runnable to retry starting the chat.
     */
    public final Runnable getRetryAction() {
        return retryAction;
    }

    @Override
    public String getLocalizedMessage() {
        return "(Initialization Error) " + getMessage();
    }
}
