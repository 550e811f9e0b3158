/*
 * Account response that adds one accessor returning extra information as a string.
 */
package evribex.sms.client;

public interface AccountRsp extends SompRsp {

	/**
	 * 获取附加数据
	 */
	public String getInformation();

}
