/*
 * Push options; apns_production is the only flag carried.
 */
package np.message.api.dto;

import lombok.Data;

@Data
public class JgOptionsBean {

    private Boolean apns_production;

}
