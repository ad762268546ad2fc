/*
 * Points the JPush service at a local HttpServer and checks both the request it sends and how it
 * reads the reply. The handler records each request's Authorization header and body in requests
 * and replies with the status held in answer, so a test can make a push accepted or refused. A new
 * server on a free port is started before each test, pushUrl is rewritten to it, and it is stopped
 * after.
 */
package np.message.service;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import np.message.IntegrationTest;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;

class JiGuangPushServiceImplTest extends IntegrationTest {

    @Autowired
    private JiGuangPushServiceImpl jiGuangPushService;

    private HttpServer server;

    /**
     * Each entry holds the Authorization header followed by the raw body.
     */
    private final BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();

    /**
     * HTTP status for every reply, 200 unless a test changes it before pushing.
     */
    private final AtomicInteger answer = new AtomicInteger(200);

    @BeforeEach
    void startServer() throws IOException {
        // Port 0 lets the system choose a free port; it is read back when pushUrl is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v3/push", exchange -> {
            requests.add(new String[] {exchange.getRequestHeaders().getFirst("Authorization"),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
            byte[] body = "{\"sendno\":\"0\",\"msg_id\":\"1\"}".getBytes(StandardCharsets.UTF_8);
            // The same JSON body is sent whatever the status, so only the status decides the
            // outcome.
            exchange.sendResponseHeaders(answer.get(), body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        ReflectionTestUtils.setField(jiGuangPushService, "pushUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/v3/push");
    }

    @AfterEach
    void stopServer() {
        server.stop(0);
    }

    @Test
    void pushesToTheReceiversAliasWithOptionsAndBasicAuthorization() throws Exception {
        String message = "{\"alertContent\":\"hello\"}";
        assertThat(jiGuangPushService.sendMessageNotifyByPush(message, "u1")).isTrue();

        // take blocks until the handler has recorded the request.
        String[] request = requests.take();
        // Expected header: the configured app key and master secret joined by a colon and
        // Base64-encoded, as HTTP Basic requires.
        assertThat(request[0]).isEqualTo("Basic " + Base64.getEncoder().encodeToString(
                "your-jpush-app-key:your-jpush-master-secret".getBytes(StandardCharsets.UTF_8)));
        JsonNode body = new ObjectMapper().readTree(request[1]);
        // The receiver goes into the alias list prefixed with "H001+".
        assertThat(body.at("/audience/alias/0").asText()).isEqualTo("H001+u1");
        assertThat(body.at("/notification/alert").asText()).isEqualTo("hello");
        assertThat(body.at("/options/apns_production").asBoolean()).isTrue();
        // alertContent becomes the notification alert, while the whole message JSON is also sent
        // as the custom message content.
        assertThat(body.at("/message/msg_content").asText()).isEqualTo(message);
    }

    @Test
    void broadcastsToAllAndReportsARefusedPush() throws Exception {
        answer.set(401);
        // A receiver of "all" becomes the plain audience string "all" instead of an alias list,
        // and a 401 reply makes the call return false.
        assertThat(jiGuangPushService.sendMessageNotifyByPush("{\"alertContent\":\"hi\"}", "all")).isFalse();
        assertThat(new ObjectMapper().readTree(requests.take()[1]).get("audience").asText()).isEqualTo("all");
    }
}
