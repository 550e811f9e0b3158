package evribex.sms.client;

import java.util.Date;

/**
 * Sms request to be delivered to mobile (Mobile Terminated)<br/>
 * 发送给手机的短信请求.比如说短信群发一般是一种下行消息(Down Link)
 */
public interface SmsMTReq extends SompReq {

	public long getCatalogue();
	public void setCatalogue( long value );

	/**
	 * Data coding of the content; setMessage refers to this and to setContent.
	 */
	public int getDataCoding();
	public void setDataCoding( int value );

	public int getProtocolID();
	public void setProtocolID( int value );

	public int getEsmClass();
	public void setEsmClass( int value );

	public byte[] getContent();
	public void setContent( byte[] value );

	/** 
	 * 0=do not request delivery receipt <br/> 1=request delivery receipt<br/> 8=request SME manual ack
 	 */
	public int getRegisteredDelivery();
	/**
	 * Takes the same codes as the getter: 0, 1 or 8.
	 */
	public void setRegisteredDelivery( int value );

	/**  
	 * 以文本设置短消息内容
	 * 
	 * @see #setDataCoding(int)
	 * @see #setContent(byte[]) 
	 */
	public void setMessage( String message );

	/**
	 * 设置重试次数,0是不重试 [参数]
	 */
	public int getRetries();
	/**
	 * Retry count; 0 sends once with no retry.
	 */
	public void setRetries( int value );	

	/**
	 * 接收此信息的用户手机号码
	 */
	public String getDestAddr();	
	public void setDestAddr( String value );			

	/**
	 * 发送此信息的用户手机号码
	 */
	public String getSourceAddr();		
	public void setSourceAddr( String value );			
	
	/**
	 * 模块 [参数]
	 */
	public String getModule();
	public void setModule( String value );

	/**
	 * 转发的通道 [参数]
	 */
	public String getWay();		
	public void setWay( String way);

	//
	// send expiration time
	//

	/**
	 * 以毫秒计,从1970起 [参数,预定义] 
	 */
	public long getExpireDate();
	/**
	 * Epoch milliseconds, the same unit getExpireDate returns.
	 */
	public void setExpireDate( long value );	

	/**
	 * @see #setExpireDate(long) 
	 */
	public void setExpireDate( Date value );
	
	//
	// scheduled delivery time
	//

	/**
	 * 以毫秒计,从1970起 [参数,预定义] 
	 */
	public long getScheduleDate();
	/**
	 * Epoch milliseconds, the same unit getScheduleDate returns.
	 */
	public void setScheduleDate( long value );	

	/**
	 * @see #setScheduleDate(long) 
	 */
	public void setScheduleDate( Date value );			
	
}
