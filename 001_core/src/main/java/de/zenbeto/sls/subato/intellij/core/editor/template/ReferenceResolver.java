/*
 * Maps a reference string to the program element it names within a file.
 */
package de.zenbeto.sls.subato.intellij.core.editor.template;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface ReferenceResolver {

    PsiElement resolve(String ref, PsiFile psiFile);

}
