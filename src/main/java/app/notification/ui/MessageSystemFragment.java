package app.notification.ui;

import com.galdetia.doraemon.command.API_command;

import java.util.ArrayList;

import config.AppConfig;
import model.BrandItem;
import retrofit2.Call;

/**
 * The message centre's system tab: the notices the studio's system sends to every member.
 */
public class MessageSystemFragment extends MessagePersonalFragment {
    @Override
    protected Call<ArrayList<BrandItem>> request(API_command api) {
        return api.getSystemMessages(AppConfig.brandId);
    }
}
