/*
 * Runs HRinitImportPlugin over a one-sheet workbook for hr_init and checks three effects. With no
 * import type given, the plug-in sets overridenew; each saved row gets its batchid from the app
 * cache; the cache entry is gone afterwards. The cache key is the global session id followed by
 * the form id.
 */
package kd.hr.hbp.formplugin.web.imp;

import static kd.hr.hbp.formplugin.web.imp.ImportFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.cache.AppCache;
import kd.bos.context.RequestContext;
import kd.bos.db.DataStore;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.TextProp;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.formplugin.web.FormTests;

import org.junit.Test;

/** Init import: the platform's plain import, each row stamped with the session's batch number. */
public class ImportInitTest {

    /**
     * Sheet rows 0 to 3 hold the caption, the sheet name, field names and titles, so N1 and N2 are
     * data rows 4 and 5.
     */
    @Test
    public void eachSavedRowCarriesTheBatchNumberTheAppCacheHeld() throws Throwable {
        FormTests.reset();
        AppCache.clear();
        MainEntityType type = new MainEntityType("hr_init");
        for (String field : Arrays.asList("number", "name", "batchid")) {
            type.addProperty(new TextProp(field));
        }
        MetadataServiceHelper.register(type);
        RequestContext.get().setGlobalSessionId("s1");
        // Key "s1hr_init" is session "s1" joined to form id "hr_init"; the value B7 should appear
        // in every saved row.
        AppCache.put("hbp", "s1hr_init", "B7");
        String url = ImportFixture.upload(row("Init # hr_init"), row("init"), row("number", "name"),
                row("*Number", "Name"), row("N1", "Ann"), row("N2", "Bob"));

        ImportContext ctx = ImportFixture.run(new HRinitImportPlugin(), "hr_init", url, null);

        assertEquals("overridenew", ctx.getOption().get("importtype"));
        List<String> saved = new ArrayList<>();
        DataStore.rows("hr_init").forEach(r -> saved.add(r.getString("number") + r.getString("name") + r.getString("batchid")));
        assertEquals(Arrays.asList("N1AnnB7", "N2BobB7"), saved);
        // The batch number is removed once the import ends, so a second import would not reuse B7.
        assertNull(AppCache.get("hbp", "s1hr_init"));
    }
}
