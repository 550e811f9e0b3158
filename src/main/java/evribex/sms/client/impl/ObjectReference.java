/*
 * Mutable holder for a Method, so a map can cache a null lookup as well.
 */
package evribex.sms.client.impl;

import java.lang.reflect.Method;

public class ObjectReference
{
	public Method object;
}
