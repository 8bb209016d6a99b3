// Stand-in of the platform: form configurations by form id (the captions the caller registers).
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class FormMetadataCache {
    private static final Map<String, FormConfig> CONFIGS = new HashMap<>();

    public static void registerCaption(String formId, String caption) {
        CONFIGS.put(formId, new FormConfig(new LocaleString(caption)));
    }

    /** The form's configuration, or null for a form nobody registered. */
    public static FormConfig getFormConfig(String formId) {
        return CONFIGS.get(formId);
    }

    public static void clear() {
        CONFIGS.clear();
    }
}
