/*
 * Generic page of results from paged JSON responses, with nested sort and pageable details and
 * unknown fields ignored. hasNext and nextPage let callers walk the pages in order.
 */
package de.zenbeto.sls.subato.intellij.core.api.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public record Page<T> (
    int totalPages,
    int totalElements,
    int size,
    List<T> content,
    int number,
    SortObject sort,
    PageableObject pageable,
    int numberOfElements,
    boolean first,
    boolean last,
    boolean empty
) {
  @JsonIgnoreProperties(ignoreUnknown = true)
  public record SortObject (
      boolean empty,
      boolean unsorted,
      boolean sorted
  ) { }

  @JsonIgnoreProperties(ignoreUnknown = true)
  public record PageableObject (
      int offset,
      SortObject sort,
      boolean paged,
      boolean unpaged,
      int pageNumber,
      int pageSize
  ) { }

  /**
   * Treats number as zero-based: number 2 with totalPages 3 gives 3 < 3, which is false, and
   * totalPages 0 always gives false.
   */
  public boolean hasNext() {
    return number + 1 < totalPages;
  }

  /**
   * Does not check hasNext, so on the last page it returns a number past the end.
   */
  public int nextPage() {
    return number + 1;
  }
}
