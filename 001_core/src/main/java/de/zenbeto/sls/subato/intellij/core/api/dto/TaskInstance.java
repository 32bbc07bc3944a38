package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A task as placed in one exercise, with its position there.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TaskInstance {
  private Long id;
  private int orderNumber;
  private Task task;
  private Exercise exercise;

  public TaskInstance() {}

  public Long getId() {
    return id;
  }

  public int getOrderNumber() {
    return orderNumber;
  }

  public Task getTask() {
    return task;
  }

  public Exercise getExercise() {
    return exercise;
  }
}
