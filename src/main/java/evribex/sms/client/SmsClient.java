package evribex.sms.client;

/**
 * Contract for a client link to the SMS platform. Set the address, port, username, password and
 * listener before bind(). In AbstractClient the getters for username, password, address and port
 * throw a RuntimeException while unset. Replies and link events arrive through the listener. The
 * ack object given to send is handed back in onSmsMTRsp, and onUnbound receives the acks of
 * requests still left without a response. The window size limits how many requests each link may
 * have waiting for a response at once.
 */
public interface SmsClient {

	/**
	 * 设置密码 [基本操作]
	 * @param password 密码
	 */
	public void setPassword( String password );

	/**
	 * 获取密码 [基本操作]
	 */
	public String getPassword();

	/**
	 * 设置用户名 [基本操作]
	 * @param username 用户名
	 */
	public void setUsername( String username );

	/**
	 * 获取用户名 [基本操作]
	 */
	public String getUsername();

	/**
	 * 指定服务的地址 [基本操作]
	 * @param address 地址,IPv4或域名
	 */
	public void setServerAddress( String address );
	
	/**
	 * 获取设置的地址 [基本操作]
	 */
	public String getServerAddress();

	/**
	 * 指定服务器端口号 [基本操作]
	 * @param port 端口
	 */
	public void setPort( int port );
	
	/**
	 * 获取设置的服务器端口号.<br>
	 * 默认为<code>8088</code> [基本操作]
	 */
	public int getPort();

	/**
	 * 设置事件监听器 [基本操作]
	 */
	public void setListener(SmsEventListener listener);
	
	/**
	 * 获取事件监听器 [基本操作]
	 */
	public SmsEventListener getListener();
	
	/**
	 * 同步发送消息并处理应答 [基本操作]
	 * 
	 * @param sms 短消息
	 * @param ack 
	 * @return short message response
	 * @throws ProtocolException
	 */
	public SmsMTRsp send(SmsMTReq sms, Object ack) throws ProtocolException;

	/**
	 * 发送请求 [基本操作]
	 * 
	 * @param req 请求对象
	 * @throws Exception
	 */
	public void sendReq(Object req) throws Exception;
	
	/**
	 * 建立到业务平台的短信通道 [基本操作]
	 * 
	 * @return true 建立链
	 * @see #getListener() 
	 * @see #setListener(SmsEventListener) 
	 */
	public boolean bind();

	/**
	 * 返回链的状态 [基本操作]
	 * 
	 * @return true 链正常,可发送短信
	 */
	public boolean isBound();

	/**
	 * 设置最长的发送等待时,影响到发送滑动窗口的超时错误 [参数]
	 *
	 * @param timeout 最长多少毫秒后唤醒等待发送的线程,传回错误信息
	 * 
	 * <br/><b>Note:</b> 最小值为1000毫秒,默认值为-1
	 */
	public void setSendTimeout(long timeout);
	
	/** 
	 * 获取最长发送等待时间
	 * 
	 * @see #setSendTimeout(long)
	 */
	public long getSendTimeout();

	/**
	 * 指定滑动窗口大小 [参数]
	 * 
	 * @param windowSize 每条链最大等待应答请求数目
	 */
	public void setWindowSize(int windowSize);
	
	/**
	 * 返回滑动窗口大小 [参数]
	 */
	public int getWindowSize();


	/**
	 * 设置发送超时时间 [参数]
	 *
	 * @param timeout 超时时间
	 */
	public void setWindowTimeout(long timeout);
	
	/**
	 * 获取超时时间
	 * @see #setWindowTimeout(long)
	 */
	public long getWindowTimeout();

	/**
	 * 关闭链路 [基本操作]
	 */
	public void close();

	/**
	 * 设置欲连接之服务器的最大IDLE时间.连接被挂起时间超过该时间即断开(关闭) [参数]
	 *
	 * @param timeout 最大IDLE时间
	 */
	public void setIdleTimeout(long timeout);
	
	/**
	 * 返回IDLE时限 [参数]
	 * @see #setIdleTimeout(long)
	 */
	public long getIdleTimeout();

	/**
	 * 创建一个SMS响应对象 [特殊接口]
	 */
	public Object createRsp(Class clazz);

	/**
	 * 创建一个SMS请求对象 [特殊接口]
	 */
	public Object createReq(Class clazz);

	/**
	 * 设置发送心跳包的时间间隔 [参数]
	 * 
	 * @param value 	间隔时间
	 */
	public void setHeartbeatPeriod(long value);

	/**
	 * 获取心跳包发送间隔 [参数]
	 * @see #setHeartbeatPeriod(long)
	 */
	public long getHeartbeatPeriod();

	/**
	 * 设置回调时是否使用独立线程调用,请小心操作 [参数]
	 *
	 * @param value value for isolation
	 */
	public void setCallbackIsolation(boolean value);
	
	/**
	 * 回调是否使用独立线程调用 [参数]
	 * @see #setCallbackIsolation(boolean)
	 */
	public boolean isCallbackIsolation();

	/**
	 * 设置链路上排队消息警戒点 [参数]
	 *
	 * @param value 警戒值
	 */
	public void setWarningSize(int value);
	
	/** 
	 * 返回警戒值,每条链路上缓存排队未发送的报文总数
	 * @see #setWarningSize(int)
	 */
	public int getWarningSize();

	/**
	 * 设置绑定到业务平台服务器的超时时间 [参数]
	 * @param value 超时时间
	 */
	public void setBindTimeout(long value);
	
	/**
	 * 返回绑定超时时间 [参数]
	 * @see #setBindTimeout(long)
	 */
	public long getBindTimeout();

	/**
	 * 设置连接服务器(TCP)的超时时间 [参数]
	 * @param value 超时时间
	 */
	public void setConnectTimeout(long value);
	
	/**
	 * 连接服务器(TCP)的超时时间 [参数]
	 * @see #setConnectTimeout(long)
	 */
	public long getConnectTimeout();

}
