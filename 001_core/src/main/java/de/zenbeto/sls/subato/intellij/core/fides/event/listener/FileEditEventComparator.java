package de.zenbeto.sls.subato.intellij.core.fides.event.listener;

import de.zenbeto.sls.subato.intellij.core.fides.event.model.FileEditEvent;

import java.util.Comparator;

/**
 * Orders edit events by exercise and task, so the Throttler takes edits of the same task's template
 * file as equal and keeps only the newest of them.
 */
public class FileEditEventComparator implements Comparator<FileEditEvent> {

  @Override
  public int compare(FileEditEvent a, FileEditEvent b) {
    int byExercise = Long.compare(a.getExerciseId(), b.getExerciseId());
    return byExercise != 0 ? byExercise : Long.compare(a.getTaskId(), b.getTaskId());
  }
}
