/*
 * Account request marker; it adds no members to the base request type.
 */
package evribex.sms.client;

public interface AccountReq extends SompReq {
}
