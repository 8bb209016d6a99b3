/*
 * Checks the credentials card, which gets its data by calling the service named by the app,
 * interface and method parameters with the credentials pk, then fills labels and sets visibility
 * from flags. setUp registers CredentialsService under hrpi and ICredentialsService, and its
 * answer depends on the pk. pk 1 gives an expiry date, pk 2 no date on a fixed term, and pk 3 no
 * date and no fixed term, so each test picks the expiry text it expects by pk.
 */
package kd.hr.hbp.formplugin.web.control;

import static kd.hr.hbp.formplugin.web.FormTests.background;
import static kd.hr.hbp.formplugin.web.FormTests.open;
import static kd.hr.hbp.formplugin.web.FormTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.form.ShowType;
import kd.bos.mvc.form.FormView;
import kd.bos.service.ServiceRegistry;
import kd.hr.hbp.common.model.CredentialsInfo;
import kd.hr.hbp.formplugin.web.FormTests;

public class CredentialsCardTest {

    /** The other app's service the opener names; answers for the pk it is asked about. */
    public static class CredentialsService {
        /**
         * The person name embeds the pk, so "Ann 1" proves the card passed pk 1; month 0 in
         * GregorianCalendar is January, so pk 1 expires 2030-01-05.
         */
        public CredentialsInfo find(Long pk) {
            CredentialsInfo info = new CredentialsInfo();
            info.setPersonName("Ann " + pk);
            info.setCredentialsNo("X123");
            info.setCountryCode("CN");
            info.setOtherInfo("Issued in Hangzhou");
            info.setExpirationDate(pk == 1L ? new GregorianCalendar(2030, 0, 5).getTime() : null);
            info.setIsnofixedterm(pk == 3L);
            return info;
        }
    }

    @Before
    public void setUp() {
        FormTests.reset();
        // Registered per test after reset; openCard names hrpi, ICredentialsService and find to
        // reach this instance.
        ServiceRegistry.register("hrpi", "ICredentialsService", new CredentialsService());
    }

    /**
     * Only the pk, the country flag and the toolbar flag vary; every other parameter is fixed.
     */
    private static FormView openCard(long pk, boolean countryCodeRight, boolean toolBar) {
        return open("hbp_credentialscard", "bgImageKey", "bg/id.png", "credentialsType", "Passport",
                "countryCodeRight", countryCodeRight, "otherInfoName", "Issuer", "credentialsToolBar", toolBar,
                "credentialsPK", pk, "credentialsInfoAPP", "hrpi", "credentialsInfoInterface", "ICredentialsService",
                "credentialsInfoMethod", "find", "credentialsEditForm", "t_credentials_edit");
    }

    @Test
    public void credentialsCardShowsTheServiceDataAndClosesAfterItsEditForm() {
        // The date 2030-01-05 shows as 2030.01.05; with countryCodeRight true the background sits
        // on mainflexpanelap and the toolbar is visible.
        FormView card = openCard(1L, true, true);
        assertEquals("Ann 1", text(card, "personnameap"));
        assertEquals("Passport", text(card, "credentialstypeap"));
        assertEquals("X123", text(card, "credentialsnoap"));
        assertEquals("2030.01.05", text(card, "expirationdateap"));
        assertEquals("CN", text(card, "countrycodeap"));
        assertEquals("Issuer", text(card, "otherinfonameap"));
        assertEquals("Issued in Hangzhou", text(card, "otherinfoap"));
        assertEquals("bg/id.png", background(card, "mainflexpanelap"));
        assertTrue(card.isVisible("toolbarpanelap"));

        // As on the bank card, closing the modal edit form also closes the card.
        card.click("editap");
        FormView edit = card.getShownForms().get(0);
        BaseShowParameter p = (BaseShowParameter) edit.getFormShowParameter();
        assertEquals("t_credentials_edit", p.getFormId());
        assertEquals(1L, p.getPkId());
        assertEquals(OperationStatus.EDIT, p.getStatus());
        assertEquals(ShowType.Modal, p.getOpenStyle().getShowType());
        assertFalse(card.isClosed());
        edit.close();
        assertTrue(card.isClosed());
    }

    @Test
    public void expiryCountryAndToolbarFollowTheirFlags() {
        // pk 2 has no date and a fixed term, giving one expiry text; pk 3 has no fixed term,
        // giving the other.
        assertEquals("未填写", text(openCard(2L, true, true), "expirationdateap"));

        // With countryCodeRight false both country labels are hidden and left without text, and
        // the background moves from mainflexpanelap to cardflexpanelap.
        FormView card = openCard(3L, false, false);
        assertEquals("至今", text(card, "expirationdateap"));
        assertFalse(card.isVisible("countrycodeap"));
        assertFalse(card.isVisible("countrycodenameap"));
        assertNull(text(card, "countrycodeap"));
        assertEquals("bg/id.png", background(card, "cardflexpanelap"));
        assertNull(background(card, "mainflexpanelap"));
        assertFalse(card.isVisible("toolbarpanelap"));
    }
}
