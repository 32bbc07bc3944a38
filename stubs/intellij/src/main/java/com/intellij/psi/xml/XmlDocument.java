// Stand-in for the IntelliJ Platform's XmlDocument: the document of an XML/HTML file.
package com.intellij.psi.xml;

import com.intellij.psi.PsiElement;

public interface XmlDocument extends PsiElement {
    XmlTag getRootTag();
}
