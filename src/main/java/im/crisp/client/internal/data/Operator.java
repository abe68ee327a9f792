// Stands in for the part of the Crisp chat SDK that is missing here: an operator of the website.
package im.crisp.client.internal.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Operators are identified by user id alone; the nickname plays no part in equality or hashing.
 */
public final class Operator implements Serializable {
    private static final String BOT_ID = "bot";

    /** The user id of the operator; avatars are loaded by it. */
    @SerializedName("user_id")
    public String id;
    @SerializedName("nickname")
    public String name;

    /**
     * The bot is marked only by its id; its name stays null.
     */
    public static Operator getBot() {
        Operator bot = new Operator();
        bot.id = BOT_ID;
        return bot;
    }

    public boolean isBot() { return BOT_ID.equals(id); }
    /** The website itself rather than one of its operators. */
    public boolean isDefault() { return id == null; }

    @Override
    public boolean equals(Object o) {
        return o instanceof Operator && id != null && id.equals(((Operator) o).id);
    }

    @Override
    public int hashCode() {
        return id != null ? id.hashCode() : 0;
    }
}
