// Stand-in for the onboarding DSL's TagStyle that XmlUtils.getElementString uses: a tag with text or
// with at most one attribute keeps its attributes on its own line; otherwise each attribute goes on
// a new line, indented one tab past the tag.
package com.crashlytics.tools.android.onboard.dsl.xml;

import com.crashlytics.reloc.com.google.common.base.Optional;

import java.util.Map;

import javax.xml.namespace.QName;

public enum TagStyle {
    INLINE, MULTILINE;

    public static TagStyle from(Optional<String> innerText, Map<QName, String> attributes) {
        return innerText.isPresent() || attributes.size() <= 1 ? INLINE : MULTILINE;
    }

    public void appendWhitespaceTo(StringBuilder result, String indent, String separator, String tab) {
        if (this == INLINE) {
            result.append(" ");
        } else {
            result.append(separator).append(indent).append(tab);
        }
    }
}
