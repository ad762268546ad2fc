/*
 * Declares the message operations that callers use. Messages can be created and queried, and
 * unread ones counted per receiver. A request can be sent now or after a delay, and plan messages
 * built from a PlanMessageReq. Receiver rows and their send state can be updated, and a stored
 * message turned into a SendMessageRes for one receiver. Delayed messages can be cancelled or
 * rescheduled one at a time, or cancelled many at once.
 */
package np.message.service.message;

import java.util.List;

import np.message.api.dto.req.DelayMessageModifyRequest;
import np.message.api.dto.req.MessageRequest;
import np.message.api.dto.req.PlanMessageReq;
import np.message.api.dto.res.SendMessageRes;
import np.message.controller.admin.vo.MessageReqVO;
import np.message.controller.admin.vo.MessageSaveReqVO;
import np.message.dal.dataobject.message.MessageCollectDO;
import np.message.dal.dataobject.message.MessageInfoDO;
import np.message.dal.dataobject.message.ReceiverDO;

/**
 * 消息 Service 接口
 */
public interface MessageService {

    String create(MessageSaveReqVO createReqVO);

    String sendMessage(PlanMessageReq req);

    List<MessageCollectDO> selectByParam(MessageReqVO reqVO);

    Integer getUnreadReceiveMessageCount(String receiver);

    int editMessageByMsgId(PlanMessageReq req);

    void updateBatch(List<ReceiverDO> receiverDOS);

    void updateReceiverSendStats(List<String> receiverIdList);

    SendMessageRes transDtoToRes(MessageCollectDO src, int flag, String receiver);

    String send(MessageRequest req);

    String sendAndUpdateMessage(MessageRequest req, MessageInfoDO messageInfo, boolean sendFlag);

    Boolean createMessage(PlanMessageReq reqVO);

    String updateOrCancelDelayMessage(DelayMessageModifyRequest req);

    void cancelBatchMessage(List<String> msgIds);

}
