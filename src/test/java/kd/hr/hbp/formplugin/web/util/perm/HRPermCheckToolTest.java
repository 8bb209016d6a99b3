/*
 * Tests HRPermCheckTool.checkListDataPermission through a list plug-in: each test opens the
 * employee list on in-memory stores, selects rows, runs an operation and reads the list's messages
 * and the rows left. setUp stores three employees and grants user 7 the admin orgs 10 and 30 and
 * the employee group 100 for item_del, so row 3 (org 20) fails the org check and row 2 (group 200)
 * fails the group check. The plug-in reads the two static field names at check time, so a test
 * sets them before each run call.
 */
package kd.hr.hbp.formplugin.web.util.perm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.db.tx.TX;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.events.BeforeDoCheckDataPermissionArgs;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormMetadata;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.formplugin.web.FormTests;
import kd.hr.hbss.service.HBSSPermService;

/** The list data permission check, on a list the platform opens, as an app's list plug-in calls it. */
public class HRPermCheckToolTest {
    /**
     * The refusal text with the operation caption and the entity caption registered in setUp
     * filled in.
     */
    private static final String DENIED_DELETE = "很抱歉！您没有[Delete][Employee]的数据权限，请联系管理员！";

    /** Fields the next list's plug-in checks (an app's list names its own). */
    static String adminOrgField;
    /**
     * Static because the form is registered with the plug-in class, so run has no way to hand
     * values to an instance.
     */
    static String empgrpField;

    public static class EmployeeList extends AbstractListPlugin {
        public void beforeCheckDataPermission(BeforeDoCheckDataPermissionArgs args) {
            HRPermCheckTool.checkListDataPermission(adminOrgField, empgrpField, args, true);
        }
    }

    @Before
    public void setUp() {
        // Clears the shared static stores so rows and grants from one test don't leak into the
        // next.
        FormTests.reset();
        AppMetadataCache.clear();
        TX.reset();
        // Must match the user id 7L the grants below are made for.
        RequestContext.get().setUserId("7");
        // The app is known by id 1A2B and by number hrapp; run passes one or the other, depending
        // on the option key.
        AppMetadataCache.register(new AppInfo("1A2B", "hrapp"));
        FormMetadataCache.registerCaption("hbp_employee", "Employee");
        MainEntityType employee = new MainEntityType("hbp_employee");
        employee.addProperty(new BasedataProp("adminorg", "haos_adminorg"));
        employee.addProperty(new BasedataProp("empgrp", "hbss_empgroup"));
        MetadataServiceHelper.register(employee);
        for (long[] row : new long[][]{{1, 10, 100}, {2, 10, 200}, {3, 20, 100}}) {
            DynamicObject emp = (DynamicObject) employee.createInstance();
            emp.set("id", row[0]);
            emp.set("adminorg", row[1]);
            emp.set("empgrp", row[2]);
            DataStore.insert(emp);
        }
        HBSSPermService.grantAdminOrgs(7L, "1A2B", "hbp_employee", "item_del", Arrays.asList(10L, 30L));
        HBSSPermService.grantEmpgrps(7L, "1A2B", "hbp_employee", "item_del", Arrays.asList(100L));
        adminOrgField = "adminorg";
        empgrpField = null;
    }

    /** Opens the employee list, selects the rows and runs the operation with the app in its option. */
    private static ListView run(String opKey, String permItem, String appKey, Object... selected) {
        // Registered again on each call so that permItem, null in one test, becomes the permission
        // item of both operations.
        FormRuntime.register(new FormMetadata("hbp_employee_list").plugin(EmployeeList.class)
                .operation("delete", "delete", "Delete", permItem).operation("modify", "modify", "Modify", permItem));
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId("hbp_employee_list");
        parameter.setBillFormId("hbp_employee");
        ListView list = FormRuntime.open(parameter);
        list.select(selected);
        OperateOption option = OperateOption.create();
        // specialdataperm_currentappid carries the app number, any other key the app id.
        option.setVariableValue(appKey, "specialdataperm_currentappid".equals(appKey) ? "hrapp" : "1A2B");
        list.invokeOperation(opKey, option);
        return list;
    }

    @Test
    public void deleteIsCancelledWhenARowIsOutsideTheGrantedAdminOrgs() {
        ListView list = run("delete", "item_del", "specialdataperm_currentappid", 1L, 3L);
        assertEquals(Arrays.asList(DENIED_DELETE), list.getMessages());
        // All three rows remain: the whole delete is cancelled, even for row 1, whose org 10 is
        // granted.
        assertEquals(3, DataStore.rows("hbp_employee").size());

        list = run("delete", "item_del", "currbizappid", 1L, 2L);
        assertTrue(list.getMessages().isEmpty());
        // Rows 1 and 2 are both in org 10, so only row 3 is left.
        assertEquals(1, DataStore.rows("hbp_employee").size());
    }

    @Test
    public void employeeGroupIsCheckedAfterTheAdminOrg() {
        empgrpField = "empgrp";
        // Row 2 passes on org 10 but its group 200 is not granted.
        assertEquals(Arrays.asList(DENIED_DELETE), run("delete", "item_del", "currbizappid", 1L, 2L).getMessages());
        adminOrgField = null;
        // With no org field, row 3 (org 20) passes on its group 100.
        assertTrue(run("delete", "item_del", "currbizappid", 3L).getMessages().isEmpty());
        assertEquals(Arrays.asList(DENIED_DELETE), run("delete", "item_del", "currbizappid", 2L).getMessages());
        // a row with neither field filled is not checked, as on the edit form
        DynamicObject blank = (DynamicObject) MetadataServiceHelper.getDataEntityType("hbp_employee").createInstance();
        blank.set("id", 4L);
        DataStore.insert(blank);
        adminOrgField = "adminorg";
        // Row 4 has neither an org nor a group, and row 1 passes both checks.
        assertTrue(run("delete", "item_del", "currbizappid", 1L, 4L).getMessages().isEmpty());
    }

    @Test
    public void modifyChecksOnlyTheFocusRow() {
        // With 3 then 1 selected this passes and with 1 then 3 it is refused, so only the row
        // selected last is checked; row 3 alone would be refused.
        assertTrue(run("modify", "item_del", "currbizappid", 3L, 1L).getMessages().isEmpty());
        assertEquals(Arrays.asList("很抱歉！您没有[Modify][Employee]的数据权限，请联系管理员！"),
                run("modify", "item_del", "currbizappid", 1L, 3L).getMessages());
    }

    @Test
    public void nothingIsCheckedWithoutAnIdentifierAFieldOrAKnownApp() {
        // Each case below would otherwise refuse row 3, whose org 20 is not granted.
        assertTrue(run("modify", null, "currbizappid", 3L).getMessages().isEmpty());
        assertTrue(run("modify", "item_del", "otherkey", 3L).getMessages().isEmpty());
        // An empty org field, with the group field still null, leaves no field to check.
        adminOrgField = "";
        assertTrue(run("modify", "item_del", "currbizappid", 3L).getMessages().isEmpty());
        adminOrgField = "adminorg";
        AppMetadataCache.clear();
        // The cleared app cache can no longer turn the number hrapp into an app.
        assertTrue(run("modify", "item_del", "specialdataperm_currentappid", 3L).getMessages().isEmpty());
    }
}
