/*
 * Account request with action code 7 and no field besides the sequence.
 */
package evribex.sms.client.somp.protocol;

import evribex.sms.client.AccountReq;

/**
 * 账号信息请求，账号由绑定确定。
 */
public class AccountREQ extends BaseData implements AccountReq {
	public AccountREQ() {
		super(7);
	}
}
