package com.draratro.snei.vu.commerce;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class CommerceUtilFactory {

	private static final CommerceUtilFactory sInstance = new CommerceUtilFactory();

	/**
	 * Get the singleton instance of CommerceUtilFactory.
	 * @return CommerceUtilFactory
	 */
	public static CommerceUtilFactory getInstance() {
		return sInstance;
	}

	/**
	 * Create an instance of the given class through its public no-argument constructor.
	 * @param clazz The class to instantiate.
	 * @return The created instance.
	 * @throws IllegalStateException if the instance cannot be created.
	 */
	public <T> T create(Class<T> clazz) {
		T ret = null;
		boolean hasException = false;
		Exception tempError = null;
		try {
			// getConstructor finds only a public no-argument constructor. A class without one
			// fails here with NoSuchMethodException.
			Constructor<T> c = clazz.getConstructor();
			ret = c.newInstance();
			hasException = false;
		} catch (NoSuchMethodException e) {
			hasException = true;
			tempError = e;
		} catch (InstantiationException e) {
			hasException = true;
			tempError = e;
		} catch (IllegalAccessException e) {
			hasException = true;
			tempError = e;
		} catch (InvocationTargetException e) {
			hasException = true;
			tempError = e;
		} finally {
			// Every reflective failure becomes an IllegalStateException naming the class and the
			// cause. Exceptions thrown by the constructor itself arrive wrapped as
			// InvocationTargetException.
			if (hasException) {
				String msg = "target class is not created [" + clazz.getSimpleName() + "] : " + tempError;
				CommerceUtilLog.printLog(CommerceUtilLog.ERROR, "CommerceUtilFactory", msg);
				throw new IllegalStateException(msg);
			}
		}
		return ret;
	}
}
