// Stand-in of the platform: the plug-in base of base data edit forms.
package kd.bos.base;

import kd.bos.form.plugin.AbstractFormPlugin;

public class AbstractBasePlugIn extends AbstractFormPlugin {

    public AbstractBasePlugIn() {
    }
}
