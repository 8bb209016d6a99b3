/*
 * Opens the hbp_relatepageleft form on person pages stored in hbp_relatepageset, and checks the
 * link panel it builds, the form it shows in mainpagepanel and how clicks change both. setUp
 * inserts four hrpi_person pages out of seq order plus one hrpi_job page, three hrpi_baseinfo
 * records and two contacts. open passes the entity type, current page, icons, object id and a
 * per-entity primary key filter as custom params. style and assertSelected read control metadata
 * to tell the selected link from the others by colour, left border and padding.
 */
package kd.hr.hbp.formplugin.web.rp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.formplugin.web.FormTests;

public class HRRelatePageLeftDynamicPluginTest {

    /**
     * Primary key of person 7's kind B base info record, the one the kind = B filter should pick.
     */
    private long kindB;

    @Before
    public void setUp() {
        FormTests.reset();
        // The row type comes from the hbp_relatepageset form's metadata, so pages carry that
        // form's fields.
        MainEntityType setType = FormRuntime.getMetadata("hbp_relatepageset").buildEntityType();
        // stored out of order: the panel follows seq
        page(setType, "hrpi_person", "CHART", "Chart", "hrpi_chart", "3", null, null, 3);
        // The tests show the page type steering the shown form. BASEINFO opens a record by main
        // property person, CONTACTS a filtered list, CHART a plain form and CARDS the card list
        // template.
        page(setType, "hrpi_person", "BASEINFO", "Basic info", "hrpi_baseinfo", "1", "person", null, 1);
        page(setType, "hrpi_person", "CARDS", "Cards", "hrpi_card", "4", null, null, 4);
        page(setType, "hrpi_person", "CONTACTS", "Contacts", "hrpi_contact", "2", null, "status = 'C'", 2);
        // A page of another entity type, which must not appear among the person links.
        page(setType, "hrpi_job", "JOBINFO", "Job", "hrpi_jobinfo", "3", null, null, 1);

        MainEntityType baseInfo = new MainEntityType("hrpi_baseinfo");
        baseInfo.addProperty(new LongProp("person"));
        baseInfo.addProperty(new TextProp("kind"));
        // Person 8's record and person 7's kind A record are the ones the open must pass over.
        record(baseInfo, 8L, "B");
        record(baseInfo, 7L, "A");
        kindB = record(baseInfo, 7L, "B");
        MainEntityType contact = new MainEntityType("hrpi_contact");
        contact.addProperty(new TextProp("status"));
        contact(contact, "C");
        contact(contact, "A");
    }

    private static void page(MainEntityType type, String entityTypeId, String number, String name, String pageNumber,
                             String pageType, String mainProp, String filter, int seq) {
        DynamicObject row = new DynamicObject(type);
        row.set("entitytypeid", entityTypeId);
        row.set("number", number);
        row.set("name", name);
        row.set("pagenumber", pageNumber);
        row.set("pagetype", pageType);
        row.set("mainpropname", mainProp);
        row.set("filtercondition", filter);
        row.set("seq", seq);
        DataStore.insert(row);
    }

    private static long record(MainEntityType type, long person, String kind) {
        DynamicObject row = new DynamicObject(type);
        row.set("person", person);
        row.set("kind", kind);
        // Returns the key the store assigned to the inserted row.
        return (Long) DataStore.insert(row).getPkValue();
    }

    private static void contact(MainEntityType type, String status) {
        DynamicObject row = new DynamicObject(type);
        row.set("status", status);
        DataStore.insert(row);
    }

    private static FormView open(String currentPage, String objectId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId("hbp_relatepageleft");
        parameter.setCustomParam("hbss_entitytype_id", "hrpi_person");
        parameter.setCustomParam("currentRelatePage", currentPage);
        Map<String, String> icons = new HashMap<>();
        icons.put("CONTACTS", "icon_contacts");
        parameter.setCustomParam("pageIcons", icons);
        parameter.setCustomParam("currentObjectPKId", objectId);
        Map<String, String> customPKFilter = new HashMap<>();
        // customPKFilter maps an entity to a serialized QFilter; here it narrows hrpi_baseinfo
        // records to kind B.
        customPKFilter.put("hrpi_baseinfo", new QFilter("kind", "=", "B").toSerializedString());
        parameter.setCustomParam("customPKFilter", customPKFilter);
        return FormRuntime.open(parameter);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> style(FormView view, String key, String part) {
        // Control metadata holds a style map keyed by part, such as border or padding. A missing
        // style or part leads to a NullPointerException here or in the caller.
        Map<String, Object> style = (Map<String, Object>) view.getControlMetadata(key).get("style");
        return (Map<String, Object>) style.get(part);
    }

    private static void assertSelected(FormView view, String number, boolean selected) {
        // Selected links get themeColor text, a 4px left border on their panel and 16px left
        // padding. Unselected links get #333333 text, no border and 20px padding.
        assertEquals(selected ? "themeColor" : "#333333", view.getControlMetadata(number).get("foreColor"));
        assertEquals(selected ? "4px_solid_themeColor" : null, style(view, number + "panel", "border").get("left"));
        assertEquals(selected ? "16px" : "20px", style(view, number, "padding").get("left"));
    }

    @Test
    public void opensTheLinksOfTheEntityTypeAndTheCurrentPage() {
        FormView view = open("baseinfo", "7");

        Map<String, Object> meta = view.getCustomControlMetas().get(0);
        assertEquals("flexpanelrelateinfo", meta.get("id"));
        List<String> panels = new ArrayList<>();
        List<String> names = new ArrayList<>();
        for (Object item : (List<?>) meta.get("items")) {
            Map<?, ?> panel = (Map<?, ?>) item;
            panels.add((String) panel.get("key"));
            names.add((String) ((Map<?, ?>) ((List<?>) panel.get("items")).get(0)).get("name"));
        }
        // Panels follow seq 1 to 4 though they were stored as 3, 1, 4, 2. Each is keyed by number
        // plus "panel" and first shows the page name. The hrpi_job page is absent.
        assertEquals("[BASEINFOpanel, CONTACTSpanel, CHARTpanel, CARDSpanel]", panels.toString());
        assertEquals("[Basic info, Contacts, Chart, Cards]", names.toString());

        BaseShowParameter shown = (BaseShowParameter) view.getContainerForm("mainpagepanel").getFormShowParameter();
        assertEquals("hrpi_baseinfo", shown.getFormId());
        // Person 7's kind B record opens in view status, skipping person 8's record and the kind A
        // record.
        assertEquals(kindB, shown.getPkId());
        assertEquals(BillOperationStatus.VIEW, shown.getBillStatus());
        assertEquals(OperationStatus.VIEW, shown.getStatus());
        assertEquals("7", shown.getCustomParam("currentObjectPKId"));

        assertSelected(view, "BASEINFO", true);
        assertSelected(view, "CONTACTS", false);
        assertSelected(view, "CARDS", false);
        // Icons are looked up by page number, so only CONTACTS gets one, as the second item of its
        // panel.
        assertEquals("icon_contacts", ((Map<?, ?>) ((List<?>) view.getControlMetadata("CONTACTSpanel").get("items"))
                .get(1)).get("imageKey"));
        // The links start collapsed: part two is hidden and the down arrow shown.
        assertFalse(view.isVisible("flexpanelparttwo"));
        assertTrue(view.isVisible("flexpaneldownarrow"));
    }

    @Test
    public void opensEachPageTypeInMainPagePanel() {
        // Person 9 has no base info record, so the page opens as a new record with no pk.
        BaseShowParameter newRecord = (BaseShowParameter) open("baseinfo", "9").getContainerForm("mainpagepanel")
                .getFormShowParameter();
        assertNull(newRecord.getPkId());
        assertEquals(BillOperationStatus.ADDNEW, newRecord.getBillStatus());
        assertEquals(OperationStatus.ADDNEW, newRecord.getStatus());

        FormView contactsView = open("contacts", "7");
        // the selected page keeps its icon
        assertEquals("icon_contacts", ((Map<?, ?>) ((List<?>) contactsView.getControlMetadata("CONTACTSpanel")
                .get("items")).get(1)).get("imageKey"));
        // Contacts opens in hr_list as a non-lookup list. Its filter condition status = 'C' keeps
        // one of the two contacts.
        ListView list = (ListView) contactsView.getContainerForm("mainpagepanel");
        ListShowParameter listParameter = (ListShowParameter) list.getFormShowParameter();
        assertEquals("hr_list", listParameter.getFormId());
        assertEquals("hrpi_contact", listParameter.getBillFormId());
        assertFalse(listParameter.isLookUp());
        assertEquals("list", listParameter.getCustomParam("type"));
        assertEquals("7", listParameter.getCustomParam("currentObjectPKId"));
        assertEquals(1, list.getRows().size());
        assertEquals("C", list.getRows().get(0).getString("status"));

        // The chart page gets a plain FormShowParameter carrying the entity type id.
        FormShowParameter plain = open("chart", "7").getContainerForm("mainpagepanel").getFormShowParameter();
        assertEquals(FormShowParameter.class, plain.getClass());
        assertEquals("hrpi_chart", plain.getFormId());
        assertEquals("hrpi_person", plain.getCustomParam("hbss_entitytype_id"));

        // currentRelatePage may name the page in any case
        FormView cardsView = open("CARDS", "7");
        // Cards open in hbp_cardviewtpl with hrpi_card as the bill form, and the upper-case page
        // name still selects the CARDS link.
        ListShowParameter cards = (ListShowParameter) cardsView.getContainerForm("mainpagepanel").getFormShowParameter();
        assertEquals("hbp_cardviewtpl", cards.getFormId());
        assertEquals("hrpi_card", cards.getBillFormId());
        assertEquals("list", cards.getCustomParam("type"));
        assertSelected(cardsView, "CARDS", true);
        assertSelected(cardsView, "BASEINFO", false);
    }

    @Test
    public void clickOpensThePageAndArrowsToggleThePanel() {
        FormView view = open("baseinfo", "7");
        // imgdown expands the panel and imgup collapses it again.
        view.click("imgdown");
        assertTrue(view.isVisible("flexpanelparttwo"));
        assertFalse(view.isVisible("flexpaneldownarrow"));
        view.click("imgup");
        assertFalse(view.isVisible("flexpanelparttwo"));
        assertTrue(view.isVisible("flexpaneldownarrow"));

        view.click("imgdown");
        // Clicking a link collapses the panel, moves the selected style, and stores the link key
        // in the page cache as currentRelatePage. It then loads that page into mainpagepanel.
        view.click("chart");
        assertFalse(view.isVisible("flexpanelparttwo"));
        assertTrue(view.isVisible("flexpaneldownarrow"));
        assertSelected(view, "CHART", true);
        assertSelected(view, "BASEINFO", false);
        assertEquals("chart", view.getPageCache().get("currentRelatePage"));
        assertEquals("hrpi_chart", view.getContainerForm("mainpagepanel").getFormShowParameter().getFormId());
    }
}
