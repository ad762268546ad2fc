/*
 * One topic a message goes to, with its recipient's id and name.
 */
package np.message.api.dto.req;

import lombok.Data;

@Data
public class TopicRequest {

    private String topicName;
    private String recipientUniqueId;
    private String recipientName;

}
