/*
 * Builds a message by putting arguments in place of "%s" placeholders, and copes with mismatched
 * counts and with arguments whose toString throws. lenientFormat first turns every argument into a
 * string, using "null" for null and lenientToString for anything else, and then walks the
 * template. lenientToString catches a failing toString, logs a warning, and returns a marker
 * string instead of letting the exception escape.
 */
package app.compat;

import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class MessageFormatter {
    public static String lenientFormat(String template, Object ... args) {
        String info;
        for (int i = 0; i < args.length; ++i) {
            info = args[i] == null ? "null" : MessageFormatter.lenientToString(args[i]);
            // Each slot of the args array is overwritten with its string form, so an array the
            // caller passes in directly comes back changed.
            args[i] = info;
        }
        // The capacity estimate allows 16 characters per argument on top of the template length.
        StringBuilder builder = new StringBuilder(template.length() + args.length * 16);
        int templateStart = 0;
        int argIndex = 0;
        // Each "%s" in the template takes the next argument in turn.
        while (argIndex < args.length) {
            info = (String)args[argIndex];
            int placeholderStart = template.indexOf("%s", templateStart);
            // If there are fewer placeholders than arguments, the loop stops early. If there are
            // more, the extra "%s" stay as literal text: "a %s b %s" with one argument "x" gives
            // "a x b %s".
            if (placeholderStart == -1) break;
            builder.append(template, templateStart, placeholderStart);
            builder.append((Object)info);
            templateStart = placeholderStart + 2;
            ++argIndex;
        }
        builder.append(template, templateStart, template.length());
        // Arguments left without a placeholder are listed in square brackets.
        if (argIndex < args.length) {
            // For example, template "%s" with arguments x, y and z gives "x [y, z]".
            builder.append(" [");
            builder.append(args[argIndex++]);
            while (argIndex < args.length) {
                builder.append(", ");
                builder.append(args[argIndex++]);
            }
            builder.append(']');
        }
        return builder.toString();
    }

    private static String lenientToString(Object o) {
        try {
            return o.toString();
        } catch (Exception e) {
            // The fallback mirrors Object.toString (class name, '@', identity hash in hex), so the
            // toString that just threw is not called again.
            String className = o.getClass().getName();
            String hashString = Integer.toHexString(System.identityHashCode(o));
            String objectToString = new StringBuilder(className.length() + 1 + hashString.length())
                    .append(className).append('@').append(hashString).toString();
            Logger logger = Logger.getLogger("com.google.common.base.Strings");
            String message = objectToString.length() != 0 ? "Exception during lenientFormat for ".concat(objectToString) : new String("Exception during lenientFormat for ");
            logger.logp(Level.WARNING, "com.google.common.base.Strings", "lenientToString", message, e);
            String exceptionName = e.getClass().getName();
            // Produces text of the form <com.example.Foo@1a2b threw java.lang.RuntimeException>,
            // which stands in for the argument in the message.
            return new StringBuilder(objectToString.length() + 9 + exceptionName.length()).append("<").append(objectToString).append(" threw ").append(exceptionName).append(">").toString();
        }
    }
}
