/*
 * Draws and measures EMF vector images through classes looked up by reflection, so the program
 * still runs when they are absent. isAvailable must succeed before any instance is built, because
 * it fills the static constructor and method handles. Otherwise the constructor leaves the
 * renderer null, paint does nothing and getSize reports 0×0. Any failure in reflection or inside
 * the library is swallowed.
 */
package oz.util;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MetafileImage 
{
	/**
	 * Load state: -1 means not yet attempted, 0 means attempted without success, and 1 means all
	 * four handles were found.
	 */
	private static int loadState = -1;
	private static Constructor streamConstructor = null;
	private static Constructor rendererConstructor = null;
	private static Method sizeMethod = null;
	private static Method paintMethod = null;
	private Object renderer;
	
	public MetafileImage(byte[] bytes)
	{
		if (bytes != null)
		{
			// The bytes are read through a stream wrapper; if creating it fails, no renderer is
			// made.
			Object stream = MetafileImage.createStream(new ByteArrayInputStream(bytes));
			if (stream != null) renderer = createRenderer(stream);
		}
	}
	
	public static synchronized boolean isAvailable()
	{
		if (loadState == -1)
		{
			// Marking the attempt before loading means a missing class is looked up only once, and
			// later calls return false straight away.
			loadState = 0;

			Class stream = null;
			Class renderer = null;

			try
			{
				stream = Class.forName("org.freehep.graphicsio.emf.EMFInputStream");
				streamConstructor = stream.getConstructor(new Class[] { InputStream.class });
				
				renderer = Class.forName("org.freehep.graphicsio.emf.EMFRenderer");
				
				rendererConstructor = renderer.getConstructor(new Class[] { stream });
				
				sizeMethod = renderer.getMethod("getSize", new Class[0]);
				
				paintMethod = renderer.getMethod("paint", new Class[] { Graphics2D.class });

				loadState = 1;

				// silence the library's logging
				Logger log = Logger.getLogger("org.freehep.graphicsio.emf");
				log.setLevel(Level.OFF);
			}
			catch (Throwable ignore) {}
		}
		return loadState == 1 ? true : false;
	}
	
	private static Object createStream(InputStream in) 
	{
		if (in != null && streamConstructor != null) 
		try 
		{ 
			return streamConstructor.newInstance(new Object[] { in });
		}
		catch (Throwable ignore) {}

		return null;
	}
	
	private static Object createRenderer(Object stream)
	{
		if (stream != null && rendererConstructor != null)
		try
		{
			return rendererConstructor.newInstance(new Object[] { stream });
		}
		catch (Throwable ignore) {}
		
		return null;
	}

	private static Dimension sizeOf(Object renderer) 
	{
		if (renderer != null && sizeMethod != null) 
		try 
		{ 
			return (Dimension) sizeMethod.invoke(renderer, new Object[0]);
		}
		catch (Throwable ignore) {}

		return new Dimension(0, 0); // return invalid size
	}

	private static void paintWith(Object renderer, Graphics2D graphics)
	{
		if (renderer != null && graphics != null && paintMethod != null)
		try
		{
			paintMethod.invoke(renderer, new Object[] { graphics });
		}
		catch (Throwable ignore) {}
	}
	
	public void paint(Graphics2D g)
	{
		if (g != null && renderer != null)
		{
			paintWith(renderer, g);
		}
	}
	
	public Dimension getSize()
	{
		if (renderer != null) return sizeOf(renderer);
		return new Dimension(0, 0);
	}
}
