/*
 * Mutable exercise bean that Jackson fills through the no-argument constructor and the setters,
 * skipping unknown JSON fields. Besides plain exercise data it holds its task instances.
 * getTaskInstanceForTask picks the instance whose task has a given id and rejects a match whose
 * task is not marked as supported by the Eclipse plugin. The count field is stored on its own and
 * is not kept in step with the list.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import de.zenbeto.sls.subato.intellij.core.api.exceptions.TaskInstanceNotFoundException;
import de.zenbeto.sls.subato.intellij.core.api.exceptions.TaskNotSupportedException;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Exercise {
  private Long id;
  private String name;
  private AssessmentMode assessmentMode;
  private int reachablePoints;
  private int orderNumber;
  private String summary;
  private Course course;
  private LocalDateTime dueTo;
  private LocalDateTime visibleFrom;
  private boolean visible;
  /**
   * Count as supplied by the data; nothing here derives it from taskInstances, so the two can
   * differ.
   */
  private long taskInstancesCount;
  /**
   * Starts as an empty list, so a lookup before any list is set reports not-found instead of
   * failing on null.
   */
  private List<TaskInstance> taskInstances = new ArrayList<>();

  /**
   * Lets Jackson create the object before it calls the setters.
   */
  public Exercise() {}

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public AssessmentMode getAssessmentMode() {
    return assessmentMode;
  }

  public void setAssessmentMode(AssessmentMode assessmentMode) {
    this.assessmentMode = assessmentMode;
  }

  public int getReachablePoints() {
    return reachablePoints;
  }

  public void setReachablePoints(int reachablePoints) {
    this.reachablePoints = reachablePoints;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public Course getCourse() {
    return course;
  }

  public void setCourse(Course course) {
    this.course = course;
  }

  public LocalDateTime getDueTo() {
    return dueTo;
  }

  public void setDueTo(LocalDateTime dueTo) {
    this.dueTo = dueTo;
  }

  public LocalDateTime getVisibleFrom() {
    return visibleFrom;
  }

  public void setVisibleFrom(LocalDateTime visibleFrom) {
    this.visibleFrom = visibleFrom;
  }

  public boolean isVisible() {
    return visible;
  }

  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  public long getTaskInstancesCount() {
    return taskInstancesCount;
  }

  public void setTaskInstancesCount(long taskInstancesCount) {
    this.taskInstancesCount = taskInstancesCount;
  }

  public List<TaskInstance> getTaskInstances() {
    return taskInstances;
  }

  public void setTaskInstances(List<TaskInstance> taskInstances) {
    this.taskInstances = taskInstances;
  }

  public int getOrderNumber() {
    return orderNumber;
  }

  public void setOrderNumber(int orderNumber) {
    this.orderNumber = orderNumber;
  }

  /**
   * Returns the first instance in list order whose task id equals taskId, so later duplicates are
   * ignored and a null taskId never matches.
   */
  public TaskInstance getTaskInstanceForTask(Long taskId) {
    // Long.equals compares the ids by value rather than by identity; an empty list or no match
    // throws TaskInstanceNotFoundException.
    TaskInstance taskInstance = getTaskInstances().stream()
        .filter(taskinstance -> taskinstance.getTask().id().equals(taskId))
        .findFirst()
        .orElseThrow(TaskInstanceNotFoundException::new);

    // The support check runs only after a match is found, so an unknown id reports not-found
    // before not-supported.
    if(!taskInstance.getTask().supportedByEclipsePlugin()) {
      throw new TaskNotSupportedException();
    }

    return taskInstance;
  }
}
