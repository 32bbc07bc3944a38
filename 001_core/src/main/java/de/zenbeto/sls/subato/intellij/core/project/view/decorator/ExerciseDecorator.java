/*
 * Gives a node the exercise icon when the project reports its file as an exercise, and passes
 * nodes without a file to the next decorator.
 */
package de.zenbeto.sls.subato.intellij.core.project.view.decorator;

import de.zenbeto.sls.subato.intellij.core.icons.MyIcons;

class ExerciseDecorator implements Decorator {

  @Override
  public boolean decorate(DecoratorContext decoratorContext) {
    if (decoratorContext.file() != null && decoratorContext.subatoProject().hasExercise(decoratorContext.file())) {
      decoratorContext.presentationData().setIcon(MyIcons.Exercise);
      return true;
    }

    return false;
  }
}
