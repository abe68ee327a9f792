// Stands in for the part of the Crisp chat SDK that is missing here: the base of the actions this client sends over the socket.
package im.crisp.client.internal.bus.socket;

import im.crisp.client.model.base.SocketModel;

/**
 * Common base type for actions sent over the socket. It adds nothing to SocketModel.
 */
public abstract class OutgoingAction extends SocketModel {
}
