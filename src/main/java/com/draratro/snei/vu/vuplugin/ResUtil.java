package com.draratro.snei.vu.vuplugin;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

/**
 * Utility class to get resources easily.
 */
public final class ResUtil {

    private ResUtil() {
        /* do nothing */
    }

    /**
     * Gets the ID from name and type.
     *
     * @param context Context to retrieve ID
     * @param name Name of resource
     * @param type Type of resource
     * @return Returns the ID. {@code 0} is returned if the ID is not found.
     * @throws IllegalArgumentException if {@code context} is {@code null} or {@code name}, {@code type} is {@code null} or
     *             empty
     */
    public static int getId(final Context context, final String name, final String type) {
        // All three arguments are checked here, so every public getter fails the same way on null
        // or empty input.
        if (null == context || TextUtils.isEmpty(name) || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("No parameters can be null nor empty!");
        }
        // The lookup is limited to the context's own package. getIdentifier returns 0 for no
        // match, and every caller below treats 0 as not found.
        int pkgId = context.getResources().getIdentifier(name, type, context.getPackageName());
        return pkgId;
    }

    /**
     * Gets the string associated with name.
     *
     * @param context Context to retrieve ID
     * @param name Name of resource
     * @return Returns the String object.
     * @throws NotFoundException if the specified {@code name} is not found
     * @throws IllegalArgumentException if {@code context} is {@code null} or {@code name} is {@code null} or
     *             empty
     */
    public static String getString(final Context context, final String name) {
        String str = null;
        // This repeats getId's check with the same exception, so the failure stays the same even
        // though the type below is fixed.
        if (null == context || TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("No parameters can be null nor empty!");
        }

        // The type is fixed to "string", so the name of a resource of another type yields 0 here
        // and NotFoundException below.
        int id = getId(context, name, "string");
        if (id == 0) {
            throw new Resources.NotFoundException("specified resource not found! : " + name);
        }
        str = context.getResources().getString(id);
        return str;
    }

    /**
     * Gets the formatted string associated with name.
     *
     * @param context Context to retrieve ID
     * @param name Name of resource
     * @param formatArgs Arguments referenced by the format specifiers in the format string. If there are more arguments
     *            than format specifiers, the extra arguments are ignored.
     * @return Returns the formatted String object.
     * @throws NotFoundException if the specified {@code name} is not found
     * @throws IllegalArgumentException if {@code context} is {@code null} or {@code name} is {@code null} or
     *             empty
     */
    public static String getString(final Context context, final String name, final Object... formatArgs) {
        String str = null;
        if (null == context || TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("No parameters can be null nor empty!");
        }
        int id = getId(context, name, "string");
        if (id == 0) {
            throw new Resources.NotFoundException("specified resource not found! : " + name);
        }
        // Formatting follows String.format rules. Extra arguments are ignored, but too few
        // arguments for the specifiers throws.
        str = context.getResources().getString(id, formatArgs);
        return str;
    }

    /**
     * Gets the boolean associated with name.
     *
     * @param context Context to retrieve ID
     * @param name Name of resource
     * @return Returns the boolean value.
     * @throws NotFoundException if the specified {@code name} is not found
     * @throws IllegalArgumentException if {@code context} is {@code null} or {@code name} is {@code null} or
     *             empty
     */
    public static boolean getBoolean(final Context context, final String name) {
        boolean ret = false;
        if (null == context || TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("No parameters can be null nor empty!");
        }

        // A "bool" resource with the given name is required. A string or integer resource of the
        // same name is not found.
        int id = getId(context, name, "bool");
        if (id == 0) {
            throw new Resources.NotFoundException("specified resource not found! : " + name);
        }
        ret = context.getResources().getBoolean(id);
        return ret;
    }

    /**
     * Gets the int array associated with name.
     *
     * @param context Context to retrieve ID
     * @param name Name of resource
     * @return Returns the int array.
     * @throws NotFoundException if the specified {@code name} is not found
     * @throws IllegalArgumentException if {@code context} is {@code null} or {@code name} is {@code null} or
     *             empty
     */
    public static int[] getIntArray(final Context context, final String name) {
        int[] ret;
        if (null == context || TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("No parameters can be null nor empty!");
        }

        // Arrays are looked up under type "array", which is the type integer-array resources are
        // registered with.
        int id = getId(context, name, "array");
        if (id == 0) {
            throw new Resources.NotFoundException("specified resource not found! : " + name);
        }
        ret = context.getResources().getIntArray(id);
        return ret;
    }
}
