package kd.hr.hbp.business.service.rp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Reads the related pages configured for an entity type: one row of hbp_relatepageset (the settings
 * form forms/hbp_relatepageset.json) per page, in the order of its seq.
 */
public class HRRelatePanelSetFactory {

    private static final String ENTITY_NAME = "hbp_relatepageset";

    private static final String SELECT_FIELDS = "number,name,pagenumber,pagetype,mainpropname,filtercondition,seq";

    /**
     * The pages configured for the entity type, in their configured order.
     */
    public static List<RelatePageInfo> getRelatePageInfoList(String relateEntityTypeId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(ENTITY_NAME);
        QFilter filter = new QFilter("entitytypeid", "=", relateEntityTypeId);
        DynamicObject[] rows = serviceHelper.query(SELECT_FIELDS, new QFilter[]{filter});
        List<DynamicObject> rowList = new ArrayList<>(Arrays.asList(rows));
        rowList.sort(Comparator.comparingInt(row -> row.getInt("seq")));
        List<RelatePageInfo> pageInfoList = new ArrayList<>(rowList.size());
        for (DynamicObject row : rowList) {
            pageInfoList.add(new RelatePageInfo(row.getString("number"), row.getString("name"),
                    row.getString("pagenumber"), row.getString("pagetype"), row.getString("mainpropname"),
                    row.getString("filtercondition")));
        }
        return pageInfoList;
    }

    /**
     * The page of that number configured for the entity type, or null.
     */
    public static RelatePageInfo getRelatePageInfo(String relateEntityTypeId, String number) {
        for (RelatePageInfo pageInfo : getRelatePageInfoList(relateEntityTypeId)) {
            if (pageInfo.getNumber().equals(number)) {
                return pageInfo;
            }
        }
        return null;
    }
}
