/*
 * Empty base type that the request interfaces extend, giving them one common type.
 */
package evribex.sms.client;

public interface SompReq
{
	
}
