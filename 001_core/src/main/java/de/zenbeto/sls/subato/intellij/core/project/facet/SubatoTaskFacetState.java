/*
 * Holds the stored description of one task: the ids and display names of its exercise, course and
 * term, the order numbers of the task instance and the exercise, a language id, and the paths of
 * its template, include and test files. Each field has a plain getter and setter pair with no
 * checks or derived values, so whatever a setter receives is exactly what the matching getter
 * returns.
 */
package de.zenbeto.sls.subato.intellij.core.project.facet;

import java.util.ArrayList;
import java.util.List;

public class SubatoTaskFacetState {
  private Long exerciseId;
  private Long taskId;
  private String taskName;
  private Integer taskInstanceOrderNumber;
  private String exerciseName;
  private Integer exerciseOrderNumber;
  private Long courseId;
  private String courseName;
  private Long termId;
  private String termName;
  private String languageId;
  private String templateFilePath;
  /**
   * Both path lists start empty rather than null, so a state built by either constructor can be
   * iterated at once; a setter can still replace them with null.
   */
  private List<String> includeFilePaths = new ArrayList<>();
  private List<String> testFilePaths = new ArrayList<>();

  public SubatoTaskFacetState() {
  }

  /**
   * Sets only the two ids; every other field stays null and both path lists stay empty until their
   * setters run.
   */
  public SubatoTaskFacetState(Long exerciseId, Long taskId) {
    this.exerciseId = exerciseId;
    this.taskId = taskId;
  }

  public Long getExerciseId() {
    return exerciseId;
  }

  public void setExerciseId(Long exerciseId) {
    this.exerciseId = exerciseId;
  }

  public Long getTaskId() {
    return taskId;
  }

  public void setTaskId(Long taskId) {
    this.taskId = taskId;
  }

  public String getLanguageId() {
    return languageId;
  }

  public void setLanguageId(String languageId) {
    this.languageId = languageId;
  }

  public String getTemplateFilePath() {
    return templateFilePath;
  }

  public void setTemplateFilePath(String templateFilePath) {
    this.templateFilePath = templateFilePath;
  }

  /**
   * Returns the stored list itself, so adding to the result changes this state.
   */
  public List<String> getIncludeFilePaths() {
    return includeFilePaths;
  }

  /**
   * Keeps the given list by reference, so later changes made by the caller show through the
   * getter.
   */
  public void setIncludeFilePaths(List<String> includeFilePaths) {
    this.includeFilePaths = includeFilePaths;
  }

  public List<String> getTestFilePaths() {
    return testFilePaths;
  }

  public void setTestFilePaths(List<String> testFilePaths) {
    this.testFilePaths = testFilePaths;
  }

  public String getTaskName() {
    return taskName;
  }

  public void setTaskName(String taskName) {
    this.taskName = taskName;
  }

  public Integer getTaskInstanceOrderNumber() {
    return taskInstanceOrderNumber;
  }

  public void setTaskInstanceOrderNumber(Integer taskInstanceOrderNumber) {
    this.taskInstanceOrderNumber = taskInstanceOrderNumber;
  }

  public String getExerciseName() {
    return exerciseName;
  }

  public void setExerciseName(String exerciseName) {
    this.exerciseName = exerciseName;
  }

  public Integer getExerciseOrderNumber() {
    return exerciseOrderNumber;
  }

  public void setExerciseOrderNumber(Integer exerciseOrderNumber) {
    this.exerciseOrderNumber = exerciseOrderNumber;
  }

  public Long getCourseId() {
    return courseId;
  }

  public void setCourseId(Long courseId) {
    this.courseId = courseId;
  }

  public String getCourseName() {
    return courseName;
  }

  public void setCourseName(String courseName) {
    this.courseName = courseName;
  }

  /**
   * Stays null, like the term name, for a course without a term.
   */
  public Long getTermId() {
    return termId;
  }

  public void setTermId(Long termId) {
    this.termId = termId;
  }

  public String getTermName() {
    return termName;
  }

  public void setTermName(String termName) {
    this.termName = termName;
  }
}
