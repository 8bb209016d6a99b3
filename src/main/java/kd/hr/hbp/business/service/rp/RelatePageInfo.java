package kd.hr.hbp.business.service.rp;

/**
 * One related page configured for an entity type.
 */
public class RelatePageInfo {

    private final String number;
    private final String pageName;
    private final String pageNumber;
    private final String pageType;
    private final String mainPropName;
    private final String filterCondition;

    public RelatePageInfo(String number, String pageName, String pageNumber, String pageType,
                          String mainPropName, String filterCondition) {
        this.number = number;
        this.pageName = pageName;
        this.pageNumber = pageNumber;
        this.pageType = pageType;
        this.mainPropName = mainPropName;
        this.filterCondition = filterCondition;
    }

    public String getNumber() {
        return number;
    }

    public String getPageName() {
        return pageName;
    }

    /** The form number of the page. */
    public String getPageNumber() {
        return pageNumber;
    }

    /** "1" a form on the record, "2" a list, "3" a plain form, "4" a card list. */
    public String getPageType() {
        return pageType;
    }

    public String getMainPropName() {
        return mainPropName;
    }

    public String getFilterCondition() {
        return filterCondition;
    }
}
