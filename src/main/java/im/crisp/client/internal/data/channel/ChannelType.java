// Stands in for the part of the Crisp chat SDK that is missing here: the kind of a contact channel.
package im.crisp.client.internal.data.channel;

/**
 * Channel treats any constant it does not name as PHONE, so a new constant gets the phone icon and
 * dial action.
 */
public enum ChannelType {
    HELPDESK,
    EMAIL,
    PHONE
}
