// Stand-in of the platform: a query over a main entity joined with other entities, with its select fields.
package kd.bos.entity;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.list.JoinEntity;

public class QueryEntityType extends MainEntityType {
    private final MainEntityType mainEntityType;
    private final List<JoinEntity> joinEntitys;
    private final List<String> selectFields;

    public QueryEntityType(String name, MainEntityType main, List<JoinEntity> joins, List<String> selectFields) {
        super(name);
        this.mainEntityType = main;
        this.joinEntitys = joins == null ? new ArrayList<>() : joins;
        this.selectFields = selectFields == null ? new ArrayList<>() : selectFields;
    }

    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public List<JoinEntity> getJoinEntitys() {
        return joinEntitys;
    }

    public List<String> getSelectFields() {
        return selectFields;
    }

    /** The main entity's name. */
    public String getEntityName() {
        return mainEntityType.getName();
    }
}
