/*
 * Opens a socket for a fresh account and checks the server's text protocol: a greeting on connect,
 * "pong" for "ping", and delivery through executePush. The push returns true and reaches the
 * connected account unchanged, while an account with no socket gets false.
 */
package np.message.service;

import static org.assertj.core.api.Assertions.assertThat;

import cn.hutool.core.util.IdUtil;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import np.message.IntegrationTest;
import np.message.util.PushContext;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;

class WebSocketServerTest extends IntegrationTest {

    @Autowired
    private PushContext pushContext;

    @Test
    void answersPingsAndReceivesPushesForItsAccount() throws InterruptedException {
        String account = IdUtil.fastSimpleUUID();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        var socket = connect(account, received);
        assertThat(received.poll(5, TimeUnit.SECONDS)).isEqualTo("连接成功");

        // last=true sends one complete frame, and join waits until it has been sent.
        socket.sendText("ping", true).join();
        assertThat(received.poll(5, TimeUnit.SECONDS)).isEqualTo("pong");

        assertThat(pushContext.executePush("{\"title\":\"t\"}", account)).isTrue();
        assertThat(received.poll(5, TimeUnit.SECONDS)).isEqualTo("{\"title\":\"t\"}");
        assertThat(pushContext.executePush("{}", IdUtil.fastSimpleUUID())).isFalse();
    }
}
