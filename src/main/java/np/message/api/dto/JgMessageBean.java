/*
 * Message part of a push, holding its text in msg_content.
 */
package np.message.api.dto;

import lombok.Data;

@Data
public class JgMessageBean {

    private String msg_content;

}
