/*
 * Header of one protocol message: command, executor and file metadata, serialized as JSON into a
 * fixed-size block, with the body sent separately afterwards. toBytes produces the
 * HEAD_INFOS_LENGTH block (512 bytes) from the non-transient fields only. getWholeMessage and the
 * overridden setDeclaredFields also carry the body as an extra message_body_ key, so a complete
 * message can travel as a single JSON object.
 */
package com.lannoro.vis.entity;

import com.lannoro.vis.common.EagvisConstants;
import com.lannoro.vis.common.EagvisEnum;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * 消息头：定长 JSON 头信息，消息体（JSON 文本、文件或流）跟在其后。
 */
public class MessageHeaderEntity extends EagEntity {
    /**
     * With these defaults, a fresh header describes a header-only message with no executor and the
     * DEFAULT intent category.
     */
    private EagvisEnum.MessageBodyType message_body_type_ = EagvisEnum.MessageBodyType.ONLY_HEADER;
    private EagvisEnum.ExecutorType executor_type_ = EagvisEnum.ExecutorType.NONE;
    private String executor_action_ = "";
    private String executor_category_ = "android.intent.category.DEFAULT";
    private String command_text_ = "";
    private String command_parameter_ = "";
    private EagvisEnum.FileCategory file_category_ = EagvisEnum.FileCategory.OTHER;
    private String simple_file_name_ = "";
    private String file_name_ = "";
    private String file_size_ = "";
    // 消息体不进头信息，随后单独传输
    private transient String message_body_ = "";

    public EagvisEnum.MessageBodyType getMessageBodyType() {
        return message_body_type_;
    }

    public void setMessageBodyType(EagvisEnum.MessageBodyType messageBodyType) {
        this.message_body_type_ = messageBodyType;
    }

    public EagvisEnum.ExecutorType getExecutorType() {
        return executor_type_;
    }

    public void setExecutorType(EagvisEnum.ExecutorType executorType) {
        this.executor_type_ = executorType;
    }

    public String getExecutorAction() {
        return executor_action_;
    }

    public void setExecutorAction(String executorAction) {
        this.executor_action_ = executorAction;
    }

    public String getExecutorCategory() {
        return executor_category_;
    }

    public void setExecutorCategory(String executorCategory) {
        this.executor_category_ = executorCategory;
    }

    public String getCommandText() {
        return command_text_;
    }

    public void setCommandText(String commandText) {
        this.command_text_ = commandText;
    }

    public String getCommandParameter() {
        return command_parameter_;
    }

    public void setCommandParameter(String commandParameter) {
        this.command_parameter_ = commandParameter;
    }

    public EagvisEnum.FileCategory getFileCategory() {
        return file_category_;
    }

    public void setFileCategory(EagvisEnum.FileCategory fileCategory) {
        this.file_category_ = fileCategory;
    }

    public String getSimpleFileName() {
        return simple_file_name_;
    }

    public void setSimpleFileName(String simpleFileName) {
        this.simple_file_name_ = simpleFileName;
    }

    public String getFileName() {
        return file_name_;
    }

    public void setFileName(String fileName) {
        this.file_name_ = fileName;
    }

    public String getFileSize() {
        return file_size_;
    }

    public void setFileSize(String fileSize) {
        this.file_size_ = fileSize;
    }

    public String getMessageBody() {
        return message_body_;
    }

    public void setMessageBody(String messageBody) {
        this.message_body_ = messageBody;
    }

    /** 含消息体的完整消息，进程间转发时使用 */
    public Object getWholeMessage() {
        JSONObject whole = toJsonObject();
        try {
            whole.put("message_body_", message_body_);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return whole;
    }

    @Override
    public void setDeclaredFields(JSONObject json) {
        super.setDeclaredFields(json);
        // The body is replaced only when the key is present; otherwise the previous value is kept.
        if (json.has("message_body_")) message_body_ = json.optString("message_body_");
    }

    /** 头信息：HEAD_INFOS_LENGTH 字节的 JSON，不足以空格补齐 */
    public byte[] toBytes() {
        // Encoded to UTF-8 first, so the limit counts bytes rather than characters; each Chinese
        // character takes three bytes.
        byte[] json = toJsonObject().toString().getBytes(StandardCharsets.UTF_8);
        byte[] head = new byte[EagvisConstants.HEAD_INFOS_LENGTH];
        // Pads with spaces, which count as JSON whitespace after the closing brace.
        Arrays.fill(head, (byte) ' ');
        // A 100-byte JSON leaves bytes 100 to 511 as spaces; a 600-byte JSON keeps only its first
        // 512 bytes and loses the rest, possibly in the middle of a character.
        System.arraycopy(json, 0, head, 0, Math.min(json.length, head.length));
        return head;
    }
}
