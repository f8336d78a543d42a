/*
 * Base for full-screen detail dialogs. It inflates a shared layout, wires the close icon, shows
 * the title and puts a subclass-made adapter on the list, then hands control to the subclass
 * through setupViews. Subclasses drive a loading overlay with showLoading and hideLoading, which
 * only work after onViewCreated has found the overlay views.
 */
package app.detaildialog;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

import base.BaseFragment;

import app.util.ViewStyler;
import config.AppConfig;

public abstract class BaseDetailDialogFragment extends BaseFragment {
    /**
     * Read only in onViewCreated, so setTitle must be called before the view is created; a later
     * call does not change the shown text.
     */
    private String title;
    private ViewGroup loadingLayout;
    private ImageView loadingImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_fragment_program_detail, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        ImageView imgCloseDialog = view.findViewById(R.id.img_cancel);
        imgCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        // AppConfig.primaryColor must be a string that Color.parseColor accepts, or view setup
        // throws.
        ViewStyler.tintImage(imgCloseDialog, Color.parseColor(AppConfig.primaryColor));

        TextView tv_title = view.findViewById(R.id.title);
        tv_title.setText(title);

        RecyclerView recyclerView = view.findViewById(R.id.ticket_record_detail_data_list);
        // createAdapter runs once per view creation and before setupViews, so subclass setup code
        // can rely on the list already having its adapter.
        recyclerView.setAdapter(createAdapter());

        loadingLayout = view.findViewById(R.id.layoutLoading);
        loadingImage = view.findViewById(R.id.loading_image);

        setupViews();
    }

    @Override
    public double getWidthRatio() {
        return 1;
    }

    @Override
    public double getHeightRatio() {
        return 1;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    protected abstract void setupViews();

    public void setTitle(String title) {
        this.title = title;
    }

    protected abstract RecyclerView.Adapter createAdapter();


    /**
     * The visibility check stops a second call from restarting the animation. Both loading methods
     * need the fields set in onViewCreated and fail on null if called before it.
     */
    public void showLoading() {
        if (loadingLayout.getVisibility() == View.VISIBLE)
            return;
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_loading_animation));
    }

    public void hideLoading() {
        if (loadingLayout.getVisibility() == View.GONE)
            return;
        loadingLayout.setVisibility(View.GONE);
        loadingImage.clearAnimation();
    }

    public void dismissDialog() {
        close();
    }
}
