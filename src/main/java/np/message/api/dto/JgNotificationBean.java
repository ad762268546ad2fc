/*
 * Notification part of a push, holding only the alert text.
 */
package np.message.api.dto;

import lombok.Data;

@Data
public class JgNotificationBean {

    private String alert;

}
