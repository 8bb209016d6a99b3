/*
 * Holds the settings of one entity in an import: name, relation id, property and foreign-key
 * property names, and base-reference and main-entity flags. BatchImportSheetHandler reads only the
 * entity name.
 */
package kd.hr.hbp.formplugin.web.imp;

public class ImportEntity {

    /**
     * Passed to MetadataServiceHelper.getDataEntityType when BatchImportSheetHandler builds
     * mappings at row 3.
     */
    private String entityName;

    private String entityRelationId;

    private String property;

    private String fkProperty;

    private boolean isBaseRef;

    private boolean isMainEntity;

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public boolean isMainEntity() {
        return isMainEntity;
    }

    public void setMainEntity(boolean mainEntity) {
        isMainEntity = mainEntity;
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }

    public String getFkProperty() {
        return fkProperty;
    }

    public void setFkProperty(String fkProperty) {
        this.fkProperty = fkProperty;
    }

    public boolean isBaseRef() {
        return isBaseRef;
    }

    public void setBaseRef(boolean baseRef) {
        isBaseRef = baseRef;
    }

    public String getEntityRelationId() {
        return entityRelationId;
    }

    public void setEntityRelationId(String entityRelationId) {
        this.entityRelationId = entityRelationId;
    }
}
