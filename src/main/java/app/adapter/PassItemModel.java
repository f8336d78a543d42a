package app.adapter;

import setting.BaseSettingResponse;

/**
 * One pass item of the base settings, as the Home page keeps it.
 */
public class PassItemModel {
    private final BaseSettingResponse.PassItem item;

    public PassItemModel(BaseSettingResponse.PassItem item) {
        this.item = item;
    }
}
