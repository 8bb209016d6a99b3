/*
 * Runs HRBatchMultiEntityImportPlugin through a query entity that joins contacts to persons, where
 * a contact's person field holds the person's id. PersonImport sets the key fields and batch mode,
 * records each created person, and hands every row's objects to one save list. upload() puts the
 * caption, sheet name, NAMES and TITLES on sheet rows 0 to 3, so data starts at row 4 and logger
 * keys are sheet row indexes. setUp registers the department, person, contact and query types and
 * stores departments D01 and D02. The tests cover new imports with an error workbook, several
 * batches, files without data, each property kind, override and overridenew matching, and a
 * template of another entity.
 */
package kd.hr.hbp.formplugin.web.imp;

import static kd.hr.hbp.formplugin.web.imp.ImportFixture.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import kd.bos.data.ImportLogHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.db.DataStore;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.list.JoinEntity;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.formplugin.web.FormTests;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;

/** Multi-entity import: persons (main), their contacts (joined), a department basedata. */
public class ImportMultiEntityTest {

    /**
     * The query entity is the import target, while person and contact rows are built and saved as
     * separate entities.
     */
    static final String PERSON = "hr_person";
    static final String CONTACT = "hr_contact";
    static final String QUERY = "hr_person_q";
    /**
     * Sheet row 2: plain fields, basedata resolved by its number through dept.number, and a second
     * department column dept.name that a comment in the conversion test calls a fallback.
     */
    static final Object[] NAMES = {"number", "name", "dept.number", "gender", "salary", "birthday", "phone", "dept.name"};
    /**
     * Sheet row 3 titles; in the first test the row missing *Name is the one rejected.
     */
    static final Object[] TITLES = {"*Number", "*Name", "Dept", "Gender", "Salary", "Birthday", "Phone", "Dept name"};

    /** As an app writes one: persons keyed by number, each saved with its contact. */
    public static class PersonImport extends HRBatchMultiEntityImportPlugin {
        /**
         * Put under PERSON by updateRowdataByFileds; null leaves the base map, and the override
         * test shows a batch with no key fields fails.
         */
        String keys = "number";
        /**
         * Returned from configFecthQueenDataMode; false makes the plug-in collect each file whole,
         * as in the empty-file test.
         */
        boolean batches = true;
        /** The name of each person as the hook after its creation sees it. */
        List<String> created = new ArrayList<>();

        /**
         * The hook sees contacts too, so only person objects are recorded.
         */
        @Override
        public boolean configFecthQueenDataMode() {
            return batches;
        }

        @Override
        public void afterCreateDynamicObjectProcess(DynamicObject dy, MultiEntityRowData rowData, ImportLogger logger) {
            if (PERSON.equals(dy.getDynamicObjectType().getName())) {
                created.add(dy.getString("name"));
            }
        }

        /**
         * The base map is kept and, when keys is set, only the person entry is added or replaced.
         */
        @Override
        public Map<String, String> updateRowdataByFileds() {
            Map<String, String> map = super.updateRowdataByFileds();
            if (keys != null) {
                map.put(PERSON, keys);
            }
            return map;
        }

        /**
         * Only the main (person) object is converted for the operation; the contact travels with
         * the row's objects.
         */
        @Override
        protected DynamicObject convertToOpEntity(MultiEntityRowData rowData, List<MultiEntityRowData> all) {
            return rowData.getMainEntityDy();
        }

        /**
         * Flattens each row's objects, persons and contacts, into one list under "save"; the
         * DataStore asserts show both kinds end up stored.
         */
        @Override
        protected Map<String, List<DynamicObject>> callOpSave(List<MultiEntityRowData> rows) {
            List<DynamicObject> objs = new ArrayList<>();
            rows.forEach(r -> objs.addAll(r.getRowDynamicObject().values()));
            return Collections.singletonMap("save", objs);
        }
    }

    /**
     * Primary key of D01, so the conversion test can check that "D01" in the sheet becomes this
     * id.
     */
    private long d01;

    @Before
    public void setUp() {
        FormTests.reset();
        ImportLogHelper.clear();
        MainEntityType dept = new MainEntityType("hr_dept");
        dept.addProperty(new TextProp("number"));
        MainEntityType person = new MainEntityType(PERSON);
        person.addProperty(new TextProp("number"));
        person.addProperty(new TextProp("name"));
        person.addProperty(new BasedataProp("dept", "hr_dept"));
        person.addProperty(new ComboProp("gender", Arrays.asList(
                new ValueMapItem("M", new LocaleString("Male")), new ValueMapItem("F", new LocaleString("Female")))));
        person.addProperty(new DecimalProp("salary"));
        person.addProperty(new DateProp("birthday"));
        MainEntityType contact = new MainEntityType(CONTACT);
        contact.addProperty(new TextProp("phone"));
        contact.addProperty(new BasedataProp("person", PERSON));
        // The query type joins CONTACT on person = id; it is registered with the other three so
        // the plug-in can resolve it by name.
        for (MainEntityType t : Arrays.asList(dept, person, contact, new QueryEntityType(QUERY, person,
                Collections.singletonList(new JoinEntity(CONTACT, "id", "person")), Arrays.asList("number", "name")))) {
            MetadataServiceHelper.register(t);
        }
        // D02 exists so P03 can name a second valid department.
        d01 = store("hr_dept", "number", "D01");
        store("hr_dept", "number", "D02");
    }

    /**
     * values alternate field name and value; the stored object's primary key is returned as a
     * Long.
     */
    private static long store(String entity, Object... values) {
        DynamicObject obj = (DynamicObject) MetadataServiceHelper.getDataEntityType(entity).createInstance();
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        return (Long) DataStore.insert(obj).getPkValue();
    }

    /**
     * data[i] lands on sheet row 4 + i, so the second data row is row 5.
     */
    private static String upload(String caption, Object[]... data) throws Exception {
        Object[][] rows = new Object[4 + data.length][];
        rows[0] = row(caption);
        rows[1] = row("persons");
        rows[2] = NAMES;
        rows[3] = TITLES;
        System.arraycopy(data, 0, rows, 4, data.length);
        return ImportFixture.upload(rows);
    }

    /**
     * Sorted so the asserts do not depend on the order rows were stored.
     */
    private static List<String> stored(String entity, String field) {
        List<String> list = new ArrayList<>();
        DataStore.rows(entity).forEach(r -> list.add(r.getString(field)));
        Collections.sort(list);
        return list;
    }

    /**
     * Log entries are keyed by sheet row index, 0-based.
     */
    private static String logs(ImportLogger logger, int row) {
        return logger.getLogCache().get(row).toString();
    }

    @Test
    public void newImportSavesValidRowsAndWritesTheFailedOnesToAWorkbook() throws Throwable {
        // P01 is full, P02 lacks the required name, and P03 has no phone; so P02 on row 5 is the
        // only failure, and only P01 gets a contact.
        String url = upload("Person # " + PERSON,
                row("P01", "Ann", "D01", "Male", 1000.5, "2024-01-05", "555-1"),
                row("P02", null, "D01"),
                row("P03", "Bob", "D02"));
        PersonImport plugin = new PersonImport();
        ImportContext ctx = ImportFixture.run(plugin, QUERY, url, "new");

        assertEquals(Arrays.asList("P01", "P03"), stored(PERSON, "number"));
        assertEquals(Arrays.asList("Ann", "Bob"), plugin.created);
        List<DynamicObject> contacts = DataStore.rows(CONTACT);
        assertEquals(1, contacts.size());
        assertEquals("555-1", contacts.get(0).getString("phone"));
        DynamicObject ann = DataStore.rows(PERSON).stream().filter(r -> "P01".equals(r.getString("number"))).findAny().get();
        assertEquals(ann.getPkValue(), contacts.get(0).get("person"));
        ImportLogger logger = ctx.getLogger(url);
        assertEquals(Collections.singleton(5), logger.getLogCache().keySet());
        assertTrue(logs(logger, 5).contains("必填"));
        // Totals count data rows (3) and failed rows (1); the last progress value must reach 100.
        assertEquals(3, ImportLogHelper.get(ctx.getLogId()).getTotal());
        assertEquals(1, ImportLogHelper.get(ctx.getLogId()).getFailed());
        assertEquals(100, (int) ctx.getProgress().get(ctx.getProgress().size() - 1));

        // the failed-rows workbook: the title rows, then the failed row 5 (right after saved row 4) with its reason
        try (InputStream in = FileServiceFactory.getAttachmentFileService().getInputStream(logger.getErrFile());
             XSSFWorkbook book = new XSSFWorkbook(in)) {
            // The error workbook shifts every column right by one: column 0 holds the reason, so
            // the caption and titles move to column 1, and only the failed row 4 follows.
            Sheet sheet = book.getSheetAt(0);
            assertEquals("Person # " + PERSON, sheet.getRow(0).getCell(1).getStringCellValue());
            assertEquals("错误原因", sheet.getRow(3).getCell(0).getStringCellValue());
            assertEquals("*Number", sheet.getRow(3).getCell(1).getStringCellValue());
            assertTrue(sheet.getRow(4).getCell(0).getStringCellValue().contains("必填"));
            assertEquals("P02", sheet.getRow(4).getCell(1).getStringCellValue());
            assertNull(sheet.getRow(5));
        }
    }

    @Test
    public void aFileOfSeveralBatchesStoresEachRowOnce() throws Throwable {
        // 600 rows span more than one batch; each person and contact must be stored exactly once.
        Object[][] data = new Object[600][];
        for (int i = 0; i < data.length; i++) {
            data[i] = row("P" + i, "N" + i, "D01", null, null, null, "555-" + i);
        }
        ImportContext ctx = ImportFixture.run(new PersonImport(), QUERY, upload("Person # " + PERSON, data), "new");

        assertEquals(600, DataStore.rows(PERSON).size());
        assertEquals(600, DataStore.rows(CONTACT).size());
        assertEquals(600, ImportLogHelper.get(ctx.getLogId()).getTotal());
    }

    @Test
    public void collectingEachFileWholeGoesOnPastAFileWithoutDataRows() throws Throwable {
        // Built by hand because run() takes one url; the first file has header rows only, the
        // second one data row, and the import must reach that second file.
        PersonImport plugin = new PersonImport();
        plugin.batches = false;
        ImportContext ctx = new ImportContext(QUERY, Arrays.asList(upload("Person # " + PERSON),
                upload("Person # " + PERSON, row("P01", "Ann"))));
        ctx.getOption().put("importtype", "new");
        plugin.run(ctx);

        assertEquals(Arrays.asList("P01"), stored(PERSON, "number"));
    }

    @Test
    public void eachPropertyKindIsConvertedOrItsRowRejectedWithTheReason() throws Throwable {
        // Rows 4 to 10: P01 valid, P02 has unknown dept D99, P03 a non-numeric salary, P04 a bad
        // date, and P05 an unknown gender; row 9 fills only dept.name, and P06 is valid, so 2 are
        // saved and 5 fail.
        String url = upload("Person # " + PERSON,
                row("P01", "Ann", "D01", "Female", 1000.5, "2024-01-05"),
                row("P02", "Bob", "D99"),
                row("P03", "Cid", "D01", "Male", "abc"),
                row("P04", "Dan", "D01", "Male", 10, "notadate"),
                row("P05", "Eve", "D01", "Unknown"),
                row(null, null, null, null, null, null, null, "Sales"),
                row("P06", "Fay"));
        ImportLogger logger = ImportFixture.run(new PersonImport(), QUERY, url, "new").getLogger(url);

        List<DynamicObject> saved = DataStore.rows(PERSON);
        assertEquals(2, saved.size());
        DynamicObject ann = saved.get(0);
        assertEquals(d01, ann.get("dept"));
        // The display text Female maps to the stored combo value F; salary is compared with
        // compareTo so its scale does not matter.
        assertEquals("F", ann.get("gender"));
        assertEquals(0, new BigDecimal("1000.5").compareTo((BigDecimal) ann.get("salary")));
        assertEquals("2024-01-05", new SimpleDateFormat("yyyy-MM-dd").format(ann.get("birthday")));
        // row 9 fills only the fallback dept column: its error stays off row 10
        assertEquals(new TreeSet<>(Arrays.asList(5, 6, 7, 8, 9)), logger.getLogCache().keySet());
        assertTrue(logs(logger, 5).contains("dept"));
        assertTrue(logs(logger, 6).contains("abc"));
        assertTrue(logs(logger, 7).contains("notadate"));
        assertTrue(logs(logger, 8).contains("Unknown"));
        assertEquals(5, logger.getFailed());
    }

    @Test
    public void overrideAndOverridenewMatchStoredRowsOnTheKeyFields() throws Throwable {
        // P01 exists and P09 does not; override updates P01 only, and overridenew also adds P09.
        Object[][] data = {row("P01", "New", null, null, null, null, "222"), row("P09", "Nine")};
        for (String type : Arrays.asList("override", "overridenew")) {
            // Each pass starts from a fresh store with P01 named Old and its contact 111.
            DataStore.clear();
            long p01 = store(PERSON, "number", "P01", "name", "Old");
            long c01 = store(CONTACT, "phone", "111", "person", p01);
            ImportFixture.run(new PersonImport(), QUERY, upload("Person # " + PERSON, data), type);

            assertEquals(type, "override".equals(type) ? Arrays.asList("New") : Arrays.asList("New", "Nine"),
                    stored(PERSON, "name"));
            DynamicObject updated = DataStore.rows(PERSON).stream().filter(r -> "New".equals(r.get("name"))).findAny().get();
            // The updated person and its contact keep their primary keys, and the phone becomes
            // 222, so rows are updated in place rather than duplicated.
            assertEquals(p01, updated.getPkValue());
            List<DynamicObject> contacts = DataStore.rows(CONTACT);
            assertEquals(1, contacts.size());
            assertEquals(c01, contacts.get(0).getPkValue());
            assertEquals("222", contacts.get(0).getString("phone"));
        }

        // with no key fields configured the batch fails and nothing changes
        DataStore.clear();
        store(PERSON, "number", "P01", "name", "Old");
        PersonImport noKeys = new PersonImport();
        // Without key fields both data rows, 4 and 5, are logged and P01 keeps the name Old.
        noKeys.keys = null;
        String url = upload("Person # " + PERSON, data);
        ImportLogger logger = ImportFixture.run(noKeys, QUERY, url, "override").getLogger(url);
        assertEquals(Arrays.asList("Old"), stored(PERSON, "name"));
        assertEquals(new TreeSet<>(Arrays.asList(4, 5)), logger.getLogCache().keySet());
    }

    @Test
    public void aTemplateOfAnotherEntityImportsNothingAndSaysWhy() throws Throwable {
        // The caption names hr_dept while the import targets the person query, so nothing is
        // stored and row 0's log repeats the caption.
        String url = upload("Dept # hr_dept", row("P01", "Ann", "D01"));
        ImportLogger logger = ImportFixture.run(new PersonImport(), QUERY, url, "new").getLogger(url);

        assertTrue(DataStore.rows(PERSON).isEmpty());
        assertTrue(logs(logger, 0).contains("Dept # hr_dept"));
    }
}
