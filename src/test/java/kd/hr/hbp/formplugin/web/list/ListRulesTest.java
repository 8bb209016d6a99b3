/*
 * Pins down the edge cases the list behaviours in ListJobsTest rest on. These cover which status
 * filter MDStatusFilterList removes, which entity and property HRMainOrgFilterList checks, and
 * what HRFilterList does with no hooks or as a lookup. They also cover how HRStandardTreeList
 * loads direct children, when its permission filter is skipped, and how a tree list opened as an
 * F7 follows its parent's admin org rules. Each nested plug-in overrides one hook so a single
 * branch can be driven. F7Opener keeps its orgs in a static field that the test sets before
 * opening an F7.
 */
package kd.hr.hbp.formplugin.web.list;

import static kd.hr.hbp.formplugin.web.list.ListFixture.BILL;
import static kd.hr.hbp.formplugin.web.list.ListFixture.combos;
import static kd.hr.hbp.formplugin.web.list.ListFixture.config;
import static kd.hr.hbp.formplugin.web.list.ListFixture.ids;
import static kd.hr.hbp.formplugin.web.list.ListFixture.longs;
import static kd.hr.hbp.formplugin.web.list.ListFixture.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collection;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

import kd.bos.entity.tree.TreeNode;
import kd.bos.filter.FilterContainer;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.form.field.events.BeforeFilterF7SelectListener;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.FormMetadata;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.list.TreeListView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.model.HRFilterFieldInfo;
import kd.hr.hbp.common.model.HRFilterFieldItemInfo;
import kd.hr.hbp.formplugin.web.HRBaseDataCommonList;
import kd.hr.hbp.formplugin.web.HRFilterList;
import kd.hr.hbp.formplugin.web.HRMainOrgFilterList;
import kd.hr.hbp.formplugin.web.HRStandardTreeList;
import kd.hr.hbp.formplugin.web.md.MDStatusFilterList;
import kd.hr.hbp.formplugin.web.util.perm.HRPermUtil;
import kd.hr.hbss.service.HBSSPermService;
import kd.hr.hbss.service.HBSSService;

/** The rules and branches the list jobs rest on. */
public class ListRulesTest {
    /**
     * Shared with ListJobsTest, whose OrgTreeList the tree tests here reuse.
     */
    static final String PERM_ITEM = ListJobsTest.PERM_ITEM;

    /** A second status filter after the base data list's. */
    public static class HideActive extends AbstractListPlugin {
        /**
         * Appends a second status filter after any the earlier plug-ins added.
         */
        @Override
        public void setFilter(SetFilterEvent e) {
            e.getQFilters().add(new QFilter("status", "!=", "A"));
        }
    }

    /** A main org list checking another entity's grant on the admin org. */
    public static class AdminOrgMainList extends HRMainOrgFilterList {
        @Override
        protected String getEntityName() {
            // The main org check reads hbp_other's grants instead of BILL's.
            return "hbp_other";
        }

        @Override
        protected String getMainProp() {
            // The check applies to the adminorg property rather than the business org.
            return "adminorg";
        }
    }

    /**
     * Overrides no hook, so no admin org, business org or custom filter is supplied.
     */
    public static class BareFilterList extends HRFilterList {
    }

    /** The admin org tree in direct-children mode. */
    public static class DirectOrgTree extends HRStandardTreeList {
        public DirectOrgTree() {
            // false selects direct-children loading, where the one-argument constructor used by
            // OrgTreeList loads the full subtree.
            super("haos_adminorg", false);
        }
    }

    /** An admin org tree whose own adminorg filter field is the org id. */
    public static class OrgIdTree extends HRStandardTreeList {
        public OrgIdTree() {
            super("haos_adminorg");
        }

        @Override
        protected HRFilterFieldInfo getHRFilterFieldInfo() {
            return new HRFilterFieldInfo(Collections.singletonList(new HRFilterFieldItemInfo("adminorg", "id")));
        }
    }

    /** A parent list whose filter F7s keep to the given admin orgs (null: ignore the permission). */
    public static class F7Opener extends AbstractListPlugin implements BeforeFilterF7SelectListener {
        /**
         * Static so the listener sees what the test set. The value persists across tests unless
         * reassigned, so each test sets it before showFilterF7.
         */
        static Collection<Long> orgs;

        /**
         * Registers with the filter container so beforeF7Select runs whenever a filter F7 opens.
         */
        @Override
        public void initialize() {
            ((FilterContainer) getControl("filtercontainerap")).addBeforeF7SelectListener(this);
        }

        @Override
        public void beforeF7Select(BeforeFilterF7SelectEvent evt) {
            // null makes the admin org F7 ignore permission; otherwise it keeps to the given orgs.
            if (orgs == null) {
                HRPermUtil.setAdminOrgF7IgnorePerm(evt);
            } else {
                HRPermUtil.setAdminOrgF7CustomPermList(evt, orgs);
            }
        }
    }

    @Before
    public void setUp() {
        ListFixture.reset();
    }

    /**
     * The base list adds status != LD, HideActive adds != A, and MDStatusFilterList removes only
     * the first. Job 3 therefore returns while job 4 stays hidden. Alone, MDStatusFilterList has
     * nothing to remove and all rows show.
     */
    @Test
    public void statusFilterRemovalDropsOnlyTheFirstStatusFilter() {
        assertEquals(longs(1, 2, 3), ids(open(HRBaseDataCommonList.class, HideActive.class, MDStatusFilterList.class)));
        assertEquals(longs(1, 2, 3, 4), ids(open(MDStatusFilterList.class)));
    }

    @Test
    public void mainOrgListTakesTheSubclassEntityAndProperty() {
        // BILL's grant on org 21 would allow jobs 1, 3 and 4. The list checks hbp_other's grant on
        // adminorg 13 instead, so only job 4 shows.
        PermissionServiceHelper.grantOrgs(5L, "appid", BILL, longs(21));
        PermissionServiceHelper.grantOrgs(5L, "appid", "hbp_other", longs(13));
        assertEquals(longs(4), ids(open(AdminOrgMainList.class)));
    }

    @Test
    public void hrFilterListWithoutHooksOrAsLookUpLeavesRowsAndColumns() {
        // With no hooks nothing is limited: all rows show, there are no combos, and both business
        // orgs appear in the org F7.
        ListView bare = open(new FormMetadata("list").plugin(BareFilterList.class).filterColumn("org.name"), false);
        assertEquals(longs(1, 2, 3, 4), ids(bare));
        assertNull(combos(bare, "org.name"));
        assertEquals(2, bare.showFilterF7("org.name").getRows().size());

        HBSSService.grantPermFileOrgs(5L, longs(11));
        PermissionServiceHelper.grantOrgs(5L, "appid", BILL, longs(21));
        // As a lookup, rows are still limited to admin org 11, org 21 and not LD, which leaves job
        // 1. Filter columns get no combos, and the admin org F7 shows all four orgs.
        ListView lookUp = open(new FormMetadata("list").plugin(ListJobsTest.JobFilterList.class)
                .filterColumn("org.name").filterColumn("adminorg.name"), true);
        assertEquals(longs(1), ids(lookUp));
        assertNull(combos(lookUp, "org.name"));
        assertNull(combos(lookUp, "adminorg.name"));
        assertEquals(4, lookUp.showFilterF7("adminorg.name").getRows().size());
    }

    @Test
    public void directChildrenTreeLoadsOneLevelAndReloadsAClickedNode() {
        // Opened directly on haos_adminorg rather than BILL.
        TreeListView tree = open(new FormMetadata("list").plugin(DirectOrgTree.class)
                .view(TreeListView.class.getName()), "haos_adminorg", false);
        // After refreshing 1010, Dept 1 has an empty child list while leaf Dept 2 has none at all.
        // Clicking Dept 1 then loads Team under it, and the list shows only its direct child 13.
        tree.refreshNode("1010");
        TreeNode dept1 = tree.getTreeModel().getRoot().getTreeNode("11", 1);
        assertTrue(dept1.getChildren().isEmpty());
        assertNull(tree.getTreeModel().getRoot().getTreeNode("12", 1).getChildren());

        tree.clickNode("11");
        assertEquals("13", dept1.getChildren().get(0).getId());
        assertNotNull(tree.getTreeView().getNode("13"));
        assertEquals(longs(13), ids(tree));
    }

    @Test
    public void treePermissionFilterIsSkippedForSuperUserAndScheme2() {
        // The grant on 11 alone would limit rows to jobs 1 and 3.
        HBSSPermService.grantAdminOrgs(5L, "appid", BILL, PERM_ITEM, longs(11));
        FormMetadata form = new FormMetadata("list").plugin(ListJobsTest.OrgTreeList.class)
                .view(TreeListView.class.getName()).filterColumn("adminorg.name");
        // With PERM_SCHEME_SELECT's queryentitynumber set to 2, the permission filter is skipped:
        // all rows show and there are no combos.
        HBSSPermService.setPermConfig("PERM_SCHEME_SELECT", config("queryentitynumber", "2"));
        ListView scheme2 = open(form, false);
        assertEquals(longs(1, 2, 3, 4), ids(scheme2));
        assertNull(combos(scheme2, "adminorg.name"));

        // The empty config ends the scheme-2 case, so in the next open it is the super-user branch
        // that skips the filter.
        HBSSPermService.setPermConfig("PERM_SCHEME_SELECT", config());
        PermissionServiceHelper.addSuperUser(5L);
        TreeListView superUser = open(form, false);
        assertEquals(longs(1, 2, 3, 4), ids(superUser));
        assertNull(combos(superUser, "adminorg.name"));
    }

    @Test
    public void treeListAsF7KeepsToTheParentsOrgsOrIgnoresPermission() {
        // The adminorg.name F7 opens the registered haos_adminorg tree form. With
        // adminorgfilterfield set to id, the parent's custom orgs 11 and 12 limit the F7 rows to
        // those ids, and still do after a refresh. With orgs null, all four orgs show.
        HBSSPermService.setPermConfig("haos_adminorg", config("adminorgfilterfield", "id"));
        FormRuntime.register(new FormMetadata("haos_adminorg").plugin(ListJobsTest.OrgTreeList.class)
                .view(TreeListView.class.getName()));
        F7Opener.orgs = longs(11, 12);
        ListView parent = open(F7Opener.class);
        ListView f7 = parent.showFilterF7("adminorg.name");
        assertEquals(longs(11, 12), ids(f7));
        assertEquals(longs(11, 12), ids(reload(f7)));

        F7Opener.orgs = null;
        assertEquals(longs(1010, 11, 12, 13), ids(parent.showFilterF7("adminorg.name")));

        // no field in the config: the tree's own adminorg field takes the custom orgs
        HBSSPermService.setPermConfig("haos_adminorg", config());
        // Registers the haos_adminorg form again with OrgIdTree, so the next F7 uses that tree's
        // own filter field.
        FormRuntime.register(new FormMetadata("haos_adminorg").plugin(OrgIdTree.class).view(TreeListView.class.getName()));
        F7Opener.orgs = longs(12, 13);
        assertEquals(longs(12, 13), ids(parent.showFilterF7("adminorg.name")));
    }

    /**
     * Refreshes in place and returns the same view, so the call can be nested in ids.
     */
    private static ListView reload(ListView list) {
        list.refresh();
        return list;
    }
}
