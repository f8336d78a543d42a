/*
 * Shows a list of partner entries handed in from outside, with a back icon in the theme colour
 * that calls goBack. setPartners must be called before onCreateView runs, because the adapter is
 * built from that list once, when the view is created; a null list becomes an empty one. Attaching
 * to MainActivity also rebinds that activity's no-network cancel icon so that a tap retries the
 * network.
 */
package member;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.list.PartnerListAdapter;
import base.BaseFragment;
import config.AppConfig;

import com.bookfastpos.rhythmeast.R;
import com.galdetia.doraemon.MainActivity;

import java.util.ArrayList;
import java.util.List;

import app.util.AppLog;
import app.util.ViewStyler;

public class EditMemberPartnerFragment extends BaseFragment {
    private static final String TAG = "EditMemberPartnerFragment";

    /**
     * Stays null until setPartners is called; onCreateView then substitutes an empty list.
     */
    private List<PartnerListAdapter.Partner> partners;

    public void setPartners(List<PartnerListAdapter.Partner> data) {
        this.partners = data;
    }

    @Override
    public double getWidthRatio() { return 1.0; }
    @Override
    public double getHeightRatio() { return 1.0; }
    @Override
    public boolean isFullWidth() { return false; }

    private PartnerListAdapter adapter;

    /**
     * setOnClickListener replaces any earlier listener on the activity's noNetworkCancelIcon, so
     * from then on a tap runs reloadNetwork. Any exception it throws is printed and swallowed. Any
     * other host type only logs a warning.
     */
    @Override public void onAttach(Context context) {
        super.onAttach(context);
        if(context != null) {
            if (context instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) context;
                mainActivity.noNetworkCancelIcon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try {
                            mainActivity.reloadNetwork();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                AppLog.warn(TAG, "context not MainActivity");
            }
        } else {
            AppLog.warn(TAG, "context null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_member_partner, container, false);

        ImageView arrowLeft = view.findViewById(R.id.img_cancel);
        // Color.parseColor throws IllegalArgumentException if AppConfig.themeColor is not a colour
        // string it understands.
        ViewStyler.tintImage(arrowLeft, Color.parseColor(AppConfig.themeColor));
        arrowLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        // 使用傳進來的合作單位資料
        adapter = new PartnerListAdapter(partners != null ? partners : new ArrayList<PartnerListAdapter.Partner>());
        ((RecyclerView)view.findViewById(R.id.recycler_partner)).setAdapter(adapter);

        return view;
    }
}
