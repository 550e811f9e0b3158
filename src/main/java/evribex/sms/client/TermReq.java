/*
 * Empty request marker type with no members of its own.
 */
package evribex.sms.client;

public interface TermReq
{
}
