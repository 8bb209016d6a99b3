/*
 * Tests the map picker form hbp_map and HRMapOperationPlugin, which opens it from an edit form.
 * The picker must copy a picked point's city and province into its model. On the donothing
 * operation it must return them with the address and close. The edit form must write the returned
 * address into mapaddress and businessaddress and match the city against stored administrative
 * divisions.
 */
package kd.hr.hbp.formplugin.web;

import static kd.hr.hbp.formplugin.web.FormTests.open;
import static kd.hr.hbp.formplugin.web.FormTests.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.ShowType;
import kd.bos.mvc.FormMetadata;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.MetadataServiceHelper;

public class MapFormsTest {

    @Before
    public void setUp() {
        FormTests.reset();
    }

    /**
     * Builds the point data the map control reports. The address may arrive wrapped as
     * {address=...} or as plain text, and the tests expect the bare text back in both cases.
     */
    private static Map<String, Object> point(String city, String province, String address) {
        Map<String, Object> point = new HashMap<>();
        point.put("city", city);
        point.put("province", province);
        point.put("address", address);
        return point;
    }

    @Test
    public void mapReturnsThePickedPointAndCloses() {
        FormView map = open("hbp_map");
        map.selectMapPoint("mapcontrolap", point("Hangzhou", "Zhejiang", "{address=1 Lake Road}"));
        assertEquals("Hangzhou", map.getModel().getValue("mapcity"));
        assertEquals("Zhejiang", map.getModel().getValue("mapprovince"));

        map.invokeOperation("donothing");
        Map<?, ?> returned = (Map<?, ?>) map.getReturnData();
        assertEquals("Hangzhou", returned.get("mapcity"));
        assertEquals("Zhejiang", returned.get("mapprovince"));
        // The wrapped {address=...} text must come back as just the inner address.
        assertEquals("1 Lake Road", returned.get("mapaddress"));
        assertTrue(map.isClosed());
    }

    @Test
    public void mapWithNothingPickedAsksForAPointAndStaysOpen() {
        FormView map = open("hbp_map");
        // Confirming with no point picked must show one message, return nothing and leave the form
        // open.
        map.invokeOperation("donothing");
        assertEquals(1, map.getMessages().size());
        assertNull(map.getReturnData());
        assertFalse(map.isClosed());
    }

    /** An edit form of an app with the map address plug-in, on a stored record; divisions in the store. */
    private static FormView openEditForm() {
        MainEntityType division = new MainEntityType("bd_admindivision");
        division.addProperty(new TextProp("name"));
        division.addProperty(new TextProp("number"));
        MetadataServiceHelper.register(division);
        // Two divisions stored by name and number, among which the edit tests look up the picked
        // city.
        for (String[] row : new String[][]{{"杭州", "330100"}, {"宁波", "330200"}}) {
            DynamicObject obj = new DynamicObject(division);
            obj.set("name", row[0]);
            obj.set("number", row[1]);
            DataStore.insert(obj);
        }
        MainEntityType company = new MainEntityType("t_company");
        company.addProperty(new TextProp("businessaddress"));
        company.addProperty(new TextProp("mapaddress"));
        company.addProperty(new AdminDivisionProp("city"));
        MetadataServiceHelper.register(company);
        DynamicObject record = new DynamicObject(company);
        record.set("businessaddress", "Old Road 9");
        Object pk = DataStore.insert(record).getPkValue();
        FormRuntime.register(new FormMetadata("t_company").plugin(HRMapOperationPlugin.class));
        BaseShowParameter p = param(new BaseShowParameter(), "t_company");
        p.setPkId(pk);
        return FormRuntime.open(p);
    }

    @Test
    public void mapAddressIsPickedOnTheMapForm() {
        FormView edit = openEditForm();
        // On opening, the map address shows the stored business address, and filling it in must
        // not mark the data as changed.
        assertEquals("Old Road 9", edit.getModel().getValue("mapaddress"));
        assertFalse(edit.getModel().getDataChanged());

        edit.click("mapaddress");
        FormView map = edit.getShownForms().get(0);
        assertEquals("hbp_map", map.getFormShowParameter().getFormId());
        // Clicking the field must open hbp_map as a modal child form.
        assertEquals(ShowType.Modal, map.getFormShowParameter().getOpenStyle().getShowType());
        map.selectMapPoint("mapcontrolap", point("杭州市", "浙江省", "{address=1 Lake Road}"));
        map.invokeOperation("donothing");

        // The picked city name carries a suffix that the stored division name lacks, yet it must
        // still resolve to that division's number, 330100.
        assertEquals(330100, edit.getModel().getValue("city"));
        assertEquals("1 Lake Road", edit.getModel().getValue("mapaddress"));
        assertEquals("1 Lake Road", edit.getModel().getValue("businessaddress"));
    }

    @Test
    public void cityWithoutAMatchingDivisionIsCleared() {
        FormView edit = openEditForm();
        // A city set earlier must be cleared when the picked city matches no stored division,
        // while the address is still copied.
        edit.getModel().setValue("city", 330200);
        edit.click("mapaddress");
        FormView map = edit.getShownForms().get(0);
        map.selectMapPoint("mapcontrolap", point("Atlantis", "", "2 Sea Road"));
        map.invokeOperation("donothing");
        assertNull(edit.getModel().getValue("city"));
        assertEquals("2 Sea Road", edit.getModel().getValue("businessaddress"));
    }
}
