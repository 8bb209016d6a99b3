/*
 * Checks that the HR permission edit plug-ins refuse a save whose admin org or employee group lies
 * outside what user 5 was granted for t_position under app1 and the item_edit permission item.
 * setUp registers the entity with two basedata fields and grants org 100 and group 7. save()
 * registers the form with a chosen plug-in, fills both fields and invokes save with currbizappid
 * app1. The subclasses pick the field to check by overriding a getter, while HRPermCommonEdit
 * takes the field from the per-form permission config written through HBSSPermService.
 */
package kd.hr.hbp.formplugin.web;

import static kd.hr.hbp.formplugin.web.FormTests.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.db.DataStore;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.BasedataProp;
import kd.bos.mvc.FormMetadata;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbss.service.HBSSPermService;

public class PermEditTest {
    /**
     * The only message a refused save may show; its brackets carry the operation name Save and the
     * form caption Position that save() registers.
     */
    private static final String DENIED = "很抱歉！您没有[Save][Position]的数据权限，请联系管理员！";

    /** The edit plug-ins of the apps name their fields, as these do. */
    public static class PositionDataEdit extends HRPermBaseDataEdit {
        /**
         * Names the admin org field to check against the grants; the base class alone checks
         * nothing (see the test at the end of employeeGroupIsChecked...).
         */
        @Override
        protected String getAdminOrgFilterField() {
            return "adminorg";
        }
    }

    /**
     * Same override on the bill base, so the loop in the first test runs one scenario over all
     * three bases.
     */
    public static class PositionBillEdit extends HRPermBaseBillEdit {
        @Override
        protected String getAdminOrgFilterField() {
            return "adminorg";
        }
    }

    public static class PositionFormEdit extends HRPermBaseDynamicFormEdit {
        @Override
        protected String getAdminOrgFilterField() {
            return "adminorg";
        }
    }

    /**
     * Overrides only the employee group field, so an admin org of 200, outside the grant, does not
     * stop the save here.
     */
    public static class GroupDataEdit extends HRPermBaseDataEdit {
        @Override
        protected String getEmpgrpFilterField() {
            return "empgrp";
        }
    }

    /**
     * The user id "5" matches the 5L the grants are keyed on, and item_edit is the permission item
     * the save operation names in save().
     */
    @Before
    public void setUp() {
        FormTests.reset();
        RequestContext.get().setUserId("5");
        MainEntityType position = new MainEntityType("t_position");
        position.addProperty(new BasedataProp("adminorg", "haos_adminorg"));
        position.addProperty(new BasedataProp("empgrp", "hbss_empgroup"));
        MetadataServiceHelper.register(position);
        HBSSPermService.grantAdminOrgs(5L, "app1", "t_position", "item_edit", Collections.singletonList(100L));
        HBSSPermService.grantEmpgrps(5L, "app1", "t_position", "item_edit", Collections.singletonList(7L));
    }

    /** Opens the position form with the plug-in, fills admin org and group, and saves. */
    private static OperationResult save(Class<?> plugin, long adminOrg, long empgrp) {
        // Registered on every call because the plug-in class differs between calls; the fourth
        // operation argument item_edit ties the save to the granted permission item.
        FormRuntime.register(new FormMetadata("t_position").caption("Position").plugin(plugin)
                .operation("save", "save", "Save", "item_edit"));
        FormView form = open("t_position");
        form.getModel().setValue("adminorg", adminOrg);
        form.getModel().setValue("empgrp", empgrp);
        OperateOption option = OperateOption.create();
        // app1 must match the app the grants in setUp were made for.
        option.setVariableValue("currbizappid", "app1");
        OperationResult result = form.invokeOperation("save", option);
        // A successful save shows no message and a refused one shows exactly one, which must be
        // DENIED.
        assertEquals(result.isSuccess() ? 0 : 1, form.getMessages().size());
        if (!result.isSuccess()) {
            assertEquals(DENIED, form.getMessages().get(0));
        }
        return result;
    }

    @Test
    public void saveOutsideTheGrantIsStoppedByEachEditPlugin() {
        // For each base, org 200 is refused and stores no row, and org 100 stores one;
        // DataStore.clear resets the count of one before the next plug-in runs.
        for (Class<?> plugin : new Class<?>[]{PositionDataEdit.class, PositionBillEdit.class, PositionFormEdit.class}) {
            assertFalse(save(plugin, 200L, 7L).isSuccess());
            assertTrue(DataStore.rows("t_position").isEmpty());
            assertTrue(save(plugin, 100L, 7L).isSuccess());
            assertEquals(1, DataStore.rows("t_position").size());
            DataStore.clear();
        }
    }

    @Test
    public void employeeGroupIsCheckedAndTheDefaultsCheckNothing() {
        // Group 8 is not granted, so it is refused; group 7 passes despite org 200; the bare base
        // with 200 and 8 passes because it checks nothing.
        assertFalse(save(GroupDataEdit.class, 200L, 8L).isSuccess());
        assertTrue(save(GroupDataEdit.class, 200L, 7L).isSuccess());
        assertTrue(save(HRPermBaseDataEdit.class, 200L, 8L).isSuccess());
    }

    /**
     * Each call replaces the whole config for the form; adminorg and scope "1" are put first, so a
     * key of filterscope overrides the scope.
     */
    private static void config(String formId, String key, Object value) {
        Map<String, Object> config = new HashMap<>();
        config.put("adminorgfilterfield", "adminorg");
        config.put("filterscope", "1");
        config.put(key, value);
        HBSSPermService.setPermConfig(formId, config);
    }

    @Test
    public void permConfigNamesTheFieldsToCheck() {
        // With the filter on, org 200 is refused and org 100 passes; group 8 is not checked by
        // this config.
        config("t_position", "isadminorgfilterenabled", true);
        assertFalse(save(HRPermCommonEdit.class, 200L, 8L).isSuccess());
        assertTrue(save(HRPermCommonEdit.class, 100L, 8L).isSuccess());
    }

    @Test
    public void permConfigCheckIsSkippedForSchemeTwoSuperUsersAndScopeTwo() {
        // Three setups that each let org 200 through: scope "2", user 5 as super user, then scheme
        // "2" on PERM_SCHEME_SELECT while t_position's enabled config is still in place.
        config("t_position", "filterscope", "2");
        assertTrue(save(HRPermCommonEdit.class, 200L, 8L).isSuccess());

        config("t_position", "isadminorgfilterenabled", true);
        PermissionServiceHelper.addSuperUser(5L);
        assertTrue(save(HRPermCommonEdit.class, 200L, 8L).isSuccess());

        // Removes the super user so only the scheme setting can explain the last pass.
        PermissionServiceHelper.clear();
        config("PERM_SCHEME_SELECT", "queryentitynumber", "2");
        assertTrue(save(HRPermCommonEdit.class, 200L, 8L).isSuccess());
    }
}
