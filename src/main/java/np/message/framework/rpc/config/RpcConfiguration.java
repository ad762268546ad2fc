package np.message.framework.rpc.config;

import org.springframework.context.annotation.Configuration;

/**
 * RPC 配置类
 */
@Configuration(proxyBeanMethods = false)
public class RpcConfiguration {
}
