/*
 * Base for the Introduction tab's pages; the subclass supplies the argument key, the broadcast
 * actions, loading and row taps. onCreateView reads the id argument, and that choice sets the
 * mode. Without an id, the back button and header are hidden and the tab space is screen-tall;
 * with one, both show and the space collapses. It then wires pull-to-refresh and an
 * IntroRowAdapter that forwards taps, and calls load. Subclasses fetch through api() and
 * request(), which log the call and its reply and pass a successful body on only while the view
 * exists.
 */
package introduction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bookfastpos.rhythmeast.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galdetia.doraemon.command.API_command;
import com.google.gson.Gson;

import java.util.function.Consumer;

import api.ApiClient;
import base.BaseFragment;
import config.AppConfig;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A page of the Introduction tab. Without its id argument it is the tab's list, reloaded by
 * pulling down or by its update broadcast, with room below for the tab bar; with it, one item's
 * own page: a header over the rows.
 */
public abstract class AboutPageFragment extends BaseFragment {
    protected IntroRowAdapter adapter;
    private SimpleDraweeView photo;
    private TextView nameText, infoText;
    private BroadcastReceiver updateReceiver;
    private View tabSpace;
    /**
     * Null when no arguments or no string under the key were given. It is set in onCreateView
     * before load runs, so load may read it.
     */
    protected String id;

    /** The argument that names the item, such as "TEACHER_ID". */
    protected abstract String getIdKey();

    /**
     * The broadcast that reloads the list; only pages without an id register for it.
     */
    protected abstract String getUpdateAction();

    /** The broadcast that fits the list to the tab bar's height again. */
    protected abstract String getPageHeightAction();

    /** Loads the list, or the item named by id. */
    protected abstract void load();

    /**
     * Receives the adapter position of a tapped row.
     */
    protected abstract void onRowClick(int position);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_list, container, false);
        id = getArguments() == null ? null : getArguments().getString(getIdKey());
        View cancel = view.findViewById(R.id.img_cancel);
        cancel.setVisibility(TextUtils.isEmpty(id) ? View.GONE : View.VISIBLE);
        cancel.setOnClickListener(v -> goBack());
        view.findViewById(R.id.layout_about_header).setVisibility(TextUtils.isEmpty(id) ? View.GONE : View.VISIBLE);
        photo = view.findViewById(R.id.img_about_photo);
        nameText = view.findViewById(R.id.txt_about_name);
        infoText = view.findViewById(R.id.txt_about_info);
        SwipeRefreshLayout refreshLayout = view.findViewById(R.id.layout_refresh);
        refreshLayout.setOnRefreshListener(() -> {
            // The spinner stops at once, not when the reply arrives, so a refresh whose call fails
            // leaves no spinner running.
            refreshLayout.setRefreshing(false);
            load();
        });
        // IntroRowAdapter is abstract, so this anonymous subclass forwards each tap to this
        // fragment's own onRowClick.
        adapter = new IntroRowAdapter() {
            @Override
            public void onRowClick(int position) {
                AboutPageFragment.this.onRowClick(position);
            }
        };
        RecyclerView list = view.findViewById(R.id.about_list);
        list.setAdapter(adapter);
        tabSpace = view.findViewById(R.id.tab_space);
        // fitTabSpace needs tabSpace, which is found just above.
        fitTabSpace();
        load();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Item pages register nothing, so updateReceiver stays null and onPause skips
        // unregistering.
        if (TextUtils.isEmpty(id)) {
            updateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // One receiver serves both actions. The height action refits the space;
                    // anything else reloads, and given the filter that can only be the update
                    // action.
                    if (getPageHeightAction().equals(intent.getAction())) {
                        fitTabSpace();
                    } else {
                        load();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(getUpdateAction());
            filter.addAction(getPageHeightAction());
            // RECEIVER_NOT_EXPORTED keeps broadcasts sent by other apps from reaching this
            // receiver.
            ContextCompat.registerReceiver(requireContext(), updateReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Nulling the field after unregistering stops a later onPause from unregistering again,
        // which would throw.
        if (updateReceiver != null) {
            requireContext().unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
    }

    private void fitTabSpace() {
        // The height is changed on the existing layout params, so requestLayout is needed for it
        // to take effect.
        tabSpace.getLayoutParams().height = TextUtils.isEmpty(id) ? AppConfig.screenHeight : 0;
        tabSpace.requestLayout();
    }

    protected void showHeader(String photoUrl, String name, CharSequence info) {
        photo.setImageURI(photoUrl);
        // A null or empty url hides the photo rather than leaving an empty frame.
        photo.setVisibility(TextUtils.isEmpty(photoUrl) ? View.GONE : View.VISIBLE);
        nameText.setText(name);
        infoText.setText(info);
    }

    protected API_command api() {
        ApiClient.init();
        return ApiClient.retrofit.create(API_command.class);
    }

    /** Sends the call and hands a successful answer's body on; errors are logged. */
    protected <T> void request(Call<T> call, String apiName, Consumer<T> onBody) {
        // The concrete subclass's simple name, for example InstructorFragment, tags both log
        // lines.
        String tag = getClass().getSimpleName();
        ApiClient.logRequest(tag, apiName);
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                // The reply is logged before any checks, so failed replies are logged too; Gson
                // writes a missing body as null.
                ApiClient.logResponse(tag, "Response", apiName, response.raw().request().url().toString(),
                        String.valueOf(response.code()), new Gson().toJson(response.body()));
                // getView() returns null once the page's views are destroyed, and a late reply
                // then does nothing.
                if (response.isSuccessful() && response.body() != null && getView() != null) {
                    onBody.accept(response.body());
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                // A failure is logged with an empty url and code plus the throwable's message, and
                // onBody is never called.
                ApiClient.logResponse(tag, "Response", apiName, "", "", t.getMessage());
            }
        });
    }
}
