/*
 * Turns a task's list of protected regions into text ranges of a PSI file. Each region's reference
 * is resolved through the injected ReferenceResolver, and the resolved element must be of the kind
 * the region describes; otherwise the region contributes nothing. Types, records and methods are
 * split into header, body and closing-brace ranges. The region's flags decide whether the body,
 * and for records the component list, is left out so it stays editable or is merged into one
 * range. Fields are protected as a whole.
 */
package de.zenbeto.sls.subato.intellij.core.editor.template;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiCodeBlock;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;

import de.zenbeto.sls.subato.intellij.core.project.task.state.ProtectedField;
import de.zenbeto.sls.subato.intellij.core.project.task.state.ProtectedMethod;
import de.zenbeto.sls.subato.intellij.core.project.task.state.ProtectedRecord;
import de.zenbeto.sls.subato.intellij.core.project.task.state.ProtectedRegion;
import de.zenbeto.sls.subato.intellij.core.project.task.state.ProtectedType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class ProtectedRegionRangeFinder {

    /**
     * Set once by the constructor and used for every region in findRanges.
     */
    private ReferenceResolver referenceResolver;

    public ProtectedRegionRangeFinder(ReferenceResolver referenceResolver) {
        this.referenceResolver = referenceResolver;
    }

    /**
     * The output keeps the input order, with one or more ranges per resolved region; an empty
     * input, or one where no region resolves, gives an empty list.
     */
    public List<TextRange> findRanges(PsiFile psiFile, List<ProtectedRegion> protectedRegions) {
        ArrayList<TextRange> textRanges = new ArrayList<>();
        for (ProtectedRegion protectedRegion : protectedRegions) {
            // Each region is tested against all four kinds in turn, and a region that is none of
            // them adds nothing; a record region only counts when the resolved class really is a
            // record.
            if (protectedRegion instanceof ProtectedType protectedType) {
                PsiElement element = referenceResolver.resolve(protectedType.getRef(), psiFile);
                if (element instanceof PsiClass psiClass) {
                    textRanges.addAll(handleType(psiClass, protectedType));
                }
            }
            if (protectedRegion instanceof ProtectedRecord protectedRecord) {
                PsiElement element = referenceResolver.resolve(protectedRecord.getRef(), psiFile);
                if (element instanceof PsiClass psiClass && psiClass.isRecord()) {
                    textRanges.addAll(handleRecord(psiClass, protectedRecord));
                }
            }
            if (protectedRegion instanceof ProtectedMethod protectedMethod) {
                PsiElement element = referenceResolver.resolve(protectedMethod.getRef(), psiFile);
                if (element instanceof PsiMethod psiMethod) {
                    textRanges.addAll(handleMethod(psiMethod, protectedMethod));
                }
            }
            if (protectedRegion instanceof ProtectedField protectedField) {
                PsiElement element = referenceResolver.resolve(protectedField.getRef(), psiFile);
                if (element instanceof PsiField psiField) {
                    textRanges.addAll(handleField(psiField, protectedField));
                }
            }
        }
        return textRanges;
    }

    /**
     * @return list of header and closing brace as lists or all merged
     */
    private List<TextRange> handleType(PsiClass psiClass, ProtectedType protectedType) {
        // A class missing either brace yields no range.
        if (psiClass.getLBrace() == null || psiClass.getRBrace() == null) return List.of();
        // Spans from the class's own first character through the opening '{'.
        TextRange headerUntilBrace = TextRange.create(
                psiClass.getTextRange().getStartOffset(),
                psiClass.getLBrace().getTextRange().getEndOffset()
        );
        // The body runs from after '{' to before '}'. With '{' at 10..11 and '}' at 17..18, the
        // body is 11..17; an empty body gives an empty range.
        TextRange body = TextRange.create(
                psiClass.getLBrace().getTextRange().getEndOffset(),
                psiClass.getRBrace().getTextRange().getStartOffset()
        );
        TextRange endingBrace = TextRange.create(
                psiClass.getRBrace().getTextRange().getStartOffset(),
                psiClass.getRBrace().getTextRange().getEndOffset()
        );
        // With the body enabled, the header and the closing brace are guarded separately and the
        // gap between them stays editable; otherwise the three adjacent ranges merge into one
        // block covering the whole class.
        if (protectedType.isEnableBody()) {
            return List.of(headerUntilBrace, endingBrace);
        } else {
            return List.of(headerUntilBrace.union(body).union(endingBrace));
        }
    }

    private List<TextRange> handleRecord(PsiClass psiClass, ProtectedRecord protectedRecord) {
        // The component list and both braces are needed; without any of them nothing is protected.
        if (psiClass.getRecordHeader() == null || psiClass.getLBrace() == null || psiClass.getRBrace() == null) return List.of();

        // Runs from the record's start to just after the '(' that opens the component list.
        TextRange headerUntilRecordHeader = TextRange.create(
                psiClass.getTextRange().getStartOffset(),
                psiClass.getRecordHeader().getFirstChild().getTextRange().getEndOffset()
        );
        // Covers the components between the parentheses: with '(' at 20..21 and ')' at 30..31 this
        // is 21..30, so each parenthesis belongs to a neighbouring range instead.
        TextRange recordHeader = TextRange.create(
                psiClass.getRecordHeader().getFirstChild().getTextRange().getStartOffset() + 1,
                psiClass.getRecordHeader().getLastChild().getTextRange().getEndOffset() - 1
        );
        // Runs from ')' through the body's '{', covering any clause in between.
        TextRange headerAfterRecordHeaderUntilBrace = TextRange.create(
                psiClass.getRecordHeader().getLastChild().getTextRange().getStartOffset(),
                psiClass.getLBrace().getTextRange().getEndOffset()
        );
        TextRange body = TextRange.create(
                psiClass.getLBrace().getTextRange().getEndOffset(),
                psiClass.getRBrace().getTextRange().getStartOffset()
        );
        TextRange endingBrace = TextRange.create(
                psiClass.getRBrace().getTextRange().getStartOffset(),
                psiClass.getRBrace().getTextRange().getEndOffset()
        );
        // Enabling components leaves recordHeader out and enabling the body leaves body out; the
        // remaining adjacent ranges are merged, and with both flags off the whole record becomes
        // one block.
        if (protectedRecord.isEnableComponents() && protectedRecord.isEnableBody()) {
            return List.of(headerUntilRecordHeader, headerAfterRecordHeaderUntilBrace, endingBrace);
        } else if (!protectedRecord.isEnableComponents() && protectedRecord.isEnableBody()) {
            return List.of(headerUntilRecordHeader.union(recordHeader).union(headerAfterRecordHeaderUntilBrace), endingBrace);
        } else if (protectedRecord.isEnableComponents() && !protectedRecord.isEnableBody()) {
            return List.of(headerUntilRecordHeader, headerAfterRecordHeaderUntilBrace.union(body).union(endingBrace));
        }
        return List.of(headerUntilRecordHeader.union(recordHeader).union(headerAfterRecordHeaderUntilBrace).union(body).union(endingBrace));
    }

    private List<TextRange> handleMethod(PsiMethod psiMethod, ProtectedMethod protectedMethod) {
        // handle abstract methods
        PsiCodeBlock methodBody = psiMethod.getBody();
        // For a method with a body the header ends after '{'; for one without a body, such as an
        // abstract method, it ends at the end of the parameter list's last child.
        TextRange header = TextRange.create(
                psiMethod.getTextRange().getStartOffset(),  // either fun (methodBody == null) or fun { (no null)
                methodBody != null && methodBody.getLBrace() != null ? methodBody.getLBrace().getTextRange().getEndOffset()
                        : psiMethod.getParameterList().getLastChild().getTextRange().getEndOffset()
        );
        // body and endingBrace are null when the method has no body, and createRangeList and union
        // skip them.
        TextRange body = methodBody != null && methodBody.getLBrace() != null && methodBody.getRBrace() != null ?
                TextRange.create(
                        methodBody.getLBrace().getTextRange().getEndOffset(),
                        methodBody.getRBrace().getTextRange().getStartOffset()
                ) : null;
        TextRange endingBrace = methodBody != null && methodBody.getRBrace() != null ?
                TextRange.create(
                        methodBody.getRBrace().getTextRange().getStartOffset(),
                        methodBody.getRBrace().getTextRange().getEndOffset()
                ) : null;
        // With the body enabled, only the signature and the closing brace are guarded; a method
        // without a body then yields just the header.
        if (protectedMethod.isEnableBody()) {
            return createRangeList(header, endingBrace);
        } else {
            // Otherwise the signature, body and brace form one range.
            return createRangeList(union(header, body, endingBrace));
        }
    }

    private List<TextRange> handleField(PsiField psiField, ProtectedField protectedField) {
        // The field's full text range is always one guarded block.
        return List.of(psiField.getTextRange());
    }

    private List<TextRange> createRangeList(TextRange ...ranges) {
        // Drops null entries, so absent parts make the list shorter instead of leaving nulls in
        // it.
        return Arrays.stream(ranges).filter(Objects::nonNull).toList();
    }

    private TextRange union(TextRange ...ranges) {
        // The first range is the base: if it is null the result is null; otherwise later null
        // entries are skipped and each other range widens the result to span from the smallest
        // start to the largest end.
        TextRange res = ranges[0];
        if (res == null) return null;
        for (TextRange r : ranges) {
            if (r != null) res = res.union(r);
        }
        return res;
    }

}
