package evribex.sms.client;

/**
 * Sms Mobile Originated Request (Normal Sms从手机发起的请求,一般情况下是发送短信给服务商) 
 */
public interface SmsMOReq extends SompReq {

	/**
	 * 通过哪个目的地址接收到短消息
	 */
	public String getDestAddr();

	/**
	 * 短消息内容
	 */
	public byte[] getContent();

	/**
	 * 短消息编码
	 */
	public int getDataCoding();

	/**
	 * 短消息源地址
	 */
	public String getSourceAddr();

	/**
	 * 接入号码
	 */
	public String getShortCode();

	/**
	 * 协议ID
	 */
	public int getProtocolID();
	
	/**
	 * GSM network specific feature
	 */
	public int getEsmClass();
	
	/**
	 * 模块
	 */
	public String getModule();

}
