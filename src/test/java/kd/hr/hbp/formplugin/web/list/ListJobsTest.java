/*
 * Opens each HR list plug-in on the fixture's jobs and checks the rows, filter combos, F7 rows,
 * hidden controls and tree nodes it shows. setUp resets the store, and each test grants
 * permissions to user 5 before opening, so the grants are in place when the list loads. The two
 * nested plug-ins supply the hooks that HRFilterList and HRStandardTreeList leave to an app: which
 * fields hold the admin and business org, an extra filter, and the tree's filter field and
 * node-click filter.
 */
package kd.hr.hbp.formplugin.web.list;

import static kd.hr.hbp.formplugin.web.list.ListFixture.BILL;
import static kd.hr.hbp.formplugin.web.list.ListFixture.combos;
import static kd.hr.hbp.formplugin.web.list.ListFixture.ids;
import static kd.hr.hbp.formplugin.web.list.ListFixture.longs;
import static kd.hr.hbp.formplugin.web.list.ListFixture.open;
import static kd.hr.hbp.formplugin.web.list.ListFixture.strings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;

import kd.bos.db.DataStore;
import kd.bos.entity.tree.TreeNode;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.mvc.FormMetadata;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.formplugin.web.HRBaseDataCommonList;
import kd.hr.hbp.formplugin.web.HRBaseDataCommonMobList;
import kd.hr.hbp.formplugin.web.HRCommonFilterList;
import kd.hr.hbp.formplugin.web.HRCoreBaseBillList;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.hr.hbp.formplugin.web.HRFilterList;
import kd.hr.hbp.formplugin.web.HRMainOrgFilterList;
import kd.hr.hbp.formplugin.web.HRStandardTreeList;
import kd.hr.hbp.formplugin.web.md.MDStatusFilterList;
import kd.hr.hbp.formplugin.web.rp.HRRelatePageHideFilterList;
import kd.hr.hbss.service.HBSSPermService;
import kd.hr.hbss.service.HBSSService;

/** One test per list plug-in, each through the list as the runtime opens it on the store's rows. */
public class ListJobsTest {
    /**
     * Permission item passed with admin org grants. ListRulesTest reuses it for the same tree
     * list.
     */
    static final String PERM_ITEM = "47150e89000000ac";

    /** An app's HR filter list: admin org field, business org field and a custom filter. */
    public static class JobFilterList extends HRFilterList {
        @Override
        protected String getAdminOrgFilterField() {
            return "adminorg";
        }

        @Override
        protected String getBUFilterField() {
            return "org";
        }

        /**
         * Hides status LD on top of the org limits; in the filter test this is what drops job 3.
         */
        @Override
        protected QFilter getCustomFilter() {
            return new QFilter("status", "!=", "LD");
        }
    }

    /** An app's admin org tree over its jobs list, filtering rows by the clicked org. */
    public static class OrgTreeList extends HRStandardTreeList {
        public OrgTreeList() {
            super("haos_adminorg");
        }

        @Override
        protected HRFilterFieldInfo getHRFilterFieldInfo() {
            // Single item pairing adminorg with the list's adminorg field. OrgIdTree in
            // ListRulesTest pairs it with id instead.
            ArrayList<HRFilterFieldItemInfo> items = new ArrayList<>();
            items.add(new HRFilterFieldItemInfo("adminorg", "adminorg"));
            return new HRFilterFieldInfo(items);
        }

        @Override
        protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent e) {
            // Equality against the clicked node. Clicking 11 shows jobs whose adminorg is exactly
            // 11, not job 4 under its child 13.
            return new QFilter("adminorg", "=", e.getNodeId());
        }
    }

    @Before
    public void setUp() {
        ListFixture.reset();
    }

    /**
     * HRDataBaseList and HRCoreBaseBillList show all four jobs with no grant. HRCommonFilterList,
     * once user 5 holds perm file orgs 11 and 13, drops job 2, whose admin org is 12.
     */
    @Test
    public void hrListsShowEveryRowUnlessAnAdminOrgItemLimitsThem() {
        assertEquals(longs(1, 2, 3, 4), ids(open(HRDataBaseList.class)));
        assertEquals(longs(1, 2, 3, 4), ids(open(HRCoreBaseBillList.class)));
        HBSSService.grantPermFileOrgs(5L, longs(11, 13));
        assertEquals(longs(1, 3, 4), ids(open(HRCommonFilterList.class)));
    }

    /**
     * Job 3 (LD) is hidden from the start. A successful delete reloads the rows and clears the
     * selection. Deleting job 2 after it has left the store fails, and the list keeps both its
     * rows and its one selected row.
     */
    @Test
    public void baseDataListHidesLdAndReloadsOnlyAfterASuccessfulDelete() {
        ListView list = open(HRBaseDataCommonList.class);
        assertEquals(longs(1, 2, 4), ids(list));
        list.select(1L);
        assertTrue(list.invokeOperation("delete").isSuccess());
        assertEquals(longs(2, 4), ids(list));
        assertTrue(list.getSelectedRows().isEmpty());

        list.select(2L);
        DataStore.delete(BILL, 2L);
        assertFalse(list.invokeOperation("delete").isSuccess());
        assertEquals(longs(2, 4), ids(list));
        assertEquals(1, list.getSelectedRows().size());
    }

    /**
     * Job 2 (enable "0") and job 3 (LD) drop, leaving 1 and 4.
     */
    @Test
    public void mobileListShowsEnabledRowsNotLd() {
        assertEquals(longs(1, 4), ids(open(HRBaseDataCommonMobList.class)));
    }

    /**
     * Added after the base data list, MDStatusFilterList brings job 3 back.
     */
    @Test
    public void statusFilterListShowsLdRowsAgain() {
        assertEquals(longs(1, 2, 3, 4), ids(open(HRBaseDataCommonList.class, MDStatusFilterList.class)));
    }

    /**
     * Hiding the filter container and fast search does not filter rows: all four still show.
     */
    @Test
    public void relatePageListHidesItsFilterPanel() {
        ListView list = open(HRRelatePageHideFilterList.class);
        assertFalse(list.isVisible("filtercontainerap"));
        assertFalse(list.isVisible("fastsearchgridview"));
        assertEquals(4, list.getRows().size());
    }

    /**
     * Only main org 22 is granted, so only job 2 shows.
     */
    @Test
    public void mainOrgListShowsRowsOfPermittedMainOrgs() {
        PermissionServiceHelper.grantOrgs(5L, "appid", BILL, longs(22));
        assertEquals(longs(2), ids(open(HRMainOrgFilterList.class)));
    }

    @Test
    public void hrFilterListLimitsRowsF7AndFilterColumns() {
        // Job 5 has a permitted admin org but org 22; job 6 has org 21 but admin org 12. Each
        // fails exactly one limit.
        ListFixture.job(5, "C", "1", 22, 11);
        ListFixture.job(6, "C", "1", 21, 12);
        HBSSService.grantPermFileOrgs(5L, longs(11, 13));
        PermissionServiceHelper.grantOrgs(5L, "appid", BILL, longs(21));
        ListView list = open(new FormMetadata("list").plugin(JobFilterList.class)
                .filterColumn("org.name").filterColumn("adminorg.number").filterColumn("name"), false);
        // Jobs 2, 3, 5 and 6 drop. Job 2 fails both org limits, job 3 the LD filter, and jobs 5
        // and 6 one org limit each.
        assertEquals(longs(1, 4), ids(list));
        // The org F7 offers only granted business org 21.
        assertEquals(longs(21), ids(list.showFilterF7("org.name")));
        // Combos list only permitted orgs as caption=id. The name column, tied to neither org
        // field, gets none.
        assertEquals(strings("BU A=21"), combos(list, "org.name"));
        assertEquals(strings("Dept 1=11", "Team=13"), combos(list, "adminorg.number"));
        assertNull(combos(list, "name"));
    }

    @Test
    public void standardTreeListShowsRootLoadsTreeAndLimitsRowsByPermission() {
        // Admin org grant on 11 and 13 for BILL under the shared permission item.
        HBSSPermService.grantAdminOrgs(5L, "appid", BILL, PERM_ITEM, longs(11, 13));
        // a second group whose long number starts with the first's: no node of the first's tree
        ListFixture.row("haos_adminorg", 14, "name", "Group 2", "longnumber", "G2", "isleaf", true, "sortcode", "4");
        TreeListView tree = open(new FormMetadata("list").plugin(OrgTreeList.class)
                .view(TreeListView.class.getName()).filterColumn("adminorg.name"), false);
        TreeNode root = tree.getTreeModel().getRoot();
        // The root is group 1010, with its name as text and its long number as data.
        assertEquals(strings("1010", "Group", "G"), strings(root.getId(), root.getText(), (String) root.getData()));
        assertNotNull(tree.getTreeView().getNode("1010"));
        // New, edit and delete buttons are all hidden.
        assertFalse(tree.isVisible("btnnew") || tree.isVisible("btnedit") || tree.isVisible("btndel"));
        // Rows are limited to admin orgs 11 and 13, so job 2 (org 12) drops.
        assertEquals(longs(1, 3, 4), ids(tree));
        assertEquals(strings("Dept 1=11", "Team=13"), combos(tree, "adminorg.name"));

        // Refreshing 1010 loads the whole subtree. Team (13) is found at depth 2 with parent 11
        // and its long number as data. The root has two children, so Group 2, whose G2 starts with
        // G, is not among them.
        tree.refreshNode("1010");
        assertEquals("11", root.getTreeNode("13", 2).getParentid());
        assertEquals("G!1!3", root.getTreeNode("13", 2).getData());
        assertEquals(2, root.getChildren().size());
        assertNotNull(tree.getTreeView().getNode("13"));

        tree.clickNode("11");
        assertEquals(longs(1, 3), ids(tree));
        // Job 2 is the only job under 12, but the admin org grant excludes 12, so the list is
        // empty.
        tree.clickNode("12");
        assertEquals(longs(), ids(tree));
    }
}
