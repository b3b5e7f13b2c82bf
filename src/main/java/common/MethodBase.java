/*
 * Finds and runs a method by name under src/main/java. customMethod starts a recursive walk of
 * that folder, where each .java path is turned into a class name and loaded. In classes whose name
 * contains custommethods, in any case, declared methods are matched by case-insensitive name and
 * parameter count, then invoked on a fresh instance. Every declared method name seen on the way is
 * appended, lowercased, to the static methodNames list. The walk stops at the first successful
 * invocation, and a name with no match just yields false.
 */
package common;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MethodBase extends StoreBase {
	/**
	 * Static and never cleared here, so each scan appends again and names repeat across calls.
	 */
	protected static ArrayList<String> methodNames = new ArrayList<String>();

	/**
	 * Returns true once a matching method has run in this folder or any subfolder; the args length
	 * must equal the parameter count, so {"a","b"} only matches test1(String,String).
	 */
	public static boolean storeCustomMethods(File folder, String methodName, String[] args) {
		for (File file : folder.listFiles()) {
			boolean methodAvailable = false;
			if (file.isFile()) {
				if (file.getAbsolutePath().contains(".java")) {
					try {
						// Turns a source path into a class name:
						// .../src/main/java/common/CustomMethods.java becomes
						// common.CustomMethods. A class that cannot be loaded is only printed.
						String className = file.getAbsolutePath().replace("\\", "/").split("/src/main/java/", 2)[1].split("\\.java")[0]
								.replace("/", ".");
						// Class.forName needs the class compiled on the classpath; the source file
						// only supplies its name.
						Class<?> clazz = Class.forName(className);

						if (clazz.getName().toLowerCase().contains("custommethods")) {
							for (Method declaredMethod : clazz.getDeclaredMethods()) {
								methodNames.add(declaredMethod.getName().toLowerCase());
								if (declaredMethod.getName().equalsIgnoreCase(methodName)
										&& declaredMethod.getParameterCount() == args.length) {
									if (args != null) {
										methodAvailable = runCustomMethods(declaredMethod, clazz.newInstance(), args);
									}
									// In CustomMethods each overload has a distinct parameter
									// count, so the first name-and-count match is the only one.
									break;
								}
							}
						}
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
				}
			} else if (file.isDirectory()) {
				// A true from a subfolder ends this loop as well, through the check below.
				methodAvailable = storeCustomMethods(file, methodName, args);
			}
			if (methodAvailable) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same walk for a call without arguments: only methods with no parameters can match, and the
	 * args variant is not involved.
	 */
	public static boolean storeCustomMethods(File folder, String methodName) {
		for (File file : folder.listFiles()) {
			boolean methodAvailable = false;
			if (file.isFile()) {
				if (file.getAbsolutePath().contains(".java")) {
					try {
						String className = file.getAbsolutePath().replace("\\", "/").split("/src/main/java/", 2)[1].split("\\.java")[0]
								.replace("/", ".");
						Class<?> clazz = Class.forName(className);

						if (clazz.getName().toLowerCase().contains("custommethods")) {
							for (Method declaredMethod : clazz.getDeclaredMethods()) {
								methodNames.add(declaredMethod.getName().toLowerCase());
								if (declaredMethod.getName().equalsIgnoreCase(methodName)
										&& declaredMethod.getParameterCount() == 0) {
									methodAvailable = runCustomMethods(declaredMethod, clazz.newInstance());
									break;
								}
							}
						}
					} catch (ReflectiveOperationException e) {
						e.printStackTrace();
					}
				}
			} else if (file.isDirectory()) {
				methodAvailable = storeCustomMethods(file, methodName);
			}
			if (methodAvailable) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true when the call succeeded. A failure is thrown, so the step fails.
	 */
	public static boolean runCustomMethods(Method method, Object instance) {

		try {
			method.invoke(instance);
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			throw new RuntimeException(e);
		}
		return true;

	}

	public static boolean runCustomMethods(Method method, Object instance, String[] args) {

		try {
			// Counts 1 to 5 each need an invoke call that spells out the elements; length 0
			// reaches the default no-argument call, which suits the zero-parameter method the
			// caller matched.
			switch (args.length) {
			case 1:
				method.invoke(instance, args[0]);
				break;
			case 2:
				method.invoke(instance, args[0], args[1]);
				break;
			case 3:
				method.invoke(instance, args[0], args[1], args[2]);
				break;
			case 4:
				method.invoke(instance, args[0], args[1], args[2], args[3]);
				break;
			case 5:
				method.invoke(instance, args[0], args[1], args[2], args[3], args[4]);
				break;

			default:
				method.invoke(instance);
				break;
			}
		} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			// Rethrowing unchecked lets the failure escape the folder walk, so a failing custom
			// method stops the step instead of reading as not found.
			throw new RuntimeException(e);
		}
		return true;

	}

	public static void customMethod(String methodName, String[] args) {

		// Relative path, resolved against the working directory, which must therefore contain
		// src/main/java for the walk and the class-name split to work.
		File folder = new File("src/main/java/");
		// The boolean result is dropped; an unknown name only leaves stack traces from classes
		// that failed to load.
		storeCustomMethods(folder, methodName, args);

	}

	public static void customMethod(String methodName) {

		File folder = new File("src/main/java/");
		storeCustomMethods(folder, methodName);

	}

}
