// Stands in for the part of the Crisp chat SDK that is missing here: the sync state of a session.
package im.crisp.client.internal.model;

import java.io.Serializable;

/**
 * Has no fields, so Gson writes it as an empty object.
 */
public final class SyncState implements Serializable {
}
