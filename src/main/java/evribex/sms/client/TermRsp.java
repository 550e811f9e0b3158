/*
 * Empty response marker type with no members of its own.
 */
package evribex.sms.client;

public interface TermRsp
{
}
