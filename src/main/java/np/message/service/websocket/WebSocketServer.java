/*
 * Runs a Jakarta WebSocket endpoint at /websocket/{account} and keeps a registry of open
 * connections. onOpen stores the session, adds the instance to a static set shared by all
 * connections, raises a shared counter and sends a greeting; onClose reverses the set and counter
 * changes. Each text message from a client is answered with "pong" to that client only. The static
 * sendMessage walks the shared set and pushes text to every connection whose account matches, or
 * to all connections when the account is null.
 */
package np.message.service.websocket;

import cn.hutool.log.Log;
import cn.hutool.log.LogFactory;

import jakarta.websocket.OnClose;
import jakarta.websocket.OnError;
import jakarta.websocket.OnMessage;
import jakarta.websocket.OnOpen;
import jakarta.websocket.Session;
import jakarta.websocket.server.PathParam;
import jakarta.websocket.server.ServerEndpoint;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.stereotype.Component;

@ServerEndpoint("/websocket/{account}")//注解用于将当前类定义服务端点为一个Web Socket server。
@Component
public class WebSocketServer {
    static Log log = LogFactory.get(WebSocketServer.class);
    /**
     * Shared by every connection; onOpen increments it and onClose decrements it.
     */
    private static AtomicInteger onlineCount = new AtomicInteger(0);//此处是计数器，记录Web Socket连接数量。
    /**
     * Copy-on-write iteration works on a snapshot, so a push loop can run while other connections
     * open or close without a ConcurrentModificationException.
     */
    private static CopyOnWriteArraySet<WebSocketServer> webSocketSet = new CopyOnWriteArraySet<>();//CopyOnWriteArraySet 可以看作一个容器动态持有所有的连接
    private Session session;//与某个客户端的连接会话，需要通过它来给客户端发送数据，当前会话。
    /**
     * Stays "" until onOpen assigns the path value; the static push matches on it with equals.
     */
    public String account = "";//前端定义的参数 前端来告诉后端的

    //连接建立成功调用
    @OnOpen
    public void onOpen(Session session, @PathParam("account") String account) {
        // Must be set before the greeting below, because sendMessage reads this session.
        this.session = session;//将当前会话保存到session字段
        webSocketSet.add(this);//将this放入websocketset中
        addOnlineCount();           //在线数加1
        log.info("有新窗口开始监听:" + account + ",当前在线人数为" + getOnlineCount());
        this.account = account;

        try {
            // A failed greeting is only logged; the connection stays registered.
            sendMessage("连接成功");
        } catch (IOException e) {
            log.error("websocket IO异常");
        }
    }

    /**
     * 连接关闭调用的方法
     */
    @OnClose
    public void onClose() {
        // No equals override exists, so removal matches this exact instance.
        webSocketSet.remove(this);  //从set中删除
        subOnlineCount();           //在线数减1
        log.info("有一连接关闭！当前在线人数为" + getOnlineCount());
    }

    /**
     * 收到客户端消息后调用的方法
     *
     * @Param message 客户端发送过来的消息
     */
    @OnMessage
    public void onMessage(String message, Session session) {
        log.debug("收到来自窗口" + account + "的信息:" + message);
        //只给发送方回复 pong
        for (WebSocketServer item : webSocketSet) {
            try {
                if (item.session.getId().equals(session.getId())) {
                    item.sendMessage("pong");
                    log.debug("给窗口" + account + "发送信息:pong");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 发生错误时调用
     */
    @OnError
    public void onError(Session session, Throwable error) {
        log.error("发生错误");
        error.printStackTrace();
    }

    /**
     * 服务器主动推送
     * 同一连接一次只写一条：上一条未写完时再写会失败
     */
    public synchronized void sendMessage(String message) throws IOException {
        // A closed session makes this return normally without sending, so callers cannot tell the
        // message was dropped.
        if (session.isOpen()) {
            this.session.getBasicRemote().sendText(message);
        }
    }


    /**
     * 推送自定义消息
     */
    public static boolean sendMessage(String message, String account) {
        // Becomes true once any matching connection's send returns without an exception, including
        // a closed one that silently skipped it.
        boolean flag = false;
        log.info("推送消息到窗口" + account + "，推送内容:" + message);
        for (WebSocketServer item : webSocketSet) {
            try {
                //这里可以设定只推送给这个account的，为null则全部推送
                if (account == null) {
                    item.sendMessage(message);
                    flag = true;
                } else if (item.account.equals(account)) {
                    item.sendMessage(message);
                    flag = true;
                }
            } catch (Exception e) {
                // A failure on one connection is skipped so the remaining ones still receive the
                // message.
                continue;
            }
        }
        return flag;
    }

    public static synchronized int getOnlineCount() {
        return onlineCount.get();
    }

    public static synchronized void addOnlineCount() {
        onlineCount.incrementAndGet();
    }

    public static synchronized void subOnlineCount() {
        onlineCount.decrementAndGet();
    }

    /**
     * Returns the live shared set, so changes made by callers alter the registry itself.
     */
    public static CopyOnWriteArraySet<WebSocketServer> getWebSocketSet() {
        return webSocketSet;
    }

}
