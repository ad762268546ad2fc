/*
 * Request body that lists the message ids of a batch call, such as batch cancel.
 */
package np.message.api.dto.req;

import java.util.List;

import lombok.Data;

@Data
public class BatchMessageReq {

    private List<String> messageIds;

}
