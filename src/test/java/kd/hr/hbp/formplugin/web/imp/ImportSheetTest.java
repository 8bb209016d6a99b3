/*
 * Drives an uploaded single-entity workbook through ExcelReader and ImportSheetHandler and checks
 * what ends up in the ImportConfig. setUp registers entity hr_emp with a text name and a basedata
 * dept. read builds and uploads a sheet with the given caption. Each test then inspects the queued
 * bills, the per-row logs and the completion flag for that url. read must run before any assertion
 * on conf, since it is the only place conf is assigned.
 */
package kd.hr.hbp.formplugin.web.imp;

import static kd.hr.hbp.formplugin.web.imp.ImportFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.TextProp;
import kd.bos.exception.KDBizException;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportConfig;
import kd.bos.impt.ExcelReader;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.formplugin.web.FormTests;

import org.junit.Before;
import org.junit.Test;

/** Single-entity sheet: row 0 "caption # entity", row 2 "title # field.prop", data from row 3. */
public class ImportSheetTest {

    /**
     * Assigned by read on each call, so a test sees the config of the last file read; it stays
     * null if read is never called.
     */
    private ImportConfig conf;

    @Before
    public void setUp() {
        // Runs before hr_emp is registered, so each test starts from the reset state with only
        // this type added.
        FormTests.reset();
        MainEntityType type = new MainEntityType("hr_emp");
        type.addProperty(new TextProp("name"));
        type.addProperty(new BasedataProp("dept", "hr_dept"));
        MetadataServiceHelper.register(type);
    }

    /**
     * The sheet is laid out as follows: caption at row 0, an empty row 1, headers at row 2, then
     * four data rows at sheet rows 3 to 6. It is read with a handler bound to one hr_emp entity.
     * Any exception from the reader propagates to the caller, which the second test relies on.
     */
    private String read(String caption) throws Exception {
        // The Name header begins with an asterisk. Rows 4 and 5, which leave that cell empty, are
        // the ones the first test expects logged.
        String url = ImportFixture.upload(row(caption), null,
                row("*Name # name", "Dept # dept.number", "Dept name # dept.name"),
                row("Ann", "D01"), row(null, "D02"), row(null, null, "Sales"), row("Cid"));
        conf = new ImportConfig(Collections.singletonList(url));
        conf.setEntityType(MetadataServiceHelper.getDataEntityType("hr_emp"));
        ImportEntity entity = new ImportEntity();
        entity.setEntityName("hr_emp");
        // Try-with-resources closes the stream even when the handler throws.
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(url)) {
            new ExcelReader().read(in, new ImportSheetHandler(Collections.singletonList(entity), conf, url));
        }
        return url;
    }

    @Test
    public void eachDataRowIsQueuedUnderItsEntityAndABadRowLogged() throws Exception {
        String url = read("Employees # hr_emp");

        // Collects each queued bill's data map in queue order.
        List<Object> queued = new ArrayList<>();
        for (ImportBillData bill : conf.getDataQueues().get(url)) {
            queued.add(bill.getData());
        }
        JSONObject cid = JSON.parseObject("{'data':{'hr_emp':{'name':'Cid','rownum':6}}}");
        // Cid's dept is added as an explicit null key after parsing. Map equality therefore
        // requires the handler to emit the dept key with a null value, not to omit it.
        cid.getJSONObject("data").getJSONObject("hr_emp").put("dept", null);
        // Ann's dept cell becomes an object naming the lookup property, number, with value D01.
        // rownum is the sheet row index: 3 for the first data row, 6 for Cid.
        assertEquals(Arrays.asList(JSON.parseObject(
                "{'data':{'hr_emp':{'name':'Ann','dept':{'importprop':'number','number':'D01'},'rownum':3}}}"), cid), queued);
        // row 5 fills only the fallback column: its error stays on row 5
        assertEquals(new TreeSet<>(Arrays.asList(4, 5)), conf.getUrlLoggers().get(url).getLogCache().keySet());
        assertTrue(conf.isComplete(url));
    }

    @Test
    public void aTemplateOfAnotherEntityThrowsAndEndsTheFile() throws Exception {
        // The caption names hr_dept while the handler is bound to hr_emp. The reader's exception
        // is expected to wrap a KDBizException, and the file must still be marked complete
        // afterwards.
        try {
            read("Depts # hr_dept");
            fail();
        } catch (Exception e) {
            assertTrue(e.getCause() instanceof KDBizException);
        }
        // conf was set by read before the throw, and its only url is the uploaded one.
        assertTrue(conf.isComplete(conf.getAllUrls().get(0)));
    }
}
