package com.syrotro.ecs.plugin.pdf;

/**
 * What JS gets from the PDF viewer: the action, and for "closeAction" the page it was left on and the page count.
 * Unset pages are left out of the JSON.
 */
public class PdfResult {
    private String action;
    private Integer currentPage;
    private Integer pageCount;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public Integer getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
