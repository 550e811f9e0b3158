package evribex.sms.client;

import java.util.Collection;

/**
 * Callbacks raised by the client. Through SmsEventDelegate, exceptions they throw are logged at
 * debug level and dropped.
 */
public interface SmsEventListener {

	/**
	 * 接收到提交短消息响应
	 * 
	 * @param ack 发送时传入的Ack标识
	 * @param rsp
	 */
	public void onSmsMTRsp(Object ack, SmsMTRsp rsp);

	/**
	 * 接收到新上行消息
	 * @param req
	 * @param rsp
	 */
	public void onSmsMO(SmsMOReq req, SmsMORsp rsp);

	/**
	 * 状态报告
	 * @param req
	 * @param rsp
	 */
	public void onSmsDR(SmsDRReq req, SmsDRRsp rsp);
	 
	/**
	 * Called with the account request and its reply.
	 */
	public void onAccountRsp(AccountReq req, AccountRsp rsp);

	/**
	 * 开始绑定
	 */
	public void onBinding();
	
	/**
	 * 绑定完成
	 */
	public void onBound(int linkCount);

	/**
	 * 绑定链路中的一条或全部释放
	 * @param acks 未得到发送请求(响应)的Ack标识
	 */
	public void onUnbound(Collection acks);

}
