/*
 * Starts the Spring Boot message application and declares two beans: a thread pool for
 * asynchronous sends and the exporter that registers WebSocket server endpoints.
 */
package np.message;

import java.util.concurrent.Executor;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.web.socket.server.standard.ServerEndpointExporter;

@SpringBootApplication
public class MessageApplication {

    public static void main(String[] args) {
        SpringApplication.run(MessageApplication.class, args);
    }

    /**
     * 发送策略对每个接收人异步发送所用的线程池
     */
    @Bean
    public Executor sendAsyncServiceExecutor() {
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Only the core size and the thread name prefix are set; all other pool settings keep the
        // ThreadPoolTaskExecutor defaults.
        executor.setCorePoolSize(4);
        executor.setThreadNamePrefix("send-async-");
        return executor;
    }

    /**
     * 注册 @ServerEndpoint 声明的 WebSocketServer
     */
    @Bean
    public ServerEndpointExporter serverEndpointExporter() {
        // Needed so endpoint classes annotated with ServerEndpoint are registered with the
        // container.
        return new ServerEndpointExporter();
    }

}
