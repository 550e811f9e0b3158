package evribex.sms.client;

/**
 * Sms Delivery Report Request
 */
public interface SmsDRReq extends SompReq {

	/**
	 * 消息序号
	 */
	public long getMessageID();

	/**
	 * 归档信息
	 */
	public long getCatalogue();

	/**
	 * Receipt field of the delivery report, carried as a plain int.
	 */
	public int getReceipt();

	/**
	 * 状态报告结果        
	 */
	public String getStat();

	/**
	 * 接收此信息的用户手机号码
	 */
	public String getSourceAddr();

	/**
	 * 转发的通道
	 */
	public String getWay();

}
