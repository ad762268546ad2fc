/*
 * Attachment row of a message, linked to it by messageId, with name, URL and flags kept as
 * strings.
 */
package np.message.api.dto;

import lombok.Data;

/**
 * 消息附件
 */
@Data
public class MessageFileBean {

    private String id;
    private String messageId;
    private String fileName;
    private String annexUrl;
    private String enable;
    private String attachFlag;
    private String contentId;

}
