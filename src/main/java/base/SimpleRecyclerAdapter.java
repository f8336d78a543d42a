package base;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The base of the plain lists, whose rows are told apart by their layout ids as view types.
 */
public abstract class SimpleRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
}
