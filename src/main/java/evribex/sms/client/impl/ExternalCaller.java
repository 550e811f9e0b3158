/*
 * Loads a class named in a classpath resource, creates one instance of it and calls its public
 * methods by name through reflection. The constructor reads at most 1024 bytes of the resource and
 * trims them into a class name. It leaves the instance null on any failure, which isReady then
 * reports. invoke finds and caches a matching Method per name, and returns null when not ready,
 * when no method matches or when the call throws.
 */
package evribex.sms.client.impl;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ExternalCaller {

	// ======= impl. generic =======
	private Object instance = null;
	private HashMap methods = new HashMap();
	
	//
	// [USAGE]
	//  ExternalCaller caller = new ExternalCaller( "ecaller.properties" );
	//	if( caller.isReady() )
	//	{
	//          caller.invoke( ".."[, ..]*)
	//	}
	//
	// [ ecaller.properties ] 
	//   full.package.name.Class
	//
	public ExternalCaller( final String fileName )
	{
		if ( fileName == null )
		{
			return;
		}
	
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		InputStream input = loader.getResourceAsStream( fileName );
		if ( input == null )
		{
			return;
		}
	
		final byte[] buf = new byte[ 1024 ];
		try
		{
			// Only one read is made, so at most 1024 bytes of the resource are taken as the class
			// name.
			final int len = input.read( buf );
			input.close();
			if ( len == 0 )
			{
				return;
			}
	
			final String clazzName = new String( buf, 0, len ).trim();
			if ( clazzName.length() == 0 )
			{
				return;
			}
	
			final Class clazz = loader.loadClass( clazzName );
			if ( clazz == null )
			{
				return;
			}
			
			instance = clazz.newInstance();
		}
		catch ( Throwable e ) {}
	}
	
	public boolean isReady()
	{
		if ( instance != null )
		{
			return true;
		}
		return false;
	}
	
	public Object invoke( final String methodName, final Object[] params )
	{
		if ( instance == null || methodName == null )
		{
			return null;
		}
	
		try
		{
			final Method method;
			synchronized ( methods )
			{
				// The cache key is the name alone, so the parameters of the first call pick the
				// method reused for every later call with that name. A lookup that found nothing
				// is cached as null as well.
				ObjectReference ref = ( ObjectReference )methods.get( methodName );
				if ( ref == null )
				{
					method = getMethod( methodName, params );
					ref = new ObjectReference();
					ref.object = method;
					methods.put( methodName, ref );
				}
				else
				{
					method = ref.object;	
				}
			}
	
			if ( method == null )
			{
				return null;
			}
			
			return method.invoke( instance, params );
		}
		catch ( Throwable e )
		{
			return null;
		}
	}
	
	private Method getMethod( final String methodName, final Object[] params ) throws Exception
	{
		final Class clazz = instance.getClass();
		final Method[] ms = clazz.getMethods();
		for ( int i = 0; i < ms.length; i++ )
		{
			final Method m = ms[ i ];
			if ( !m.getName().equals( methodName ) )
			{
				continue;
			}
	
			final Class[] types = m.getParameterTypes();
			if ( types.length != params.length )
			{
				continue;
			}
	
			if ( isAssignableFrom( types, params ) )
			{
				return m;
			}
		}
	
		return null;
	}
	
	private boolean isAssignableFrom( final Class[] types, final Object[] params )
	{
		for ( int i = 0; i < types.length; i++ )
		{
			// A null argument matches any parameter type, since its class cannot be checked.
			if ( params[ i ] == null )
			{
				continue;
			}
	
			if ( !types[ i ].isAssignableFrom( params[ i ].getClass() ) )
			{
				return false;
			}
		}
	
		return true;
	}

}
