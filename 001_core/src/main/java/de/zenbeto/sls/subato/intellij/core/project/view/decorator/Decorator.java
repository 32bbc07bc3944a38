package de.zenbeto.sls.subato.intellij.core.project.view.decorator;

/**
 * Interface for decorators that can decorate a node.
 * When the decorator is applied to a node, it returns true.
 * If not, false is returned, so that the next decorator can be applied.
 */
interface Decorator {

  /**
   * @return true if the node was decorated, false otherwise.
   */
  boolean decorate(DecoratorContext decoratorContext);
}
