// Stands in for the part of the Crisp chat SDK that is missing here: the sender of a message.
package im.crisp.client.internal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Sender implements Serializable {
    @SerializedName("nickname")
    private final String nickname;
    @SerializedName("user_id")
    private final String userId;

    public Sender(String nickname, String userId) {
        this.nickname = nickname;
        this.userId = userId;
    }

    /**
     * Has no user id, so ChatMessage.isFromOperator is false and isFromBot is true for messages
     * with this sender.
     */
    public static Sender website() {
        return new Sender(null, null);
    }

    public String getNickname() { return nickname; }
    public String getUserId() { return userId; }
}
