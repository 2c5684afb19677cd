/*
 * Builds hash codes and text descriptions from a class and field values: hash mixes the values'
 * array hash with the class hash, and describe pairs semicolon-separated names with fields by
 * position.
 */
package pl.com.rennemex.android.pwsk.toolroom;

import java.util.Arrays;

public final class SyncRunnableBackport {

    public static int hash(Class _class, Object[] values) {
        return Arrays.hashCode(values) * 31 + _class.hashCode();
    }

    public static String describe(Object[] fields, Class _class, String name) {
        String[] names;

        if (name.length() == 0) {
            names = new String[0];
        } else {
            names = name.split(";");
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(_class.getSimpleName());
        stringBuilder.append("[");

        // With name "a;b" and fields {1, 2} on class Point this yields "Point[a=1, b=2]"; an empty
        // name yields "Point[]".
        for (int i = 0; i < names.length; i++) {
            stringBuilder.append(names[i]);
            stringBuilder.append("=");
            stringBuilder.append(fields[i]);
            if (i != names.length - 1) {
                stringBuilder.append(", ");
            }
        }

        stringBuilder.append("]");

        return stringBuilder.toString();
    }
}
