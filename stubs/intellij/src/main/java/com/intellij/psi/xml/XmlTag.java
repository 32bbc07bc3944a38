// Stand-in for the IntelliJ Platform's XmlTag: an element of an XML/HTML file.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlTag extends PsiElement {
    XmlTag findFirstSubTag(String name);

    /** The tag's source text, from its start tag through its end tag. */
    String getText();
}
