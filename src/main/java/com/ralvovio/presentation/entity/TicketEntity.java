package com.ralvovio.presentation.entity;

import java.util.List;

/**
 * A ticket as the panel's ticket/fetch gives it; created_at is in seconds.
 */
public class TicketEntity {
    /**
     * Boxed public fields: any of them may be null, so unbox with a check.
     */
    public String id;
    public String subject;
    public Integer level;
    public Integer status;
    public Integer reply_status;
    /**
     * Seconds, e.g. 1700000000 is 1700000000000 ms for a Date.
     */
    public Long created_at;
    public List<MessageEntity> message;

    public static class MessageEntity {
        public String id;
        public String user_id;
        public String message;
        public Boolean is_me;
    }
}
