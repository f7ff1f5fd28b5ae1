/*
 * Wraps a single CommunicationGates instance that sends commands to a client by address, and
 * builds the MessageHeaderEntity each command needs. initCommunicationGates must be called first.
 * The two send methods then differ only in body type and in whether a JSON body is attached.
 */
package com.lannoro.vis.services.communicationservice;

import com.lannoro.vis.car.CommunicationGates;
import com.lannoro.vis.car.ICommunicationGages;
import com.lannoro.vis.common.EagvisEnum;
import com.lannoro.vis.entity.MessageHeaderEntity;
import com.lannoro.vis.utils.EagLog;

public class CommunicationUtil {
    /**
     * Null until initCommunicationGates runs; a send before then throws inside its try and is only
     * printed.
     */
    private CommunicationGates comGates = null;

    /**
     * Calling this again replaces the gates, so later sends use the newest action, category and
     * callback.
     */
    public void initCommunicationGates(String intentAction, String intentCategory, ICommunicationGages iCommunicationGages) {
        comGates = new CommunicationGates(intentAction, intentCategory, iCommunicationGages);
    }

    /**
     * 向指定客户端发送只含消息头的命令
     */
    public void sendOnlyHeaderCommand(String target, String requestString, EagvisEnum.ExecutorType executorType, String actionName,ICommunicationGages iCommunicationGages) {
        try {
            EagLog.e("eagvis", "给ipAddress  === "+target + "  === 发送命令");
            MessageHeaderEntity request = new MessageHeaderEntity();
            request.setMessageBodyType(EagvisEnum.MessageBodyType.ONLY_HEADER);
            request.setExecutorType(executorType);
            request.setExecutorAction(actionName);
            request.setCommandText(requestString);
            comGates.requestClient(target, request, iCommunicationGages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Works like sendOnlyHeaderCommand but marks the body as JSON and attaches jsonString; this
     * method does not parse the string.
     */
    public void sendJsonCommand(String target, String requestString, EagvisEnum.ExecutorType executorType, String actionName, String jsonString,ICommunicationGages iCommunicationGages) {
        try {
            EagLog.e("eagvis", "给ipAddress  === "+target + "  === 发送JSON命令");
            MessageHeaderEntity request = new MessageHeaderEntity();
            request.setMessageBodyType(EagvisEnum.MessageBodyType.JSON);
            request.setExecutorType(executorType);
            request.setExecutorAction(actionName);
            request.setCommandText(requestString);
            request.setMessageBody(jsonString);
            comGates.requestClient(target, request, iCommunicationGages);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
