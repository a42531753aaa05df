/*
 * Builds messages by putting arguments into %s placeholders, and never fails because an argument's
 * toString throws. lenientFormat walks the template left to right and fills each %s with
 * lenientToString of the next argument. lenientToString turns null into "null", and turns a
 * toString that throws into a marker string after logging a warning.
 */
package app.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class FormatStrings {
    public static String lenientFormat(String str, Object... argsArr) {
        String str2 = str;
        int length = argsArr.length;
        // The capacity guesses 16 characters per argument; it only sizes the buffer, and the
        // builder grows if output is longer.
        StringBuilder sb = new StringBuilder(str.length() + (length * 16));
        int length2 = 0;
        int i = 0;
        for (; i < argsArr.length; i++) {
            // The search resumes after the previous placeholder, so "a %s b %s" with one argument
            // 1 gives "a 1 b %s", leaving the second placeholder literal.
            int indexOf = str2.indexOf("%s", length2);
            if (indexOf == -1) {
                break;
            }
            sb.append(str2, length2, indexOf);
            sb.append(lenientToString(argsArr[i]));
            length2 = indexOf + 2;
        }
        sb.append(str2, length2, str.length());
        // Arguments without a placeholder are appended in brackets.
        if (i < argsArr.length) {
            sb.append(" [");
            for (int i2 = i; i2 < argsArr.length; i2++) {
                // Example: "x %s" with arguments 1, 2, 3 gives "x 1 [2, 3]".
                if (i2 > i) {
                    sb.append(", ");
                }
                sb.append(lenientToString(argsArr[i2]));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    public static String lenientToString(Object obj) {
        if (obj == null) {
            return "null";
        }
        try {
            return obj.toString();
        } catch (Exception e) {
            // Uses the identity hash, so the fallback text never calls the object's own hashCode,
            // which could throw too.
            String str = obj.getClass().getName() + '@' + Integer.toHexString(System.identityHashCode(obj));
            Logger.getLogger("com.google.common.base.Strings").logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", "Exception during lenientFormat for ".concat(str), e);
            // Only Exception is caught; an Error from toString still propagates.
            return "<" + str + " threw " + e.getClass().getName() + ">";
        }
    }
}
