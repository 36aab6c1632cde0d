// Stand-in for the build tools' StringUtils that XmlNode.toString uses: tabAppender(n) gives a
// function that indents every line of a string by n tabs of four spaces.
package com.crashlytics.tools.utils;

import java.util.function.Function;

public final class StringUtils {
    private static final String TAB = "    ";

    public static Function<String, String> tabAppender(int tabs) {
        String indent = TAB.repeat(Math.max(0, tabs));
        return text -> text.isEmpty() ? text : indent + text.replace("\n", "\n" + indent);
    }
}
