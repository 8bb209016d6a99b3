/*
 * Checks two base-data edit plugins on the test platform. HRBaseDataCommonEdit must ask before
 * closing only when real data changed, and HRBaseDataCommonFieldLockEdit must open preset records
 * read-only. setUp resets the platform and registers entity t_base. Each test opens t_base through
 * openBase, which registers the form with the plugin under test before opening it, so each test
 * chooses its plugin.
 */
package kd.hr.hbp.formplugin.web;

import static kd.hr.hbp.formplugin.web.FormTests.param;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DataStore;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.TextProp;
import kd.bos.form.MessageBoxResult;
import kd.bos.mvc.FormMetadata;
import kd.bos.mvc.FormRuntime;
import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.MetadataServiceHelper;

public class BaseDataEditTest {

    @Before
    public void setUp() {
        FormTests.reset();
        MainEntityType type = new MainEntityType("t_base");
        // Changes to status, enable and creator_id are expected to be ignored by the close check;
        // name is the field whose change must trigger a question.
        for (String name : new String[]{"name", "status", "enable", "creator_id"}) {
            type.addProperty(new TextProp(name));
        }
        type.addProperty(new DateTimeProp("createtime"));
        type.addProperty(new BooleanProp("issyspreset"));
        EntryType entry = new EntryType("entry");
        entry.addProperty(new TextProp("qty"));
        // The entry lets tests add and delete rows, and both must count as changes.
        type.addProperty(new EntryProp("entry", entry));
        MetadataServiceHelper.register(type);
    }

    private static FormView openBase(Class<?> plugin, OperationStatus status, Object pk) {
        FormRuntime.register(new FormMetadata("t_base").plugin(plugin));
        BaseShowParameter p = param(new BaseShowParameter(), "t_base");
        p.setStatus(status);
        p.setPkId(pk);
        return FormRuntime.open(p);
    }

    private static FormView openEdit() {
        return openBase(HRBaseDataCommonEdit.class, OperationStatus.EDIT, null);
    }

    @Test
    public void leavingAfterChangingOnlyStatusFieldsDoesNotAsk() {
        FormView form = openEdit();
        // All four of these fields change, yet closing must neither wait nor raise a confirmation.
        form.getModel().setValue("status", "C");
        form.getModel().setValue("enable", "0");
        form.getModel().setValue("creator_id", "12");
        form.getModel().setValue("createtime", new Date());
        form.close();
        assertTrue(form.isClosed());
        assertTrue(form.getConfirms().isEmpty());
    }

    @Test
    public void leavingWithOtherChangesAsksAndYesCloses() {
        FormView form = openEdit();
        form.getModel().setValue("status", "C");
        // The name change makes closing ask, even though a status change is made as well.
        form.getModel().setValue("name", "Renamed");
        form.close();
        assertFalse(form.isClosed());
        FormView.Confirm confirm = form.getConfirms().get(0);
        assertEquals(2, confirm.getButtonNames().size());
        assertTrue(confirm.getButtonNames().containsKey(MessageBoxResult.Yes.getValue()));
        assertTrue(confirm.getButtonNames().containsKey(MessageBoxResult.Cancel.getValue()));

        // Cancel must keep the form open, and a later Yes must close it without a second question,
        // leaving one confirmation in total.
        form.answerConfirm(MessageBoxResult.Cancel);
        assertFalse(form.isClosed());
        form.answerConfirm(MessageBoxResult.Yes);
        assertTrue(form.isClosed());
        assertEquals(1, form.getConfirms().size());
    }

    @Test
    public void entryRowChangesAskButNotInViewStatus() {
        FormView changedRow = openEdit();
        DataModel model = changedRow.getModel();
        // Adding a row and setting its quantity counts as a change.
        model.setValue("qty", "3", model.createNewEntryRow("entry"));
        changedRow.close();
        assertFalse(changedRow.isClosed());

        // Adding and then deleting a row leaves the entry as it began, yet closing must still ask.
        FormView removedRow = openEdit();
        removedRow.getModel().deleteEntryRow("entry", removedRow.getModel().createNewEntryRow("entry"));
        removedRow.close();
        assertFalse(removedRow.isClosed());

        // In view status the same name change must close at once with no question.
        FormView viewed = openBase(HRBaseDataCommonEdit.class, OperationStatus.VIEW, null);
        viewed.getModel().setValue("name", "Renamed");
        viewed.close();
        assertTrue(viewed.isClosed());
        assertTrue(viewed.getConfirms().isEmpty());
    }

    /**
     * Inserts a t_base row with only issyspreset set and returns the key the store assigned.
     */
    private static Object stored(boolean preset) {
        DynamicObject obj = new DynamicObject(MetadataServiceHelper.getDataEntityType("t_base"));
        obj.set("issyspreset", preset);
        return DataStore.insert(obj).getPkValue();
    }

    @Test
    public void presetDataOpensReadOnlyWithOnlyClose() {
        // A preset record requested in edit status must come up in view status, with save and
        // cancel hidden and only close shown. A record that is not preset keeps edit status and
        // shows the opposite buttons.
        FormView preset = openBase(HRBaseDataCommonFieldLockEdit.class, OperationStatus.EDIT, stored(true));
        assertEquals(OperationStatus.VIEW, preset.getFormShowParameter().getStatus());
        assertFalse(preset.isVisible("btnsave"));
        assertFalse(preset.isVisible("btncancel"));
        assertTrue(preset.isVisible("btnclose"));

        FormView own = openBase(HRBaseDataCommonFieldLockEdit.class, OperationStatus.EDIT, stored(false));
        assertEquals(OperationStatus.EDIT, own.getFormShowParameter().getStatus());
        assertTrue(own.isVisible("btnsave"));
        assertTrue(own.isVisible("btncancel"));
        assertFalse(own.isVisible("btnclose"));
    }
}
