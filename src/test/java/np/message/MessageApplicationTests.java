/*
 * Checks that after startup the current test database holds all ten expected tables.
 */
package np.message;

import static org.assertj.core.api.Assertions.assertThat;

import org.junit.jupiter.api.Test;

class MessageApplicationTests extends IntegrationTest {

    @Test
    void startsWithItsTablesCreated() {
        // contains allows extra tables; DATABASE() limits the lookup to the schema the datasource
        // points at.
        assertThat(jdbc.queryForList("SELECT table_name FROM information_schema.tables WHERE table_schema = DATABASE()", String.class))
                .contains("message", "message_delay", "message_extend_info", "message_file", "message_info",
                        "message_send_record", "message_template", "message_time", "receiver", "patient_in_hosp_record");
    }
}
