package kd.hr.hbp.formplugin.web.imp;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.business.dao.IHRBaseDao;
import kd.hr.hbp.business.dao.factory.HRBaseDaoFactory;

/**
 * The query that finds the stored rows of a multi-entity import: the query entity's select
 * fields with the custom ones, the main entity's id under "id" and each joined entity's id under
 * getDataSetIdKey.
 */
public class MultiEntityQueryConfig {

    private QueryEntityType queryEntityType;

    private List<String> customMainEntityProps;

    public MultiEntityQueryConfig(QueryEntityType queryEntityType, List<String> customMainEntityProps) {
        this.queryEntityType = queryEntityType;
        this.customMainEntityProps = customMainEntityProps;
    }

    public IHRBaseDao getQuery() {
        return HRBaseDaoFactory.getInstance(queryEntityType.getName());
    }

    public String getQueryFileds() {
        Set<String> fields = new LinkedHashSet<>(queryEntityType.getSelectFields());
        fields.addAll(customMainEntityProps);
        fields.add(getIdProp(queryEntityType.getEntityName()));
        for (JoinEntity join : queryEntityType.getJoinEntitys()) {
            fields.add(getDataSetIdKey(join.getEntityName(), getIdProp(join.getEntityName())));
        }
        return String.join(",", fields);
    }

    public String getIdProp(String entityName) {
        return MetadataServiceHelper.getDataEntityType(entityName).getPrimaryKey().getName();
    }

    public String getDataSetIdKey(String entityName, String idProp) {
        return entityName + "." + idProp;
    }
}
