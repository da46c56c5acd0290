package oz.export.pdf;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * A BMP writer supplied by the class named in the system property oz.bmp.exporter: the class is
 * loaded and made once, and its write(BufferedImage, String, Hashtable) writes the files.
 */
public class ReflectiveBmpWriter extends BmpWriter {
	private final Object target;
	private final Method writeMethod;

	public ReflectiveBmpWriter(String className) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
		Class<?> type = Class.forName(className);
		this.target = type.newInstance();
		try {
			this.writeMethod = type.getMethod("write", BufferedImage.class, String.class, Hashtable.class);
		} catch (NoSuchMethodException e) {
			throw new InstantiationException(className + " has no write(BufferedImage, String, Hashtable)");
		}
	}

	@Override
	public void write(BufferedImage image, String path, Hashtable streams) throws IOException {
		try {
			writeMethod.invoke(target, image, path, streams);
		} catch (IllegalAccessException e) {
			throw new IOException(e.getMessage());
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof IOException) {
				throw (IOException) cause;
			}
			throw new IOException(String.valueOf(cause));
		}
	}
}
