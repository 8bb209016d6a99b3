/*
 * Opens the contacts, bank and address card forms through FormTests.open with parameter pairs and
 * checks that each plug-in copies them into controls: background image, label texts and toolbar
 * visibility. The bank card test follows the edit link into a modal edit form and shows that
 * closing that form closes the card too. The address editor tests check field captions and values,
 * the map returned on confirm, and that a missing or empty full address clears both fields.
 */
package kd.hr.hbp.formplugin.web.control;

import static kd.hr.hbp.formplugin.web.FormTests.background;
import static kd.hr.hbp.formplugin.web.FormTests.open;
import static kd.hr.hbp.formplugin.web.FormTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.ShowType;
import kd.bos.form.field.FieldEdit;
import kd.bos.mvc.form.FormView;
import kd.hr.hbp.formplugin.web.FormTests;

public class CardFormsTest {

    /**
     * Clears the shared FormTests state so forms and shown children from one test do not leak into
     * the next.
     */
    @Before
    public void setUp() {
        FormTests.reset();
    }

    @Test
    public void contactsCardShowsTheContact() {
        // Parameters come as alternating key and value; each value should land in the label the
        // asserts name.
        FormView card = open("hbp_contactscard", "contactsBGImageKey", "bg/c.png", "contactsName", "Ann",
                "contactsRelation", "Sister", "contactsTelephone", "555-1");
        assertEquals("bg/c.png", background(card, "cardflexpanelap"));
        assertEquals("Ann", text(card, "nameap"));
        assertEquals("Sister", text(card, "relationap"));
        assertEquals("555-1", text(card, "phoneap"));
    }

    @Test
    public void bankCardShowsTheCardAndClosesAfterItsEditForm() {
        // bankCardToolBar false hides the toolbar; bankCardEditForm and bankCardPK feed the form
        // that editap opens.
        FormView card = open("hbp_bankcard", "bankCardBGImageKey", "bg/b.png", "bankCardToolBar", false,
                "bankName", "Bank", "bankDeposit", "Branch", "username", "Ann", "bankCardNum", "6222",
                "bankCardEditForm", "t_bankcard_edit", "bankCardPK", 7L);
        assertEquals("bg/b.png", background(card, "cardflexpanelap"));
        assertFalse(card.isVisible("toolbar"));
        assertEquals("Bank", text(card, "banknameap"));
        assertEquals("Branch", text(card, "bankdepositap"));
        assertEquals("Ann", text(card, "usernameap"));
        assertEquals("6222", text(card, "bankcardnumap"));

        // The first shown form is the edit form opened in EDIT status as a modal with the card as
        // parent; its close callback carries hbp_bankcard as action id, and the card stays open
        // until that child closes.
        card.click("editap");
        BaseShowParameter edit = (BaseShowParameter) card.getShownForms().get(0).getFormShowParameter();
        assertEquals("t_bankcard_edit", edit.getFormId());
        assertEquals(7L, edit.getPkId());
        assertEquals(OperationStatus.EDIT, edit.getStatus());
        assertEquals(ShowType.Modal, edit.getOpenStyle().getShowType());
        assertEquals("hbp_bankcard", edit.getCloseCallBack().getActionId());
        assertEquals(card.getPageId(), edit.getParentPageId());
        assertFalse(card.isClosed());
        card.getShownForms().get(0).close();
        assertTrue(card.isClosed());
    }

    @Test
    public void bankCardToolbarKeepsTheFormDefaultWithoutTheFlag() {
        // Without the flag the plug-in never sets visibility, so getVisible gives null rather than
        // false.
        assertNull(open("hbp_bankcard").getVisible("toolbar"));
    }

    /**
     * Captions and the region code 330100 are fixed; only fullAddress varies, as a locale map,
     * null or an empty map.
     */
    private static FormView openAddress(Object fullAddress) {
        return open("hbp_addressedit", "displayname_addressad", "Region", "displayname_fulladdress", "Address",
                "addressad", "330100", "fulladdress", fullAddress);
    }

    @Test
    public void addressEditShowsTheAddressAndReturnsIt() {
        // A map keyed zh_CN; on confirm the dialog returns the region code and the address as a
        // LocaleString equal to one built from the same text, and then closes.
        FormView dialog = openAddress(Collections.singletonMap("zh_CN", "1 Lake Road"));
        assertEquals("Region", ((FieldEdit) dialog.getControl("addressad")).getCaption().toString());
        assertEquals("Address", ((FieldEdit) dialog.getControl("fulladdress")).getCaption().toString());
        assertEquals("330100", dialog.getModel().getValue("addressad"));
        assertEquals("1 Lake Road", dialog.getModel().getValue("fulladdress").toString());

        dialog.click("btnconfirm");
        Map<?, ?> returned = (Map<?, ?>) dialog.getReturnData();
        assertEquals("330100", returned.get("addressad"));
        assertEquals(new LocaleString("1 Lake Road"), returned.get("fulladdress"));
        assertTrue(dialog.isClosed());
    }

    @Test
    public void addressEditLeavesBothFieldsEmptyWithoutAFullAddress() {
        // Both null and an empty map give "" for both fields, so the region code 330100 is dropped
        // as well.
        for (Object fullAddress : new Object[]{null, new HashMap<String, String>()}) {
            FormView dialog = openAddress(fullAddress);
            assertEquals("", dialog.getModel().getValue("addressad"));
            assertEquals("", dialog.getModel().getValue("fulladdress"));
        }
    }
}
