/*
 * Resolves a Javadoc-style reference string to a class, method or field inside one given file. The
 * text before '#' names the class, which is looked up only within the file's own scope. With no
 * '#', or nothing after it, the class itself is the result. A member part containing '(' is
 * matched against methods by name and parameter count, then by parameter types compared in raw,
 * erased form, with special handling for type-parameter and varargs parameters. Any other member
 * part is looked up as a field name, and null is returned whenever the class or member cannot be
 * found.
 */
package de.zenbeto.sls.subato.intellij.core.editor.template;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiEllipsisType;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.impl.source.PsiClassReferenceType;
import com.intellij.psi.search.GlobalSearchScope;

public class JavaDocReferenceResolver implements ReferenceResolver {

    @Override
    public PsiElement resolve(String ref, PsiFile psiFile) {
        JavaPsiFacade facade = JavaPsiFacade.getInstance(psiFile.getProject());
        GlobalSearchScope scope = GlobalSearchScope.fileScope(psiFile);

        String classPart;
        String memberPart = null;

        // Splits at the first '#': "a.b.Foo#bar(int, String)" gives class part "a.b.Foo" and
        // member part "bar(int, String)".
        int hashIndex = ref.indexOf('#');
        if (hashIndex != -1) {
            classPart = ref.substring(0, hashIndex);
            memberPart = ref.substring(hashIndex + 1);
        } else {
            classPart = ref;
        }

        PsiClass psiClass = facade.findClass(classPart, scope);
        if (psiClass == null) return null;

        if (memberPart == null || memberPart.isEmpty()) {
            return psiClass;
        }

        int parenIndex = memberPart.indexOf('(');
        if (parenIndex != -1) {
            String methodName = memberPart.substring(0, parenIndex);

            // Takes everything between the first '(' and the last ')', so "bar(int, String)"
            // yields "int, String".
            String paramsText = memberPart.substring(parenIndex + 1, memberPart.lastIndexOf(')'));

            // Commas with any surrounding whitespace separate the names, giving ["int", "String"];
            // "bar()" gives an empty array, so only zero-parameter methods pass the count check
            // and the inner loop never runs, leaving allMatch true.
            String[] paramTypeNames = paramsText.isEmpty() ? new String[0] : paramsText.split("\\s*,\\s*");

            PsiType objectType = facade.getElementFactory().createTypeFromText("Object", null);

            // Passing true includes inherited methods; the first candidate whose parameters all
            // match is returned, so with overloads the search order decides.
            for (PsiMethod method : psiClass.findMethodsByName(methodName, true)) {
                PsiParameterList parameterList = method.getParameterList();
                if (parameterList.getParametersCount() == paramTypeNames.length) {
                    boolean allMatch = true;
                    PsiParameter[] parameters = parameterList.getParameters();
                    for (int i = 0; i < parameters.length; i++) {
                        PsiType paramType = facade.getElementFactory().createTypeFromText(paramTypeNames[i], null);
                        PsiType methodParamType = parameters[i].getType();

                        // check if method parameter type is Type[] (after transformation to var args) and type
                        // is <T extends type> -> then make methodParamType Object[]
                        if (methodParamType instanceof PsiEllipsisType ellipsisType) {
                            // For a parameter declared as T... xs the component resolves to a type
                            // parameter, so the declared type becomes Object[] and a reference
                            // listing "Object[]" matches it.
                            PsiArrayType arrayType = (PsiArrayType) ellipsisType.toArrayType();
                            PsiType type = arrayType.getComponentType();
                            if (type instanceof PsiClassReferenceType componentClassType) {
                                PsiClass resolvedComponentType = componentClassType.resolve();
                                boolean componentTypeIsGenericTypeParam = resolvedComponentType instanceof PsiTypeParameter;
                                if (componentTypeIsGenericTypeParam) {
                                    methodParamType = new PsiArrayType(objectType);
                                }
                            }
                        }

                        // raw types only useable if they are not generic type parameter
                        // if the type is generic type parameter it is only matchable if the java doc param is Object
                        if (methodParamType instanceof PsiClassReferenceType classType) {
                            PsiClass resolvedActualType = classType.resolve();
                            boolean actualTypeIsGenericTypeParam = resolvedActualType instanceof PsiTypeParameter;
                            // A parameter typed by a type parameter such as T counts as matched
                            // when the reference names Object, and the comparison below is
                            // skipped; otherwise both sides are compared as raw types.
                            if (actualTypeIsGenericTypeParam && paramType.equals(objectType)) {
                                continue;
                            }
                            // Erasing generics lets a parameter declared List<String> match a
                            // reference written as List.
                            methodParamType = classType.rawType();
                        }
                        if (paramType instanceof PsiClassReferenceType paramClassType) {
                            paramType = paramClassType.rawType();
                        }

                        // One mismatching position rejects this candidate and the search moves on
                        // to the next method.
                        if (!paramType.equals(methodParamType)) {
                            allMatch = false;
                            break;
                        }
                    }
                    if (allMatch) return method;
                }
            }
        } else {
            // field resolution
            for (PsiField field : psiClass.getFields()) {
                // Only fields declared on the class are searched, by exact name, and the first
                // with that name is returned.
                if (field.getName().equals(memberPart)) {
                    return field;
                }
            }
        }

        return null;
    }

}
