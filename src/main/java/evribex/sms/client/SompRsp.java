/*
 * Empty base type that the response interfaces extend, giving them one common type.
 */
package evribex.sms.client;

public interface SompRsp
{
	
}
