/*
 * Maps one row of the message table to a Lombok-generated data object with getters, chained
 * setters, a builder and both constructors, inheriting common columns from BaseDO.
 */
package np.message.dal.dataobject.message;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.time.LocalDateTime;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;
import np.framework.mybatis.core.dataobject.BaseDO;

/**
 * callSuper makes equals, hashCode and toString also use the fields inherited from BaseDO, not
 * just the ones declared here.
 */
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@Data
@TableName("message")
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Accessors(chain = true)
public class MessageCollectDO extends BaseDO {

	/**
	 * With IdType.INPUT, MyBatis-Plus generates no key, so messageId must be set before insert.
	 */
	@TableId(type = IdType.INPUT)
    private String messageId;//消息ID
    private String sender; //发件人用户Id
    private String senderName;//发件人姓名
    private String title;//消息标题
    private String messageBody;//消息内容
    private String messageLevel;//消息级别
    private String isDraft;//是否草稿
    private String isTiming;//是否定时发送消息
    private String needClaimant;//是否需要接收人签名确认
    private String claimant;//接收用户Id
    private String isRead;//是否已读
    private String isCollect;//是否已收藏
    private String enable;//是否可用
    private LocalDateTime claimantTime;//接收人签名时间
    private LocalDateTime sendTime;//发送时间
    private String msgType;//消息类型
    private String msgTimeId;//消息设置id
    private String path;//路径
    private String linkText;//链接文字
    private String firstCatg;//一级分类
    private String secondCatg;//二级分类
    private String alertContent;//提醒内容
    private String senderEmail;//发件人邮箱
    /**
     * Left out of the generated toString, so the password does not appear in its text.
     */
    @ToString.Exclude
    private String senderEmailPwd;//发件人邮箱密码
    private LocalDateTime taskJoinTime;//流程参与时间
}
