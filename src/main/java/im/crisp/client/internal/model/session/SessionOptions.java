// Stands in for the part of the Crisp chat SDK that is missing here: the session option values.
package im.crisp.client.internal.model.session;

public final class SessionOptions {
    /**
     * Private: the class only holds the option enums and is never instantiated.
     */
    private SessionOptions() {
    }

    public enum GameState {
        POSSIBLE,
        ALREADY_PLAYED_OR_DECLINED
    }

    public enum IdentityType {
        UNDECIDED,
        PROVIDED_OR_NOT_REQUIRED,
        EMAIL,
        PHONE
    }
}
