package de.zenbeto.sls.subato.intellij.core.api.service;

/**
 * Paging and sorting of a solution list. Values left null are not sent, so the server's defaults
 * apply.
 */
public class GetSolutionsOptions {

    private Sort sort;
    private Integer pageSize;
    private Integer page;

    public GetSolutionsOptions setSort(Sort sort) {
        this.sort = sort;
        return this;
    }

    public GetSolutionsOptions setPageSize(int pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    /**
     * Pages are zero-based, like Page.number.
     */
    public GetSolutionsOptions setPage(int page) {
        this.page = page;
        return this;
    }

    public Sort getSort() {
        return sort;
    }

    public Integer getPageSize() {
        return pageSize;
    }

    public Integer getPage() {
        return page;
    }

    /**
     * Sent as "property,asc" or "property,desc".
     */
    public static class Sort {

        private final String property;
        private boolean descending;

        private Sort(String property) {
            this.property = property;
        }

        public static Sort submittedAt() {
            return new Sort("submittedAt");
        }

        public Sort setDescending(boolean descending) {
            this.descending = descending;
            return this;
        }

        public String getProperty() {
            return property;
        }

        public boolean isDescending() {
            return descending;
        }
    }
}
