/*
 * Plain mutable envelope that Gson converts to and from the JSON exchanged with the relay. It
 * holds an id, a session id, a body category and a direction, plus messageBody. messageBody
 * carries a further JSON document as a string, such as a client profile or a serialized
 * CommunicationMsgEntity.
 */
package com.lannoro.mq;

public class MessageEntity {
    private String messageId;
    private String sessionId;
    private String bodyCategory;
    private String direction;
    private String messageBody;

    public MessageEntity() {
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String msgId) {
        this.messageId = msgId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getBodyCategory() {
        return bodyCategory;
    }

    public void setBodyCategory(String bodyCategory) {
        this.bodyCategory = bodyCategory;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }
}
