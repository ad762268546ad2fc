/*
 * Sends push notifications through the JPush REST API. sendMessageNotifyByPush parses the message
 * JSON only to read its alert text, builds the push body from JG bean objects, serializes it and
 * hands it to pushToJiguang. pushToJiguang POSTs the body with HTTP Basic authentication and
 * judges success from the status code. Every failure path ends in false rather than an exception.
 */
package np.message.service;

import cn.hutool.core.codec.Base64Encoder;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.jiguang.common.ClientConfig;
import cn.jiguang.common.resp.APIConnectionException;
import cn.jiguang.common.resp.APIRequestException;
import cn.jpush.api.JPushClient;
import cn.jpush.api.push.PushResult;
import cn.jpush.api.push.model.Message;
import cn.jpush.api.push.model.Options;
import cn.jpush.api.push.model.Platform;
import cn.jpush.api.push.model.PushPayload;
import cn.jpush.api.push.model.audience.Audience;
import cn.jpush.api.push.model.notification.Notification;

import java.util.Arrays;
import java.util.List;

import np.framework.common.util.json.JsonUtils;
import np.message.api.dto.JGBean;
import np.message.api.dto.JgAudiBean;
import np.message.api.dto.JgMessageBean;
import np.message.api.dto.JgNotificationBean;
import np.message.api.dto.JgOptionsBean;
import np.message.api.dto.res.SendMessageRes;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

@Component
public class JiGuangPushServiceImpl implements IPushService {

    private static final Logger log = LoggerFactory.getLogger(JiGuangPushServiceImpl.class);

    /**
     * Used with masterSecret as the user and password of the Basic credentials.
     */
    @Value("${message.push.app.id}")
    private String appKey;

    @Value("${message.push.app.token}")
    private String masterSecret;

    /**
     * Defaults to true and is carried into the options as apns_production; an explicit null is
     * also treated as true.
     */
    @Value("${jg.ios.apnsProduction:true}")
    private Boolean iosApnsProduction;

    /**
     * Endpoint that receives the serialized payload; it can be overridden per environment and
     * defaults to the public v3 push endpoint.
     */
    @Value("${jg.pushUrl:https://api.jpush.cn/v3/push}")
    private String pushUrl;

    /**
     * Prefix of every alias target: the alias is this code, a plus sign, then the receiver.
     */
    @Value("${jg.hospitalCode:}")
    private String hospitalCode;

    @Override
    public Boolean sendMessageNotifyByPush(String messageJsonStr, String receiver){
        try {
            // Only the alert content is taken from the parsed object; the original string goes
            // unchanged into the custom message below.
            SendMessageRes message = JsonUtils.parseObject(messageJsonStr, SendMessageRes.class);
            JGBean jgBean = new JGBean();
            // Targets every device platform.
            jgBean.setPlatform("all");
            JgAudiBean jgAudiBean = new JgAudiBean();
            // all 为广播，所有人接收；否则按别名推送
            if("all".equals(receiver)){
                jgBean.setAudience("all");
            } else {
                // 别名：医院编码+接收人
                List<String> alias = Arrays.asList(hospitalCode+"+"+receiver);
                jgAudiBean.setAlias(alias);
                jgBean.setAudience(jgAudiBean);
            }
            // 通知内容
            JgNotificationBean jgNotificationBean = new JgNotificationBean();
            // The alert is the visible notification text.
            jgNotificationBean.setAlert(message.getAlertContent());
            jgBean.setNotification(jgNotificationBean);
            // 填写Options
            JgOptionsBean jgOptionsBean = new JgOptionsBean();
            jgOptionsBean.setApns_production(iosApnsProduction == null ? true : iosApnsProduction); // 正式环境ios才能接收到
            jgBean.setOptions(jgOptionsBean);
            // 这里可以放入业务数据
            JgMessageBean jgMessageBean = new JgMessageBean();
            // The full incoming JSON travels as custom message content, so the receiving app gets
            // every business field, not only the alert.
            jgMessageBean.setMsg_content(messageJsonStr);
            jgBean.setMessage(jgMessageBean);
            return pushToJiguang(JsonUtils.toJsonString(jgBean));
        } catch (Exception e) {
            log.error(e.getMessage(), e);
        }
        return false;
    }

    private Boolean pushJiguangByClient(SendMessageRes message, String receiver, String messageJsonStr) {
        ClientConfig clientConfig = ClientConfig.getInstance();
        JPushClient jPushClient = new JPushClient(masterSecret, appKey, null, clientConfig);

        PushPayload payload = PushPayload.newBuilder()
                .setPlatform(Platform.all())
                .setAudience(
                        "all".equals(receiver) ? Audience.all() : Audience.tag(receiver)
                )
                .setNotification(
                        Notification.newBuilder().setAlert(message.getAlertContent()).build()
                )
                .setOptions(
                        Options.newBuilder().setApnsProduction(iosApnsProduction == null ? true : iosApnsProduction).build() // 正式环境ios才能接收到
                )
                .setMessage(
                        Message.newBuilder().setMsgContent(messageJsonStr).build()
                )
                .build();
        try {
            PushResult result = jPushClient.sendPush(payload);
            log.info("Got result - " + result);
            return true;
        } catch (APIConnectionException e) {
            log.error("Connection error. Should retry later. ", e);
            log.error("Sendno: " + payload.getSendno());

        } catch (APIRequestException e) {
            log.error("Error response from JPush server. Should review and fix it. ", e);
            log.info("HTTP Status: " + e.getStatus());
            log.info("Error Code: " + e.getErrorCode());
            log.info("Error Message: " + e.getErrorMessage());
            log.info("Msg ID: " + e.getMsgId());
            log.error("Sendno: " + payload.getSendno());
        }
        return false;
    }

    /**
     * Returns true only for a status below 400 with a non-null body: 200 gives true, while 401 or
     * 500 gives false. Exceptions are logged and also give false.
     */
    private Boolean pushToJiguang(String json) {
        log.info("推送内容:\n"+json);
        boolean success;
        try {
            // The credentials are appKey and masterSecret joined by a colon, Base64-encoded and
            // sent after the word Basic.
            String credentials = appKey + ":" + masterSecret;
            String auth = Base64Encoder.encode(credentials.getBytes());
            HttpResponse res = HttpRequest.post(pushUrl)
                    .header("Accept", MediaType.APPLICATION_JSON.toString())
                    .header("Authorization", "Basic " + auth)
                    .body(json,"application/json; charset=UTF-8")
                    .timeout(10000)
                    .execute();
            if(res.getStatus() < 400 && res.body() != null){
                success = true;
            } else {
                success = false;
            }
            log.info("推送成功，返回:\n"+res.body());
        } catch (HttpClientErrorException e) {
            log.error("推送失败，error status:"+e.getStatusCode()+", error message:"+e.getResponseBodyAsString(), e);
            success = false;
        } catch (Exception e){
            log.error("推送失败:", e);
            success = false;
        }
        return success;
    }
}
