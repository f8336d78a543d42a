package adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bookfastpos.rhythmeast.R;

/**
 * The base of the lists that show one empty-state row, an image and a text, while they have no
 * items. Subclasses count, type, create and bind their own rows and hand these calls to the base
 * while their list is empty. Row view types are layout ids.
 */
public class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Drawable emptyImage;
    private String emptyText;

    public void setEmptyImage(Drawable image) {
        emptyImage = image;
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    /** With the empty view disabled, an empty list shows no row at all. */
    protected boolean isEmptyViewEnabled() {
        return true;
    }

    /** The base draws no footer row; subclasses whose positions are plain item indices say so. */
    protected boolean hasFooter() {
        return false;
    }

    @Override
    public int getItemCount() {
        return isEmptyViewEnabled() ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return R.layout.item_list_empty;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_empty, parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ImageView image = holder.itemView.findViewById(R.id.list_empty_image);
        image.setImageDrawable(emptyImage);
        image.setVisibility(emptyImage == null ? View.GONE : View.VISIBLE);
        TextView text = holder.itemView.findViewById(R.id.list_empty_text);
        text.setText(emptyText);
        text.setVisibility(TextUtils.isEmpty(emptyText) ? View.GONE : View.VISIBLE);
    }
}
