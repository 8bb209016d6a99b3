// Stand-in of the platform: the view of an open form, as its plug-ins see it.
package kd.bos.form;

import java.util.List;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {

    String getPageId();

    FormShowParameter getFormShowParameter();

    IDataModel getModel();

    String getEntityId();

    IPageCache getPageCache();

    <T extends Control> T getControl(String key);

    void setVisible(Boolean visible, String... keys);

    void showForm(FormShowParameter parameter);

    void showMessage(String message);

    void showConfirm(String message, String detail, MessageBoxOptions options, ConfirmTypes confirmType,
                     ConfirmCallBackListener listener, Map<Integer, String> buttonNames);

    void returnDataToParent(Object data);

    void close();

    IFormView getViewNoPlugin(String pageId);

    void updateControlMetadata(String key, Map<String, Object> meta);

    void createControlIndex(List<Control> controls);
}
