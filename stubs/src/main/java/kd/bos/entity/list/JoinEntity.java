// Stand-in of the platform: an entity joined into a query: its rows whose property equals the main row's fk property.
package kd.bos.entity.list;

public class JoinEntity {
    private final String entityName;
    private final String fkProperty;
    private final String property;

    public JoinEntity(String entityName, String fkProperty, String property) {
        this.entityName = entityName;
        this.fkProperty = fkProperty;
        this.property = property;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getFKProperty() {
        return fkProperty;
    }

    public String getProperty() {
        return property;
    }
}
