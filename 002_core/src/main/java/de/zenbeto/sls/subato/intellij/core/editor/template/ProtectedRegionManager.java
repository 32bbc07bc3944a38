/*
 * Installs guarded, read-only blocks on a file's document for a task's protected regions, and
 * registers a hint that appears when an edit into one is attempted. The main work waits until
 * documents are committed and indexing has finished. It then clears every existing guarded block
 * and recolours read-only fragments in the selected text editor. Unless that editor is marked to
 * ignore protection, it creates one block per range that ProtectedRegionRangeFinder finds using
 * JavaDocReferenceResolver. Repeated calls for the same file replace the earlier blocks rather
 * than adding to them.
 */
package de.zenbeto.sls.subato.intellij.core.editor.template;

import com.intellij.codeInsight.hint.HintManager;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.editor.colors.EditorColors;
import com.intellij.openapi.editor.ex.DocumentEx;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.ui.JBColor;

import de.zenbeto.sls.subato.intellij.core.editor.ProtectionState;
import de.zenbeto.sls.subato.intellij.core.project.task.SubatoTaskContext;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

@Service({Service.Level.APP, Service.Level.PROJECT})
public final class ProtectedRegionManager {

    private Project project;

    public ProtectedRegionManager(Project project) {
        this.project = project;
    }

    public static ProtectedRegionManager getInstance(@NotNull Project project) {
        return project.getService(ProtectedRegionManager.class);
    }

    // Returns at once when the file has no document; the guarded blocks are created later and
    // asynchronously, while the modification handler below is registered before this method
    // returns.
    public synchronized void applyProtectedRegions(VirtualFile file, SubatoTaskContext taskContext) {
        Document document = FileDocumentManager.getInstance().getDocument(file);
        if (document == null) return;
        var psiDocumentManager = PsiDocumentManager.getInstance(project);
        // Resolution relies on PSI and indexes, so it waits for all documents to be committed and
        // then for smart mode.
        psiDocumentManager.performWhenAllCommitted(() -> {
            DumbService dumbService = DumbService.getInstance(project);
            dumbService.runWhenSmart(() -> {
                PsiManager psiManager = PsiManager.getInstance(project);
                PsiFile psiFile = psiManager.findFile(file);
                if (psiFile == null) return;

                if (document instanceof DocumentEx documentEx) {
                    // delete existing guarded blocks
                    var existingBlocks = documentEx.getGuardedBlocks().stream().toList();
                    // A snapshot is iterated so removing blocks does not alter the collection
                    // being walked; clearing first keeps a reopen or reload from stacking
                    // duplicate blocks.
                    for (RangeMarker guardedBlock : existingBlocks) {
                        document.removeGuardedBlock(guardedBlock);
                    }

                    // set the background color of read-only fragments
                    FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
                    FileEditor editor = fileEditorManager.getSelectedEditor(file);
                    if (editor instanceof TextEditor textEditor) {
                        JBColor readOnlyBackgroundColor = new JBColor(new Color(15137023), new Color(10307));
                        textEditor.getEditor().getColorsScheme().setColor(EditorColors.READONLY_FRAGMENT_BACKGROUND_COLOR, readOnlyBackgroundColor);

                        // only create guarded blocks if protection is not ignored
                        ProtectionState retrievedState = textEditor.getUserData(ProtectionState.PROTECTION_STATE_KEY);
                        // This return comes after the old blocks are removed, which leaves the
                        // file fully editable when protection is ignored.
                        if (retrievedState != null && retrievedState.isProtectionIgnored()) return;

                        ProtectedRegionRangeFinder finder = new ProtectedRegionRangeFinder(new JavaDocReferenceResolver());
                        // Each range from the task's protected regions becomes one guarded block;
                        // regions that fail to resolve produce no range.
                        for (TextRange textRange : finder.findRanges(psiFile, taskContext.getState().getTaskInstance().task().protectedRegions())) {
                            document.createGuardedBlock(textRange.getStartOffset(), textRange.getEndOffset());
                        }
                    }
                }
            });
        });

        FileEditorManager fileEditorManager = FileEditorManager.getInstance(project);
        // Fires when the user tries to change text inside a guarded block and shows an information
        // hint in the file's selected text editor, if that editor is a text editor.
        EditorActionManager.getInstance().setReadonlyFragmentModificationHandler(document, e -> {
            FileEditor editor = fileEditorManager.getSelectedEditor(file);
            if (editor instanceof TextEditor textEditor) {
                HintManager.getInstance().showInformationHint(textEditor.getEditor(), "Du darfst hier nichts ändern.");
            }
        });
    }

}
