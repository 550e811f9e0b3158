package evribex.sms.client;

/**
 * Sms Mobile Terminated Response
 */
public interface SmsMTRsp extends SompRsp {

	/**
	 * 消息序号
	 */
	public long getMessageID();

	/**
	 * 处理结果
	 */
	public int getResult();	

	/**
	 * 经过哪一条途径发送的
	 */
	public String getWay();

}
