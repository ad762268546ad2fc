/*
 * Audience that aims a push at the listed alias values.
 */
package np.message.api.dto;

import java.util.List;

import lombok.Data;

@Data
public class JgAudiBean {

    private List<String> alias;

}
